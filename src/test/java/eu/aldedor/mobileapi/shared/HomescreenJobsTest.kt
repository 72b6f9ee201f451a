package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.engagementmodule.News
import eu.aldedor.mobileapi.shared.entity.engagementmodule.UserNews
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * record gives news_id 1 and title "Hi" and sets every other key News declares to null.
 */
private val news = record(News.serializer(), "news_id" to 1, "title" to "Hi")

/** News and the homescreen: notifications, stats and trainings. */
class HomescreenJobsTest : JobsAgainstStandIn(
    """{"/api/insurance/news/": {"results": [$news]}, "/api/insurance/news/saved/": {"results": [$news]},
        "/api/insurance/user/news/": {"results": [${record(UserNews.serializer(), "user_news_id" to 1, "news" to 1)}]},
        "/api/global_notifications/": {"results": [{"os": "android", "screen": "home", "text": "Allow location"},
            {"os": "ios", "screen": "home", "text": "Allow motion"}]},
        "/api/stats/mobile/": {"start_time": "2024-01-01", "end_time": "2024-01-31", "distance": 812.4},
        "/api/stats/mobile/tsw/": {"start_time": "2024-01-25", "distance": 96.0},
        "/api/training/": [{"training_id": 1, "title": "Eco", "elements": [{"type": "video", "title": "Smooth braking"}]},
            {"training_id": 2, "title": "Night"}],
        "/api/training/1/score/": {"score": 72.5, "passed": true}}"""
) {

    @Test
    fun newsAndHomescreen() = call {
        with(engagementModule) {
            // The engagement module's news list maps to the news field of each item, 1 in the
            // seeded user news.
            assertEquals(listOf(1), getNews().map { it.news })
            assertEquals("Hi", getNewsById(1).title)
            assertEquals(1, getSavedNews().size)
            // saveNews is only checked for not failing.
            saveNews(1)
            // markNewsRead returns the HTTP status.
            assertEquals(200, markNewsRead(1))
        }
        with(homescreenModule) {
            // The homescreen module's news yields the News title itself.
            assertEquals(listOf("Hi"), getNews().map { it.title })
            // readNews writes to the same read path as markNewsRead, so two bodies are stored
            // there.
            assertEquals(200, readNews(1))
            // both modules mark the same user news read
            assertEquals("[{},{}]", stored("/api/insurance/user/news/1/read/"))

            // Of the two seeded notifications, one for android and one for ios, only the android
            // one comes back.
            assertEquals(listOf("android"), getGlobalNotifications("android", "home", listOf("location")).results.map { it.os })
            // With start and end given, the module answers from the main stats path.
            assertEquals("2024-01-31", getStats("2024-01-01", "2024-01-31").endTime)
            // Without arguments the answer comes from the tsw path, as its start_time shows.
            assertEquals("2024-01-25", getStats().startTime)
            val trainings = getAvailableTrainings()
            assertEquals(listOf("Eco", "Night"), trainings.map { it.title })
            // The list of trainings is requested with status=available.
            assertEquals("status=available", lastQuery())
            val training = trainings.first()
            assertEquals(200, activateTraining(training.trainingId!!))
            // Activation posts an empty object.
            assertEquals("[{}]", stored("/api/training/1/activate/"))
            // getTrainingScore is only checked for not failing.
            getTrainingScore(training.trainingId!!)
        }
    }
}
