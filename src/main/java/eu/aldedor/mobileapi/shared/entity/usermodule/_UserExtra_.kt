/*
 * A memberless abstract base that kotlinx.serialization serializes polymorphically, by its
 * concrete subclass.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

@kotlinx.serialization.Serializable
abstract class _UserExtra_
