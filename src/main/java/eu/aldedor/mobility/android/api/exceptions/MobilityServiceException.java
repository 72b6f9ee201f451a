package eu.aldedor.mobility.android.api.exceptions;

/**
 * Thrown by {@link eu.aldedor.mobility.android.api.MobilityExtension#getMobilityService()} while
 * the MobilityService is not bound.
 */
public class MobilityServiceException extends Exception {
    public MobilityServiceException() {
        super("MobilityService is not bound");
    }
}
