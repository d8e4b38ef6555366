/*
 * Builds VersionedEntry values: each setter calls copyOnWrite first, so an immutable instance is
 * copied before the static mutators on VersionedEntry change it.
 */
package app.proto;

public final class VersionedEntryBuilder extends com.google.protobuf.GeneratedMessageLite.Builder
    implements com.google.protobuf.MessageLiteOrBuilder {

  public final void setKeyValue(com.google.protobuf.ByteString value) {

    copyOnWrite();
    VersionedEntry.setKeyValue((VersionedEntry) this.instance, value);
  }

  public final void clearVersion() {

    copyOnWrite();
    VersionedEntry.clearVersion((VersionedEntry) this.instance);
  }

  public VersionedEntryBuilder(com.google.protobuf.GeneratedMessageLite instance) {
    super(instance);
  }
}
