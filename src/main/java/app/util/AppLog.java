/*
 * Logs debug, info and error messages through Android's Log under one fixed tag, with the caller's
 * tag put in brackets before the message.
 */
package app.util;

import android.util.Log;

public class AppLog {

  public static void debug(String tag, String message) {
    Log.d("APP", format(tag, message));
  }

  public static void info(String tag, String message) {
    Log.i("APP", format(tag, message));
  }

  public static void error(String tag, String message) {
    Log.e("APP", format(tag, message));
  }

  /**
   * Example: format("Net", "up") gives "[Net] up".
   */
  private static String format(String prefix, String message) {
    return "[" + prefix + "] " + message;
  }
}
