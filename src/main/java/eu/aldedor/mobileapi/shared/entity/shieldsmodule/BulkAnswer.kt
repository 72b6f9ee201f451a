/*
 * Models a bulk answer: one question id paired with a list of answer ids, each written under a
 * snake_case JSON key. BulkAnswer, Question and Answer each convert themselves, and lists of
 * themselves, to and from JSON through the default Json instance. Question and Answer are encoded
 * as nested objects inside the BulkAnswer object.
 */
package eu.aldedor.mobileapi.shared.entity.shieldsmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Serializable
data class BulkAnswer(
    val question: Question,
    val answers: List<Answer>,
) {

    @Serializable
    data class Question(
        @SerialName("question_id") val questionId: Long,
    ) {

        fun toJsonString(): String {
            return Json.encodeToString(serializer(), this)
        }

        companion object {

            /**
             * Decoding uses the default Json settings, so a missing question_id or any
             * unrecognised key throws a SerializationException rather than being skipped.
             */
            fun fromJsonString(jsonString: String): Question {
                return Json.decodeFromString(serializer(), jsonString)
            }

            /**
             * Expects a top-level JSON array; for example, [{"question_id":5}] yields one Question
             * with id 5, and [] yields an empty list.
             */
            fun jsonStringToList(list: String): List<Question> {
                return Json.decodeFromString(ListSerializer(serializer()), list)
            }

            fun listToJsonString(list: List<Question>): String {
                return Json.encodeToString(ListSerializer(serializer()), list)
            }

        }

    }

    @Serializable
    data class Answer(
        @SerialName("answer_id") val answerId: Long,
    ) {

        fun toJsonString(): String {
            return Json.encodeToString(serializer(), this)
        }

        companion object {

            fun fromJsonString(jsonString: String): Answer {
                return Json.decodeFromString(serializer(), jsonString)
            }

            fun jsonStringToList(list: String): List<Answer> {
                return Json.decodeFromString(ListSerializer(serializer()), list)
            }

            fun listToJsonString(list: List<Answer>): String {
                return Json.encodeToString(ListSerializer(serializer()), list)
            }

        }

    }

    fun toJsonString(): String {
        return Json.encodeToString(serializer(), this)
    }

    companion object {

        /**
         * The question and answers keys are both required because neither has a default, while an
         * empty answers array decodes to an empty list.
         */
        fun fromJsonString(jsonString: String): BulkAnswer {
            return Json.decodeFromString(serializer(), jsonString)
        }

        fun jsonStringToList(list: String): List<BulkAnswer> {
            return Json.decodeFromString(ListSerializer(serializer()), list)
        }

        fun listToJsonString(list: List<BulkAnswer>): String {
            return Json.encodeToString(ListSerializer(serializer()), list)
        }

    }


}
