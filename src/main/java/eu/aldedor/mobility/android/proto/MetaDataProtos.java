/*
 * Defines one protobuf message type, built from a required int64 timestamp, ten optional
 * enum-valued states, an optional string, and an optional int64 level, together with its
 * descriptors, binary parser, serializer and builder. Static setup runs in a fixed order: the file
 * descriptor is built from the embedded serialized form, the message descriptor is taken from it,
 * and then the reflection accessor table is built from that. Each step reads the result of the one
 * before. Parsing goes through PARSER into the stream constructor, which fills the fields and a
 * presence bit mask. writeTo, getSerializedSize and hashCode use only fields whose bit is set.
 */
package eu.aldedor.mobility.android.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/**
 * Holds only static members. The nested MetaData class and its enums reach their descriptors and
 * accessor table through the static fields set here.
 */
public final class MetaDataProtos {

    /**
     * Returns the message descriptor. Class loading runs both static blocks before any outside
     * caller can reach this, so the value is set by then.
     */
    public static com.google.protobuf.Descriptors.Descriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Assigned exactly once, in the second static block, to the first message type of the file
     * descriptor. Every enum descriptor lookup in MetaData starts from this object.
     */
    public static final com.google.protobuf.Descriptors.Descriptor descriptor;

    /**
     * The second static block calls this, so it relies on the first block's assigner having stored
     * the root descriptor already.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    /**
     * Not final because it is written inside the anonymous assigner. A static final field may only
     * be assigned directly in a static initializer or its declaration, not from an inner class.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor fileDescriptor;

    static {
        // Serialized file descriptor, split into concatenated literals. It fixes the field
        // numbers, field order, nested enum order and enum value order that the code below
        // hard-codes: case labels, bit masks, enum indexes and ordinals. Any change to it must be
        // mirrored in all of those.
        java.lang.String[] descriptorData = {"\n\034proto/aldedor/metadata.proto\022\007aldedor\"" + "\231\n\n\010MetaData\022\021\n\ttimestamp\030\001 \002(\003\022$\n\004call\030" + "\002 \001(\0162\026.aldedor.MetaData.Call\022.\n\tproximi" + "ty\030\003 \001(\0162\033.aldedor.MetaData.Proximity\022,\n" + "\010fiddling\030\004 \001(\0162\032.aldedor.MetaData.Fiddl" + "ing\022,\n\010appState\030\005 \001(\0162\032.aldedor.MetaData" + ".AppState\022\017\n\007call_id\030\006 \001(\t\022,\n\010gpsState\030\007" + " \001(\0162\032.aldedor.MetaData.GPSState\022J\n\027loca" + "tionPermissionState\030\010 \001(\0162).aldedor.Meta" + "Data.LocationPermissionState\022<\n\020audioOut" + "putState\030\t \001(\0162\".aldedor.MetaData.AudioO" + "utputState\0228\n\016bluetoothState\030\n \001(\0162 .ald" + "edor.MetaData.BluetoothState\0224\n\014batteryS" + "tate\030\013 \001(\0162\036.aldedor.MetaData.BatterySta" + "te\022\025\n\rbattery_level\030\014 \001(\003\"O\n\004Call\022\014\n\010INC" + "OMING\020\000\022\014\n\010OUTGOING\020\001\022\r\n\tCONNECTED\020\002\022\020\n\014" + "DISCONNECTED\020\003\022\n\n\006MISSED\020\004\"\036\n\tProximity\022" + "\007\n\003FAR\020\000\022\010\n\004NEAR\020\001\"\036\n\010Fiddling\022\t\n\005START\020" + "\000\022\007\n\003END\020\001\"J\n\010AppState\022\016\n\nFOREGROUND\020\000\022\016" + "\n\nBACKGROUND\020\001\022\016\n\nAPP_CLOSED\020\002\022\016\n\nAPP_OP" + "ENED\020\003\")\n\010GPSState\022\r\n\tTURNED_ON\020\000\022\016\n\nTUR" + "NED_OFF\020\001\"\222\001\n\027LocationPermissionState\022\026\n" + "\022PERMISSION_ALLWAYS\020\000\022\025\n\021PERMISSION_IN_U" + "SE\020\001\022\025\n\021PERMISSION_DENIED\020\002\022\026\n\022PERMISSIO" + "N_UNKNOWN\020\003\022\031\n\025PERMISSION_RESTRICTED\020\004\"o" + "\n\020AudioOutputState\022\024\n\020BUILTIN_EARPIECE\020\000" + "\022\023\n\017BUILTIN_SPEAKER\020\001\022\024\n\020WIRED_HEADPHONE" + "S\020\002\022\032\n\026BLUETOOTH_AUDIO_DEVICE\020\003\"\276\001\n\016Blue" + "toothState\022\027\n\023BLUETOOTH_SENSOR_ON\020\000\022\030\n\024B" + "LUETOOTH_SENSOR_OFF\020\001\022(\n$BLUETOOTH_SENSO" + "R_PAIRED_DEVICE_FOUND\020\002\022%\n!BLUETOOTH_SEN" + "SOR_DEVICE_CONNECTED\020\003\022(\n$BLUETOOTH_SENS" + "OR_DEVICE_DISCONNECTED\020\004\")\n\014BatteryState" + "\022\031\n\025BATTERY_LEVEL_CHANGED\020\000B3\n!eu.aldedo" + "r.mobility.android.protoB\016MetaDataProtos"};
        // The protobuf library calls this callback once, with the fully built root descriptor.
        // Storing that descriptor is its only job. Returning null tells the library there is no
        // extension registry to fill.
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            com.google.protobuf.Descriptors.FileDescriptor root) {
                        fileDescriptor = root;
                        return null;
                    }
                };
        // Builds the descriptor from the serialized data against an empty dependency array, so the
        // file resolves no imported types. The assigner above runs before this call returns.
        com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[] {
                        }, assigner);
    }
    static {
        // Must run after the first static block, since getFileDescriptor is null until the
        // assigner has run. Index 0 picks the first, and here the only used, message type.
        descriptor = getFileDescriptor().getMessageTypes().get(0);
    }

    /**
     * This field initializer runs after both static blocks because Java runs static initializers
     * in textual order, so descriptor is non-null here. The names are the camel-cased field names
     * in field-number order. The library uses them to find the accessor methods by reflection when
     * the table is first bound.
     */
    public static final  com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      fieldAccessorTable = new
        com.google.protobuf.GeneratedMessageV3.
          FieldAccessorTable(
              descriptor,
              new java.lang.String[] { "Timestamp", "Call", "Proximity", "Fiddling", "AppState", "CallId", "GpsState", "LocationPermissionState", "AudioOutputState", "BluetoothState", "BatteryState", "BatteryLevel", });

    static public com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
    getFieldAccessorTable(){
        // Returns the shared table without binding it to any classes. The message and builder
        // instead go through internalGetFieldAccessorTable, which binds it first.
        return fieldAccessorTable;
    }

