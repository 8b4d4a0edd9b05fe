/*
 * Screen appearance options: title, action bar, status bar, theme, back handling, full screen and
 * navigation bar; @Keep preserves names.
 */
package com.meizu.familyguard.ui.festival.config;

import androidx.annotation.Keep;

@Keep
public class FestivalConfig {

  public String title;

  public boolean showActionBar = true;
  public boolean showStatusBar = true;
  public long actionBarBackground = 0L;
  public String theme;

  public boolean displayHomeAsUp = true;
  public String customBackPress;
  public String customHomeAsUpPress;

  public boolean fullScreen;
  public String navigationBarTheme;
  public long navigationBarBackground = 0L;
}
