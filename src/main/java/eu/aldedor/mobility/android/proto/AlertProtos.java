/*
 * Defines the Alert protobuf message: a position (lat, lng), a time, an intensity, an AlertType
 * enum and a nested AlertData message, each with a presence bit in bitField0_. Incoming bytes go
 * through PARSER into the stream constructor, which reads tag by tag, stores values and sets bits.
 * The Builder holds the same fields and bits, and buildPartial copies them onto a fresh Alert
 * through the static setters, applying the bits last. writeTo and getSerializedSize emit only
 * fields whose bit is set, then any unknown fields. The outer static block must build the file
 * descriptor before getDescriptor, the field accessor table or AlertType's descriptor is read.
 */
package eu.aldedor.mobility.android.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Holds the file-level descriptor state shared by Alert, its Builder and AlertType; all of it is
 * filled by the static block near the end.
 */
public final class AlertProtos {
  /**
   * Protobuf type {@code aldedor.Alert}
   */
  public  static final class Alert extends
      GeneratedMessageV3 implements
      MessageOrBuilder {
    // Use Alert.newBuilder() to construct.
    public Alert(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * Zeroes every field while bitField0_ stays 0, so nothing reports as present. DEFAULT_INSTANCE
     * and the stream constructor (via this()) both start from here.
     */
    public Alert() {
      lat_ = 0F;
      lng_ = 0F;
      time_ = 0L;
      intensity_ = 0;
      type_ = 0;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    public Alert(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected before any input is consumed.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // Each tag is (field number << 3) | wire type. For example 13 = 1<<3|5 is lat as a
          // 32-bit float, 21 = 2<<3|5 is lng, 24 = 3<<3|0 is time as a varint, 32 is intensity, 40
          // is type, and 82 = 10<<3|2 is the length-delimited alert_data.
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 is returned at the end of input and ends the loop.
            case 0:
              done = true;
              break;
            default: {
              // Tags not matched below are kept in unknownFields so they are written back out. A
              // false return (an end-group tag) stops parsing.
              if (!parseUnknownField(input, unknownFields,
                  extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 13: {
              bitField0_ |= 0x00000001;
              lat_ = input.readFloat();
              break;
            }
            case 21: {
              bitField0_ |= 0x00000002;
              lng_ = input.readFloat();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              time_ = input.readInt64();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              intensity_ = input.readInt32();
              break;
            }
            case 40: {
              // An enum number outside 0..2, such as 7, is kept as unknown varint field 5 and the
              // type bit stays clear. It therefore survives re-serialization, but hasType reports
              // false.
              int rawValue = input.readEnum();
              AlertProtos.Alert.AlertType value = AlertProtos.Alert.AlertType.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(5, rawValue);
              } else {
                bitField0_ |= 0x00000010;
                type_ = rawValue;
              }
              break;
            }
            case 82: {
              AlertDataProtos.AlertData.AlertDataBuilder subBuilder = null;
              // If alert_data already appeared earlier in the same input, the new occurrence is
              // merged into it rather than replacing it.
              if (((bitField0_ & 0x00000020) == 0x00000020)) {
                subBuilder = alertData_.toBuilder();
              }
              alertData_ = input.readMessage(AlertDataProtos.AlertData.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(alertData_);
                alertData_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000020;
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partially filled message is attached so callers such as Builder.mergeFrom can still
        // recover what was read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Runs on success and failure alike, so unknownFields is always a built set, even on a
        // message attached to an exception.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }

    /**
     * This and the other static set* helpers write a field directly and leave bitField0_ alone.
     * buildPartial uses them and then sets all presence bits at once through setBitField0. Each
     * returns the value it was given.
     */
    public static float setLat(Alert alert, float value) {
      alert.lat_ = value;
      return value;
    }

    public static int setType(Alert alert, int value) {
      alert.type_ = value;
      return value;
    }

    public static long setTime(Alert alert, long value) {
      alert.time_ = value;
      return value;
    }

    /**
     * Lets Builder.mergeFrom read another message's unknown fields.
     */
    public static UnknownFieldSet getUnknownFieldsOf(Alert alert) {
      return alert.unknownFields;
    }

    public static AlertDataProtos.AlertData setAlertData(Alert alert, AlertDataProtos.AlertData value) {
      alert.alertData_ = value;
      return value;
    }

    /**
     * Exposes the library flag that makes Builder create its nested AlertData field builder
     * eagerly.
     */
    public static boolean isAlwaysUseFieldBuilders() {
      return GeneratedMessageV3.alwaysUseFieldBuilders;
    }

    public static float setLng(Alert alert, float value) {
      alert.lng_ = value;
      return value;
    }

    public static int setBitField0(Alert alert, int value) {
      alert.bitField0_ = value;
      return value;
    }

    public static int setIntensity(Alert alert, int value) {
      alert.intensity_ = value;
      return value;
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
      return AlertProtos.getAlertDescriptor();
    }

    @Override
    public GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
      // ensureFieldAccessorsInitialized binds the table's field names to the accessor methods of
      // Alert and Builder on first use, then returns the same table afterwards.
      return AlertProtos.internalGetFieldAccessorTable()
          .ensureFieldAccessorsInitialized(
              AlertProtos.Alert.class, AlertProtos.Alert.Builder.class);
    }

    /**
     * Protobuf enum {@code aldedor.Alert.AlertType}
     */
    public enum AlertType
        implements ProtocolMessageEnum {
      /**
       * <code>BRAKING = 0;</code>
       */
      BRAKING(0),
      /**
       * <code>CORNERING = 1;</code>
       */
      CORNERING(1),
      /**
       * <code>ACCELERATION = 2;</code>
       */
      ACCELERATION(2),
      ;

      /**
       * <code>BRAKING = 0;</code>
       */
      public static final int BRAKING_VALUE = 0;
      /**
       * <code>CORNERING = 1;</code>
       */
      public static final int CORNERING_VALUE = 1;
      /**
       * <code>ACCELERATION = 2;</code>
       */
      public static final int ACCELERATION_VALUE = 2;


      @Override
      public final int getNumber() {
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @Deprecated
      public static AlertType valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Returns null for any number other than 0, 1 or 2. The parser relies on this to divert
       * unknown values, and getType relies on it to fall back.
       */
      public static AlertType forNumber(int value) {
        switch (value) {
          case 0: return BRAKING;
          case 1: return CORNERING;
          case 2: return ACCELERATION;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<AlertType>
      internalGetValueMap() {
        return internalValueMap;
      }
      private static final Internal.EnumLiteMap<
          AlertType> internalValueMap =
          new Internal.EnumLiteMap<AlertType>() {
            @Override
            public AlertType findValueByNumber(int number) {
              return AlertType.forNumber(number);
            }
          };

      @Override
      public final Descriptors.EnumValueDescriptor
      getValueDescriptor() {
        // Indexes by ordinal, so the declaration order of the constants must match the value order
        // in the descriptor.
        return getDescriptor().getValues().get(ordinal());
      }
      @Override
      public final Descriptors.EnumDescriptor
      getDescriptorForType() {
        return getDescriptor();
      }
      public static final Descriptors.EnumDescriptor
      getDescriptor() {
        // AlertType is the first (index 0) enum declared inside Alert's descriptor.
        return AlertProtos.Alert.getDescriptor().getEnumTypes().get(0);
      }

      /**
       * Cached because values() returns a fresh copy of the array on every call.
       */
      private static final AlertType[] VALUES = values();

      public static AlertType valueOf(
          Descriptors.EnumValueDescriptor desc) {
        // Rejects value descriptors that belong to any other enum type, before indexing VALUES.
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
              "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }

      private final int value;

      private AlertType(int value) {
        this.value = value;
      }
    }

    /**
     * Presence bits: 0x01 lat, 0x02 lng, 0x04 time, 0x08 intensity, 0x10 type, 0x20 alert_data.
     * The Builder uses the same layout.
     */
    public int bitField0_;
    public float lat_;
    /**
     * <code>optional float lat = 1;</code>
     */
    public boolean hasLat() {
      // has* tests only the bit, and get* returns the stored value either way, which is 0 for a
      // field never set.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional float lat = 1;</code>
     */
    public float getLat() {
      return lat_;
    }

    public float lng_;
    /**
     * <code>optional float lng = 2;</code>
     */
    public boolean hasLng() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional float lng = 2;</code>
     */
    public float getLng() {
      return lng_;
    }

    public long time_;
    /**
     * <code>optional int64 time = 3;</code>
     */
    public boolean hasTime() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional int64 time = 3;</code>
     */
    public long getTime() {
      return time_;
    }

    public int intensity_;
    /**
     * <code>optional int32 intensity = 4;</code>
     */
    public boolean hasIntensity() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional int32 intensity = 4;</code>
     */
    public int getIntensity() {
      return intensity_;
    }

    public int type_;
    /**
     * <code>optional .aldedor.Alert.AlertType type = 5;</code>
     */
    public boolean hasType() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional .aldedor.Alert.AlertType type = 5;</code>
     */
    public AlertProtos.Alert.AlertType getType() {
      // type_ is kept as a raw number; any number without a constant reads back as BRAKING, the
      // zero value.
      AlertProtos.Alert.AlertType result = AlertProtos.Alert.AlertType.valueOf(type_);
      return result == null ? AlertProtos.Alert.AlertType.BRAKING : result;
    }

    public AlertDataProtos.AlertData alertData_;
    /**
     * <code>optional .aldedor.AlertData alert_data = 10;</code>
     */
    public boolean hasAlertData() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional .aldedor.AlertData alert_data = 10;</code>
     */
    public AlertDataProtos.AlertData getAlertData() {
      // A null alertData_ is replaced by AlertData's default instance, so callers never receive
      // null.
      return alertData_ == null ? AlertDataProtos.AlertData.getDefaultInstance() : alertData_;
    }

    /**
     * -1 means not yet checked, 1 true, 0 false.
     */
    public byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // No field of Alert is required, so the check always ends true and is cached.
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
        throws java.io.IOException {
      // Fields are written in ascending field-number order (1 to 5, then 10), followed by the
      // unknown fields kept from parsing.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeFloat(1, lat_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeFloat(2, lng_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt64(3, time_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeInt32(4, intensity_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeEnum(5, type_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        // getAlertData is used instead of alertData_ so that a set bit with a null field still
        // writes a default message rather than failing.
        output.writeMessage(10, getAlertData());
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // memoizedSize is -1 until the first call, after which the stored total is returned.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      // Example: with only lat and lng set and no unknown fields, each float costs 1 tag byte plus
      // 4 data bytes, giving 10 in total. time and intensity take 1 tag byte plus a 1 to 10 byte
      // varint.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
            .computeFloatSize(1, lat_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
            .computeFloatSize(2, lng_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
            .computeInt64Size(3, time_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
            .computeInt32Size(4, intensity_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
            .computeEnumSize(5, type_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
            .computeMessageSize(10, getAlertData());
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof AlertProtos.Alert)) {
        // Objects that are not Alert instances are compared by the superclass.
        return super.equals(obj);
      }
      AlertProtos.Alert other = (AlertProtos.Alert) obj;

      boolean result = true;
      // Presence must match before values are compared, so an unset lat differs from an explicit
      // 0.0f.
      result = result && (hasLat() == other.hasLat());
      if (hasLat()) {
        // Comparing bit patterns makes NaN equal to NaN and 0.0f unequal to -0.0f.
        result = result && (Float.floatToIntBits(getLat()) == Float.floatToIntBits(other.getLat()));
      }
      result = result && (hasLng() == other.hasLng());
      if (hasLng()) {
        result = result && (Float.floatToIntBits(getLng()) == Float.floatToIntBits(other.getLng()));
      }
      result = result && (hasTime() == other.hasTime());
      if (hasTime()) {
        result = result && (getTime()
            == other.getTime());
      }
      result = result && (hasIntensity() == other.hasIntensity());
      if (hasIntensity()) {
        result = result && (getIntensity()
            == other.getIntensity());
      }
      result = result && (hasType() == other.hasType());
      if (hasType()) {
        // Compares raw enum numbers rather than getType results, so two distinct numbers outside
        // 0..2 stay unequal instead of both reading as BRAKING.
        result = result && type_ == other.type_;
      }
      result = result && (hasAlertData() == other.hasAlertData());
      if (hasAlertData()) {
        result = result && getAlertData()
            .equals(other.getAlertData());
      }
      result = result && unknownFields.equals(other.unknownFields);
      return result;
    }

    @Override
    public int hashCode() {
      // 0 marks "not computed", so a message whose hash really is 0 is recomputed on every call.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      // The hash starts from the descriptor's hash. Each present field then mixes in 37*hash plus
      // its field number, followed by 53*hash plus its value, so the same value in different
      // fields hashes differently.
      hash = (19 * hash) + getDescriptor().hashCode();
      if (hasLat()) {
        hash = (37 * hash) + 1;
        hash = (53 * hash) + Float.floatToIntBits(
            getLat());
      }
      if (hasLng()) {
        hash = (37 * hash) + 2;
        hash = (53 * hash) + Float.floatToIntBits(
            getLng());
      }
      if (hasTime()) {
        hash = (37 * hash) + 3;
        hash = (53 * hash) + Internal.hashLong(
            getTime());
      }
      if (hasIntensity()) {
        hash = (37 * hash) + 4;
        hash = (53 * hash) + getIntensity();
      }
      if (hasType()) {
        hash = (37 * hash) + 5;
        hash = (53 * hash) + type_;
      }
      if (hasAlertData()) {
        hash = (37 * hash) + 10;
        hash = (53 * hash) + getAlertData().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static Builder newBuilder() {
      // Starting from DEFAULT_INSTANCE yields an empty Builder, through the branch in toBuilder.
      return DEFAULT_INSTANCE.toBuilder();
    }
    @Override
    public Builder newBuilderForType() {
      return newBuilder();
    }
    @Override
    public Builder toBuilder() {
      // The default instance holds nothing to copy, so it skips the merge.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType(
        GeneratedMessageV3.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code aldedor.Alert}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        MessageOrBuilder {
      @Override
      public GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
        return AlertProtos.internalGetFieldAccessorTable()
            .ensureFieldAccessorsInitialized(
                AlertProtos.Alert.class, AlertProtos.Alert.Builder.class);
      }

      // Construct using AlertProtos.Alert.newBuilder()
      public Builder() {
        // Calling maybeForceBuilderInitialization here and in the parent constructor keeps both
        // construction paths consistent about the nested field builder.
        maybeForceBuilderInitialization();
      }

      public Builder(
          GeneratedMessageV3.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      public final void maybeForceBuilderInitialization() {
        // When the library flag is on, the AlertData field builder is created up front rather than
        // on first use.
        if (Alert.isAlwaysUseFieldBuilders()) {
          getAlertDataFieldBuilder();
        }
      }
      @Override
      public Builder clear() {
        // Each field is reset together with its bit. An existing AlertData field builder is
        // cleared in place rather than dropped, so its parent link stays valid.
        super.clear();
        lat_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000001);
        lng_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000002);
        time_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        intensity_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        type_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        if (alertDataBuilder_ == null) {
          alertData_ = null;
        } else {
          alertDataBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000020);
        return this;
      }

      @Override
      public Descriptors.Descriptor
      getDescriptorForType() {
        return AlertProtos.getAlertDescriptor();
      }

      @Override
      public AlertProtos.Alert getDefaultInstanceForType() {
        return AlertProtos.Alert.getDefaultInstance();
      }

      @Override
      public AlertProtos.Alert build() {
        // Alert.isInitialized always returns true, so the exception branch is not reached for this
        // message.
        AlertProtos.Alert result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public AlertProtos.Alert buildPartial() {
        AlertProtos.Alert result = new AlertProtos.Alert(this);
        // Presence bits are copied one by one into a new mask. Values are copied regardless of
        // their bit, so an unset field carries whatever the builder holds (0 after clear) but
        // still reports as absent.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        AlertProtos.Alert.setLat(result, lat_);
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        AlertProtos.Alert.setLng(result, lng_);
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        AlertProtos.Alert.setTime(result, time_);
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        AlertProtos.Alert.setIntensity(result, intensity_);
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        AlertProtos.Alert.setType(result, type_);
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        // Once a field builder exists it is the only holder of the nested value, because
        // alertData_ was nulled when the builder was created.
        if (alertDataBuilder_ == null) {
          AlertProtos.Alert.setAlertData(result, alertData_);
        } else {
          AlertProtos.Alert.setAlertData(result, alertDataBuilder_.build());
        }
        // Bits are applied after all values, in one write that replaces whatever bitField0_ the
        // new Alert had.
        AlertProtos.Alert.setBitField0(result, to_bitField0_);
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return (Builder) super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return (Builder) super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return (Builder) super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return (Builder) super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        // A typed Alert takes the field-by-field merge below; any other Message goes through the
        // superclass's reflective merge.
        if (other instanceof AlertProtos.Alert) {
          return mergeFrom((AlertProtos.Alert)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(AlertProtos.Alert other) {
        // Merging the default instance changes nothing, so it returns at once without calling
        // onChanged.
        if (other == AlertProtos.Alert.getDefaultInstance()) return this;
        if (other.hasLat()) {
          setLat(other.getLat());
        }
        if (other.hasLng()) {
          setLng(other.getLng());
        }
        if (other.hasTime()) {
          setTime(other.getTime());
        }
        if (other.hasIntensity()) {
          setIntensity(other.getIntensity());
        }
        if (other.hasType()) {
          // getType converts the stored number back to a constant. For parsed input the bit is
          // only set for numbers 0..2, so the conversion does not lose data.
          setType(other.getType());
        }
        if (other.hasAlertData()) {
          // A present alert_data is merged into the current one rather than replacing it, matching
          // the parser's handling of repeated occurrences.
          mergeAlertData(other.getAlertData());
        }
        this.mergeUnknownFields(AlertProtos.Alert.getUnknownFieldsOf(other));
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        AlertProtos.Alert parsedMessage = null;
        try {
          // Input is parsed into a fresh Alert and then merged. On a parse error, the finally
          // block still merges whatever was read before the underlying IOException is rethrown.
          parsedMessage = AlertProtos.Alert.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (AlertProtos.Alert) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      public int bitField0_;

      public float lat_ ;
      /**
       * <code>optional float lat = 1;</code>
       */
      public Builder setLat(float value) {
        // Every setter marks its bit before storing the value and calls onChanged so a parent
        // builder learns of the edit.
        bitField0_ |= 0x00000001;
        lat_ = value;
        onChanged();
        return this;
      }

      public float lng_ ;
      /**
       * <code>optional float lng = 2;</code>
       */
      public Builder setLng(float value) {
        bitField0_ |= 0x00000002;
        lng_ = value;
        onChanged();
        return this;
      }

      public long time_ ;
      /**
       * <code>optional int64 time = 3;</code>
       */
      public Builder setTime(long value) {
        bitField0_ |= 0x00000004;
        time_ = value;
        onChanged();
        return this;
      }

      public int intensity_ ;
      /**
       * <code>optional int32 intensity = 4;</code>
       */
      public Builder setIntensity(int value) {
        bitField0_ |= 0x00000008;
        intensity_ = value;
        onChanged();
        return this;
      }

      public int type_ = 0;
      /**
       * <code>optional .aldedor.Alert.AlertType type = 5;</code>
       */
      public Builder setType(AlertProtos.Alert.AlertType value) {
        // Null is rejected; the constant is stored as its number, so type_ always matches the enum
        // here.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000010;
        type_ = value.getNumber();
        onChanged();
        return this;
      }

      /**
       * At most one of alertData_ and alertDataBuilder_ holds the nested value at a time.
       * getAlertDataFieldBuilder moves the value into the builder and nulls alertData_.
       */
      public AlertDataProtos.AlertData alertData_ = null;
      public SingleFieldBuilderV3<
          AlertDataProtos.AlertData, AlertDataProtos.AlertData.AlertDataBuilder, MessageOrBuilder> alertDataBuilder_;
      /**
       * <code>optional .aldedor.AlertData alert_data = 10;</code>
       */
      public AlertDataProtos.AlertData getAlertData() {
        // Reads from the field builder when it exists; otherwise a null value reads as AlertData's
        // default instance.
        if (alertDataBuilder_ == null) {
          return alertData_ == null ? AlertDataProtos.AlertData.getDefaultInstance() : alertData_;
        } else {
          return alertDataBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .aldedor.AlertData alert_data = 10;</code>
       */
      public Builder mergeAlertData(AlertDataProtos.AlertData value) {
        if (alertDataBuilder_ == null) {
          // Merges into the existing value only when one is set and is not the default instance.
          // Otherwise, for example on the first merge after clear, the given value is taken as is.
          if (((bitField0_ & 0x00000020) == 0x00000020) &&
              alertData_ != null &&
              alertData_ != AlertDataProtos.AlertData.getDefaultInstance()) {
            alertData_ =
                AlertDataProtos.AlertData.newBuilder(alertData_).mergeFrom(value).buildPartial();
          } else {
            alertData_ = value;
          }
          onChanged();
        } else {
          // With a field builder in use, the merge goes through it, and it handles change
          // notification itself.
          alertDataBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000020;
        return this;
      }
      /**
       * <code>optional .aldedor.AlertData alert_data = 10;</code>
       */
      public final SingleFieldBuilderV3<
          AlertDataProtos.AlertData, AlertDataProtos.AlertData.AlertDataBuilder, MessageOrBuilder>
      getAlertDataFieldBuilder() {
        if (alertDataBuilder_ == null) {
          // Created lazily, seeded with the current value, linked to this builder as parent and
          // told whether the builder is clean.
          alertDataBuilder_ = new SingleFieldBuilderV3<
              AlertDataProtos.AlertData, AlertDataProtos.AlertData.AlertDataBuilder, MessageOrBuilder>(
                  getAlertData(),
              getParentForChildren(),
              isClean());
          // Ownership passes to the field builder, and later reads go through it.
          alertData_ = null;
        }
        return alertDataBuilder_;
      }
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
    }

    public static final AlertProtos.Alert DEFAULT_INSTANCE;
    static {
      // Built with the no-argument constructor, so every field is 0 and no bit is set. toBuilder
      // and Builder.mergeFrom compare against this instance by identity.
      DEFAULT_INSTANCE = new AlertProtos.Alert();
    }

    public static AlertProtos.Alert getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    @Deprecated public static final Parser<Alert>
        PARSER = new AbstractParser<Alert>() {
      @Override
      public Alert parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new Alert(input, extensionRegistry);
      }
    };

    @Override
    public Parser<Alert> getParserForType() {
      return PARSER;
    }

    @Override
    public AlertProtos.Alert getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Left null until the assigner in the static block stores the built file descriptor through
   * setDescriptor.
   */
  public static Descriptors.FileDescriptor
      descriptor;
  public static final Descriptors.Descriptor
      internal_aldedor_Alert_descriptor;
  public static final
  GeneratedMessageV3.FieldAccessorTable internal_aldedor_Alert_fieldAccessorTable;
  static {
    // The serialized file descriptor for this file, kept as a string literal and handed unchanged
    // to the descriptor builder below.
    String[] descriptorData = {
        "\n\031proto/aldedor/alert.proto\022\007aldedor\032\035pr" +
            "oto/aldedor/alertdata.proto\"\315\001\n\005Alert\022\013\n" +
            "\003lat\030\001 \001(\002\022\013\n\003lng\030\002 \001(\002\022\014\n\004time\030\003 \001(\003\022\021\n" +
            "\tintensity\030\004 \001(\005\022&\n\004type\030\005 \001(\0162\030.aldedor" +
            ".Alert.AlertType\022&\n\nalert_data\030\n \001(\0132\022.a" +
            "ldedor.AlertData\"9\n\tAlertType\022\013\n\007BRAKING" +
            "\020\000\022\r\n\tCORNERING\020\001\022\020\n\014ACCELERATION\020\002B0\n!e" +
            "u.aldedor.mobility.android.protoB\013AlertP" +
            "rotos"
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          @Override
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            AlertProtos.setDescriptor(root);
            return null;
          }
        };
    // Builds the file descriptor from the serialized data, with AlertData's file descriptor as its
    // one dependency. The assigner's callback stores the result before the following lines call
    // getDescriptor.
    Descriptors.FileDescriptor
        .internalBuildGeneratedFileFrom(descriptorData,
            new Descriptors.FileDescriptor[] {
                AlertDataProtos.getDescriptor(),
            }
            , assigner);
    // Alert is the first message type in the file, so index 0 selects it.
    internal_aldedor_Alert_descriptor =
        getDescriptor().getMessageTypes().get(0);
    // The names are listed in the same order as the descriptor's fields (numbers 1 to 5, then 10)
    // and must stay aligned with it for the accessor table to find each field's methods.
    internal_aldedor_Alert_fieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        internal_aldedor_Alert_descriptor,
        new String[] { "Lat", "Lng", "Time", "Intensity", "Type", "AlertData", });
    // Touches AlertDataProtos so its static initialization has run by the time this block
    // finishes.
    AlertDataProtos.getDescriptor();
  }

  /**
   * Read by Alert.getDescriptor and Builder.getDescriptorForType, and is null only if read before
   * the static block finishes.
   */
  public static Descriptors.Descriptor getAlertDescriptor() {
    return internal_aldedor_Alert_descriptor;
  }

  /**
   * Called once by the assigner during static initialization; returns the same descriptor it
   * stores.
   */
  public static Descriptors.FileDescriptor setDescriptor(Descriptors.FileDescriptor root) {
    AlertProtos.descriptor = root;
    return root;
  }

  public static GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    return internal_aldedor_Alert_fieldAccessorTable;
  }

  public static Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }
}
