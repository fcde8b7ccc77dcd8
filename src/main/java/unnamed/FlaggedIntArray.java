/*
 * Ten int slots with a bit mask that records which ones have been set; getters fall back to fixed
 * defaults for unset slots, and putAll merges only the set slots, overwriting existing values.
 */
package unnamed;

public final class FlaggedIntArray {

  public static final Holder EMPTY = new Holder();
  /**
   * Bit i set means slot i holds a value; for example put(4, 7) sets bit 16, and getSlot4 then
   * returns 7 instead of Integer.MAX_VALUE.
   */
  public int mask;

  public final int[] values = new int[10];

  public final int get(int i) {
    return values[i];
  }

  public final int getSlot1() {
    if ((mask & 2) != 0) {
      return values[1];
    }
    return -1;
  }

  public final int getSlot7() {
    if ((mask & 128) != 0) {
      return values[7];
    }
    return 65535;
  }

  public final int getSlot4() {
    if ((mask & 16) != 0) {
      return values[4];
    }
    return Integer.MAX_VALUE;
  }

  public final int getSlot5OrDefault(int isSameDimensions) {
    if ((mask & 32) != 0) {
      return values[5];
    }
    return isSameDimensions;
  }

  public final boolean hasSlot(int i) {
    return (mask & (1 << i)) != 0;
  }

  public final void putAll(FlaggedIntArray other) {
    other.getClass();
    int k = 0;
    while (k < 10) {
      if (other.hasSlot(k)) {
        put(k, other.get(k));
      }
      ++k;
    }
  }

  /**
   * Indices outside 0 to 9 are ignored silently; returns this for chaining.
   */
  public final FlaggedIntArray put(int i, int value) {
    if (i >= 0) {
      var va = values;
      if (i < va.length) {
        mask = mask | (1 << i);
        va[i] = value;
      }
    }
    return this;
  }

  public final int size() {
    return Integer.bitCount(mask);
  }

  public static final class Holder {

    public Holder() {}
  }
}
