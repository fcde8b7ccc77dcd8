package unnamed;

import java.util.LinkedHashMap;

/** Keeps values from 0 to 6, keyed by the time they were recorded. */
public class ValueHistory {

  public final LinkedHashMap<Long, Integer> timestamps = new LinkedHashMap<>();

  public void record(int value) {
    if (value < 0 || value > 6)
      return;
    // Two values recorded in the same millisecond share a key, and the later one wins.
    timestamps.put(System.currentTimeMillis(), value);
  }

  public boolean contains(int value) {
    return timestamps.containsValue(value);
  }
}
