/*
 * Round-trips generated protobuf messages through bytes: an alert with a nested alert-data
 * message, a metadata message with enum fields, and an events collection with a phone event and
 * accelerometer samples. Each message is built, written with toByteArray and parsed back. The
 * alert must equal its original, and the metadata's fields must match. The alert and metadata
 * tests also check descriptors, which pin the aldedor package and the alert_data field's message
 * type.
 */
package eu.aldedor.mobility.android.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import copilot.storage.Events;
import org.junit.Test;

public class ProtosTest {

    @Test
    public void alertRoundTripsThroughItsDescriptor() throws Exception {
        // Merging a default AlertData still marks alert_data as present, while lng, never set,
        // stays absent.
        AlertProtos.Alert alert = AlertProtos.Alert.newBuilder()
                .setLat(45.5f).setTime(1700000000000L)
                .setType(AlertProtos.Alert.AlertType.CORNERING)
                .mergeAlertData(AlertDataProtos.AlertData.getDefaultInstance())
                .build();

        // The alert and metadata tests parse through the static PARSER; the collection test uses
        // the parseFrom shortcut.
        AlertProtos.Alert read = AlertProtos.Alert.PARSER.parseFrom(alert.toByteArray());

        assertEquals(alert, read);
        assertEquals(AlertProtos.Alert.AlertType.CORNERING, read.getType());
        assertTrue(read.hasAlertData());
        assertFalse(read.hasLng());
        assertEquals("aldedor.Alert", AlertProtos.Alert.getDescriptor().getFullName());
        assertEquals(AlertDataProtos.AlertData.getDescriptor(),
                AlertProtos.Alert.getDescriptor().findFieldByName("alert_data").getMessageType());
    }

    @Test
    public void metaDataRoundTripsThroughItsDescriptor() throws Exception {
        MetaDataProtos.MetaData metaData = MetaDataProtos.MetaData.newBuilder()
                .setTimestamp(5)
                .setCall(MetaDataProtos.MetaData.Call.MISSED)
                .setLocationPermissionState(MetaDataProtos.MetaData.LocationPermissionState.PERMISSION_RESTRICTED)
                .build();

        MetaDataProtos.MetaData read = MetaDataProtos.MetaData.PARSER.parseFrom(metaData.toByteArray());

        // The metadata is checked field by field: the timestamp and both enum values must come
        // back as set.
        assertEquals(5, read.getTimestamp());
        assertEquals(MetaDataProtos.MetaData.Call.MISSED, read.getCall());
        assertEquals(MetaDataProtos.MetaData.LocationPermissionState.PERMISSION_RESTRICTED,
                read.getLocationPermissionState());
        assertEquals("aldedor.MetaData", MetaDataProtos.getDescriptor().getFullName());
    }

    @Test
    public void eventsCollectionRoundTrips() throws Exception {
        Events.Collection collection = Events.Collection.newBuilder()
                .addEvents(Events.Event.newBuilder()
                        .setEventType(Events.EventType.PHONE)
                        .setRecordedAt(1700000000000L)
                        .setPhone(Events.Event.Phone.newBuilder().setScreenOn(false)))
                .setSensors(Events.Sensors.newBuilder()
                        .setAccelerometer(Events.AccelerometerMeasurements.newBuilder()
                                .setNumberOfDecimals(4).addRecordedAt(1L).addX(98066).addY(-5).addZ(0)))
                .build();

        Events.Collection read = Events.Collection.parseFrom(collection.toByteArray());

        assertEquals(collection, read);
        // proto2 presence: a false screen_on is sent and read back as set
        assertTrue(read.getEvents(0).getPhone().hasScreenOn());
        // screen_locked was never set, so it reads as absent, unlike screen_on.
        assertFalse(read.getEvents(0).getPhone().hasScreenLocked());
        assertEquals(-5, read.getSensors().getAccelerometer().getY(0));
    }
}
