package eu.aldedor.mobileapi.shared.entity.feedbackmodule

import kotlinx.serialization.Serializable

@Serializable
class IssueType
