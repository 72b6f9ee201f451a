/*
 * Lists partner locations through _PartnersModule_; search defaults to null and is passed on as
 * given.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.partnersmodule.PartnerLocation
import eu.aldedor.mobileapi.shared.network._PartnersModule_

class PartnersModule {

    private val api = _PartnersModule_()

    suspend fun getPartnerLocations(search: String? = null): List<PartnerLocation> = api.getPartnerLocations(search)
}
