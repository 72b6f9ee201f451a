/*
 * Holds the API SDK version string as a private constant, read through the single INSTANCE.
 */
package eu.aldedor.mobileapi.shared;

public final class BuildKonfig {

    private static final String apiSdkVersion = "1.0.73";
    public static final BuildKonfig INSTANCE = new BuildKonfig();

    private BuildKonfig() {}

    public final String getApiSdkVersion() {
        return apiSdkVersion;
    }

}
