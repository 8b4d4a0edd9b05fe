/*
 * Plain options for a dialog: title, message, three button labels and outside-touch cancelling.
 */
package com.meizu.familyguard.ui.festival.config;

import androidx.annotation.Keep;

@Keep
public class FestivalDialogConfig {

  public String title;

  public String message;

  public String positive;

  public String negative;

  public String neutral;

  public boolean canceledOnTouchOutside = true;
}
