package eu.aldedor.mobileapi.shared.entity.tripsmodule

/**
 * Groups the soft and hard variants of each AlertType, see Trip.numberOfAlertsOfType.
 */
enum class AverageAlertType {
    ACCELERATION,
    BRAKING,
    CORNERING
}
