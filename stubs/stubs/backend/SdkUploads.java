/*
 * Stands in for the mobility SDK's backend routes under {tripUploadURLPrefix}backend.example/api/
 * (network/ApiClient, called DriverCopilotApi by its callers): trip/ (UploadTripWorker: multipart
 * form fields and the zlib-compressed copilot.storage.Events payload as "track"), heartbeat/
 * (HeartbeatHandler, FailedHeartbeatUploadWorker: a JSON list), supervision/record/
 * (RecordingHandler: form) and geofence/segmentation/location/ (RecordingHandler: JSON). Part of
 * BackendStandIn, which checks the token first; what is accepted is kept at the route's path.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import copilot.storage.Events;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

final class SdkUploads {
    static final String PREFIX = "/backend.example/api/";
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"?([^\";\r\n]*)");
    private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";\r\n]*)");

    record Part(String name, String filename, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private SdkUploads() {
    }

    static BackendStandIn.Reply route(BackendStandIn backend, BackendStandIn.Request request, String p, JsonObject driver) {
        if (!request.method().equals("POST")) return new BackendStandIn.Reply(405, BackendStandIn.detail("Method \"" + request.method() + "\" not allowed."));
        String driverId = BackendStandIn.str(driver.has("driver_id") ? driver.get("driver_id") : driver.get("id"));
        switch (p.substring(PREFIX.length())) {
            case "trip/":
                return trip(backend, request, p, driverId, BackendStandIn.str(driver.get("driver_token")));
            case "heartbeat/":
                JsonElement heartbeats = JsonParser.parseString(request.text());
                if (!heartbeats.isJsonArray()) return BackendStandIn.invalid("non_field_errors", "Expected a list of items.");
                // one error object per heartbeat, empty for a good one; none is kept unless all are good
                JsonArray errors = new JsonArray();
                boolean rejected = false;
                for (JsonElement element : heartbeats.getAsJsonArray()) {
                    JsonObject error = new JsonObject();
                    JsonObject heartbeat = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
                    if (!heartbeat.has("timestamp") || heartbeat.get("timestamp").isJsonNull()) error.add("timestamp", BackendStandIn.messages("This field is required."));
                    if (heartbeat.has("user") && !BackendStandIn.str(heartbeat.get("user")).equals(driverId)) error.add("user", BackendStandIn.messages("Not the user of this token."));
                    rejected |= error.size() > 0;
                    errors.add(error);
                }
                if (rejected) return new BackendStandIn.Reply(400, errors);
                backend.list(p).addAll(heartbeats.getAsJsonArray());
                return new BackendStandIn.Reply(201, heartbeats);
            case "supervision/record/":
                JsonObject point = BackendStandIn.typed(BackendStandIn.form(request.text()));
                for (String field : List.of("lat", "lng")) {
                    if (!point.has(field)) return BackendStandIn.invalid(field, "This field is required.");
                }
                backend.list(p).add(point);
                return new BackendStandIn.Reply(201, point);
            case "geofence/segmentation/location/":
                JsonObject location = JsonParser.parseString(request.text()).getAsJsonObject();
                JsonElement geo = location.get("location");
                if (geo == null || !geo.isJsonObject() || !geo.getAsJsonObject().has("coordinates")
                        || geo.getAsJsonObject().getAsJsonArray("coordinates").size() != 2) {
                    return BackendStandIn.invalid("location", "A Point with two coordinates is required.");
                }
                backend.list(p).add(location);
                return new BackendStandIn.Reply(201, location);
            default:
                return BackendStandIn.notFound();
        }
    }

    private static BackendStandIn.Reply trip(BackendStandIn backend, BackendStandIn.Request request, String p, String driverId, String token) {
        if (request.body().length > backend.maxTripBytes) return new BackendStandIn.Reply(413, BackendStandIn.detail("Request entity too large."));
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] track = null;
        for (Part part : multipart(String.valueOf(request.header("Content-Type")), request.body())) {
            if (part.name().equals("track")) {
                track = part.data();
            } else {
                fields.put(part.name(), part.text());
            }
        }
        if (fields.containsKey("driver_id") && !fields.get("driver_id").equals(driverId)) return new BackendStandIn.Reply(403, BackendStandIn.detail("driver_id is not the driver of this token."));
        for (String field : List.of("start_time", "end_time")) {
            if (!fields.containsKey(field)) return BackendStandIn.invalid(field, "This field is required.");
        }
        if (track == null) return BackendStandIn.invalid("track", "This field is required.");
        if (backend.sharedSecret != null && !sha256(fields.get("start_time") + token + backend.sharedSecret).equalsIgnoreCase(String.valueOf(fields.get("hash_key")))) return new BackendStandIn.Reply(403, BackendStandIn.detail("hash_key does not match."));
        Events.Collection collection;
        try {
            collection = Events.Collection.parseFrom("zlib".equals(fields.get("compression")) ? new InflaterInputStream(new ByteArrayInputStream(track)).readAllBytes() : track);
        } catch (IOException e) {
            return BackendStandIn.invalid("track", "Can't decode the track: " + e.getMessage());
        }
        BackendStandIn.UploadedTrip trip = new BackendStandIn.UploadedTrip(backend.trips.size() + 1, fields, collection);
        if (trip.gpsPoints().isEmpty()) return BackendStandIn.invalid("track", "The track holds no GPS points.");
        backend.trips.add(trip);
        JsonObject stored = new JsonObject();
        stored.addProperty("id", trip.id());
        fields.forEach(stored::addProperty);
        stored.addProperty("gps_points", trip.gpsPoints().size());
        backend.list(p).add(stored);
        return new BackendStandIn.Reply(201, stored);
    }

    static List<Part> multipart(String contentType, byte[] body) {
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!contentType.toLowerCase().startsWith("multipart/") || !boundary.find()) {
            throw new IllegalArgumentException("Multipart form expected.");
        }
        List<Part> parts = new ArrayList<>();
        // ISO-8859-1 maps each byte to one char, so binary parts survive the split
        for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
            int head = chunk.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(head < 0 ? "" : chunk.substring(0, head));
            if (name.find()) {
                Matcher filename = FILENAME.matcher(chunk.substring(0, head));
                String data = chunk.substring(head + 4, chunk.endsWith("\r\n") ? chunk.length() - 2 : chunk.length());
                parts.add(new Part(name.group(1), filename.find() ? filename.group(1) : null, data.getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
        return parts;
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
