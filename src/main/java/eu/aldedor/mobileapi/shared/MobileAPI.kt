package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.cache.DatabaseDriverFactory
import eu.aldedor.mobileapi.shared.entity.Session
import eu.aldedor.mobileapi.shared.network._BaseModule_

/**
 * This class gives the user access to all of the supported endpoints through their corresponding Modules.
 */
class MobileAPI(baseUrl: String, languageCode: String = "en") {
    /**
     * Runs before any module exists, since every module is created lazily on first access.
     */
    init {
        _BaseModule_.baseUrl = baseUrl
        _BaseModule_.languageCode = languageCode
    }

    /**
     * Replaced by clearData and logout; user and trips modules keep the old factory until
     * resetDatabase hands them the new one.
     */
    internal var databaseDriverFactory = DatabaseDriverFactory()

    val userModule: UserModule by lazy {
        UserModule(databaseDriverFactory)
    }

    val engagementModule: EngagementModule by lazy {
        EngagementModule()
    }

    val tripsModule: TripsModule by lazy {
        TripsModule(databaseDriverFactory)
    }

    val homescreenModule: HomescreenModule by lazy {
        HomescreenModule()
    }

    val userSettingsModule: UserSettingsModule by lazy {
        UserSettingsModule()
    }

    val inboxModule: InboxModule by lazy {
        InboxModule()
    }

    val discountModule: DiscountModule by lazy {
        DiscountModule()
    }

    val parenalControlModule: ParenalControlModule by lazy {
        ParenalControlModule()
    }

    val feedbackModule: FeedbackModule by lazy {
        FeedbackModule()
    }

    val remindersModule: RemindersModule by lazy {
        RemindersModule()
    }

    val insuranceAgentModule: InsuranceAgentModule by lazy {
        InsuranceAgentModule()
    }

    val partnersModule: PartnersModule by lazy {
        PartnersModule()
    }

    val shieldsModule: ShieldsModule by lazy {
        ShieldsModule()
    }

    val referralModule: ReferralModule by lazy {
        ReferralModule()
    }

    val photoTakingToolModule: PhotoTakingToolModule by lazy {
        PhotoTakingToolModule()
    }

    val miscModule: MiscModule by lazy {
        MiscModule()
    }

    val ordersModule: OrdersModule by lazy {
        OrdersModule()
    }

    val scoringModule: ScoringModule by lazy {
        ScoringModule()
    }

    val co2Module: CO2Module by lazy {
        CO2Module()
    }

    val archived: Archived by lazy {
        Archived()
    }

    /**
     * Checks the session token with the backend: it is stored as the access token and the user is
     * fetched with it, as UserModule.loginWithToken does. The callback gets the session or the
     * error (a rejected token clears the stored token and gives LocalizedSessionExpiredException).
     */
    suspend fun verifySession(sessionToken: String, callback: SDKCallback<Session>) {
        val user = try {
            userModule.loginWithToken(sessionToken)
        } catch (e: Exception) {
            callback.onError(e)
            return
        }
        callback.onSuccess(Session(sessionToken, user))
    }

    /**
     * Clear all SQl data
     */
    fun clearData() {
        // Delete/Create the database
        databaseDriverFactory.deleteDatabase()
        // The deleted factory is replaced before the modules are reset, so they never keep a
        // handle to the removed database.
        databaseDriverFactory = DatabaseDriverFactory()

        // Reset the modules
        userModule.resetDatabase(databaseDriverFactory)
        // Reading these lazy properties here creates the modules if they were never used.
        tripsModule.resetDatabase(databaseDriverFactory)
    }

    /**
     * Logout & clear module data
     */
    suspend fun logout(): Int {
        // Call the logout endpoint
        val result = userModule.logout()

        // Reset SQL client module
        databaseDriverFactory = DatabaseDriverFactory()

        // Reset the userModule after logout
        userModule.resetDatabase(databaseDriverFactory)

        // Reset trip module
        tripsModule.resetDatabase(databaseDriverFactory)

        // If logout throws, the factory and modules are not reset.
        return result
    }
}
