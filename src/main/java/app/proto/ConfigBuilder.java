package app.proto;

public final class ConfigBuilder extends com.google.protobuf.GeneratedMessageLite.Builder
    implements com.google.protobuf.MessageLiteOrBuilder {

  public final void setPayload(Record value) {

    copyOnWrite();
    Config.setPayload((Config) this.instance, value);
  }

  public final void setCount(int value) {

    copyOnWrite();
    Config.setCount((Config) this.instance, value);
  }

  public ConfigBuilder(com.google.protobuf.GeneratedMessageLite instance) {
    super(instance);
  }
}
