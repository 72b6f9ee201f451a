package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.engagementmodule.News
import eu.aldedor.mobileapi.shared.entity.engagementmodule.UserNews
import org.junit.Assert.assertEquals
import org.junit.Test

private val news = record(News.serializer(), "news_id" to 1, "title" to "Hi")

/** News and the homescreen: notifications, stats and trainings. */
class HomescreenJobsTest : JobsAgainstStandIn(
    """{"/api/insurance/news/": {"results": [$news]}, "/api/insurance/news/saved/": {"results": [$news]},
        "/api/insurance/user/news/": {"results": [${record(UserNews.serializer(), "user_news_id" to 1, "news" to 1)}]},
        "/api/global_notifications/": {"results": [{}, {}]}, "/api/stats/mobile/": {}, "/api/stats/mobile/tsw/": {},
        "/api/training/": [{"training_id": 1, "title": "Eco", "elements": [{}]}, {"training_id": 2, "title": "Night"}],
        "/api/training/1/score/": {}}"""
) {

    @Test
    fun newsAndHomescreen() = call {
        with(engagementModule) {
            assertEquals(listOf(1), getNews().map { it.news })
            assertEquals("Hi", getNewsById(1).title)
            assertEquals(1, getSavedNews().size)
            saveNews(1)
            assertEquals(200, markNewsRead(1))
        }
        with(homescreenModule) {
            assertEquals(listOf("Hi"), getNews().map { it.title })
            assertEquals(200, readNews(1))
            // both modules mark the same user news read
            assertEquals("[{},{}]", stored("/api/insurance/user/news/1/read/"))

            assertEquals(2, getGlobalNotifications("android", "home", listOf("location")).count)
            getStats("2024-01-01", "2024-01-31")
            getStats()
            assertEquals(listOf("Eco", "Night"), getAvailableTrainings().map { it.title })
            assertEquals("status=available", lastQuery())
            assertEquals(200, activateTraining(1))
            getTrainingScore(1)
        }
    }
}
