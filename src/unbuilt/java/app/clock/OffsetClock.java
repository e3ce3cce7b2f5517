/*
 * Wraps a clock and subtracts a fixed offset from each of the three values it reports through the
 * superclass.
 */
package app.clock;

import U.this_;
import U.while__2;

/**
 * Shifts the values reported by a wrapped clock back by a fixed offset.
 */
final class OffsetClock extends while__2 {

  private final long offset;

  public OffsetClock(this_ clock, long offset) {
    super(clock);
    P0.do__2.do__5(clock.public__2() >= offset);
    this.offset = offset;
  }

  @Override
  public long do__5() {
    // Each override takes the superclass value and subtracts the offset; for example, 1500 with an
    // offset of 500 gives 1000.
    return super.do__5() - this.offset;
  }

  @Override
  public long public__2() {
    return super.public__2() - this.offset;
  }

  @Override
  public long throw__3() {
    return super.throw__3() - this.offset;
  }
}
