/*
 * Blends a color toward the theme color when a theme flag is on and the color matches darkColor,
 * with the blend amount growing logarithmically with duration divided by screen density.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;

import d1.if__2;

import extends_.do__2;

import v2.new__2;

public class ThemeColorizer {
  private final boolean enabled;
  private final float density;
  private final int themeColor;
  private final int darkColor;

  public ThemeColorizer(Context context) {
    // Values are read from theme attributes.
    this.enabled = if__2.if__4(context, 2130968882, false);
    this.themeColor = new__2.new__4(context, 2130968881, 0);
    this.darkColor = new__2.new__4(context, 2130968783, 0);
    this.density = context.getResources().getDisplayMetrics().density;
  }

  public int applyAlpha(int color, float duration) {
    if (enabled && do__2.for__4(color, 0xFF) == darkColor) {
      // Example: density 2 and duration 2 give log1p(1) ≈ 0.693, then (2 + 4.5 × 0.693) / 100 ≈
      // 0.051; the result is capped at 1, and zero or negative inputs give 0.
      float alpha = (density <= 0 || duration <= 0) ? 0 : (float)Math.min((2 + 4.5f * (float)Math.log1p(duration / density)) / 100, 1);
      // The input's alpha is kept and passed back with the blended color.
      int gray = Color.alpha(color);
      return do__2.for__4(
        new__2.case__4(do__2.for__4(color, 0xFF), themeColor, alpha),
        gray);
    }

    // Colors that are disabled or not matching are returned unchanged.
    return color;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
