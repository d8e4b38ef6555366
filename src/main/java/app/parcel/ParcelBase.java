/*
 * Abstract base that keeps three caches passed in by its builder; subclasses supply sub-parcel
 * creation, reading a field by id and choosing the output field.
 */
package app.parcel;

import androidx.collection.ArrayMap;

public abstract class ParcelBase {

  public final ArrayMap readCache;
  public final ArrayMap writeCache;
  public final ArrayMap classCache;

  public ParcelBase(ArrayMap readCache, ArrayMap writeCache, ArrayMap classCache) {
    this.readCache = readCache;
    this.writeCache = writeCache;
    this.classCache = classCache;
  }

  public abstract ParcelBase createSubParcel();

  public abstract boolean readField(int fieldId);

  public abstract void setOutputField(int fieldId);
}
