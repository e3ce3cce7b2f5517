/*
 * Looks up a three-letter code for the JVM's default time zone ID in a fixed table that a static
 * initializer fills once and then wraps as read-only.
 */
package app.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Maps time zone IDs to short three-letter codes.
 */
public class TimeZoneCodes {
  /**
   * Keys are time zone IDs and values are their codes; the table is read-only after class
   * initialization.
   */
  private static final Map<String, String> abbreviations;

  public static final int UNKNOWN = 0;

  static {
    // A capacity of 64 with the default 0.75 load factor allows 48 entries before a resize, above
    // the 28 stored here.
    final Map<String, String> map = new HashMap<>(64);
    map.put("Australia/Darwin",             "ACT");
    map.put("Australia/Sydney",             "AET");
    map.put("America/Argentina/Buenos_Aires","AGT");
    map.put("Africa/Cairo",                 "ART");
    map.put("America/Anchorage",            "AST");
    map.put("America/Sao_Paulo",            "BET");
    map.put("Asia/Dhaka",                   "BST");
    map.put("Africa/Harare",                "CAT");
    map.put("America/St_Johns",             "CNT");
    map.put("America/Chicago",              "CST");
    map.put("Asia/Shanghai",                "CTT");
    map.put("Africa/Addis_Ababa",           "EAT");
    map.put("Europe/Paris",                 "ECT");
    map.put("America/Indiana/Indianapolis", "IET");
    map.put("Asia/Kolkata",                 "IST");
    map.put("Asia/Tokyo",                   "JST");
    map.put("Pacific/Apia",                 "MIT");
    map.put("Asia/Yerevan",                 "NET");
    map.put("Pacific/Auckland",             "NST");
    map.put("Asia/Karachi",                 "PLT");
    map.put("America/Phoenix",              "PNT");
    map.put("America/Puerto_Rico",          "PRT");
    map.put("America/Los_Angeles",          "PST");
    map.put("Pacific/Guadalcanal",          "SST");
    map.put("Asia/Ho_Chi_Minh",             "VST");

    // These custom offset IDs match only when the default zone's ID is exactly one of these
    // strings, for example after setting it to TimeZone.getTimeZone("GMT-05:00").
    map.put("GMT-05:00",                    "EST");
    map.put("GMT-07:00",                    "MST");
    map.put("GMT-10:00",                    "HST");

    // The mutable map is never exposed, so the wrapper is the only way the table can be reached.
    abbreviations = Collections.unmodifiableMap(map);
  }

  /**
   * Returns the short code of the default time zone, or null if it has none.
   */
  public static String getAbbreviation() {
    // The default zone is read on each call, so a later TimeZone.setDefault changes the result.
    TimeZone timeZone = TimeZone.getDefault();
    // Lookup is an exact ID match; IDs not in the table, such as "America/New_York" or the alias
    // "Asia/Calcutta", return null.
    return abbreviations.get(timeZone.getID());
  }
}
