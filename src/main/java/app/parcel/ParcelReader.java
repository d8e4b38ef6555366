/*
 * Reads and writes fields in an Android Parcel, each laid out as a size int, an id int, then data,
 * with the size counted from the size int to the field's end. readField hops header to header from
 * position until it meets the requested id, and setOutputField opens a field with a zero size and
 * back-patches the previous field's size. createSubParcel gives a nested reader over the same
 * Parcel, with a prefix two spaces deeper.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

public final class ParcelReader extends ParcelBase {

  /**
   * Maps each written field id to the offset of its size placeholder.
   */
  public final SparseIntArray positionCache = new SparseIntArray();

  public final String prefix;
  public final Parcel parcel;
  public final int startOffset;
  public final int endOffset;

  public int position;
  public int pendingField = -1;
  public int currentFieldId = -1;

  public ParcelReader(Parcel parcel) {
    this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(), new ArrayMap(), new ArrayMap());
  }

  public ParcelReader(Parcel parcel, int startOffset, int endOffset, String prefix, ArrayMap module,
      ArrayMap dialog, ArrayMap activity) {
    super(module, dialog, activity);
    this.parcel = parcel;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.position = startOffset;
    this.prefix = prefix;
  }

  @Override
  public final ParcelReader createSubParcel() {
    Parcel parcel = this.parcel;
    int offset = parcel.dataPosition();
    // With no field read yet, the child gets the parent's whole range; otherwise it ends where the
    // current field ends. For example, a header at 100 with size 40 gives a child spanning 108 to
    // 140.
    int end = this.position == this.startOffset ? this.endOffset : this.position;
    String string = this.prefix + "  ";
    ArrayMap module = this.classCache;
    return new ParcelReader(parcel, offset, end, string, readCache, writeCache, module);
  }

  @Override
  public final boolean readField(int fieldId) {

    while (this.position < endOffset) {
      if (this.currentFieldId == fieldId) {
        return true;
      } else {
        // stop once the ids read have passed the requested one
        if (String.valueOf(this.currentFieldId).compareTo(String.valueOf(fieldId)) > 0) {
          return false;
        } else {
          int pos = this.position;
          Parcel parcel = this.parcel;
          parcel.setDataPosition(pos);
          int fieldSize = parcel.readInt();
          this.currentFieldId = parcel.readInt();
          this.position += fieldSize;
        }
      }
    }
    return this.currentFieldId == fieldId;
  }

  @Override
  public final void setOutputField(int fieldId) {
    // write back the size of the previous field before starting the next one
    if (this.pendingField >= 0) {
      SparseIntArray positions = this.positionCache;
      int startOfField = positions.get(this.pendingField);
      int endOfField = this.parcel.dataPosition();
      this.parcel.setDataPosition(startOfField);
      this.parcel.writeInt(endOfField - startOfField);
      this.parcel.setDataPosition(endOfField);
    }

    this.pendingField = fieldId;
    this.positionCache.put(fieldId, this.parcel.dataPosition());
    // The zero is overwritten when the next field starts: a field opened at 200 whose data ends at
    // 260 gets 60 written there.
    this.parcel.writeInt(0);
    this.parcel.writeInt(fieldId);
  }

}
