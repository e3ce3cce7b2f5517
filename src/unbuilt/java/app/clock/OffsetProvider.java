/*
 * Forwards every call to a delegate unchanged except while__3, where the request is wrapped so
 * each result of goto__3 has the offset added to the if__4 field of both of its switch__2 parts.
 */
package app.clock;

import U.break__2;
import U.static_;
import U.switch__2;
import U.throws__2;

/**
 * Adjusts results by a fixed offset.
 */
public final class OffsetProvider implements break__2 {
  private final long offset;
  private final break__2 delegate;

  public OffsetProvider(long offset, break__2 delegate) {
    this.offset = offset;
    this.delegate = delegate;
  }

  @Override
  public void if__4() {
    this.delegate.if__4();
  }

  @Override
  public throws__2 this__2(int id, int dimension) {
    return this.delegate.this__2(id, dimension);
  }

  @Override
  public void while__3(static_ request) {
    // The wrapper passes break__3 and case__4 straight through to the original request.
    this.delegate.while__3(new static_() {
      @Override
      public long break__3() {
        return request.break__3();
      }

      @Override
      public boolean case__4() {
        return request.case__4();
      }

      @Override
      public static_.do__2 goto__3(long timestamp) {
        // This local delegate is the request's result, not the field of the same name.
        static_.do__2 delegate = request.goto__3(timestamp);
        // Example: with an offset of 100, parts (x, 50) and (y, 70) become (x, 150) and (y, 170);
        // the do__5 fields are copied unchanged.
        return new static_.do__2(
          new switch__2(delegate.do__5.do__5, delegate.do__5.if__4 + offset),
          new switch__2(delegate.if__4.do__5, delegate.if__4.if__4 + offset));
      }
    });
  }
}
