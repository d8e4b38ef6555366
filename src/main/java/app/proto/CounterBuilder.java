package app.proto;

public final class CounterBuilder extends com.google.protobuf.GeneratedMessageLite.Builder
    implements com.google.protobuf.MessageLiteOrBuilder {

  public final void setFlags(int value) {

    copyOnWrite();
    Counter.setFlags((Counter) this.instance, value);
  }

  public CounterBuilder(com.google.protobuf.GeneratedMessageLite instance) {
    super(instance);
  }
}
