/*
 * Reads and sets the referral code through _ReferralModule_. Each method returns the CodeReferral
 * that the api call yields.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.referralmodule.CodeReferral
import eu.aldedor.mobileapi.shared.network._ReferralModule_

class ReferralModule {

    private val api = _ReferralModule_()

    suspend fun getCodeReferral(): CodeReferral = api.getCodeReferral()

    suspend fun updateCodeReferral(referralCode: String): CodeReferral = api.updateCodeReferral(referralCode)
}