    /**
     * Protobuf type {@code aldedor.MetaData}
     */
    public  static final class MetaData extends
            com.google.protobuf.GeneratedMessageV3 implements
            com.google.protobuf.MessageOrBuilder {
        // Use MetaData.newBuilder() to construct.
        public MetaData(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
            // Used by Builder.buildPartial. This path skips the no-argument constructor, so
            // callId_ stays null and the numbers stay zero until buildPartial copies every builder
            // field across.
            super(builder);
        }
        /**
         * Sets every field to its protobuf default, leaving bitField0_ at zero so no field counts
         * as present. DEFAULT_INSTANCE and the parsing constructor (through this()) both start
         * from here.
         */
        public MetaData() {
            timestamp_ = 0L;
            call_ = 0;
            proximity_ = 0;
            fiddling_ = 0;
            appState_ = 0;
            // Empty string rather than null, so getCallId on an unset field returns "" without any
            // null check.
            callId_ = "";
            gpsState_ = 0;
            locationPermissionState_ = 0;
            audioOutputState_ = 0;
            bluetoothState_ = 0;
            batteryState_ = 0;
            batteryLevel_ = 0L;
        }

        @java.lang.Override
        public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
            // For parsed messages this is the set frozen in the parsing constructor's finally
            // block. writeTo, getSerializedSize, equals and hashCode all include it.
            return this.unknownFields;
        }
        /**
         * Reads one complete message from the stream. Each recognized tag sets its field and its
         * presence bit. A later occurrence of the same field overwrites the earlier one:
         * timestamps 5 then 9 leave timestamp_ at 9.
         */
        public MetaData(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            this();
            // The registry is rejected before any bytes are consumed, so a null argument leaves
            // the stream untouched.
            if (extensionRegistry == null) {
                throw new java.lang.NullPointerException();
            }
            // Collects every field this type does not recognize, so that re-serializing the
            // message writes those bytes out again.
            com.google.protobuf.UnknownFieldSet.Builder unknownFields =
                    com.google.protobuf.UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // A tag is the field number shifted left by three, ORed with the wire type.
                    // Field 7 as a varint gives 7<<3|0 = 56, which matches the case label below.
                    int tag = input.readTag();
                    switch (tag) {
                        // readTag returns 0 at the end of the input, which is the normal way the
                        // loop ends.
                        case 0:
                            done = true;
                            break;
                        // Legal Java even though it comes before the other cases. Any tag not
                        // listed lands here, including a known field number with an unexpected
                        // wire type. For example, tag 10 is field 1 with wire type 2, and it is
                        // stored as an unknown field rather than as the timestamp. A false return,
                        // as for an end-group tag, stops the loop.
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 8: {
                            // Field 1 as a varint: 1<<3|0 = 8. Bit 0x1 marks the timestamp
                            // present, and that bit is what isInitialized checks.
                            bitField0_ |= 0x00000001;
                            timestamp_ = input.readInt64();
                            break;
                        }
                        case 16: {
                            // The enum number is read as a plain int first so that an unrecognized
                            // value can still be kept.
                            int rawValue = input.readEnum();
                            @SuppressWarnings("deprecation")
                            MetaData.Call value = MetaData.Call.valueOf(rawValue);
                            // A number with no matching constant, such as 9 for this field, is
                            // kept as varint field 2 in the unknown set. call_ and its bit stay
                            // untouched, so hasCall remains false, but the value is written back
                            // out on serialization.
                            if (value == null) {
                                unknownFields.mergeVarintField(2, rawValue);
                            } else {
                                bitField0_ |= 0x00000002;
                                call_ = rawValue;
                            }
                            break;
                        }
                        case 24: {
                            int rawValue = input.readEnum();
                            @SuppressWarnings("deprecation")
                            MetaData.Proximity value = MetaData.Proximity.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(3, rawValue);
                            } else {
                                bitField0_ |= 0x00000004;
                                proximity_ = rawValue;
                            }
                            break;
                        }
                        case 32: {
                            int rawValue = input.readEnum();
                            @SuppressWarnings("deprecation")
                            MetaData.Fiddling value = MetaData.Fiddling.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(4, rawValue);
                            } else {
                                bitField0_ |= 0x00000008;
                                fiddling_ = rawValue;
                            }
                            break;
                        }
                        case 40: {
                            int rawValue = input.readEnum();
                            @SuppressWarnings("deprecation")
                            MetaData.AppState value = MetaData.AppState.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(5, rawValue);
                            } else {
                                bitField0_ |= 0x00000010;
                                appState_ = rawValue;
                            }
                            break;
                        }
                        case 50: {
                            // 50 is 6<<3|2, a length-delimited field.
                            bitField0_ |= 0x00000020;
                            // The raw bytes are kept as a ByteString, and UTF-8 decoding is
                            // deferred to getCallId. Invalid UTF-8 therefore does not fail the
                            // parse.
                            callId_ = input.readBytes();
                            break;
                        }
                        case 56: {
                            int rawValue = input.readEnum();
                            @SuppressWarnings("deprecation")
                            MetaData.GPSState value = MetaData.GPSState.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(7, rawValue);
                            } else {
                                bitField0_ |= 0x00000040;
                                gpsState_ = rawValue;
                            }
                            break;
                        }
                        case 64: {
                            int rawValue = input.readEnum();
                            @SuppressWarnings("deprecation")
                            MetaData.LocationPermissionState value = MetaData.LocationPermissionState.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(8, rawValue);
                            } else {
                                bitField0_ |= 0x00000080;
                                locationPermissionState_ = rawValue;
                            }
                            break;
                        }
                        case 72: {
                            int rawValue = input.readEnum();
                            @SuppressWarnings("deprecation")
                            MetaData.AudioOutputState value = MetaData.AudioOutputState.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(9, rawValue);
                            } else {
                                bitField0_ |= 0x00000100;
                                audioOutputState_ = rawValue;
                            }
                            break;
                        }
                        case 80: {
                            int rawValue = input.readEnum();
                            @SuppressWarnings("deprecation")
                            MetaData.BluetoothState value = MetaData.BluetoothState.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(10, rawValue);
                            } else {
                                bitField0_ |= 0x00000200;
                                bluetoothState_ = rawValue;
                            }
                            break;
                        }
                        case 88: {
                            int rawValue = input.readEnum();
                            @SuppressWarnings("deprecation")
                            MetaData.BatteryState value = MetaData.BatteryState.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(11, rawValue);
                            } else {
                                bitField0_ |= 0x00000400;
                                batteryState_ = rawValue;
                            }
                            break;
                        }
                        case 96: {
                            // 96 is 12<<3|0. The int64 is stored as read, with no range check on
                            // the level.
                            bitField0_ |= 0x00000800;
                            batteryLevel_ = input.readInt64();
                            break;
                        }
                    }
                }
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // Attaches the partly filled message, so Builder.mergeFrom can merge the fields
                // read before the error.
                throw e.setUnfinishedMessage(this);
            } catch (java.io.IOException e) {
                // Any other I/O failure is wrapped the same way, so callers only have to handle
                // InvalidProtocolBufferException.
                throw new com.google.protobuf.InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so even an unfinished message carries the
                // unknown fields gathered up to the error.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            // Every nested enum's getDescriptor begins from this object and picks its own position
            // in its enum type list.
            return MetaDataProtos.descriptor;
        }

        public GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            // Binds the shared table to the message and builder classes the first time it is
            // needed. Later calls return the same table.
            return MetaDataProtos.fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            MetaData.class, MetaData.Builder.class);
        }

        /**
         * Protobuf enum {@code aldedor.MetaData.BatteryState}
         */
        public enum BatteryState
                implements com.google.protobuf.ProtocolMessageEnum {
            /**
             * <code>BATTERY_LEVEL_CHANGED = 0;</code>
             */
            BATTERY_LEVEL_CHANGED(0),
            /**
             * Only one constant exists, so forNumber below accepts just 0. The lone semicolon
             * closes the constant list so the static members can follow.
             */
            ;

            /**
             * <code>BATTERY_LEVEL_CHANGED = 0;</code>
             */
            public static final int BATTERY_LEVEL_CHANGED_VALUE = 0;


            /**
             * Returns the wire number rather than the ordinal. The builder setters store this
             * value in the message's int fields.
             */
            public final int getNumber() {
                return value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static BatteryState valueOf(int value) {
                // Kept alongside forNumber and delegates to it, so it has the same
                // null-for-unknown rule. The parsing constructor calls this form under a
                // deprecation suppression.
                return forNumber(value);
            }

            /**
             * Maps a wire number to its constant, or null for any other number. For example, 1
             * gives null here. The parser treats null as an unknown value, and the message getter
             * turns it into BATTERY_LEVEL_CHANGED.
             */
            public static BatteryState forNumber(int value) {
                switch (value) {
                    case 0: return BATTERY_LEVEL_CHANGED;
                    default: return null;
                }
            }

            public static com.google.protobuf.Internal.EnumLiteMap<BatteryState>
            internalGetValueMap() {
                return internalValueMap;
            }
            /**
             * Lookup object the library uses to turn numbers into constants without knowing this
             * enum type. It delegates to forNumber, so both paths agree.
             */
            private static final com.google.protobuf.Internal.EnumLiteMap<
                    BatteryState> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<BatteryState>() {
                        public BatteryState findValueByNumber(int number) {
                            return BatteryState.forNumber(number);
                        }
                    };

            public final com.google.protobuf.Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                // Uses the ordinal as an index into the descriptor's value list. This works only
                // while the constants are declared in the order the descriptor lists them.
                return getDescriptor().getValues().get(ordinal());
            }
            public final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }
            public static final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptor() {
                // Position 8 among the message's nested enum types. Each enum here hard-codes its
                // own position, from 0 for Call up to 8 for this one. Reordering enums in the
                // descriptor means updating all of these indexes.
                return MetaData.getDescriptor().getEnumTypes().get(8);
            }

            /**
             * values() returns a fresh copy on each call, so the array is cached once for
             * valueOf(EnumValueDescriptor).
             */
            private static final BatteryState[] VALUES = values();

            public static BatteryState valueOf(
                    com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
                // Compares descriptors by identity. A value descriptor taken from any other enum
                // type is rejected with IllegalArgumentException instead of being indexed.
                if (desc.getType() != getDescriptor()) {
                    throw new java.lang.IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                // The descriptor's index is used directly as the array position. This relies on
                // the same declaration-order match as getValueDescriptor.
                return VALUES[desc.getIndex()];
            }

            /**
             * Wire number fixed when the constant is created. For every constant in this class it
             * equals the ordinal.
             */
            private final int value;

            private BatteryState(int value) {
                this.value = value;
            }
        }

        /**
         * Protobuf enum {@code aldedor.MetaData.BluetoothState}
         */
        public enum BluetoothState
                implements com.google.protobuf.ProtocolMessageEnum {
            /**
             * <code>BLUETOOTH_SENSOR_ON = 0;</code>
             */
            BLUETOOTH_SENSOR_ON(0),
            /**
             * <code>BLUETOOTH_SENSOR_OFF = 1;</code>
             */
            BLUETOOTH_SENSOR_OFF(1),
            /**
             * <code>BLUETOOTH_SENSOR_PAIRED_DEVICE_FOUND = 2;</code>
             */
            BLUETOOTH_SENSOR_PAIRED_DEVICE_FOUND(2),
            /**
             * <code>BLUETOOTH_SENSOR_DEVICE_CONNECTED = 3;</code>
             */
            BLUETOOTH_SENSOR_DEVICE_CONNECTED(3),
            /**
             * <code>BLUETOOTH_SENSOR_DEVICE_DISCONNECTED = 4;</code>
             */
            BLUETOOTH_SENSOR_DEVICE_DISCONNECTED(4),
            /**
             * Five constants numbered 0 to 4 in declaration order, so each number equals its
             * ordinal, and getValueDescriptor and VALUES line up with the descriptor.
             */
            ;

            /**
             * <code>BLUETOOTH_SENSOR_ON = 0;</code>
             */
            public static final int BLUETOOTH_SENSOR_ON_VALUE = 0;
            /**
             * <code>BLUETOOTH_SENSOR_OFF = 1;</code>
             */
            public static final int BLUETOOTH_SENSOR_OFF_VALUE = 1;
            /**
             * <code>BLUETOOTH_SENSOR_PAIRED_DEVICE_FOUND = 2;</code>
             */
            public static final int BLUETOOTH_SENSOR_PAIRED_DEVICE_FOUND_VALUE = 2;
            /**
             * <code>BLUETOOTH_SENSOR_DEVICE_CONNECTED = 3;</code>
             */
            public static final int BLUETOOTH_SENSOR_DEVICE_CONNECTED_VALUE = 3;
            /**
             * <code>BLUETOOTH_SENSOR_DEVICE_DISCONNECTED = 4;</code>
             */
            public static final int BLUETOOTH_SENSOR_DEVICE_DISCONNECTED_VALUE = 4;


            public final int getNumber() {
                return value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static BluetoothState valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Example: 3 gives BLUETOOTH_SENSOR_DEVICE_CONNECTED, while 5 or -1 gives null. The
             * message getter maps null to BLUETOOTH_SENSOR_ON.
             */
            public static BluetoothState forNumber(int value) {
                switch (value) {
                    case 0: return BLUETOOTH_SENSOR_ON;
                    case 1: return BLUETOOTH_SENSOR_OFF;
                    case 2: return BLUETOOTH_SENSOR_PAIRED_DEVICE_FOUND;
                    case 3: return BLUETOOTH_SENSOR_DEVICE_CONNECTED;
                    case 4: return BLUETOOTH_SENSOR_DEVICE_DISCONNECTED;
                    default: return null;
                }
            }

            public static com.google.protobuf.Internal.EnumLiteMap<BluetoothState>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static final com.google.protobuf.Internal.EnumLiteMap<
                    BluetoothState> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<BluetoothState>() {
                        public BluetoothState findValueByNumber(int number) {
                            return BluetoothState.forNumber(number);
                        }
                    };

            public final com.google.protobuf.Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                // For example, BLUETOOTH_SENSOR_DEVICE_CONNECTED has ordinal 3 and so gets the
                // fourth value descriptor of this enum type.
                return getDescriptor().getValues().get(ordinal());
            }
            public final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }
            public static final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptor() {
                // Position 7 among the message's nested enum types.
                return MetaData.getDescriptor().getEnumTypes().get(7);
            }

            private static final BluetoothState[] VALUES = values();

            public static BluetoothState valueOf(
                    com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new java.lang.IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                // A value descriptor at index 4 of this type yields VALUES[4], which is
                // BLUETOOTH_SENSOR_DEVICE_DISCONNECTED.
                return VALUES[desc.getIndex()];
            }

            private final int value;

            private BluetoothState(int value) {
                this.value = value;
            }
        }

        /**
         * Protobuf enum {@code aldedor.MetaData.AudioOutputState}
         */
        public enum AudioOutputState
                implements com.google.protobuf.ProtocolMessageEnum {
            /**
             * <code>BUILTIN_EARPIECE = 0;</code>
             */
            BUILTIN_EARPIECE(0),
            /**
             * <code>BUILTIN_SPEAKER = 1;</code>
             */
            BUILTIN_SPEAKER(1),
            /**
             * <code>WIRED_HEADPHONES = 2;</code>
             */
            WIRED_HEADPHONES(2),
            /**
             * <code>BLUETOOTH_AUDIO_DEVICE = 3;</code>
             */
            BLUETOOTH_AUDIO_DEVICE(3),
            /**
             * Four constants numbered 0 to 3, matching their ordinals.
             */
            ;

            /**
             * <code>BUILTIN_EARPIECE = 0;</code>
             */
            public static final int BUILTIN_EARPIECE_VALUE = 0;
            /**
             * <code>BUILTIN_SPEAKER = 1;</code>
             */
            public static final int BUILTIN_SPEAKER_VALUE = 1;
            /**
             * <code>WIRED_HEADPHONES = 2;</code>
             */
            public static final int WIRED_HEADPHONES_VALUE = 2;
            /**
             * <code>BLUETOOTH_AUDIO_DEVICE = 3;</code>
             */
            public static final int BLUETOOTH_AUDIO_DEVICE_VALUE = 3;


            public final int getNumber() {
                return value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static AudioOutputState valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Accepts 0 to 3 and returns null otherwise. The message getter maps null to
             * BUILTIN_EARPIECE, the zero-numbered constant.
             */
            public static AudioOutputState forNumber(int value) {
                switch (value) {
                    case 0: return BUILTIN_EARPIECE;
                    case 1: return BUILTIN_SPEAKER;
                    case 2: return WIRED_HEADPHONES;
                    case 3: return BLUETOOTH_AUDIO_DEVICE;
                    default: return null;
                }
            }

            public static com.google.protobuf.Internal.EnumLiteMap<AudioOutputState>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static final com.google.protobuf.Internal.EnumLiteMap<
                    AudioOutputState> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<AudioOutputState>() {
                        public AudioOutputState findValueByNumber(int number) {
                            return AudioOutputState.forNumber(number);
                        }
                    };

            public final com.google.protobuf.Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }
            public final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }
            public static final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptor() {
                // Position 6 among the message's nested enum types.
                return MetaData.getDescriptor().getEnumTypes().get(6);
            }

            private static final AudioOutputState[] VALUES = values();

            public static AudioOutputState valueOf(
                    com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new java.lang.IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }

            private final int value;

            private AudioOutputState(int value) {
                this.value = value;
            }
        }

        /**
         * Protobuf enum {@code aldedor.MetaData.LocationPermissionState}
         */
        public enum LocationPermissionState
                implements com.google.protobuf.ProtocolMessageEnum {
            /**
             * <code>PERMISSION_ALLWAYS = 0;</code>
             */
            PERMISSION_ALLWAYS(0),
            /**
             * <code>PERMISSION_IN_USE = 1;</code>
             */
            PERMISSION_IN_USE(1),
            /**
             * <code>PERMISSION_DENIED = 2;</code>
             */
            PERMISSION_DENIED(2),
            /**
             * <code>PERMISSION_UNKNOWN = 3;</code>
             */
            PERMISSION_UNKNOWN(3),
            /**
             * <code>PERMISSION_RESTRICTED = 4;</code>
             */
            PERMISSION_RESTRICTED(4),
            /**
             * Five constants numbered 0 to 4, matching their ordinals. The names are used exactly
             * as spelled here and in the descriptor.
             */
            ;

            /**
             * <code>PERMISSION_ALLWAYS = 0;</code>
             */
            public static final int PERMISSION_ALLWAYS_VALUE = 0;
            /**
             * <code>PERMISSION_IN_USE = 1;</code>
             */
            public static final int PERMISSION_IN_USE_VALUE = 1;
            /**
             * <code>PERMISSION_DENIED = 2;</code>
             */
            public static final int PERMISSION_DENIED_VALUE = 2;
            /**
             * <code>PERMISSION_UNKNOWN = 3;</code>
             */
            public static final int PERMISSION_UNKNOWN_VALUE = 3;
            /**
             * <code>PERMISSION_RESTRICTED = 4;</code>
             */
            public static final int PERMISSION_RESTRICTED_VALUE = 4;


            public final int getNumber() {
                return value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static LocationPermissionState valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Accepts 0 to 4 and returns null otherwise. The parser then keeps such a number as
             * unknown field 8.
             */
            public static LocationPermissionState forNumber(int value) {
                switch (value) {
                    case 0: return PERMISSION_ALLWAYS;
                    case 1: return PERMISSION_IN_USE;
                    case 2: return PERMISSION_DENIED;
                    case 3: return PERMISSION_UNKNOWN;
                    case 4: return PERMISSION_RESTRICTED;
                    default: return null;
                }
            }

            public static com.google.protobuf.Internal.EnumLiteMap<LocationPermissionState>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static final com.google.protobuf.Internal.EnumLiteMap<
                    LocationPermissionState> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<LocationPermissionState>() {
                        public LocationPermissionState findValueByNumber(int number) {
                            return LocationPermissionState.forNumber(number);
                        }
                    };

            public final com.google.protobuf.Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }
            public final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }
            public static final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptor() {
                // Position 5 among the message's nested enum types.
                return MetaData.getDescriptor().getEnumTypes().get(5);
            }

            private static final LocationPermissionState[] VALUES = values();

            public static LocationPermissionState valueOf(
                    com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new java.lang.IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                // Rejected descriptors never reach this line, so the index is always within VALUES
                // for a descriptor of this type.
                return VALUES[desc.getIndex()];
            }

            private final int value;

            private LocationPermissionState(int value) {
                this.value = value;
            }
        }

        /**
         * Protobuf enum {@code aldedor.MetaData.GPSState}
         */
        public enum GPSState
                implements com.google.protobuf.ProtocolMessageEnum {
            /**
             * <code>TURNED_ON = 0;</code>
             */
            TURNED_ON(0),
            /**
             * <code>TURNED_OFF = 1;</code>
             */
            TURNED_OFF(1),
            /**
             * Two constants, 0 and 1.
             */
            ;

            /**
             * <code>TURNED_ON = 0;</code>
             */
            public static final int TURNED_ON_VALUE = 0;
            /**
             * <code>TURNED_OFF = 1;</code>
             */
            public static final int TURNED_OFF_VALUE = 1;


            public final int getNumber() {
                return value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static GPSState valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Any number other than 0 or 1 gives null. The parser stores such a number as unknown
             * field 7 rather than in gpsState_.
             */
            public static GPSState forNumber(int value) {
                switch (value) {
                    case 0: return TURNED_ON;
                    case 1: return TURNED_OFF;
                    default: return null;
                }
            }

            public static com.google.protobuf.Internal.EnumLiteMap<GPSState>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static final com.google.protobuf.Internal.EnumLiteMap<
                    GPSState> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<GPSState>() {
                        public GPSState findValueByNumber(int number) {
                            return GPSState.forNumber(number);
                        }
                    };

            public final com.google.protobuf.Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }
            public final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }
            public static final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptor() {
                // Position 4 among the message's nested enum types.
                return MetaData.getDescriptor().getEnumTypes().get(4);
            }

            private static final GPSState[] VALUES = values();

            public static GPSState valueOf(
                    com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new java.lang.IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }

            private final int value;

            private GPSState(int value) {
                this.value = value;
            }
        }

        /**
         * Protobuf enum {@code aldedor.MetaData.AppState}
         */
        public enum AppState
                implements com.google.protobuf.ProtocolMessageEnum {
            /**
             * <code>FOREGROUND = 0;</code>
             */
            FOREGROUND(0),
            /**
             * <code>BACKGROUND = 1;</code>
             */
            BACKGROUND(1),
            /**
             * <code>APP_CLOSED = 2;</code>
             */
            APP_CLOSED(2),
            /**
             * <code>APP_OPENED = 3;</code>
             */
            APP_OPENED(3),
            /**
             * Four constants numbered 0 to 3, matching their ordinals.
             */
            ;

            /**
             * <code>FOREGROUND = 0;</code>
             */
            public static final int FOREGROUND_VALUE = 0;
            /**
             * <code>BACKGROUND = 1;</code>
             */
            public static final int BACKGROUND_VALUE = 1;
            /**
             * <code>APP_CLOSED = 2;</code>
             */
            public static final int APP_CLOSED_VALUE = 2;
            /**
             * <code>APP_OPENED = 3;</code>
             */
            public static final int APP_OPENED_VALUE = 3;


            public final int getNumber() {
                return value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static AppState valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Accepts 0 to 3 and returns null otherwise. The message getter maps null to
             * FOREGROUND.
             */
            public static AppState forNumber(int value) {
                switch (value) {
                    case 0: return FOREGROUND;
                    case 1: return BACKGROUND;
                    case 2: return APP_CLOSED;
                    case 3: return APP_OPENED;
                    default: return null;
                }
            }

            public static com.google.protobuf.Internal.EnumLiteMap<AppState>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static final com.google.protobuf.Internal.EnumLiteMap<
                    AppState> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<AppState>() {
                        public AppState findValueByNumber(int number) {
                            return AppState.forNumber(number);
                        }
                    };

            public final com.google.protobuf.Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }
            public final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }
            public static final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptor() {
                // Position 3 among the message's nested enum types.
                return MetaData.getDescriptor().getEnumTypes().get(3);
            }

            private static final AppState[] VALUES = values();

            public static AppState valueOf(
                    com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new java.lang.IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }

            private final int value;

            private AppState(int value) {
                this.value = value;
            }
        }

        /**
         * Protobuf enum {@code aldedor.MetaData.Fiddling}
         */
        public enum Fiddling
                implements com.google.protobuf.ProtocolMessageEnum {
            /**
             * <code>START = 0;</code>
             */
            START(0),
            /**
             * <code>END = 1;</code>
             */
            END(1),
            /**
             * Two constants, 0 and 1.
             */
            ;

            /**
             * <code>START = 0;</code>
             */
            public static final int START_VALUE = 0;
            /**
             * <code>END = 1;</code>
             */
            public static final int END_VALUE = 1;


            public final int getNumber() {
                return value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static Fiddling valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Any number other than 0 or 1 gives null. The message getter maps null to START.
             */
            public static Fiddling forNumber(int value) {
                switch (value) {
                    case 0: return START;
                    case 1: return END;
                    default: return null;
                }
            }

            public static com.google.protobuf.Internal.EnumLiteMap<Fiddling>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static final com.google.protobuf.Internal.EnumLiteMap<
                    Fiddling> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<Fiddling>() {
                        public Fiddling findValueByNumber(int number) {
                            return Fiddling.forNumber(number);
                        }
                    };

            public final com.google.protobuf.Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }
            public final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }
            public static final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptor() {
                // Position 2 among the message's nested enum types.
                return MetaData.getDescriptor().getEnumTypes().get(2);
            }

            private static final Fiddling[] VALUES = values();

            public static Fiddling valueOf(
                    com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new java.lang.IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }

            private final int value;

            private Fiddling(int value) {
                this.value = value;
            }
        }

        /**
         * Protobuf enum {@code aldedor.MetaData.Proximity}
         */
        public enum Proximity
                implements com.google.protobuf.ProtocolMessageEnum {
            /**
             * <code>FAR = 0;</code>
             */
            FAR(0),
            /**
             * <code>NEAR = 1;</code>
             */
            NEAR(1),
            /**
             * Two constants, 0 and 1.
             */
            ;

            /**
             * <code>FAR = 0;</code>
             */
            public static final int FAR_VALUE = 0;
            /**
             * <code>NEAR = 1;</code>
             */
            public static final int NEAR_VALUE = 1;


            public final int getNumber() {
                return value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static Proximity valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Any number other than 0 or 1 gives null. The parser keeps such a number as unknown
             * field 3.
             */
            public static Proximity forNumber(int value) {
                switch (value) {
                    case 0: return FAR;
                    case 1: return NEAR;
                    default: return null;
                }
            }

            public static com.google.protobuf.Internal.EnumLiteMap<Proximity>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static final com.google.protobuf.Internal.EnumLiteMap<
                    Proximity> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<Proximity>() {
                        public Proximity findValueByNumber(int number) {
                            return Proximity.forNumber(number);
                        }
                    };

            public final com.google.protobuf.Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }
            public final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }
            public static final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptor() {
                // Position 1 among the message's nested enum types.
                return MetaData.getDescriptor().getEnumTypes().get(1);
            }

            private static final Proximity[] VALUES = values();

            public static Proximity valueOf(
                    com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new java.lang.IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }

            private final int value;

            private Proximity(int value) {
                this.value = value;
            }
        }

        /**
         * Protobuf enum {@code aldedor.MetaData.Call}
         */
        public enum Call
                implements com.google.protobuf.ProtocolMessageEnum {
            /**
             * <code>INCOMING = 0;</code>
             */
            INCOMING(0),
            /**
             * <code>OUTGOING = 1;</code>
             */
            OUTGOING(1),
            /**
             * <code>CONNECTED = 2;</code>
             */
            CONNECTED(2),
            /**
             * <code>DISCONNECTED = 3;</code>
             */
            DISCONNECTED(3),
            /**
             * <code>MISSED = 4;</code>
             */
            MISSED(4),
            /**
             * Five constants numbered 0 to 4, matching their ordinals.
             */
            ;

            /**
             * <code>INCOMING = 0;</code>
             */
            public static final int INCOMING_VALUE = 0;
            /**
             * <code>OUTGOING = 1;</code>
             */
            public static final int OUTGOING_VALUE = 1;
            /**
             * <code>CONNECTED = 2;</code>
             */
            public static final int CONNECTED_VALUE = 2;
            /**
             * <code>DISCONNECTED = 3;</code>
             */
            public static final int DISCONNECTED_VALUE = 3;
            /**
             * <code>MISSED = 4;</code>
             */
            public static final int MISSED_VALUE = 4;


            public final int getNumber() {
                return value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static Call valueOf(int value) {
                return forNumber(value);
            }

            /**
             * Example: 4 gives MISSED, while 5 gives null, and the parser then stores 5 as unknown
             * field 2.
             */
            public static Call forNumber(int value) {
                switch (value) {
                    case 0: return INCOMING;
                    case 1: return OUTGOING;
                    case 2: return CONNECTED;
                    case 3: return DISCONNECTED;
                    case 4: return MISSED;
                    default: return null;
                }
            }

            public static com.google.protobuf.Internal.EnumLiteMap<Call>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static final com.google.protobuf.Internal.EnumLiteMap<
                    Call> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<Call>() {
                        public Call findValueByNumber(int number) {
                            return Call.forNumber(number);
                        }
                    };

            public final com.google.protobuf.Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }
            public final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }
            public static final com.google.protobuf.Descriptors.EnumDescriptor
            getDescriptor() {
                // Position 0, the first nested enum type of the message.
                return MetaData.getDescriptor().getEnumTypes().get(0);
            }

            /**
             * Cached once because values() copies the array on every call.
             */
            private static final Call[] VALUES = values();

            public static Call valueOf(
                    com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new java.lang.IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }

            private final int value;

            private Call(int value) {
                this.value = value;
            }
        }

        /**
         * One presence bit per field, with bit n-1 for field number n: 0x1 for the timestamp up to
         * 0x800 for the battery level. For example, a message with only the timestamp and call_id
         * present holds 0x21. Serialization, size, equality and hashing all consult these bits.
         */
        public int bitField0_;
        /**
         * Meaningful only while bit 0x1 is set. Otherwise it holds 0.
         */
        public long timestamp_;
        /**
         * <code>required int64 timestamp = 1;</code>
         */
        public boolean hasTimestamp() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        /**
         * <code>required int64 timestamp = 1;</code>
         */
        public long getTimestamp() {
            // Returns 0 when absent. Use hasTimestamp to tell an explicit 0 from a missing value.
            return timestamp_;
        }

        /**
         * Enum states are stored as their wire numbers, not as constants. The getter converts back
         * on each call.
         */
        public int call_;
        /**
         * <code>optional Call call = 2;</code>
         */
        public boolean hasCall() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        /**
         * <code>optional Call call = 2;</code>
         */
        public MetaData.Call getCall() {
            MetaData.Call result = MetaData.Call.valueOf(call_);
            // A number with no matching constant falls back to INCOMING, which is also the value
            // returned when the field is unset.
            return result == null ? MetaData.Call.INCOMING : result;
        }

        public int proximity_;
        /**
         * <code>optional Proximity proximity = 3;</code>
         */
        public boolean hasProximity() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        /**
         * <code>optional Proximity proximity = 3;</code>
         */
        public MetaData.Proximity getProximity() {
            MetaData.Proximity result = MetaData.Proximity.valueOf(proximity_);
            // Falls back to FAR, the zero-numbered constant, when the stored number has no match.
            return result == null ? MetaData.Proximity.FAR : result;
        }

        public int fiddling_;
        /**
         * <code>optional Fiddling fiddling = 4;</code>
         */
        public boolean hasFiddling() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }
        /**
         * <code>optional Fiddling fiddling = 4;</code>
         */
        public MetaData.Fiddling getFiddling() {
            MetaData.Fiddling result = MetaData.Fiddling.valueOf(fiddling_);
            // Falls back to START when the stored number has no match.
            return result == null ? MetaData.Fiddling.START : result;
        }

        public int appState_;
        /**
         * <code>optional AppState appState = 5;</code>
         */
        public boolean hasAppState() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }
        /**
         * <code>optional AppState appState = 5;</code>
         */
        public MetaData.AppState getAppState() {
            MetaData.AppState result = MetaData.AppState.valueOf(appState_);
            // Falls back to FOREGROUND when the stored number has no match.
            return result == null ? MetaData.AppState.FOREGROUND : result;
        }

        /**
         * Holds either a String or the raw ByteString from parsing. It is volatile so that a
         * String cached by one thread in getCallId is seen whole by other threads.
         */
        public volatile java.lang.Object callId_;
        /**
         * <code>optional string call_id = 6;</code>
         */
        public boolean hasCallId() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }
        /**
         * <code>optional string call_id = 6;</code>
         */
        public java.lang.String getCallId() {
            // Read once into a local, because another thread may swap the field between the type
            // check and the cast.
            java.lang.Object ref = callId_;
            if (ref instanceof java.lang.String) {
                return (java.lang.String) ref;
            } else {
                com.google.protobuf.ByteString bs =
                        (com.google.protobuf.ByteString) ref;
                // Decodes on every call until a valid result has been cached.
                java.lang.String s = bs.toStringUtf8();
                // Only valid UTF-8 replaces the bytes with the String. Invalid input stays as a
                // ByteString, so writeTo still emits the original bytes.
                if (bs.isValidUtf8()) {
                    callId_ = s;
                }
                return s;
            }
        }

        public int gpsState_;
        /**
         * <code>optional GPSState gpsState = 7;</code>
         */
        public boolean hasGpsState() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }
        /**
         * <code>optional GPSState gpsState = 7;</code>
         */
        public MetaData.GPSState getGpsState() {
            MetaData.GPSState result = MetaData.GPSState.valueOf(gpsState_);
            return result == null ? MetaData.GPSState.TURNED_ON : result;
        }

        public int locationPermissionState_;
        /**
         * <code>optional LocationPermissionState locationPermissionState = 8;</code>
         */
        public boolean hasLocationPermissionState() {
            return ((bitField0_ & 0x00000080) == 0x00000080);
        }
        /**
         * <code>optional LocationPermissionState locationPermissionState = 8;</code>
         */
        public MetaData.LocationPermissionState getLocationPermissionState() {
            MetaData.LocationPermissionState result = MetaData.LocationPermissionState.valueOf(locationPermissionState_);
            // Falls back to PERMISSION_ALLWAYS, the zero-numbered constant, when the stored number
            // has no match.
            return result == null ? MetaData.LocationPermissionState.PERMISSION_ALLWAYS : result;
        }

        public int audioOutputState_;
        /**
         * <code>optional AudioOutputState audioOutputState = 9;</code>
         */
        public boolean hasAudioOutputState() {
            return ((bitField0_ & 0x00000100) == 0x00000100);
        }
        /**
         * <code>optional AudioOutputState audioOutputState = 9;</code>
         */
        public MetaData.AudioOutputState getAudioOutputState() {
            MetaData.AudioOutputState result = MetaData.AudioOutputState.valueOf(audioOutputState_);
            // Falls back to BUILTIN_EARPIECE when the stored number has no match.
            return result == null ? MetaData.AudioOutputState.BUILTIN_EARPIECE : result;
        }

        public int bluetoothState_;
        /**
         * <code>optional BluetoothState bluetoothState = 10;</code>
         */
        public boolean hasBluetoothState() {
            return ((bitField0_ & 0x00000200) == 0x00000200);
        }
        /**
         * <code>optional BluetoothState bluetoothState = 10;</code>
         */
        public MetaData.BluetoothState getBluetoothState() {
            MetaData.BluetoothState result = MetaData.BluetoothState.valueOf(bluetoothState_);
            // Falls back to BLUETOOTH_SENSOR_ON when the stored number has no match.
            return result == null ? MetaData.BluetoothState.BLUETOOTH_SENSOR_ON : result;
        }

        public int batteryState_;
        /**
         * <code>optional BatteryState batteryState = 11;</code>
         */
        public boolean hasBatteryState() {
            return ((bitField0_ & 0x00000400) == 0x00000400);
        }
        /**
         * <code>optional BatteryState batteryState = 11;</code>
         */
        public MetaData.BatteryState getBatteryState() {
            MetaData.BatteryState result = MetaData.BatteryState.valueOf(batteryState_);
            // Falls back to BATTERY_LEVEL_CHANGED, the only constant.
            return result == null ? MetaData.BatteryState.BATTERY_LEVEL_CHANGED : result;
        }

        public long batteryLevel_;
        /**
         * <code>optional int64 battery_level = 12;</code>
         */
        public boolean hasBatteryLevel() {
            return ((bitField0_ & 0x00000800) == 0x00000800);
        }
        /**
         * <code>optional int64 battery_level = 12;</code>
         */
        public long getBatteryLevel() {
            // Returns 0 when absent. Check hasBatteryLevel to tell an explicit 0 from a missing
            // value.
            return batteryLevel_;
        }

        /**
         * Cache for isInitialized: -1 means not yet computed, 0 means false, and 1 means true. The
         * cached answer can be reused because the shown code changes a message's fields only while
         * building it.
         */
        public byte memoizedIsInitialized = -1;
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            // The timestamp is the only required field, so its presence bit alone decides the
            // result.
            if (!hasTimestamp()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes present fields in field-number order, then all unknown fields. Unknown fields
         * therefore end up after the known ones even if they came first in the input.
         */
        public void writeTo(com.google.protobuf.CodedOutputStream output)
                throws java.io.IOException {
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeInt64(1, timestamp_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeEnum(2, call_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeEnum(3, proximity_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeEnum(4, fiddling_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeEnum(5, appState_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                // This helper accepts either form held in callId_, writing a String as UTF-8 or a
                // ByteString as its raw bytes.
                com.google.protobuf.GeneratedMessageV3.writeString(output, 6, callId_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                output.writeEnum(7, gpsState_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                output.writeEnum(8, locationPermissionState_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                output.writeEnum(9, audioOutputState_);
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                output.writeEnum(10, bluetoothState_);
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                output.writeEnum(11, batteryState_);
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                output.writeInt64(12, batteryLevel_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * memoizedSize starts at -1. Once computed, the size is cached and returned directly on
         * later calls.
         */
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                // For example, a timestamp of 5 costs one tag byte plus one varint byte, so 2
                // bytes. A negative int64 takes ten varint bytes.
                size += com.google.protobuf.CodedOutputStream
                        .computeInt64Size(1, timestamp_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(2, call_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(3, proximity_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(4, fiddling_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(5, appState_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += com.google.protobuf.GeneratedMessageV3.computeStringSize(6, callId_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(7, gpsState_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(8, locationPermissionState_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(9, audioOutputState_);
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(10, bluetoothState_);
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(11, batteryState_);
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                size += com.google.protobuf.CodedOutputStream
                        .computeInt64Size(12, batteryLevel_);
            }
            // Unknown fields count toward the size because writeTo emits them.
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Presence must match field by field, and values are compared only where both are present.
         * A message with call set to INCOMING therefore differs from one without call, even though
         * both getters return INCOMING.
         */
        @java.lang.Override
        public boolean equals(final java.lang.Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof MetaData)) {
                // Any other type falls back to the superclass comparison.
                return super.equals(obj);
            }
            MetaData other = (MetaData) obj;

            boolean result = true;
            result = result && (hasTimestamp() == other.hasTimestamp());
            if (hasTimestamp()) {
                result = result && (getTimestamp()
                        == other.getTimestamp());
            }
            result = result && (hasCall() == other.hasCall());
            if (hasCall()) {
                result = result && call_ == other.call_;
            }
            result = result && (hasProximity() == other.hasProximity());
            if (hasProximity()) {
                result = result && proximity_ == other.proximity_;
            }
            result = result && (hasFiddling() == other.hasFiddling());
            if (hasFiddling()) {
                result = result && fiddling_ == other.fiddling_;
            }
            result = result && (hasAppState() == other.hasAppState());
            if (hasAppState()) {
                result = result && appState_ == other.appState_;
            }
            result = result && (hasCallId() == other.hasCallId());
            if (hasCallId()) {
                // Compares the decoded strings, so a String-held and a ByteString-held call_id
                // with the same text are equal.
                result = result && getCallId()
                        .equals(other.getCallId());
            }
            result = result && (hasGpsState() == other.hasGpsState());
            if (hasGpsState()) {
                result = result && gpsState_ == other.gpsState_;
            }
            result = result && (hasLocationPermissionState() == other.hasLocationPermissionState());
            if (hasLocationPermissionState()) {
                result = result && locationPermissionState_ == other.locationPermissionState_;
            }
            result = result && (hasAudioOutputState() == other.hasAudioOutputState());
            if (hasAudioOutputState()) {
                result = result && audioOutputState_ == other.audioOutputState_;
            }
            result = result && (hasBluetoothState() == other.hasBluetoothState());
            if (hasBluetoothState()) {
                result = result && bluetoothState_ == other.bluetoothState_;
            }
            result = result && (hasBatteryState() == other.hasBatteryState());
            if (hasBatteryState()) {
                result = result && batteryState_ == other.batteryState_;
            }
            result = result && (hasBatteryLevel() == other.hasBatteryLevel());
            if (hasBatteryLevel()) {
                result = result && (getBatteryLevel()
                        == other.getBatteryLevel());
            }
            // Unknown fields must match too. A value kept as unknown makes two otherwise equal
            // messages differ.
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        @java.lang.Override
        public int hashCode() {
            // Zero means not yet computed. A hash that really works out to 0 is recomputed on
            // every call but gives the same result.
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            // Starts from 41 mixed with the descriptor's hash. Each present field then adds 37*h
            // plus its field number, followed by 53*h plus its value. With only call present and
            // set to 3, starting from h, the result is 53*(37*h+2)+3.
            hash = (19 * hash) + getDescriptor().hashCode();
            if (hasTimestamp()) {
                // Mixing in the field number makes the same value in two different fields hash
                // differently.
                hash = (37 * hash) + 1;
                hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
                        getTimestamp());
            }
            if (hasCall()) {
                hash = (37 * hash) + 2;
                hash = (53 * hash) + call_;
            }
            if (hasProximity()) {
                hash = (37 * hash) + 3;
                hash = (53 * hash) + proximity_;
            }
            if (hasFiddling()) {
                hash = (37 * hash) + 4;
                hash = (53 * hash) + fiddling_;
            }
            if (hasAppState()) {
                hash = (37 * hash) + 5;
                hash = (53 * hash) + appState_;
            }
            if (hasCallId()) {
                hash = (37 * hash) + 6;
                hash = (53 * hash) + getCallId().hashCode();
            }
            if (hasGpsState()) {
                hash = (37 * hash) + 7;
                hash = (53 * hash) + gpsState_;
            }
            if (hasLocationPermissionState()) {
                hash = (37 * hash) + 8;
                hash = (53 * hash) + locationPermissionState_;
            }
            if (hasAudioOutputState()) {
                hash = (37 * hash) + 9;
                hash = (53 * hash) + audioOutputState_;
            }
            if (hasBluetoothState()) {
                hash = (37 * hash) + 10;
                hash = (53 * hash) + bluetoothState_;
            }
            if (hasBatteryState()) {
                hash = (37 * hash) + 11;
                hash = (53 * hash) + batteryState_;
            }
            if (hasBatteryLevel()) {
                hash = (37 * hash) + 12;
                hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
                        getBatteryLevel());
            }
            // Unknown fields are mixed in last, matching their role in equals.
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        public MetaData.Builder newBuilderForType() { return newBuilder(); }
        public static MetaData.Builder newBuilder() {
            // Goes through toBuilder on the default instance, which produces a fresh, empty
            // Builder.
            return DEFAULT_INSTANCE.toBuilder();
        }
        public MetaData.Builder toBuilder() {
            // Merging from the default instance would return early anyway, so that merge is
            // skipped. Any other message is copied into the new builder through mergeFrom.
            return this == DEFAULT_INSTANCE
                    ? new MetaData.Builder() : new MetaData.Builder().mergeFrom(this);
        }

        @java.lang.Override
        public MetaData.Builder newBuilderForType(
                com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
            // Ties the builder to a parent, so its onChanged calls are reported upward to that
            // parent.
            MetaData.Builder builder = new MetaData.Builder(parent);
            return builder;
        }
        /**
         * Protobuf type {@code aldedor.MetaData}
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessageV3.Builder<MetaData.Builder> implements
                com.google.protobuf.MessageOrBuilder {

            public GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                // The same shared table as the message uses, bound to both classes on first use.
                return MetaDataProtos.fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                MetaData.class, MetaData.Builder.class);
            }

            // Construct using MetaData.newBuilder()
            public Builder() {
                // Fields start at their declared defaults with all presence bits clear.
                maybeForceBuilderInitialization();
            }

            public Builder(
                    com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }
            /**
             * The message has no nested message fields, so there is nothing to set up even when
             * the library flag is on.
             */
            public final void maybeForceBuilderInitialization() {
                if (com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders) {
                }
            }
            public Builder clear() {
                // The superclass resets its own state, including unknown fields, before this
                // method resets each field and its bit.
                super.clear();
                timestamp_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000001);
                call_ = 0;
                bitField0_ = (bitField0_ & ~0x00000002);
                proximity_ = 0;
                bitField0_ = (bitField0_ & ~0x00000004);
                fiddling_ = 0;
                bitField0_ = (bitField0_ & ~0x00000008);
                appState_ = 0;
                bitField0_ = (bitField0_ & ~0x00000010);
                // Reset to "" to match the message default, rather than null.
                callId_ = "";
                bitField0_ = (bitField0_ & ~0x00000020);
                gpsState_ = 0;
                bitField0_ = (bitField0_ & ~0x00000040);
                locationPermissionState_ = 0;
                bitField0_ = (bitField0_ & ~0x00000080);
                audioOutputState_ = 0;
                bitField0_ = (bitField0_ & ~0x00000100);
                bluetoothState_ = 0;
                bitField0_ = (bitField0_ & ~0x00000200);
                batteryState_ = 0;
                bitField0_ = (bitField0_ & ~0x00000400);
                batteryLevel_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000800);
                // Returns the same builder so calls can be chained.
                return this;
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return MetaDataProtos.descriptor;
            }

            public MetaData getDefaultInstanceForType() {
                // Returns the shared instance with nothing present.
                return MetaData.getDefaultInstance();
            }

            public MetaData build() {
                MetaData result = buildPartial();
                // A builder without a timestamp throws UninitializedMessageException here.
                // buildPartial skips this check.
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public MetaData buildPartial() {
                // Creates the message through its builder constructor, then copies every value
                // below whether or not its field is present.
                MetaData result = new MetaData(this);
                int from_bitField0_ = bitField0_;
                // Only bits set in the builder are carried over. For example, builder bits 0x801
                // give result bits 0x801, and the other fields carry their default values but are
                // not present.
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.timestamp_ = timestamp_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.call_ = call_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.proximity_ = proximity_;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.fiddling_ = fiddling_;
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.appState_ = appState_;
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000020;
                }
                // Copies the object by reference, whether String or ByteString. Both are
                // immutable, so neither side can change the other through it.
                result.callId_ = callId_;
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000040;
                }
                result.gpsState_ = gpsState_;
                if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                    to_bitField0_ |= 0x00000080;
                }
                result.locationPermissionState_ = locationPermissionState_;
                if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
                    to_bitField0_ |= 0x00000100;
                }
                result.audioOutputState_ = audioOutputState_;
                if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
                    to_bitField0_ |= 0x00000200;
                }
                result.bluetoothState_ = bluetoothState_;
                if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
                    to_bitField0_ |= 0x00000400;
                }
                result.batteryState_ = batteryState_;
                if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
                    to_bitField0_ |= 0x00000800;
                }
                result.batteryLevel_ = batteryLevel_;
                // Bits are assigned after all values are copied, so the new message's presence
                // flags match the builder's.
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public MetaData.Builder clone() {
                // This override and the ones below only narrow the return type, so chained calls
                // keep the typed setters.
                return (MetaData.Builder) super.clone();
            }
            public MetaData.Builder setField(
                    com.google.protobuf.Descriptors.FieldDescriptor field,
                    Object value) {
                return (MetaData.Builder) super.setField(field, value);
            }
            public MetaData.Builder clearField(
                    com.google.protobuf.Descriptors.FieldDescriptor field) {
                return (MetaData.Builder) super.clearField(field);
            }
            public MetaData.Builder clearOneof(
                    com.google.protobuf.Descriptors.OneofDescriptor oneof) {
                return (MetaData.Builder) super.clearOneof(oneof);
            }
            public MetaData.Builder setRepeatedField(
                    com.google.protobuf.Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return (MetaData.Builder) super.setRepeatedField(field, index, value);
            }
            public MetaData.Builder addRepeatedField(
                    com.google.protobuf.Descriptors.FieldDescriptor field,
                    Object value) {
                return (MetaData.Builder) super.addRepeatedField(field, value);
            }
            public MetaData.Builder mergeFrom(com.google.protobuf.Message other) {
                // A MetaData goes to the typed merge below. Any other message type is merged field
                // by field through descriptors by the superclass.
                if (other instanceof MetaData) {
                    return mergeFrom((MetaData)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public MetaData.Builder mergeFrom(MetaData other) {
                // The default instance has nothing to merge and is detected by identity, so it
                // returns without calling onChanged.
                if (other == MetaData.getDefaultInstance()) return this;
                // Only fields present in other overwrite this builder, and absent ones are left
                // alone. With a builder timestamp of 5 and other holding only call MISSED, the
                // timestamp stays 5 and call becomes MISSED.
                if (other.hasTimestamp()) {
                    setTimestamp(other.getTimestamp());
                }
                if (other.hasCall()) {
                    // Goes through the getter, so a stored number that matches no constant would
                    // arrive here as INCOMING.
                    setCall(other.getCall());
                }
                if (other.hasProximity()) {
                    setProximity(other.getProximity());
                }
                if (other.hasFiddling()) {
                    setFiddling(other.getFiddling());
                }
                if (other.hasAppState()) {
                    setAppState(other.getAppState());
                }
                if (other.hasCallId()) {
                    // call_id is copied raw with its bit set, keeping whichever form other holds
                    // without decoding it.
                    bitField0_ |= 0x00000020;
                    callId_ = other.callId_;
                    onChanged();
                }
                if (other.hasGpsState()) {
                    setGpsState(other.getGpsState());
                }
                if (other.hasLocationPermissionState()) {
                    setLocationPermissionState(other.getLocationPermissionState());
                }
                if (other.hasAudioOutputState()) {
                    setAudioOutputState(other.getAudioOutputState());
                }
                if (other.hasBluetoothState()) {
                    setBluetoothState(other.getBluetoothState());
                }
                if (other.hasBatteryState()) {
                    setBatteryState(other.getBatteryState());
                }
                if (other.hasBatteryLevel()) {
                    setBatteryLevel(other.getBatteryLevel());
                }
                // Unknown fields from other are added to this builder's own set rather than
                // replacing it.
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public final boolean isInitialized() {
                // Computed anew on each call because the builder's fields can still change.
                if (!hasTimestamp()) {
                    return false;
                }
                return true;
            }

            /**
             * Parses a whole new message and then merges it. Fields already in the builder survive
             * unless the input sets them.
             */
            public MetaData.Builder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                MetaData parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    // On a parse failure, the partly parsed message is kept so the finally block
                    // can merge the fields read before the error.
                    parsedMessage = (MetaData) e.getUnfinishedMessage();
                    // If the parse failure wraps an underlying IOException, that IOException is
                    // rethrown instead.
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        // Runs on both success and failure, so a partial read still lands in the
                        // builder before the exception propagates.
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
            /**
             * Same bit layout as the message's bitField0_. buildPartial copies these bits across.
             */
            public int bitField0_;

            public long timestamp_ ;
            /**
             * <code>required int64 timestamp = 1;</code>
             */
            public boolean hasTimestamp() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }
            /**
             * <code>required int64 timestamp = 1;</code>
             */
            public MetaData.Builder setTimestamp(long value) {
                // The bit is set even for 0, so an explicit zero timestamp counts as present, is
                // serialized, and satisfies isInitialized.
                bitField0_ |= 0x00000001;
                timestamp_ = value;
                onChanged();
                return this;
            }

            public int call_ = 0;
            /**
             * <code>optional Call call = 2;</code>
             */
            public MetaData.Builder setCall(MetaData.Call value) {
                // Null is rejected before any state changes, so the builder is left unchanged when
                // the exception is thrown.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                // Stores the wire number, so the int field always holds a number from a real
                // constant when set this way.
                call_ = value.getNumber();
                onChanged();
                return this;
            }

            public int proximity_ = 0;
            /**
             * <code>optional Proximity proximity = 3;</code>
             */
            public MetaData.Builder setProximity(MetaData.Proximity value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                // Same pattern as setCall: the bit for field 3 is set, and the wire number is
                // stored.
                proximity_ = value.getNumber();
                onChanged();
                return this;
            }

            public int fiddling_ = 0;
            /**
             * <code>optional Fiddling fiddling = 4;</code>
             */
            public MetaData.Builder setFiddling(MetaData.Fiddling value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000008;
                fiddling_ = value.getNumber();
                onChanged();
                return this;
            }

            public int appState_ = 0;
            /**
             * <code>optional AppState appState = 5;</code>
             */
            public MetaData.Builder setAppState(MetaData.AppState value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000010;
                // FOREGROUND stores 0 but still sets bit 0x10, so it is written out and seen as
                // present.
                appState_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * Starts as "" with its bit clear. Only mergeFrom fills it, copying whichever form,
             * String or ByteString, the source message held.
             */
            public java.lang.Object callId_ = "";

            public int gpsState_ = 0;
            /**
             * <code>optional GPSState gpsState = 7;</code>
             */
            public MetaData.Builder setGpsState(MetaData.GPSState value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000040;
                gpsState_ = value.getNumber();
                onChanged();
                return this;
            }

            public int locationPermissionState_ = 0;
            /**
             * <code>optional LocationPermissionState locationPermissionState = 8;</code>
             */
            public MetaData.Builder setLocationPermissionState(MetaData.LocationPermissionState value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000080;
                // Stores 0 to 4 according to the constant, and sets bit 0x80.
                locationPermissionState_ = value.getNumber();
                onChanged();
                return this;
            }

            public int audioOutputState_ = 0;
            /**
             * <code>optional AudioOutputState audioOutputState = 9;</code>
             */
            public MetaData.Builder setAudioOutputState(MetaData.AudioOutputState value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000100;
                audioOutputState_ = value.getNumber();
                onChanged();
                return this;
            }

            public int bluetoothState_ = 0;
            /**
             * <code>optional BluetoothState bluetoothState = 10;</code>
             */
            public MetaData.Builder setBluetoothState(MetaData.BluetoothState value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000200;
                // Stores the constant's number and sets bit 0x200.
                bluetoothState_ = value.getNumber();
                onChanged();
                return this;
            }

            public int batteryState_ = 0;
            /**
             * <code>optional BatteryState batteryState = 11;</code>
             */
            public MetaData.Builder setBatteryState(MetaData.BatteryState value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000400;
                batteryState_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * Defaults to 0 with its bit clear.
             */
            public long batteryLevel_ ;
            /**
             * <code>optional int64 battery_level = 12;</code>
             */
            public MetaData.Builder setBatteryLevel(long value) {
                // Any long is accepted, including negative values, and an explicit 0 still sets
                // the presence bit.
                bitField0_ |= 0x00000800;
                batteryLevel_ = value;
                onChanged();
                return this;
            }

            public final MetaData.Builder setUnknownFields(
                    final com.google.protobuf.UnknownFieldSet unknownFields) {
                // Replaces the builder's unknown fields entirely. mergeUnknownFields below adds to
                // them instead.
                return super.setUnknownFields(unknownFields);
            }

            public final MetaData.Builder mergeUnknownFields(
                    final com.google.protobuf.UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }

        /**
         * Shared empty message with no presence bits set. Both mergeFrom and toBuilder compare
         * against it by identity.
         */
        public static final MetaData DEFAULT_INSTANCE;
        static {
            // Uses the no-argument constructor, so every getter on it returns the protobuf
            // default.
            DEFAULT_INSTANCE = new MetaData();
        }

        public static MetaData getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Each parse creates a new message through the stream constructor. parsePartialFrom does
         * not check the timestamp; AbstractParser's full parseFrom variants check isInitialized
         * after parsing.
         */
        @java.lang.Deprecated public static final com.google.protobuf.Parser<MetaData>
                PARSER = new com.google.protobuf.AbstractParser<MetaData>() {
            public MetaData parsePartialFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws com.google.protobuf.InvalidProtocolBufferException {
                // The constructor throws InvalidProtocolBufferException with the unfinished
                // message attached, which Builder.mergeFrom recovers.
                return new MetaData(input, extensionRegistry);
            }
        };

        @java.lang.Override
        public com.google.protobuf.Parser<MetaData> getParserForType() {
            // Returns the same parser object that Builder.mergeFrom uses.
            return PARSER;
        }

        public MetaData getDefaultInstanceForType() {
            // The same shared instance that getDefaultInstance returns.
            return DEFAULT_INSTANCE;
        }

    }




}
