/*
 * Serializable record of four optional Long ids that default to null; insured_person_id,
 * question_id and answer_id map from snake_case JSON keys to camelCase properties.
 */
package eu.aldedor.mobileapi.shared.entity.shieldsmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InsuredPersonAnswer(
    val id: Long? = null,
    @SerialName("insured_person_id") val insuredPersonId: Long? = null,
    @SerialName("question_id") val questionId: Long? = null,
    @SerialName("answer_id") val answerId: Long? = null,
)
