/*
 * Defines a sensor contract: query activity and state, enable or disable, reset.
 */
package eu.aldedor.mobility.android.services.handler;

public interface SensorController {

    boolean isActive();

    int getState();

    void setEnabled(boolean state);

    void reset();

}
