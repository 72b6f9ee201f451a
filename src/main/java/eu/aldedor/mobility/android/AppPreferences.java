/*
 * Stores the SDK's settings and runtime state in one private SharedPreferences file. Each value
 * has a typed getter that supplies a default when the key is absent, and a setter that commits at
 * once and returns this instance so calls can be chained. Six identity and credential values go
 * through KeyStoreHelper instead: each is encrypted under a key pair whose alias is the preference
 * key itself, and the constructor creates those pairs before any read or write. Enums are saved as
 * their ordinals and the geofence list as Gson JSON. One setter, for the car Bluetooth address,
 * also queues a metadata event while recording is active.
 */
package eu.aldedor.mobility.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.aldedor.mobility.android.api.MobilityApi;
import eu.aldedor.mobility.android.models.ExistingGeofence;
import eu.aldedor.mobility.android.models.MetaDataEvent;
import eu.aldedor.mobility.android.services.MobilityActions;
import eu.aldedor.mobility.android.services.heartbeat.HeartbeatHandler;
import eu.aldedor.mobility.android.util.Logger;

import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AppPreferences {
    /**
     * Opened on the file named "GPSPropertiesPreferences", so every instance reads and writes the
     * same stored values whatever Context it was built from.
     */
    public SharedPreferences preferences;
    /**
     * One editor is created per instance and shared by the plain setters; each commit writes every
     * change put on this editor so far, not only the one its setter just made.
     */
    public SharedPreferences.Editor editor;
    /**
     * Kept for the calls setCarBluetoothAddress makes to MobilityApi and MobilityActions after it
     * stores the address.
     */
    public Context context;

    /**
     * Tag passed to Logger when a stored encrypted value cannot be decrypted.
     */
    public static final String LOG_TAG = "AppPreferences";

    /**
     * Opens the preferences, then creates the encryption keys; if key creation throws, the
     * constructor throws too and no instance is returned.
     */
    public AppPreferences (Context context) {
        preferences = context.getSharedPreferences("GPSPropertiesPreferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
        this.context = context;
        // Runs last so the fields are set before key setup; every encrypted getter and setter
        // depends on these key pairs existing.
        ensureEncryptionKeys(context);
    }

    // Reads a value stored encrypted under the given key; falls back to the default if it cannot be decrypted.
    public final String getDecryptedString(String encryptedKey, String defaultValue) {
        // Starts from the default so the caller gets it back whenever decryption throws one of the
        // caught exceptions.
        String decryptedValue = defaultValue;
        // When the key is absent, the default itself becomes the text handed to decrypt.
        String encryptedValue = preferences.getString(encryptedKey, defaultValue);
        try {
            // The preference key also serves as the KeyStore alias, so only keys that
            // ensureEncryptionKeys prepares can be read this way.
            decryptedValue = KeyStoreHelper.decrypt(encryptedKey, encryptedValue);
        } catch (NoSuchPaddingException | IllegalBlockSizeException | IllegalArgumentException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException e) {
            // Only logs; the method then returns the default, so callers cannot tell a failed
            // decryption from a missing value. Exceptions other than the ones listed propagate to
            // the caller.
            Logger.log(LOG_TAG, "The encryptedValue Base64 format is probably wrong or the content of the encryptedValue is not properly encrypted");
        }
        return decryptedValue;
    }

    /**
     * Creates a key pair for each of the six aliases used by the encrypted getters and setters. An
     * alias used with putEncryptedValue or getDecryptedString needs a matching call here.
     */
    public final void ensureEncryptionKeys (Context context) {
        try {
            KeyStoreHelper.ensureKeyPair(context, "driver_id");
            KeyStoreHelper.ensureKeyPair(context, "driver_email");
            KeyStoreHelper.ensureKeyPair(context, "driver_token");
            KeyStoreHelper.ensureKeyPair(context, "vehicle_id");
            KeyStoreHelper.ensureKeyPair(context, "device_specs");
            KeyStoreHelper.ensureKeyPair(context, "shared_secret");
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so the constructor fails rather than leaving an
            // instance without keys.
            throw new RuntimeException(e);
        }
    }

    // Stores the value encrypted under the given key.
    public final <T> void putEncryptedValue(String key, T value) {
        // Uses a new editor instead of the shared field, so this write is committed on its own,
        // apart from any edits pending on the shared editor.
        SharedPreferences.Editor localEditor = preferences.edit();
        // The key is both the preference name and the alias of the key pair that encrypts the
        // value. Non-String values such as the int ids are passed to encrypt unchanged.
        localEditor.putString(key, KeyStoreHelper.encrypt(key, value));
        // commit writes synchronously; its boolean result is ignored here and in every setter.
        localEditor.commit();
    }

    /**
     * Defaults to true, so auto-start is on until a false value has been stored.
     */
    public boolean getAutoStartRecording() {
        return preferences.getBoolean("autorecording_enabled", true);
    }

    /**
     * Same pattern as all plain setters here: put on the shared editor, commit synchronously,
     * return this for chaining.
     */
    public AppPreferences setAutoStartRecording(boolean autoStart) {
        editor.putBoolean("autorecording_enabled", autoStart);
        editor.commit();
        return this;
    }

    public boolean getAutoStopRecording() {
        return preferences.getBoolean("autostop_enabled", true);
    }

    public AppPreferences setAutoStopRecording(boolean autoStop) {
        editor.putBoolean("autostop_enabled", autoStop);
        editor.commit();
        return this;
    }

    public boolean getAutoUpload() {
        return preferences.getBoolean("autoupload_enabled", true);
    }

    public AppPreferences setAutoUpload(boolean autoUpload) {
        editor.putBoolean("autoupload_enabled", autoUpload);
        editor.commit();
        return this;
    }

    /**
     * The level is stored as given, with no range check.
     */
    public AppPreferences setBatteryWarningLevel(int level) {
        editor.putInt("eu.aldedor.mobility.android.battery_warning_level", level);
        editor.commit();
        return this;
    }

    /**
     * Returns 0 until a level has been set.
     */
    public int getBatteryWarningLevel() {
        return preferences.getInt("eu.aldedor.mobility.android.battery_warning_level", 0);
    }

    /**
     * Off by default, unlike the auto-recording flags above.
     */
    public boolean isBluetoothTrackingEnabled() {
        return preferences.getBoolean("eu.aldedor.mobility.android.bluetoothTrackingEnabled", false);
    }

    public AppPreferences setBluetoothTrackingEnabled(boolean enabled) {
        editor.putBoolean("eu.aldedor.mobility.android.bluetoothTrackingEnabled", enabled);
        editor.commit();
        return this;
    }

    public String getCarBluetoothAddress() {
        return preferences.getString("car_bluetooth_mac_address", "");
    }

    /**
     * Stores the address first, so anything reacting to the event can already read the new value.
     */
    public AppPreferences setCarBluetoothAddress(String address) {
        editor.putString("car_bluetooth_mac_address", address);
        editor.commit();

        // The event is added only while MobilityApi reports recording and metadata sensing is
        // enabled; otherwise the method just stores the address.
        if (MobilityApi.isRecording(context)) {
            if (getMetaDataSensingEnabled()) {
                // Event type and subtype are fixed strings, used whatever address is passed,
                // including an empty one.
                MetaDataEvent carBluetoothEvent = new MetaDataEvent("CAR_BLUETOOTH_EVENT", "BLUETOOTH_SENSOR_DEVICE_CONNECTED");
                MobilityActions.addMetadataEvent(context, carBluetoothEvent);
            }
        }

        return this;
    }

    /**
     * The empty string stands for no current trip name.
     */
    public String getCurrentTripName() {
        return preferences.getString("current_trip_name", "");
    }

    public AppPreferences setCurrentTripName(String currentTripName) {
        editor.putString("current_trip_name", currentTripName);
        editor.commit();
        return this;
    }

    /**
     * Returns "TRIP" until a different name has been stored.
     */
    public String getDefaultTripName() {
        return preferences.getString("default_trip_name", "TRIP");
    }

    public AppPreferences setDefaultTripName(String defaultTripName) {
        editor.putString("default_trip_name", defaultTripName);
        editor.commit();
        return this;
    }

    /**
     * The default is a day.month.four-digit-year pattern string; it is stored and returned as
     * text, with no check that it is a valid pattern.
     */
    public String getDefaultTripDateFormat() {
        return preferences.getString("default_trip_date_format", "dd.MM.yyyy");
    }

    public AppPreferences setDefaultTripDateFormat(String tripDateFormat) {
        editor.putString("default_trip_date_format", tripDateFormat);
        editor.commit();
        return this;
    }

    /**
     * Writes the same key that isGPSClusteringEnabled reads, where the default is true.
     */
    public AppPreferences setGPSCLusteringEnabled(boolean enabled) {
        editor.putBoolean("gps_clustering", enabled);
        editor.commit();
        return this;
    }

    public boolean isGPSClusteringEnabled() {
        return preferences.getBoolean("gps_clustering", true);
    }

    /**
     * Decrypted on every call; returns the empty string when no token is stored or decryption
     * fails.
     */
    public String getDriverToken() {
        return getDecryptedString("driver_token", "");
    }

    public AppPreferences setDriverToken(String mobilityAPIToken) {
        putEncryptedValue("driver_token", mobilityAPIToken);
        return this;
    }

    /**
     * Integer.parseInt runs outside the try in getDecryptedString, so decrypted text that is not a
     * decimal integer throws NumberFormatException to the caller. A failed decryption yields "0",
     * which gives 0.
     */
    public int getDriverId() {
        return Integer.parseInt(getDecryptedString("driver_id", "0"));
    }

    public AppPreferences setDriverId(int mobilityDriverId) {
        // The int is handed to the generic encrypt unconverted; getDriverId reads it back as
        // decimal text.
        putEncryptedValue("driver_id", mobilityDriverId);
        return this;
    }

    public int getVehicleId() {
        // Same parsing as getDriverId: 0 when nothing can be decrypted.
        return Integer.parseInt(getDecryptedString("vehicle_id", "0"));
    }

    public AppPreferences setVehicleId(int vehicleId) {
        putEncryptedValue("vehicle_id", vehicleId);
        return this;
    }

    public String getDriverEmail() {
        return getDecryptedString("driver_email", "");
    }

    /**
     * Stored encrypted under the driver_email alias like the other credential values.
     */
    public AppPreferences setDriverEmail(String mobilityAPIEmail) {
        putEncryptedValue("driver_email", mobilityAPIEmail);
        return this;
    }

    public String getDeviceSpecs() {
        return getDecryptedString("device_specs", "");
    }

    /**
     * The JSON is stored as opaque text; nothing here parses or checks it.
     */
    public AppPreferences setDeviceSpecs(String jsonDeviceSpecs) {
        putEncryptedValue("device_specs", jsonDeviceSpecs);
        return this;
    }

    /**
     * Returns the empty string when no secret is stored or it cannot be decrypted.
     */
    public String getSharedSecret() {
        return getDecryptedString("shared_secret", "");
    }

    public AppPreferences setSharedSecret(String mobilitySharedSecret) {
        putEncryptedValue("shared_secret", mobilitySharedSecret);
        return this;
    }

    public List<ExistingGeofence> getExistingGeofences() {
        // "[]" as the default makes a missing key deserialize to an empty list.
        String geofencesString = preferences.getString("existing_geofences", "[]");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the element type, so Gson builds ExistingGeofence
        // objects and not generic maps.
        Type listType = new TypeToken<List<ExistingGeofence>>() {}.getType();
        // A new list is built on every call; changing it alters nothing stored until it is passed
        // back to setExistingGeofences.
        List<ExistingGeofence> geofences = gson.fromJson(geofencesString, listType);
        return geofences;
    }

    public AppPreferences setExistingGeofences(List<ExistingGeofence> existingGeofences) {
        Gson gson = new Gson();
        // Gson writes a null list as the text "null", which getExistingGeofences then turns back
        // into null.
        String geofencesString = gson.toJson(existingGeofences);
        editor.putString("existing_geofences", geofencesString);
        editor.commit();
        return this;
    }

    public boolean getFileLogging(){
        return preferences.getBoolean("is_file_logging_enabled", false);
    }

    public AppPreferences setFileLogging(boolean isLoggingEnabled){
        editor.putBoolean("is_file_logging_enabled",isLoggingEnabled);
        editor.commit();
        return this;
    }

    /**
     * The stored int is an index into values(); reordering the enum's constants changes which
     * frequency a saved value means, and an index outside the array throws. HIGH is used when
     * nothing is stored.
     */
    public MobilityConfigurations.GPS_FREQUENCY getGPSInterval() {
        return MobilityConfigurations.GPS_FREQUENCY.values()[preferences.getInt("gps_interval", MobilityConfigurations.GPS_FREQUENCY.HIGH.ordinal())];
    }

    public AppPreferences setGPSInterval(MobilityConfigurations.GPS_FREQUENCY gpsFrequency) {
        // Stores the ordinal, not the name, so the enum order is part of the stored format.
        editor.putInt("gps_interval", gpsFrequency.ordinal());
        editor.commit();
        return this;
    }

    /**
     * The geofence tracking flag and the parental-control flag below use separate keys.
     */
    public boolean getGeofenceTracking() {
        return preferences.getBoolean("geofence_being_tracked", false);
    }

    public AppPreferences setGeofenceTracking(boolean geofenceBeingTracked) {
        editor.putBoolean("geofence_being_tracked", geofenceBeingTracked);
        editor.commit();
        return this;
    }

    public boolean getParentalControlTracking() {
        // Read under the key "being_tracked"; the key strings throughout are the stored identity,
        // so renaming one makes earlier stored values unreachable.
        return preferences.getBoolean("being_tracked", false);
    }

    public AppPreferences setParentalControlTracking(boolean parentalControlBeingTracked) {
        editor.putBoolean("being_tracked", parentalControlBeingTracked);
        editor.commit();
        return this;
    }

    /**
     * On by default.
     */
    public boolean getHighPowerSensingEnabled () {
        return preferences.getBoolean("isHighPowerSensingEnabled", true);
    }

    public AppPreferences setHighPowerSensingEnabled (boolean enabled) {
        editor.putBoolean("isHighPowerSensingEnabled", enabled);
        editor.commit();
        return this;
    }

    /**
     * Pairs with isSensorRecordingInSensingEnabled further down, which reads this key with a
     * default of true.
     */
    public AppPreferences setSensorRecordingInSensingEnabled (boolean enabled) {
        editor.putBoolean("sensorRecordingInSensing", enabled);
        editor.commit();
        return this;
    }

    /**
     * Read by setCarBluetoothAddress to decide whether to add its Bluetooth event; defaults to
     * true.
     */
    public boolean getMetaDataSensingEnabled() {
        return preferences.getBoolean("isMetaDataEventSensingEnabled", true);
    }

    public AppPreferences setMetaDataSensingEnabled(boolean enabled) {
        editor.putBoolean("isMetaDataEventSensingEnabled", enabled);
        editor.commit();
        return this;
    }

    /**
     * The three low-battery options use separate keys and each defaults to false.
     */
    public boolean getLowBatteryNotificationEnabled () {
        return preferences.getBoolean("eu.aldedor.mobility.android.low_battery_notification_enabled", false);
    }

    public AppPreferences setLowBatteryNotificationEnabled (boolean enabled) {
        editor.putBoolean("eu.aldedor.mobility.android.low_battery_notification_enabled", enabled);
        editor.commit();
        return this;
    }

    public boolean getLowBatteryStopSensing () {
        return preferences.getBoolean("eu.aldedor.mobility.android.low_battery_stop_sensing", false);
    }

    public AppPreferences setLowBatteryStopSensing (boolean enabled) {
        editor.putBoolean("eu.aldedor.mobility.android.low_battery_stop_sensing", enabled);
        editor.commit();
        return this;
    }

    public boolean getLowBatteryStopRecording () {
        return preferences.getBoolean("eu.aldedor.mobility.android.low_battery_stop_recording", false);
    }

    public AppPreferences setLowBatteryStopRecording (boolean enabled) {
        editor.putBoolean("eu.aldedor.mobility.android.low_battery_stop_recording", enabled);
        editor.commit();
        return this;
    }

    /**
     * Also acts as the switch for getSensorConfiguration: while this is false, that getter returns
     * OFF whatever is stored.
     */
    public boolean getRawSensorDataCollectionEnabled() {
        return preferences.getBoolean("isRawSensorDataCollectionEnabled", false);
    }

    public AppPreferences setRawSensorDataCollectionEnabled(boolean enabled) {
        editor.putBoolean("isRawSensorDataCollectionEnabled", enabled);
        editor.commit();
        return this;
    }

    /**
     * On by default.
     */
    public boolean getWakeOnBoot() {
        return preferences.getBoolean("wake_on_boot_enabled", true);
    }

    public AppPreferences setWakeOnBoot(boolean enabled) {
        editor.putBoolean("wake_on_boot_enabled", enabled);
        editor.commit();
        return this;
    }

    /**
     * Separate from activityTransitionTrackingEnabled: this key defaults to true and that one to
     * false.
     */
    public boolean isTransitionTrackingEnabled () {
        return preferences.getBoolean("transitionTrackingModeEnabled", true);
    }

    public AppPreferences setTransitionTrackingEnabled (boolean enabled) {
        editor.putBoolean("transitionTrackingModeEnabled", enabled);
        editor.commit();

        return this;
    }

    /**
     * Stored and returned as a plain name; a fixed name is the default.
     */
    public String getNotificationIconName() {
        return preferences.getString("notification_icon_name", "ic_stat_notify_custom_triglav");
    }

    public AppPreferences setNotificationIcon(String iconName) {
        editor.putString("notification_icon_name", iconName);
        editor.commit();

        return this;
    }

    /**
     * Returns 0 until a priority has been stored; the int is kept as given.
     */
    public int getNotificationPriority() {
        return preferences.getInt("notification_priority", 0);
    }

    public AppPreferences setNotificationPriority(int priority) {
        editor.putInt("notification_priority", priority);
        editor.commit();

        return this;
    }

    public boolean getNotificationLowPriority() {
        return preferences.getBoolean("notification_low_priority", false);
    }

    public AppPreferences setNotificationLowPriority(boolean enabled) {
        editor.putBoolean("notification_low_priority", enabled);
        editor.commit();

        return this;
    }

    /**
     * The empty string means no package name has been set.
     */
    public String getPackageNameWithStartActivity() {
        return preferences.getString("eu.aldedor.mobility.android.package_name_with_start_activity", "");
    }

    public AppPreferences setPackageNameWithStartActivity(String packageName) {
        editor.putString("eu.aldedor.mobility.android.package_name_with_start_activity", packageName);
        editor.commit();

        return this;
    }

    public double getMinTripDistanceInKm() {
        // Stored as a float, so a value set through the double setter comes back rounded: 0.1
        // reads back as about 0.10000000149. The default is 0.25 km.
        return (double)preferences.getFloat("minimum_trip_distance", 0.25F);
    }

    public AppPreferences setMinTripDistanceInKm(double km) {
        // The narrowing cast to float is where that precision is lost.
        editor.putFloat("minimum_trip_distance", (float)km);
        editor.commit();

        return this;
    }

    /**
     * The key string must stay exactly as written to reach values already stored under it.
     */
    public String getTripUploadURLPrefix() {
        return preferences.getString("trip_uplaod_url", "");
    }

    public AppPreferences setTripUploadURLPrefix(String tripUploadUrlPrefix) {
        editor.putString("trip_uplaod_url", tripUploadUrlPrefix);
        editor.commit();

        return this;
    }

    /**
     * Off by default; the flag stays as last set until a setter changes it.
     */
    public boolean isUploadTripInProgress() {
        return preferences.getBoolean("eu.aldedor.mobility.android.upload_trip_in_progress", false);
    }

    public AppPreferences setUploadTripInProgress(boolean inProgress) {
        editor.putBoolean("eu.aldedor.mobility.android.upload_trip_in_progress", inProgress);
        editor.commit();

        return this;
    }

    /**
     * The UUID is kept as its string form; the empty string means none has been stored.
     */
    public String getUploadTripWorkUUID() {
        return preferences.getString("eu.aldedor.mobility.android.upload_trip_work_uuid", "");
    }

    public AppPreferences setUploadTripWorkUUID(String uuidAsString) {
        editor.putString("eu.aldedor.mobility.android.upload_trip_work_uuid", uuidAsString);
        editor.commit();

        return this;
    }

    /**
     * As with the upload URL key, this key must keep its exact spelling to find stored values.
     */
    public boolean getUploadTripWifiOnly() {
        return preferences.getBoolean("eu.aldedor.mobility.android.upoload_trip_wifi_only", false);
    }

    public AppPreferences setUploadTripWifiOnly(boolean wifiOnly) {
        editor.putBoolean("eu.aldedor.mobility.android.upoload_trip_wifi_only", wifiOnly);
        editor.commit();

        return this;
    }

    /**
     * isDriving and isRecording are independent keys, each defaulting to false.
     */
    public boolean getIsDriving() {
        return preferences.getBoolean("isDriving", false);
    }

    public AppPreferences setIsDriving(boolean isDriving) {
        editor.putBoolean("isDriving", isDriving);
        editor.commit();

        return this;
    }

    public boolean getIsRecording() {
        return preferences.getBoolean("isRecording", false);
    }

    public AppPreferences setIsRecording(boolean isRecording) {
        editor.putBoolean("isRecording", isRecording);
        editor.commit();

        return this;
    }

    /**
     * 0 means no start time has been stored.
     */
    public long getCurrentDriveStartTime() {
        return preferences.getLong("currentDriveStartTime", 0);
    }

    public AppPreferences setCurrentDriveStartTime(long currentDriveStartTime) {
        editor.putLong("currentDriveStartTime", currentDriveStartTime);
        editor.commit();

        return this;
    }

    /**
     * Stored apart from the wall-clock start time; both read as 0 until set.
     */
    public long getCurrentDriveElapsedBootTimeOnStart() {
        return preferences.getLong("currentDriveElapsedBootTimeOnStart", 0);
    }

    public AppPreferences setCurrentDriveElapsedBootTimeOnStart(long currentDriveElapsedBootTimeOnStart) {
        editor.putLong("currentDriveElapsedBootTimeOnStart", currentDriveElapsedBootTimeOnStart);
        editor.commit();

        return this;
    }

    /**
     * The current and last drive file names use separate keys; the empty string means none.
     */
    public String getCurrentDriveFile() {
        return preferences.getString("currentDriveFile", "");
    }

    public AppPreferences setCurrentDriveFile(String currentDriveFile) {
        editor.putString("currentDriveFile", currentDriveFile);
        editor.commit();

        return this;
    }

    public String getLastDriveFile() {
        return preferences.getString("lastDriveFile", "");
    }

    public AppPreferences setLastDriveFile(String lastDriveFile) {
        editor.putString("lastDriveFile", lastDriveFile);
        editor.commit();

        return this;
    }

    public Set<String> getFailedToDeleteDriveFilenames() {
        // The default is a new empty HashSet on each call when the key is absent. The set returned
        // by getStringSet must not be modified in place; copy it, change the copy and pass that to
        // the setter.
        Set<String> failedToDeleteFileNames = preferences.getStringSet("files_failed_to_delete", new HashSet<String>());
        return failedToDeleteFileNames;
    }

    public AppPreferences setFailedToDeleteDriveFilenames(Set<String> fileNames) {
        // The set is saved as given, with no copy made here.
        editor.putStringSet("files_failed_to_delete", fileNames);
        editor.commit();

        return this;
    }

    public boolean getUserIsAsleepOrStill() {
        // Note this key's prefix lacks the leading "eu." used by some other keys; each key is
        // matched exactly as written.
        return preferences.getBoolean("aldedor.mobility.android.sleep_status", false);
    }

    public AppPreferences setUserIsAsleepOrStill(boolean userIsAsleepOrStill) {
        editor.putBoolean("aldedor.mobility.android.sleep_status", userIsAsleepOrStill);
        editor.commit();

        return this;
    }

    /**
     * Getter and setter share the name and differ only by parameter; the flag is off by default.
     */
    public boolean recordOnBeaconDetection() {
        return preferences.getBoolean("record_on_beacon_detection", false);
    }

    public AppPreferences recordOnBeaconDetection(boolean shouldRecordOnBeaconDetection) {
        editor.putBoolean("record_on_beacon_detection", shouldRecordOnBeaconDetection);
        editor.commit();

        return this;
    }

    /**
     * Off by default, separate from activityTrackingEnabled, which has its own key.
     */
    public boolean isActivityTrackingInProgress() {
        return preferences.getBoolean("eu.aldedor.mobility.android.activity_tracking_in_progress", false);
    }

    public AppPreferences setActivityTrackingInProgress(boolean activityTrackingInProgress) {
        editor.putBoolean("eu.aldedor.mobility.android.activity_tracking_in_progress", activityTrackingInProgress);
        editor.commit();

        return this;
    }

    /**
     * Writes the key that isActivityTransitionTrackingEnabled reads with a default of false.
     */
    public AppPreferences setActivityTransitionTrackingEnabled(boolean activityTransitionTrackingEnabled) {
        editor.putBoolean("activityTransitionTrackingEnabled", activityTransitionTrackingEnabled);
        editor.commit();

        return this;
    }

    public boolean isActivityTransitionTrackingEnabled() {
        return preferences.getBoolean("activityTransitionTrackingEnabled", false);
    }

    public AppPreferences setActivityTrackingEnabled(boolean activityTrackingEnabled) {
        editor.putBoolean("activityTrackingEnabled", activityTrackingEnabled);
        editor.commit();

        return this;
    }

    public boolean isActivityTrackingEnabled() {
        return preferences.getBoolean("activityTrackingEnabled", false);
    }

    public int getPreviousActivityType() {
        // -1 is returned until an activity type has been stored.
        return preferences.getInt("previousActivityType", -1);
    }

    public AppPreferences setPreviousActivityType(int previousActivityType) {
        editor.putInt("previousActivityType", previousActivityType);
        editor.commit();

        return this;
    }

    public HeartbeatHandler.HEARTBEAT_METHOD getCurrentHeartbeatMethod() {
        // Stored as an ordinal like the GPS frequency; OFF is used when nothing is stored, and
        // reordering HEARTBEAT_METHOD changes what a saved value means.
        return HeartbeatHandler.HEARTBEAT_METHOD.values()[preferences.getInt("aldedor.mobility.android.heartbeat_method", HeartbeatHandler.HEARTBEAT_METHOD.OFF.ordinal())];
    }

    public AppPreferences setCurrentHeartbeatMethod(HeartbeatHandler.HEARTBEAT_METHOD mode) {
        editor.putInt("aldedor.mobility.android.heartbeat_method", mode.ordinal());
        editor.commit();

        return this;
    }

    public HeartbeatHandler.HEARTBEAT_TYPE getCurrentHeartbeatType() {
        // Same ordinal scheme as the heartbeat method, on its own key, defaulting to OFF.
        return HeartbeatHandler.HEARTBEAT_TYPE.values()[preferences.getInt("aldedor.mobility.android.heartbeat_current_type", HeartbeatHandler.HEARTBEAT_TYPE.OFF.ordinal())];
    }

    public AppPreferences setCurrentHeartbeatType(HeartbeatHandler.HEARTBEAT_TYPE type) {
        editor.putInt("aldedor.mobility.android.heartbeat_current_type", type.ordinal());
        editor.commit();

        return this;
    }

    public MobilityConfigurations.SENSOR_CONFIGURATION getSensorConfiguration() {
        // OFF unless raw sensor collection is enabled. For example, with raw collection off and
        // HIGH stored, this returns OFF; with it on and nothing stored, it returns MEDIUM.
        MobilityConfigurations.SENSOR_CONFIGURATION sensorConfiguration = MobilityConfigurations.SENSOR_CONFIGURATION.OFF;
        if(getRawSensorDataCollectionEnabled()) {
            // The stored ordinal indexes values(), so the enum order must stay fixed.
            sensorConfiguration = MobilityConfigurations.SENSOR_CONFIGURATION.values()[preferences.getInt("aldedor.mobility.android.sensor_configuration", MobilityConfigurations.SENSOR_CONFIGURATION.MEDIUM.ordinal())];
        }
        return sensorConfiguration;
    }

    public AppPreferences setSensorConfiguration(MobilityConfigurations.SENSOR_CONFIGURATION configuration) {
        // Stores the choice even while raw collection is off; it takes effect once
        // getRawSensorDataCollectionEnabled returns true.
        editor.putInt("aldedor.mobility.android.sensor_configuration", configuration.ordinal());
        editor.commit();

        return this;
    }

    /**
     * Pairs with areHeartbeatNotificationsEnabled below, which defaults to false.
     */
    public AppPreferences setHeartbeatNotificationsEnabled(boolean enableNotifications) {
        editor.putBoolean("aldedor.mobility.android.heartbeat_enable_notifications", enableNotifications);
        editor.commit();

        return this;
    }

    public boolean isScreenMonitoringEnabled() {
        // On by default.
        return preferences.getBoolean("aldedor.mobility.android.monitor_screen_events", true);
    }

    public AppPreferences setScreenMonitoringEnabled(boolean enabled) {
        editor.putBoolean("aldedor.mobility.android.monitor_screen_events", enabled);
        editor.commit();

        return this;
    }

    public boolean areHeartbeatNotificationsEnabled() {
        return preferences.getBoolean("aldedor.mobility.android.heartbeat_enable_notifications", false);
    }

    /**
     * Both beacon periods default to 1100 and are stored as given, with no range check.
     */
    public int getBeaconInBetweenScanPeriod() {
        return preferences.getInt("beacon_between_scan_period", 1100);
    }

    public AppPreferences setBeaconInBetweenScanPeriod(int period) {
        editor.putInt("beacon_between_scan_period", period);
        editor.commit();
        return this;
    }

    public int getBeaconScanPeriod() {
        return preferences.getInt("beacon_scan_period", 1100);
    }

    public AppPreferences setBeaconScanPeriod(int period) {
        editor.putInt("beacon_scan_period", period);
        editor.commit();
        return this;
    }

    public String getBeaconUuid() {
        // Returns the empty string until a UUID has been stored.
        return preferences.getString("beacon_uuid", "");
    }

    public AppPreferences setBeaconUuid(String uuid) {
        editor.putString("beacon_uuid", uuid);
        editor.commit();
        return this;
    }

    public AppPreferences setScanBeaconUuid(String uuid) {
        editor.putString("scan_beacon_uuid", uuid);
        editor.commit();
        return this;
    }

    public String getScanBeaconUuid() {
        // Unlike the other string getters, this one returns null when nothing is stored, so
        // callers must handle null rather than an empty string.
        return preferences.getString("scan_beacon_uuid", null);
    }

    public AppPreferences setBeaconMajor(String major) {
        editor.putString("beacon_major", major);
        editor.commit();
        return this;
    }

    /**
     * Major and minor are kept as strings and default to the empty string.
     */
    public String getBeaconMajor() {
        return preferences.getString("beacon_major", "");
    }

    public AppPreferences setBeaconMinor(String minor) {
        editor.putString("beacon_minor", minor);
        editor.commit();
        return this;
    }

    public String getBeaconMinor() {
        return preferences.getString("beacon_minor", "");
    }

    public boolean isBeaconDetectionEnabled() {
        // Off by default.
        return preferences.getBoolean("is_beacon_detection_enabled", false);
    }

    public AppPreferences setBeaconDetection(boolean enabled) {
        editor.putBoolean("is_beacon_detection_enabled", enabled);
        editor.commit();
        return this;
    }

    public boolean isBeaconScanningInProgress() {
        return preferences.getBoolean("beacon_scanning_in_progress", false);
    }

    public AppPreferences setBeaconScanningInProgress(boolean beaconFound) {
        // The value is stored under the scanning-in-progress key whatever its parameter name
        // suggests.
        editor.putBoolean("beacon_scanning_in_progress", beaconFound);
        editor.commit();
        return this;
    }

    public boolean isCloseToBeacon() {
        // Started and stopped are two independent flags; setting one does not clear the other.
        return preferences.getBoolean("close_to_beacon_started", false);
    }

    public AppPreferences setCloseToBeacon(boolean started) {
        editor.putBoolean("close_to_beacon_started", started);
        editor.commit();
        return this;
    }

    public boolean isCloseToBeaconStopped() {
        return preferences.getBoolean("close_to_beacon_stopped", false);
    }

    public AppPreferences setCloseToBeaconStopped(boolean stopped) {
        editor.putBoolean("close_to_beacon_stopped", stopped);
        editor.commit();
        return this;
    }

    public boolean isAppInForeground() {
        // False until explicitly set; nothing here updates it on its own.
        return preferences.getBoolean("app_in_foreground", false);
    }

    public AppPreferences setAppInForeground(boolean inForeground) {
        editor.putBoolean("app_in_foreground", inForeground);
        editor.commit();
        return this;
    }

    public boolean isSensorRecordingInSensingEnabled() {
        // Reads the key written by setSensorRecordingInSensingEnabled; on by default.
        return preferences.getBoolean("sensorRecordingInSensing", true);
    }

    public boolean isHighSensingInProgress() {
        // Off by default.
        return preferences.getBoolean("isHighSensingInProgress", false);
    }

    public AppPreferences setHighSensingInProgress(boolean enabled) {
        editor.putBoolean("isHighSensingInProgress", enabled);
        editor.commit();
        return this;
    }

    public boolean isGpsPollingEnabled() {
        // GPS polling and geofence sensing each default to true.
        return preferences.getBoolean("gps_polling", true);
    }

    public AppPreferences setGpsPollingEnabled(boolean enabled) {
        editor.putBoolean("gps_polling", enabled);
        editor.commit();
        return this;
    }

    public boolean isGeofenceSensingEnabled() {
        return preferences.getBoolean("geofence_sensing", true);
    }

    public AppPreferences setGeofenceSensingEnabled(boolean enabled) {
        editor.putBoolean("geofence_sensing", enabled);
        editor.commit();
        return this;
    }

    public String getNotificationChannelId() {
        // Falls back to a fixed channel id string when no custom id has been stored.
        return preferences.getString("eu.aldedor.mobility.android.notification_channel_id", "eu.aldedor.mobility.android.MobilitySDK");
    }

    public AppPreferences setCustomNotificationChannelId(String channelId) {
        editor.putString("eu.aldedor.mobility.android.notification_channel_id", channelId);
        editor.commit();
        return this;
    }

    public AppPreferences setHeartbeatInProgress (boolean isHeartbeatInProgress) {
        // Pairs with isHeartbeatInProgress below; both default to false.
        editor.putBoolean("aldedor.mobility.android.heartbeat_in_progress", isHeartbeatInProgress);
        editor.commit();
        return this;
    }

    public boolean isHeartbeatInProgress() {
        return preferences.getBoolean("aldedor.mobility.android.heartbeat_in_progress", false);
    }

    public boolean isHeartbeatEnabled() {
        // Off by default, separate from the in-progress flag above.
        return preferences.getBoolean("aldedor.mobility.android.heartbeat_enabled", false);
    }

    public AppPreferences setHeartbeatEnabled(boolean enabled) {
        editor.putBoolean("aldedor.mobility.android.heartbeat_enabled", enabled);
        editor.commit();
        return this;
    }

    public AppPreferences setCurrentHeartbeatCollectIntervalInSeconds(int intervalInSeconds) {
        // The current collect and upload intervals default to 0 when not stored.
        editor.putInt("aldedor.mobility.android.heartbeat_collect_interval", intervalInSeconds);
        editor.commit();
        return this;
    }

    public int getCurrentHeartbeatCollectIntervaInSeconds() {
        return preferences.getInt("aldedor.mobility.android.heartbeat_collect_interval", 0);
    }

    public AppPreferences setCurrentHeartbeatUploadIntervalInSeconds(int intervalInSeconds) {
        editor.putInt("aldedor.mobility.android.heartbeat_upload_interval", intervalInSeconds);
        editor.commit();
        return this;
    }

    public int getCurrentHeartbeatUploadIntervalInSeconds() {
        return preferences.getInt("aldedor.mobility.android.heartbeat_upload_interval", 0);
    }

    public AppPreferences setHeartbeatCollectLowIntercalInSeconds(int intervalInSeconds) {
        // This setter and getHeartbeatCollectLowIntervalInSeconds share one key despite their
        // differing names.
        editor.putInt("aldedor.mobility.android.heartbeat_collect_low_interval", intervalInSeconds);
        editor.commit();
        return this;
    }

    public int getHeartbeatCollectLowIntervalInSeconds() {
        // Default collect intervals: low 900 s (15 minutes), medium 300 s (5 minutes), high 60 s.
        return preferences.getInt("aldedor.mobility.android.heartbeat_collect_low_interval", 900);
    }

    public AppPreferences setHeartbeatCollectMediumIntercalInSeconds(int intervalInSeconds) {
        // Writes the key that getHeartbeatCollectMediumIntervalInSeconds reads.
        editor.putInt("aldedor.mobility.android.heartbeat_collect_medium_interval", intervalInSeconds);
        editor.commit();
        return this;
    }

    public int getHeartbeatCollectMediumIntervalInSeconds() {
        return preferences.getInt("aldedor.mobility.android.heartbeat_collect_medium_interval", 300);
    }

    public AppPreferences setHeartbeatCollectHighIntercalInSeconds(int intervalInSeconds) {
        // Writes the key that getHeartbeatCollectHighIntervalInSeconds reads.
        editor.putInt("aldedor.mobility.android.heartbeat_collect_high_interval", intervalInSeconds);
        editor.commit();
        return this;
    }

    public int getHeartbeatCollectHighIntervalInSeconds() {
        return preferences.getInt("aldedor.mobility.android.heartbeat_collect_high_interval", 60);
    }

    public AppPreferences setHeartbeatUploadLowIntervalInSeconds(int intervalInSeconds) {
        editor.putInt("aldedor.mobility.android.heartbeat_upload_low_interval", intervalInSeconds);
        editor.commit();
        return this;
    }

    public int getHeartbeatUploadLowIntervalInSeconds() {
        // Default upload intervals: low 3600 s (one hour), medium 1500 s (25 minutes), high 180 s
        // (3 minutes).
        return preferences.getInt("aldedor.mobility.android.heartbeat_upload_low_interval", 3600);
    }

    public AppPreferences setHeartbeatUploadMediumIntervalInSeconds(int intervalInSeconds) {
        editor.putInt("aldedor.mobility.android.heartbeat_upload_medium_interval", intervalInSeconds);
        editor.commit();
        return this;
    }

    public int getHeartbeatUploadMediumIntervalInSeconds() {

        // Returns 1500 seconds until a value is stored.
        return preferences.getInt("aldedor.mobility.android.heartbeat_upload_medium_interval", 1500);
    }

    public AppPreferences setHeartbeatUploadHighIntervalInSeconds(int intervalInSeconds) {
        editor.putInt("aldedor.mobility.android.heartbeat_upload_high_interval", intervalInSeconds);
        editor.commit();
        return this;
    }

    public int getHeartbeatUploadHighIntervalInSeconds() {

        // Returns 180 seconds until a value is stored.
        return preferences.getInt("aldedor.mobility.android.heartbeat_upload_high_interval", 180);
    }

}
