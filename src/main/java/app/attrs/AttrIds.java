/*
 * Groups integer attribute ids into five constant arrays (theme, icon, shape, text, color), each
 * listing its ids in ascending order; the abstract class declares nothing else.
 */
package app.attrs;

public abstract class AttrIds {

  public static final int[] themeAttrs = new int[]{
      16843173,
      16843551,
      16844359,
      2130968623,
      2130969256,
  };

  public static final int[] iconAttrs = new int[]{
      2130969140,
      2130969141,
      2130969142,
      2130969143,
      2130969144,
      2130969145,
      2130969146,
  };

  public static final int[] shapeAttrs = new int[]{
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130969138,
      2130969147,
      2130969148,
      2130969149,
      2130969925,
  };

  public static final int[] textAttrs = new int[]{
      16843165,
      16843166,
      16843169,
      16843170,
      16843171,
      16843172,
      16843265,
      16843275,
      16844048,
      16844049,
      16844050,
      16844051,
  };

  /**
   * Its first id also appears in themeAttrs, so one id can belong to more than one set.
   */
  public static final int[] colorAttrs = new int[]{
      16843173,
      16844052,
  };

}
