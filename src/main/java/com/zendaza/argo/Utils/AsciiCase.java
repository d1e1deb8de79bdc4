package com.zendaza.argo.Utils;

import java.util.Locale;

/**
 * Case conversion with Locale.ROOT, so the result does not depend on the device language.
 */
public final class AsciiCase {
  private AsciiCase() {}

  /** Returns the given string in lowercase using the root locale, or null for null. */
  public static String lower(String s) {
    return null == s ? null : s.toLowerCase(Locale.ROOT);
  }

  /** Returns the given string in uppercase using the root locale, or null for null. */
  public static String upper(String s) {
    return null == s ? null : s.toUpperCase(Locale.ROOT);
  }
}
