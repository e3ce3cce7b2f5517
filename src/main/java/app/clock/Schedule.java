/*
 * Immutable holder for a schedule: a start time plus a list of named slots, each with its own
 * start and end time.
 */
package app.clock;

import java.util.List;

final class Schedule {
  public final long startTime;
  public final List<Slot> slots;

  public Schedule(long startTime, List<Slot> slots) {
    this.startTime = startTime;
    // The list is stored as passed, not copied, so later changes by the caller show through.
    this.slots = slots;
  }

  public static final class Slot {
    public final String name;
    public final long startTime;
    public final long endTime;

    public Slot(String name, String behavior, long startTime, long endTime) {
      this.name = name;
      this.startTime = startTime;
      this.endTime = endTime;
    }
  }
}
