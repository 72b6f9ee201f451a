/*
 * Defines the protobuf message AlertData and its builder, both tied to a file descriptor that the
 * static block builds from embedded descriptor data. The message declares no fields, so parsing,
 * serializing, equality and hashing all work only on the unknown field set. Bytes read by the
 * parsing constructor are kept there, and writeTo writes them back out. Messages come from
 * newBuilder, toBuilder or PARSER. DEFAULT_INSTANCE stands for the empty message and lets merges
 * and toBuilder skip work.
 */
package eu.aldedor.mobility.android.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class AlertDataProtos {
  /**
   * Protobuf type {@code aldedor.AlertData}
   */
  public  static final class AlertData extends
      GeneratedMessageV3 implements
      MessageOrBuilder {
    // Use AlertData.newBuilder() to construct.
    public AlertData(GeneratedMessageV3.Builder<?> builder) {
      // Takes over the builder's unknown fields through the superclass; buildPartial uses this
      // constructor to turn a builder into a message.
      super(builder);
    }
    public AlertData() {
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor used by PARSER. It reads tags until the input ends and stores every
     * field in the unknown set.
     */
    public AlertData(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected up front, even though this message has no extensions to look
      // up.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of the input, so this case ends the loop normally.
            case 0:
              done = true;
              break;
            default: {
              // Every nonzero tag is an unknown field here. parseUnknownField returns false on an
              // end-group tag, which also ends the message.
              if (!parseUnknownField(input, unknownFields,
                  extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partly read message is attached to the exception, so callers such as the builder's
        // mergeFrom can keep what was read.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Runs on success and failure alike, so even a partial message holds the unknown fields
        // read so far.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
    getDescriptor() {
      return AlertDataProtos.internal_aldedor_AlertData_descriptor;
    }

    @Override
    public GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
      return AlertDataProtos.internal_aldedor_AlertData_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              AlertDataProtos.AlertData.class, AlertDataProtos.AlertData.AlertDataBuilder.class);
    }

    /**
     * A value of -1 means not yet computed, 1 means initialized and 0 means not. With no required
     * fields, the check always ends at true.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
        throws java.io.IOException {
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // memoizedSize stays -1 until the first computation; after that the cached value is
      // returned.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof AlertDataProtos.AlertData)) {
        // Objects of other types go to the superclass comparison rather than being declared
        // unequal here.
        return super.equals(obj);
      }
      AlertDataProtos.AlertData other = (AlertDataProtos.AlertData) obj;

      boolean result = true;
      result = result && unknownFields.equals(other.unknownFields);
      return result;
    }

    @Override
    public int hashCode() {
      // A value of 0 marks an uncomputed hash, so a hash that itself comes out as 0 is recomputed
      // on every call.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // With d the descriptor hash and u the unknown-fields hash, the result is 29 × (19 × 41 + d)
      // + u, which is 22591 + 29d + u, with int overflow wrapping.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    @Override
    public AlertDataBuilder newBuilderForType() { return newBuilder(); }
    public static AlertDataBuilder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static AlertDataBuilder newBuilder(AlertDataProtos.AlertData prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public AlertDataBuilder toBuilder() {
      // The default instance holds nothing, so it gets a fresh builder without a merge.
      return this == DEFAULT_INSTANCE
          ? new AlertDataBuilder() : new AlertDataBuilder().mergeFrom(this);
    }

    @Override
    public AlertDataBuilder newBuilderForType(
        GeneratedMessageV3.BuilderParent parent) {
      AlertDataBuilder builder = new AlertDataBuilder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code aldedor.AlertData}
     */
    public static final class AlertDataBuilder extends
        GeneratedMessageV3.Builder<AlertDataBuilder> implements
        MessageOrBuilder {
      @Override
      public GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
        return AlertDataProtos.internal_aldedor_AlertData_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                AlertDataProtos.AlertData.class, AlertDataProtos.AlertData.AlertDataBuilder.class);
      }

      // Construct using AlertDataProtos.AlertData.newBuilder()
      public AlertDataBuilder() {
      }

      public AlertDataBuilder(
          GeneratedMessageV3.BuilderParent parent) {
        super(parent);
      }
      @Override
      public AlertDataBuilder clear() {
        super.clear();
        return this;
      }

      @Override
      public Descriptors.Descriptor
      getDescriptorForType() {
        return AlertDataProtos.internal_aldedor_AlertData_descriptor;
      }

      @Override
      public AlertDataProtos.AlertData getDefaultInstanceForType() {
        return AlertDataProtos.AlertData.getDefaultInstance();
      }

      @Override
      public AlertDataProtos.AlertData build() {
        // build rejects uninitialized results, but isInitialized always returns true for this
        // type; buildPartial skips the check.
        AlertDataProtos.AlertData result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public AlertDataProtos.AlertData buildPartial() {
        AlertDataProtos.AlertData result = new AlertDataProtos.AlertData(this);
        onBuilt();
        return result;
      }

      @Override
      public AlertDataBuilder mergeFrom(Message other) {
        // A message of another type is merged field by field through the base builder.
        if (other instanceof AlertDataProtos.AlertData) {
          return mergeFrom((AlertDataProtos.AlertData)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public AlertDataBuilder mergeFrom(AlertDataProtos.AlertData other) {
        // Merging the empty default instance changes nothing, so this returns early without
        // calling onChanged.
        if (other == AlertDataProtos.AlertData.getDefaultInstance()) return this;
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        return true;
      }

      @Override
      public AlertDataBuilder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        AlertDataProtos.AlertData parsedMessage = null;
        try {
          parsedMessage = AlertDataProtos.AlertData.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // On failure, the partly parsed message is recovered from the exception. The finally
          // block merges it before the IOException propagates, so the builder keeps what was read.
          parsedMessage = (AlertDataProtos.AlertData) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      @Override
      public final AlertDataBuilder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final AlertDataBuilder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
    }

    private static final AlertDataProtos.AlertData DEFAULT_INSTANCE;
    static {
      // Created once when AlertData is loaded. newBuilder and getDefaultInstance start from this
      // instance, and the early returns in toBuilder and mergeFrom compare against it.
      DEFAULT_INSTANCE = new AlertDataProtos.AlertData();
    }

    public static AlertDataProtos.AlertData getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    @Deprecated public static final Parser<AlertData>
        PARSER = new AbstractParser<AlertData>() {
      @Override
      public AlertData parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // Each parse builds a new message through the parsing constructor.
        return new AlertData(input, extensionRegistry);
      }
    };

    @Override
    public Parser<AlertData> getParserForType() {
      return PARSER;
    }

    @Override
    public AlertDataProtos.AlertData getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  private static final Descriptors.Descriptor
    internal_aldedor_AlertData_descriptor;
  private static final
    GeneratedMessageV3.FieldAccessorTable
      internal_aldedor_AlertData_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized file descriptor. The accessor table below is built from its first message type,
    // so it has to agree with the classes in this file.
    String[] descriptorData = {
        "\n\035proto/aldedor/alertdata.proto\022\007aldedor" +
            "\"\013\n\tAlertDataB4\n!eu.aldedor.mobility.and" +
            "roid.protoB\017AlertDataProtos"
    };
    // The callback stores the built root descriptor in descriptor and returns null, because there
    // are no extensions to register.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          @Override
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    // The empty array means no dependency descriptors are resolved for this file.
    Descriptors.FileDescriptor
        .internalBuildGeneratedFileFrom(descriptorData,
            new Descriptors.FileDescriptor[] {
            }, assigner);
    // Has to run after the build above, since getDescriptor() returns descriptor, which the
    // assigner sets; this takes the first message type.
    internal_aldedor_AlertData_descriptor =
        getDescriptor().getMessageTypes().get(0);
    // The empty name array matches a message with no fields, so reflection finds no accessors.
    internal_aldedor_AlertData_fieldAccessorTable = new
        GeneratedMessageV3.FieldAccessorTable(
        internal_aldedor_AlertData_descriptor,
        new String[] { });
  }
}
