package app.proto;

import java.io.IOException;

public final class VersionedEntry extends com.google.protobuf.GeneratedMessageLite
    implements com.google.protobuf.MessageLiteOrBuilder {

  public static final int KEY_VALUE_FIELD_NUMBER = 2;

  private static final VersionedEntry DEFAULT_INSTANCE = new VersionedEntry();
  public static final int VERSION_FIELD_NUMBER = 1;

  private int version_;
  private com.google.protobuf.ByteString keyValue_ = com.google.protobuf.ByteString.EMPTY;

  private static volatile com.google.protobuf.Parser PARSER;

  public static void clearVersion(VersionedEntry instance) {
    instance.version_ = 0;
  }

  public static VersionedEntry getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static void setKeyValue(VersionedEntry instance, com.google.protobuf.ByteString value) {
    instance.getClass();
    instance.keyValue_ = value;
  }

  public static VersionedEntryBuilder newBuilder() {
    return (VersionedEntryBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  public static VersionedEntry parseFrom(com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  @Override
  public final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0,
      Object arg1) {
    // 0/1: get/set the memoized is-initialized flag (proto3: always initialized), 2: message info
    // 3: new instance, 4: new builder, 5: default instance, 6: parser
    switch (method.ordinal()) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        // field layout of uint32 version = 1 and bytes key_value = 2, as protobuf-javalite reads it
        return newMessageInfo(DEFAULT_INSTANCE,
            "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u000b\u0002\n",
            new Object[] {"version_", "keyValue_"});
      case 3:
        return new VersionedEntry();
      case 4:
        return new VersionedEntryBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        var parser = PARSER;
        if (parser == null) {
          synchronized (VersionedEntry.class) {
            parser = PARSER;
            if (parser == null) {
              parser = PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      default:
        throw new UnsupportedOperationException();
    }
  }

  @Override
  public final int getSerializedSize() {
    int size = -1; // the runtime keeps its size memo private, so the size is computed on each call

    if (size != -1) {
      return size;
    } else {
      size = 0;
      final int version = this.version_;
      if (version != 0) {
        size += com.google.protobuf.CodedOutputStream.computeUInt32Size(VERSION_FIELD_NUMBER, version);
      }
      if (this.keyValue_.isEmpty() == false) {
        size += com.google.protobuf.CodedOutputStream.computeBytesSize(KEY_VALUE_FIELD_NUMBER, this.keyValue_);
      }
      return size;
    }
  }

  public final com.google.protobuf.ByteString getKeyValue() {
    return keyValue_;
  }

  public final int getVersion() {
    return version_;
  }

  @Override
  public final void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {

    final int version = this.version_;
    if (version != 0) {
      output.writeUInt32(VERSION_FIELD_NUMBER, version);
    }
    if (this.keyValue_.isEmpty() == false) {
      output.writeBytes(KEY_VALUE_FIELD_NUMBER, this.keyValue_);
    }
  }

  static {
    DEFAULT_INSTANCE.makeImmutable();
  }
}
