/*
 * Holds one int constant, set once in a static initializer.
 */
package com.meizu.flyme.policy.sdk;

public final class StyleIds {
  public static final int appTheme;

  static {
    appTheme = 2132017153;
  }
}
