package app.proto;

public final class ItemBuilder extends com.google.protobuf.GeneratedMessageLite.Builder
    implements com.google.protobuf.MessageLiteOrBuilder {


  public final void clearItem() {

    copyOnWrite();
    Item.clearItem((Item) this.instance);
  }

  public final void setItem(ItemValue value) {

    copyOnWrite();
    Item.setItem((Item) this.instance, value);
  }

  public ItemBuilder(com.google.protobuf.GeneratedMessageLite instance) {
    super(instance);
  }
}
