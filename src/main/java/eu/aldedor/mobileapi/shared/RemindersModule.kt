/*
 * Passes reminder and reminder-type lookups and changes straight to one _RemindersModule_ instance
 * and returns its results.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.remindersmodule.Reminder
import eu.aldedor.mobileapi.shared.network._RemindersModule_

class RemindersModule {
    private val api = _RemindersModule_()
    /**
     * The query defaults to null and is passed on as given.
     */
    suspend fun getReminderTypes(query: String? = null) = api.getReminderTypes(query)
    suspend fun getReminderType(reminderTypeId: Long) = api.getReminderType(reminderTypeId)
    suspend fun getReminders(query: String? = null) = api.getReminders(query)
    suspend fun getReminder(reminderId: Long) = api.getReminder(reminderId)
    suspend fun createReminder(reminder: Reminder) = api.createReminder(reminder)
    suspend fun updateReminder(reminder: Reminder) = api.updateReminder(reminder)
    /**
     * The block body drops the api result, so callers get Unit.
     */
    suspend fun deleteReminder(reminderId: Long) {
        api.deleteReminder(reminderId)
    }
}
