/*
 * Options for a list dialog: title, position, items with their colors, and an optional choice.
 */
package com.meizu.familyguard.ui.festival.config;

import androidx.annotation.Keep;

@Keep
public class FestivalListDialogConfig {

  public String title;

  public boolean showAtBottom = false;

  public boolean canceledOnTouchOutside = true;

  public String[] items;

  public long[] itemsColor;

  public Integer choice;
}
