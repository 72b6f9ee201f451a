/*
 * Serializable class declaring no fields, written as an empty object.
 */
package eu.aldedor.mobileapi.shared.entity.scoringmodule

import kotlinx.serialization.Serializable

@Serializable
class RiskFactorPentagram
