/*
 * Relation status flags, counts and invite phone, serialized to JSON by the inherited toString.
 */
package com.meizu.familyguard.ui.festival.result;

import androidx.annotation.Keep;

@Keep
public class FestivalRelationResult extends FestivalBaseResult {

  public boolean needMigrate;
  public boolean isInviteMessage;
  public boolean isDiffImsi;
  public boolean isNeedQueryNumber;
  public int unConfirmRelationCount;
  public int confirmRelationCount;
  /**
   * Starts as an empty string instead of null.
   */
  public String invitePhone = "";
}
