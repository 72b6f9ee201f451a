/*
 * Registers circular geofences with the Play services geofencing client and keeps the stop-point
 * fences in a list in app preferences so they can be registered again later. The initial fence is
 * an exit-only 100 m fence with a fixed id, kept at index 0 of that list. Stop fences are 100 m
 * enter/exit fences named after their registration time, inserted at index 1. The moving fences
 * are an exit-only pair of 150 m and 300 m that is never stored. Every add and remove-all uses the
 * one cached broadcast PendingIntent. Registration and single-id removal change the stored list
 * only in their success callbacks. The AtCurrentLocation methods first take one high-accuracy fix
 * and then call the matching register method.
 */
package eu.aldedor.mobility.android.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import eu.aldedor.mobility.android.AppPreferences;
import eu.aldedor.mobility.android.models.ExistingGeofence;
import eu.aldedor.mobility.android.util.GeoUtils;
import eu.aldedor.mobility.android.util.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Allows class to register and remove geofences by the use of an {@link GeofencingClient}.
 */
public class GeofenceManager {
    /**
     * Log tag passed to Logger for every message of this class.
     */
    public static final String TAG = "a";
    /**
     * Shared instance, built lazily by getInstance; it keeps the Context of the first caller.
     */
    public static GeofenceManager instance;

