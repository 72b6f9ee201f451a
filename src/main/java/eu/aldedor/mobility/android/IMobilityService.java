/*
 * Defines a Binder IPC contract for asking a mobility service about activity tracking, driving,
 * recording, Bluetooth devices, beacons, the current drive, the last GPS point, the last activity
 * context and the current notification, and for setting one Bluetooth flag. A client turns an
 * IBinder into this interface with MobilityServiceStub.asInterface: in the same process it gets
 * the implementing object itself, otherwise a Proxy. Each Proxy method writes the interface token
 * into a data Parcel, sends a numbered transaction and decodes the reply. The Stub's onTransact
 * matches that number, checks the token, calls the implementation and writes the result. Both
 * sides must agree on codes 1 to 14 and on the order of every value in each Parcel.
 */
package eu.aldedor.mobility.android;

import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import eu.aldedor.mobility.android.database.entities.Drive;
import eu.aldedor.mobility.android.models.ActivityContextsResult;
import eu.aldedor.mobility.android.models.DetectedBeacon;
import eu.aldedor.mobility.android.models.GPSLoggerPoint;

import java.util.List;

/**
 * When reached through a Proxy, any method can throw RemoteException; a local implementation
 * returned by asInterface is called directly, with no Parcel involved.
 */
public interface IMobilityService extends IInterface {
    /**
     * Through a Proxy the list is decoded from the reply into a new list, so changes to it do not
     * reach the service.
     */
    List<BluetoothDevice> getAvailableBluetoothDevices() throws RemoteException;

    List<BluetoothDevice> getConnectedBluetoothDevices() throws RemoteException;

    Notification getCurrentNotification() throws RemoteException;

    List<DetectedBeacon> getDetectedBeacons() throws RemoteException;

    /**
     * May be null; the Stub then sends only a 0 presence flag, and the Proxy returns null without
     * calling Drive.CREATOR.
     */
    Drive getDrive() throws RemoteException;

    ActivityContextsResult getLastActivityContext() throws RemoteException;

    /**
     * Nullable in the same way as getDrive, with a presence flag ahead of the point.
     */
    GPSLoggerPoint getLastPoint() throws RemoteException;

    boolean isActivityTracking() throws RemoteException;

    boolean isBluetoothDeviceConnected() throws RemoteException;

    boolean isBluetoothEnabled() throws RemoteException;

    boolean isBluetoothPairedDeviceNear() throws RemoteException;

    boolean isDriving() throws RemoteException;

    boolean isRecording() throws RemoteException;

    /**
     * The boolean crosses the Binder as an int, 1 for true and 0 for false, and is read back as
     * true for any non-zero value.
     */
    void setBluetoothPairedDeviceNear(boolean bool) throws RemoteException;

    /**
     * Server side of the contract: a concrete implementation subclasses this and fills in the
     * fourteen interface methods. Incoming calls arrive in onTransact, and asBinder hands out the
     * object itself.
     */
    public static abstract class MobilityServiceStub extends Binder implements IMobilityService {

        public MobilityServiceStub() {
            // Registers this object under the descriptor, so queryLocalInterface on it returns
            // this object; asInterface relies on that to skip the Proxy for callers in the same
            // process.
            attachInterface(this, "eu.aldedor.mobility.android.IMobilityService");
        }

