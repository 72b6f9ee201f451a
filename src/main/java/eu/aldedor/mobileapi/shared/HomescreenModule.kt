/*
 * Exposes homescreen calls by delegating each one to a single api client held for the module's
 * lifetime. Most calls pass results through unchanged, news is unwrapped from its paged results,
 * and the two action calls reduce the response to its status code.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.engagementmodule.News
import eu.aldedor.mobileapi.shared.entity.homescreenmodule.GlobalNotification
import eu.aldedor.mobileapi.shared.entity.homescreenmodule.Score
import eu.aldedor.mobileapi.shared.entity.homescreenmodule.Stats
import eu.aldedor.mobileapi.shared.entity.homescreenmodule.Training
import eu.aldedor.mobileapi.shared.network._HomescreenModule_

class HomescreenModule {

    private val api = _HomescreenModule_()

    // Returns the HTTP status code of the response
    suspend fun activateTraining(trainingId: Long): Int = api.activateTraining(trainingId).status.value
    suspend fun getActiveTrainings(): List<Training> = api.getActiveTrainings()
    suspend fun getAvailableTrainings(): List<Training> = api.getAvailableTrainings()

    suspend fun getCompletedTrainings(): List<Training> = api.getCompletedTrainings()
    /**
     * Notifications come back as the whole paged wrapper rather than a plain list.
     */
    suspend fun getGlobalNotifications(
        type: String,
        locale: String? = null,
        tags: List<String>? = null,
    ): Paged<GlobalNotification> = api.getGlobalNotifications(type, locale, tags)

    suspend fun getNews(): List<News> = api.getNews().results

    /**
     * This overload sends a period and an optional region, while the no-argument getStats below
     * calls the client without either.
     */
    suspend fun getStats(
        period: String,
        region: String? = null,
    ): Stats = api.getStats(period, region)

    suspend fun getStats(): Stats = api.getStats()

    suspend fun getTrainingScore(trainingId: Long): Score = api.getTrainingScore(trainingId)

    // Returns the HTTP status code of the response
    suspend fun readNews(newsId: Long): Int = api.readNews(newsId).status.value

}
