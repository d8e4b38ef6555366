package app.proto;

public final class FlagBuilder extends com.google.protobuf.GeneratedMessageLite.Builder
    implements com.google.protobuf.MessageLiteOrBuilder {


  public final void clearFlag() {

    copyOnWrite();
    Flag.clearFlag((Flag) this.instance);
  }

  public FlagBuilder(com.google.protobuf.GeneratedMessageLite instance) {
    super(instance);
  }
}
