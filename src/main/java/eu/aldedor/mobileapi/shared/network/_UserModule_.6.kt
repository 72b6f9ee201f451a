package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.usermodule.IsActiveResponse
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleManufacturerModel
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleStatus
import eu.aldedor.mobileapi.shared.entity.usermodule.WeeklyStats

import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object _UserModule_  : _BaseModule_() {

    suspend fun getVehicleManufacturersModels(manufacturerId : Long?, showModelTypes : Boolean?): List<VehicleManufacturerModel>    {
    val url = getBaseUrl()+"/api/vehicles/models_manufacturers/"

    return httpClient.get<List<VehicleManufacturerModel>>(url){ 
        
        // A null filter leaves that query parameter out entirely rather than sending a placeholder
        // value.
        manufacturerId?.let {
            parameter("manufacturer_id", it)
        }
        showModelTypes?.let {
            parameter("show_model_types", it)
        }
    }
}
    suspend fun getVehicleStatus(vehicleId : Long): VehicleStatus    {
    // The id is placed in the path, and the trailing slash is kept.
    val url = getBaseUrl()+"/api/vehicles/status/vehicle/"+vehicleId+"/"

    return httpClient.get<VehicleStatus>(url){ 
    }
}
    suspend fun getWeeklyStats(userId : Long, startDate : String, endDate : String): List<WeeklyStats>    {
    val url = getBaseUrl()+"/api/stats/weekly_stats/"+userId+"/user/"

    return httpClient.get<List<WeeklyStats>>(url){ 
        
        // Both dates go out exactly as the caller formatted them; no parsing or validation happens
        // here.
        parameter("start_date", startDate)
        parameter("end_date", endDate)
    }
}
    suspend fun isActive(username : String): IsActiveResponse    {
    val url = getBaseUrl()+"/api/accounts/activation/is_active/"

    return httpClient.post<IsActiveResponse>(url){ 
        
        // The JSON content type is set before the body so the JsonObject is sent as JSON.
        contentType(ContentType.Application.Json)
        val data =  buildJsonObject {
            put("username", username)
        }
        body = data
    }
}
}
