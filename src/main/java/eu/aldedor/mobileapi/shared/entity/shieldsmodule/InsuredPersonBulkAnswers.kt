package eu.aldedor.mobileapi.shared.entity.shieldsmodule

import kotlinx.serialization.Serializable

@Serializable
class InsuredPersonBulkAnswers