        /**
         * Returns the fallback implementation that a Proxy calls when transact returns false. It
         * stays null until something assigns Proxy.defaultImpl.
         */
        public static IMobilityService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * Returns null for a null binder. It returns the binder's local object when that object
         * was attached under this descriptor and implements the interface. Otherwise it wraps the
         * binder in a new Proxy, and a new one is made on each such call.
         */
        public static IMobilityService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("eu.aldedor.mobility.android.IMobilityService");
            // The instanceof check stops a local object attached under the same descriptor but not
            // implementing this interface from being cast; such a binder gets a Proxy instead.
            if (queryLocalInterface != null && (queryLocalInterface instanceof IMobilityService)) {
                return (IMobilityService) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Decodes one incoming call. The code selects the method, the data Parcel carries the
         * interface token and any argument, and the reply gets a no-exception header followed by
         * the result. Returning true marks the code as handled.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            // INTERFACE_TRANSACTION: reply with the interface descriptor
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("eu.aldedor.mobility.android.IMobilityService");
                return true;
            }
            // Codes 1 to 14 must match the numbers each Proxy method passes to transact;
            // renumbering one side alone routes calls to the wrong method.
            switch (code) {
                case 1:
                    // enforceInterface reads the token the Proxy wrote first and throws a
                    // SecurityException if it names another interface, so it must run before any
                    // argument is read.
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    result = isActivityTracking();
                    // The header must come before the result, because the Proxy calls
                    // readException before reading the value.
                    reply.writeNoException();
                    // The boolean travels as an int; the Proxy reads any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    result = isDriving();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    result = isRecording();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 4:
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    Drive drive = getDrive();
                    reply.writeNoException();
                    // Nullable Parcelable: a 1 or 0 presence flag is written first, and the Proxy
                    // reads that flag before calling the CREATOR. The flag passed to
                    // writeToParcel marks a return value.
                    if (drive != null) {
                        reply.writeInt(1);
                        drive.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 5:
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    List<DetectedBeacon> detectedBeacons = getDetectedBeacons();
                    reply.writeNoException();
                    // writeTypedList writes the element count, or -1 for a null list, and then
                    // each element; the Proxy's createTypedArrayList reads it in the same order,
                    // so null arrives as null and an empty list as empty.
                    reply.writeTypedList(detectedBeacons);
                    return true;
                case 6:
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    result = isBluetoothEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    result = isBluetoothPairedDeviceNear();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 8:
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    // The single argument is read right after the token, matching the Proxy's
                    // write order; 0 becomes false and any other int true, so a sent 1 arrives as
                    // true.
                    setBluetoothPairedDeviceNear(data.readInt() != 0);
                    reply.writeNoException();
                    // No value follows the header for this void call, and the Proxy reads nothing
                    // more.
                    return true;
                case 9:
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    result = isBluetoothDeviceConnected();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 10:
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    List<BluetoothDevice> availableBluetoothDevices = getAvailableBluetoothDevices();
                    reply.writeNoException();
                    reply.writeTypedList(availableBluetoothDevices);
                    return true;
                case 11:
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    List<BluetoothDevice> connectedBluetoothDevices = getConnectedBluetoothDevices();
                    reply.writeNoException();
                    reply.writeTypedList(connectedBluetoothDevices);
                    return true;
                case 12:
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    Notification currentNotification = getCurrentNotification();
                    reply.writeNoException();
                    // Same nullable encoding as for the drive: a 1 flag followed by the
                    // notification, or a 0 flag alone.
                    if (currentNotification != null) {
                        reply.writeInt(1);
                        currentNotification.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 13:
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    GPSLoggerPoint lastPoint = getLastPoint();
                    reply.writeNoException();
                    // Same 1-or-0 presence flag ahead of the point as for the drive.
                    if (lastPoint != null) {
                        reply.writeInt(1);
                        lastPoint.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 14:
                    data.enforceInterface("eu.aldedor.mobility.android.IMobilityService");
                    ActivityContextsResult lastActivityContext = getLastActivityContext();
                    reply.writeNoException();
                    // Same 1-or-0 presence flag ahead of the activity context as for the drive.
                    if (lastActivityContext != null) {
                        reply.writeInt(1);
                        lastActivityContext.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    // Codes outside 1 to 14 (other than the interface query handled above) go to
                    // Binder's own onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: every method follows one sequence. It obtains two Parcels, writes the token
         * and any argument, calls transact with flags 0, reads the exception header and then the
         * result, and recycles both Parcels in finally.
         */
        public static class Proxy implements IMobilityService {
            /**
             * Shared by all proxies and read at call time, so assigning it affects proxies that
             * already exist; when set, it answers any call whose transact returns false.
             */
            public static IMobilityService defaultImpl;
            /**
             * The binder that transactions are sent to; asBinder returns it rather than the proxy,
             * so the binder can be passed on or compared.
             */
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public boolean isActivityTracking() throws RemoteException {
                // Both Parcels come from the pool, and the finally block recycles them on every
                // exit, including the fallback return and thrown exceptions; neither may be used
                // after the method returns.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    // The token goes first because the Stub's enforceInterface reads it before
                    // anything else.
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    // Flags 0 make this a blocking two-way call, so the reply is filled when
                    // transact returns. A false return sends the call to defaultImpl when one is
                    // set.
                    if (!this.remote.transact(1, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        return MobilityServiceStub.getDefaultImpl().isActivityTracking();
                    }
                    // Rethrows an exception reported by the service side if there is one;
                    // otherwise it consumes the header so the next read lands on the result.
                    reply.readException();
                    // Any non-zero int reads as true, matching the Stub's 1 or 0.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public boolean isDriving() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    // Code 2 pairs with case 2 in onTransact; the decoding is the same as for
                    // isActivityTracking.
                    if (!this.remote.transact(2, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        return MobilityServiceStub.getDefaultImpl().isDriving();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public boolean isRecording() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    // Code 3 pairs with case 3 in onTransact.
                    if (!this.remote.transact(3, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        return MobilityServiceStub.getDefaultImpl().isRecording();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public Drive getDrive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    if (!this.remote.transact(4, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        return MobilityServiceStub.getDefaultImpl().getDrive();
                    }
                    reply.readException();
                    // The presence flag is read first; only a non-zero flag means a Drive follows,
                    // so Drive.CREATOR is never called for a null drive.
                    return reply.readInt() != 0 ? Drive.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public List<DetectedBeacon> getDetectedBeacons() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    if (!this.remote.transact(5, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        return MobilityServiceStub.getDefaultImpl().getDetectedBeacons();
                    }
                    reply.readException();
                    // A count of -1 from the Stub gives null here, not an empty list, so callers
                    // must handle both.
                    return reply.createTypedArrayList(DetectedBeacon.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public boolean isBluetoothEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    // Codes 6, 7 and 9 in this class carry booleans encoded exactly as in
                    // isActivityTracking.
                    if (!this.remote.transact(6, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        return MobilityServiceStub.getDefaultImpl().isBluetoothEnabled();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public boolean isBluetoothPairedDeviceNear() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    if (!this.remote.transact(7, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        return MobilityServiceStub.getDefaultImpl().isBluetoothPairedDeviceNear();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public void setBluetoothPairedDeviceNear(boolean near) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    // The argument is written after the token, the order in which the Stub's case
                    // 8 reads them; for example, true is sent as 1.
                    data.writeInt(near ? 1 : 0);
                    if (!this.remote.transact(8, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        // The fallback gets the same argument, and this void method returns with
                        // nothing to read.
                        MobilityServiceStub.getDefaultImpl().setBluetoothPairedDeviceNear(near);
                        return;
                    }
                    // Only the exception header comes back; there is no return value to decode.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public boolean isBluetoothDeviceConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    if (!this.remote.transact(9, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        return MobilityServiceStub.getDefaultImpl().isBluetoothDeviceConnected();
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public List<BluetoothDevice> getAvailableBluetoothDevices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    if (!this.remote.transact(10, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        return MobilityServiceStub.getDefaultImpl().getAvailableBluetoothDevices();
                    }
                    reply.readException();
                    // BluetoothDevice.CREATOR rebuilds each device in the order the Stub's
                    // writeTypedList wrote them; code 11 below decodes the same way.
                    return reply.createTypedArrayList(BluetoothDevice.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public List<BluetoothDevice> getConnectedBluetoothDevices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    if (!this.remote.transact(11, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        return MobilityServiceStub.getDefaultImpl().getConnectedBluetoothDevices();
                    }
                    reply.readException();
                    return reply.createTypedArrayList(BluetoothDevice.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public Notification getCurrentNotification() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    if (!this.remote.transact(12, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        return MobilityServiceStub.getDefaultImpl().getCurrentNotification();
                    }
                    reply.readException();
                    // The presence flag decides whether a Notification follows; a 0 returns null
                    // without touching Notification.CREATOR.
                    return reply.readInt() != 0 ? Notification.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public GPSLoggerPoint getLastPoint() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    if (!this.remote.transact(13, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        return MobilityServiceStub.getDefaultImpl().getLastPoint();
                    }
                    reply.readException();
                    // Code 13: the same presence flag, then a GPSLoggerPoint decoded by its
                    // CREATOR.
                    return reply.readInt() != 0 ? GPSLoggerPoint.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // eu.aldedor.mobility.android.IMobilityService
            public ActivityContextsResult getLastActivityContext() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("eu.aldedor.mobility.android.IMobilityService");
                    if (!this.remote.transact(14, data, reply, 0) && MobilityServiceStub.getDefaultImpl() != null) {
                        return MobilityServiceStub.getDefaultImpl().getLastActivityContext();
                    }
                    reply.readException();
                    // Code 14, the last one the Stub handles: the same presence flag, then an
                    // ActivityContextsResult.
                    return reply.readInt() != 0 ? ActivityContextsResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