    public GeofencingClient geofencingClient;
    public Context context;
    /**
     * Null until getGeofencePendingIntent first runs, then reused, so adds and removeAllGeofences
     * refer to the same intent.
     */
    public PendingIntent geofencePendingIntent;
    public AppPreferences preferences;
    /**
     * Turns the registration time into a stop fence id at minute precision, so two registrations
     * in the same minute share an id.
     */
    public DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());

    /**
     * Builds the geofencing client and preferences wrapper, and logs the stored geofences. If
     * polling is enabled in preferences, it reschedules GPS polling and passes the current
     * recording flag.
     */
    public GeofenceManager(Context context) {
        this.context = context;
        preferences = new AppPreferences(context);
        geofencingClient = LocationServices.getGeofencingClient(context);

        List<ExistingGeofence> existingGeofences = preferences.getExistingGeofences();

        // Stored entries are only logged here. Registering them again with the client is left to
        // reRegisterGeofences.
        for (ExistingGeofence existingGeofence : existingGeofences) {
            Logger.log(TAG, existingGeofence.getId() + " " + existingGeofence.getLatitude() + "," + existingGeofence.getLongitude());
        }

        if (preferences.isGpsPollingEnabled()) {
            GPSPollingBroadcastReceiver.schedulePolling(context, preferences.getIsRecording());
        }
    }

    /**
     * Creates the instance on the first call only. Later calls ignore their context argument and
     * return the existing object.
     */
    public static GeofenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new GeofenceManager(context);
        }

        return instance;
    }

    /**
     * Creates the geofencing request that will be used when registering new geofences.
     */
    public final GeofencingRequest buildGeofencingRequest(List<Geofence> geofences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_EXIT, the client raises an exit alert at once for a fence the
        // device is already outside when it is added. No enter alert is raised on addition.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT);
        builder.addGeofences(geofences);
        return builder.build();
    }

    /**
     * Adds a geofence, which sets alerts to be notified when the device enters or exits it.
     */
    @SuppressLint("MissingPermission")
    public void registerGeofence(final double latitude, final double longitude) {
        // Both location permissions are needed. Without them nothing is sent to the client and the
        // stored list is left unchanged.
        if (!hasLocationPermission()) {
            Logger.log(TAG, "Geofence registration fail reason no permission");
            return;
        }

        final Date now = new Date();
        // The id is the current time in minutes. A second registration within the same minute
        // reuses it, and onSuccess then drops the older stored entry.
        final String id = dateFormat.format(now);

        // 100 m radius, no expiry (-1 equals Geofence.NEVER_EXPIRE), with alerts on both entering
        // and leaving.
        final Geofence sleepGeofence = new Geofence.Builder().setRequestId(id)
                .setCircularRegion(latitude, longitude, 100f).setExpirationDuration(-1)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT
                        | Geofence.GEOFENCE_TRANSITION_ENTER
                ).build();

        List<Geofence> geofences = new ArrayList<Geofence>();
        geofences.add(sleepGeofence);

        // Preferences are only updated once the client confirms the add, so a failed add leaves
        // the stored list as it was.
        geofencingClient.addGeofences(buildGeofencingRequest(geofences),
            getGeofencePendingIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Logger.log(TAG, "Registered geofence with id: "
                                + id
                                + " for location lat:"
                                + latitude
                                + " lng:"
                                + longitude);

                        // The stored list is read again when the callback runs, not when the
                        // request was made, so it includes changes saved in between.
                        List<ExistingGeofence> existingGeofences = preferences.getExistingGeofences();
                        ExistingGeofence newExistingGeofence = new ExistingGeofence(id, latitude, longitude);

                        // The client has already replaced any geofence with the same id, so drop
                        // its stored entry
                        for (Iterator<ExistingGeofence> iterator = existingGeofences.iterator(); iterator.hasNext(); ) {
                            if (iterator.next().getId().equals(id)) {
                                iterator.remove();
                            }
                        }

                        // Remove geofences that are close by
                        removeNearbyGeofences(newExistingGeofence, existingGeofences);

                        // Index 0 is kept for the initial geofence
                        if (existingGeofences.size() > 0) {
                            // Inserting at index 1 leaves index 0 for the initial fence and puts
                            // the newest stop fence before older ones. For example, [initial, A,
                            // B] becomes [initial, new, A, B]. If index 0 holds a stop fence
                            // instead, the new one still goes to index 1.
                            existingGeofences.add(1, newExistingGeofence);
                        } else {
                            existingGeofences.add(newExistingGeofence);
                        }

                        // The stored list is capped at 15 entries. When an insert makes 16, all 16
                        // are saved first and then the last (oldest) one is removed from the
                        // client. Saving first matters because removeGeofence's success callback
                        // reads preferences again and writes back what it finds, minus that id.
                        if (existingGeofences.size() > 15) {
                            preferences.setExistingGeofences(existingGeofences);
                            removeGeofence(existingGeofences.get(existingGeofences.size() - 1).getId());
                        } else {
                            preferences.setExistingGeofences(existingGeofences);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.log(TAG,"Geofence registration fail " + e.getMessage());
                    }
                });
    }

    /**
     * Asks the client to remove each listed fence whose centre lies under 50 m from the new one,
     * measured by haversine distance in meters. The initial fence is never removed. For example, a
     * centre 30 m away is removed and one 60 m away is kept. The passed list itself is not
     * changed. Each entry leaves preferences later, in its own removeGeofence success callback,
     * after the caller has saved its list.
     */
    public final void removeNearbyGeofences(ExistingGeofence newExistingGeofence, List<ExistingGeofence> existingGeofences) {
        for (ExistingGeofence existingGeofence : existingGeofences) {
            double distance = GeoUtils.haversineDistance(
                    newExistingGeofence.getLatitude(),
                    newExistingGeofence.getLongitude(),
                    existingGeofence.getLatitude(),
                    existingGeofence.getLongitude(),
                    GeoUtils.unitMeters);

            if (distance < 50 && !existingGeofence.getId().equals("initial_geofence")) {
                removeGeofence(existingGeofence.getId());
            }
        }
    }

    /**
     * Removes one fence by request id. Only on success does it delete the matching stored entry; a
     * failure changes nothing and is not logged. An id that is not stored leaves the list as it
     * is.
     */
    public void removeGeofence(final String id) {
        List<String> ids = new ArrayList<String>();
        ids.add(id);

        geofencingClient.removeGeofences(ids)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Logger.log(TAG,"Removed geofence with id: " + id);

                        List<ExistingGeofence> existingGeofences = preferences.getExistingGeofences();
                        for (Iterator<ExistingGeofence> iterator = existingGeofences.iterator(); iterator.hasNext(); ) {
                            ExistingGeofence existingGeofence = iterator.next();
                            if (existingGeofence.getId().equals(id)) {
                                iterator.remove();
                                // Only the first entry with the id is dropped. registerGeofence
                                // removes same-id entries before inserting, so one match is
                                // expected.
                                break;
                            }
                        }
                        preferences.setExistingGeofences(existingGeofences);
                    }
                });
    }

    /**
     * Removes every fence registered through the shared PendingIntent, including the moving fences
     * that preferences never hold.
     */
    public void removeAllGeofences() {
        geofencingClient.removeGeofences(getGeofencePendingIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Logger.log(TAG, "Removed all geofences");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.log(TAG, "Failed to remove all geofences");
                    }
                });

        // The stored list is emptied right away, outside the callbacks, so preferences are cleared
        // whatever the removal result.
        preferences.setExistingGeofences(new ArrayList<ExistingGeofence>());
    }

    /**
     * Adds geofences, which sets alerts to be notified when the device exits a geofence.
     *
     */
    @SuppressLint("MissingPermission")
    public void registerMovingGeofences(final double latitude, final double longitude) {
        // Two exit-only fences around the same centre with fixed ids. A new call replaces the
        // previous pair in the client. They are not written to preferences, so reRegisterGeofences
        // does not restore them. Unlike the other register methods, this one does not check
        // permission itself.
        final Geofence mobilityGeofenceDistance1 = new Geofence.Builder().setRequestId("moving_geofence_small")
                .setCircularRegion(latitude, longitude, 150f).setExpirationDuration(-1)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();

        final Geofence mobilityGeofenceDistance2 = new Geofence.Builder().setRequestId("moving_geofence_large")
                .setCircularRegion(latitude, longitude, 300f).setExpirationDuration(-1)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();

        List<Geofence> geofences = new ArrayList<Geofence>();
        geofences.add(mobilityGeofenceDistance1);
        geofences.add(mobilityGeofenceDistance2);

        geofencingClient.addGeofences(buildGeofencingRequest(geofences),
                getGeofencePendingIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Logger.log(TAG, "Registered moving geofences for location lat:"
                                + latitude
                                + " lng:"
                                + longitude);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.log(TAG, "Moving Geofences registration fail " + e.getMessage());
                    }
                });
    }

    /**
     * Creates the broadcast intent to GeofenceBroadcastReceiver once and caches it. From API level
     * S, a PendingIntent must state its mutability, and FLAG_MUTABLE lets the system add the
     * geofencing event extras when it fires. Request code 0 plus FLAG_UPDATE_CURRENT means an
     * existing matching PendingIntent is reused and its extras updated.
     */
    public final PendingIntent getGeofencePendingIntent() {
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        intent.setAction("eu.aldedor.mobility.android.GEOFENCE");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return geofencePendingIntent;
    }

    /**
     * Adds the initial geofence, which sets alerts to be notified when the device exits it.
     *
     */
    @SuppressLint("MissingPermission")
    public void registerInitialGeofence(final double latitude, final double longitude) {
        // Same permission gate as registerGeofence. A missing permission only logs.
        if (!hasLocationPermission()) {
            Logger.log(TAG,"Init geofence fail reason no permission");
            return;
        }

        // The fixed id means each call replaces the client's previous initial fence. Only exit
        // alerts are requested.
        final Geofence drivingSpeedGeofence = new Geofence.Builder().setRequestId("initial_geofence").
                setCircularRegion(latitude, longitude, 100f).setExpirationDuration(-1).
                setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();

        List<Geofence> geofences = new ArrayList<Geofence>();
        geofences.add(drivingSpeedGeofence);

        geofencingClient.addGeofences(buildGeofencingRequest(geofences),
            getGeofencePendingIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Logger.log(TAG, "Registered geofence with id: "
                                + "initial_geofence"
                                + " for location lat:"
                                + latitude
                                + " lng:"
                                + longitude);

                        List<ExistingGeofence> existingGeofences = preferences.getExistingGeofences();
                        ExistingGeofence initialGeofence = new ExistingGeofence("initial_geofence", latitude, longitude);

                        // Keeps a single initial entry at index 0: an old one there is replaced,
                        // and the new one is always inserted at 0. For example, [initial(old), A]
                        // becomes [initial(new), A], and [A] becomes [initial, A]. No nearby
                        // removal or size cap applies here.
                        if (existingGeofences.size() > 0 &&
                                existingGeofences.get(0).getId().equals("initial_geofence")) {
                            existingGeofences.remove(0);
                        }

                        existingGeofences.add(0, initialGeofence);

                        preferences.setExistingGeofences(existingGeofences);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.log(TAG, "Geofence registration fail " + e.getMessage());
                    }
                });
    }

    /**
     * Returns true only when both fine and coarse location are granted. Either one missing gives
     * false.
     */
    public final boolean hasLocationPermission() {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Rebuilds client fences from the stored list in a single request, with the same ids, centres
     * and 100 m radius. The initial fence gets exit only and every other entry gets enter and
     * exit. It does nothing when geofence sensing is disabled in preferences.
     */
    @SuppressLint("MissingPermission")
    public void reRegisterGeofences() {
        if (!preferences.isGeofenceSensingEnabled()) {
            return;
        }

        List<ExistingGeofence> existingGeofences = preferences.getExistingGeofences();

        // An empty stored list is skipped, since GeofencingRequest.Builder refuses to build a
        // request with no geofences.
        if (existingGeofences.size() > 0) {
            Logger.log(TAG, "Re-registering all geofences");

            List<Geofence> geofences = new ArrayList<Geofence>();
            for (ExistingGeofence existingGeofence : existingGeofences) {
                Logger.log(TAG, "Re-registering geofence with id: "
                        + existingGeofence.getId()
                        + " for location lat:"
                        + existingGeofence.getLatitude()
                        + " lng:"
                        + existingGeofence.getLongitude());
                if (existingGeofence.getId().equals("initial_geofence")) {
                    geofences.add(new Geofence.Builder().setRequestId("initial_geofence")
                            .setCircularRegion(existingGeofence.getLatitude(), existingGeofence.getLongitude(), 100f)
                            .setExpirationDuration(-1)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT
                            ).build());
                } else {
                    geofences.add(new Geofence.Builder().setRequestId(existingGeofence.getId())
                            .setCircularRegion(existingGeofence.getLatitude(), existingGeofence.getLongitude(), 100f)
                            .setExpirationDuration(-1)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT
                                    | Geofence.GEOFENCE_TRANSITION_ENTER
                            ).build());
                }
            }

            // Success and failure are only logged. The stored list is not rewritten here.
            geofencingClient.addGeofences(buildGeofencingRequest(geofences),
                getGeofencePendingIntent())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Logger.log(TAG, "Successfully re-registered all geofences");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.log(TAG, "Failed to re-register all geofences");
                        }
                    });
        }
    }

    /**
     * Requests a single high-accuracy fix and registers a stop fence at it. A null looper makes
     * the callback run on the looper of the calling thread.
     */
    @SuppressLint("MissingPermission")
    public void registerGeofenceAtCurrentLocation() {
        if (!hasLocationPermission()) {
            Logger.log(TAG,"Cant retrieve location for geofence reason no permission");
            return;
        }

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // setNumUpdates(1) ends the request after one fix. The callback also removes itself once
        // it has used a location.
        locationRequest.setNumUpdates(1);

        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                if (!locationAvailability.isLocationAvailable()) {
                    Logger.log(TAG, "Location not avaliable");
                }
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the first location in the result is used. An empty result registers nothing
                // and the callback is not removed.
                if (locationResult.getLocations().size() > 0) {
                    Location currentLocation = locationResult.getLocations().get(0);
                    GeofenceManager.this.registerGeofence(currentLocation.getLatitude(), currentLocation.getLongitude());

                    // After we retrieved the current location, stop location updates
                    LocationServices.getFusedLocationProviderClient(context)
                            .removeLocationUpdates(this);
                }
            }
        };

        LocationServices.getFusedLocationProviderClient(context)
                .requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Same one-fix flow as registerGeofenceAtCurrentLocation, but the fix goes to
     * registerMovingGeofences.
     */
    @SuppressLint("MissingPermission")
    public void registerMovingGeofencesAtCurrentLocation() {
        if (!hasLocationPermission()) {
            Logger.log(TAG,"Cant retrieve location for moving geofence reason no permission");
            return;
        }

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setNumUpdates(1);

        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                if (!locationAvailability.isLocationAvailable()) {
                    Logger.log(TAG, "Location not avaliable");
                }
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Uses the first location only. Removal of the callback happens only when a
                // location was delivered.
                if (locationResult.getLocations().size() > 0) {
                    Location currentLocation = locationResult.getLocations().get(0);
                    GeofenceManager.this.registerMovingGeofences(currentLocation.getLatitude(), currentLocation.getLongitude());

                    // After we retrieved the current location, stop location updates
                    LocationServices.getFusedLocationProviderClient(context)
                            .removeLocationUpdates(this);
                }
            }
        };

        LocationServices.getFusedLocationProviderClient(context)
                .requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Same one-fix flow, leading to registerInitialGeofence. This method also requires geofence
     * sensing to be enabled, unlike the other two current-location methods.
     */
    @SuppressLint("MissingPermission")
    public void registerInitialGeofenceAtCurrentLocation() {
        if (!hasLocationPermission()) {
            Logger.log(TAG,"Cant retrieve location for init geofence reason no permission");
            return;
        }

        // With sensing off, no fix is requested and the initial fence and stored list stay as they
        // were.
        if (!preferences.isGeofenceSensingEnabled()) {
            Logger.log(TAG,"Can't set geofence. Geofence Sensing is not enabled");
            return;
        }

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setNumUpdates(1);

        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                if (!locationAvailability.isLocationAvailable()) {
                    Logger.log(TAG, "Location not avaliable");
                }
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult.getLocations().size() > 0) {
                    Location currentLocation = locationResult.getLocations().get(0);
                    GeofenceManager.this.registerInitialGeofence(currentLocation.getLatitude(),
                            currentLocation.getLongitude());

                    // After we retrieved the current location, stop location updates
                    LocationServices.getFusedLocationProviderClient(context)
                            .removeLocationUpdates(this);
                }
            }
        };

        LocationServices.getFusedLocationProviderClient(context)
                .requestLocationUpdates(locationRequest, locationCallback, null);
    }
}
