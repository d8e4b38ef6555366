package app.proto;

public final class RecordBuilder extends com.google.protobuf.GeneratedMessageLite.Builder
    implements com.google.protobuf.MessageLiteOrBuilder {

  public final void setId(int value) {

    copyOnWrite();
    Record.setId((Record) this.instance, value);
  }

  public final void setName(String value) {

    copyOnWrite();
    Record.setName((Record) this.instance, value);
  }

  public final void setNested(NestedRecord value) {

    copyOnWrite();
    Record.setNested((Record) this.instance, value);
  }

  public final void setOptions(RecordOptions value) {

    copyOnWrite();
    Record.setOptions((Record) this.instance, value);
  }

  public RecordBuilder(com.google.protobuf.GeneratedMessageLite instance) {
    super(instance);
  }
}
