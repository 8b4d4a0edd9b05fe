/*
 * Maps family role codes to a fixed set of UI resources and classifies codes by gender and
 * relation. A static block builds one immutable RoleInfo per built-in code from parallel arrays
 * and stores each in a SparseArray keyed by code. forType folds the extra codes 5 to 12 onto the
 * two "other" entries and falls back to ROLE_OTHER_MALE. The predicate methods work on the raw
 * code alone and never read the table, so they also answer for codes that have no entry.
 */
package com.meizu.familyguard.ui;

import android.util.SparseArray;

import com.meizu.sceneinfo.R;

public final class RoleInfo {

  public static final int ROLE_WIFE = 1;
  public static final int ROLE_HUSBAND = 2;
  public static final int ROLE_FATHER = 3;
  public static final int ROLE_MOTHER = 4;

  /**
   * Codes with an entry of their own in the table; the four above and these six make the ten
   * built-in roles.
   */
  public static final int ROLE_QIHOO_SON = 61;
  public static final int ROLE_QIHOO_DAUGHTER = 62;
  public static final int ROLE_SON = 51;
  public static final int ROLE_DAUGHTER = 52;
  public static final int ROLE_OTHER_MALE = 99;
  public static final int ROLE_OTHER_FEMALE = 100;

  /**
   * Codes 5 to 8, like the bare numbers 9 to 12 in forType and genderCode, have no entry and are
   * resolved by forType to ROLE_OTHER_MALE or ROLE_OTHER_FEMALE.
   */
  public static final int ROLE_PREFIX_SON = 5;
  public static final int ROLE_PREFIX_DAUGHTER = 6;
  public static final int ROLE_PREFIX_OTHER_MALE = 7;
  public static final int ROLE_PREFIX_OTHER_FEMALE = 8;

  public final int roleId;

  public final int nameRes;
  /**
   * Three string ids taken from the HE or SHE array in the static block; the same array instance
   * is shared by every role of that gender, so writing into it changes them all.
   */
  public final int[] pronounRes;
  public final int colorRes;
  public final int gradientRes;
  public final int thumbRes;
  public final int drawableRes;
  public final int adRes;
  public final int cardRes;

  private static final SparseArray<RoleInfo> roles = new SparseArray<>(10);

  private RoleInfo(int roleId,
                   int nameRes, int[] pronounRes,
                   int colorRes,
                   int gradientRes,
                   int thumbRes,
                   int drawableRes,
                   int adRes,
                   int cardRes) {
    this.roleId = roleId;
    this.nameRes = nameRes;
    this.pronounRes = pronounRes;
    this.colorRes = colorRes;
    this.gradientRes = gradientRes;
    this.thumbRes = thumbRes;
    this.drawableRes = drawableRes;
    this.adRes = adRes;
    this.cardRes = cardRes;
  }

  static {
    // The nine arrays from here to BUILT_IN_ROLE_CARD_RES are parallel: index i of each describes
    // the role at BUILT_IN_ROLE_CODES[i]. Adding or moving a role means editing every array at the
    // same position, and an array shorter than this one throws while the class initialises.
    int[] BUILT_IN_ROLE_CODES = {
      RoleInfo.ROLE_WIFE, RoleInfo.ROLE_HUSBAND,
      RoleInfo.ROLE_FATHER, RoleInfo.ROLE_MOTHER,
      RoleInfo.ROLE_OTHER_MALE, RoleInfo.ROLE_OTHER_FEMALE,
      RoleInfo.ROLE_SON, RoleInfo.ROLE_DAUGHTER,
      RoleInfo.ROLE_QIHOO_SON, RoleInfo.ROLE_QIHOO_DAUGHTER };

    int[] BUILT_IN_ROLE_NAME_RES = {
      R.string.fg_role_wife, R.string.fg_role_husband,
      R.string.fg_role_father, R.string.fg_role_mother,
      R.string.fg_role_other_male, R.string.fg_role_other_female,
      R.string.fg_role_son, R.string.fg_role_daughter,
      R.string.fg_role_qihoo_son, R.string.fg_role_qihoo_daughter };

    int[] HE = {
      R.string.fg_common_he, R.string.fg_common_him,
      R.string.fg_common_his };

    int[] SHE = {
      R.string.fg_common_she, R.string.fg_common_her,
      R.string.fg_common_her2 };

    int[][] BUILT_IN_PRONOUN_RES = {
      SHE, HE, HE, SHE,
      HE, SHE,
      HE, SHE,
      HE, SHE };

    // The two QIHOO roles at the last two indices reuse the son and daughter colours, and the
    // gradient, thumb, drawable and card arrays below do the same.
    int[] BUILT_IN_ROLE_COLOR_RES = {
      R.color.fg_role_wife_end, R.color.fg_role_husband_end,
      R.color.fg_role_father_end, R.color.fg_role_mother_end,
      R.color.fg_role_other_male_end, R.color.fg_role_other_female_end,
      R.color.fg_role_son_end, R.color.fg_role_daughter_end,
      R.color.fg_role_son_end, R.color.fg_role_daughter_end };

    int[] BUILT_IN_ROLE_GRADIENT_RES = {
      R.drawable.fg_role_gradient_wife, R.drawable.fg_role_gradient_husband,
      R.drawable.fg_role_gradient_father, R.drawable.fg_role_gradient_mother,
      R.drawable.fg_role_gradient_other_male, R.drawable.fg_role_gradient_other_female,
      R.drawable.fg_role_gradient_son, R.drawable.fg_role_gradient_daughter,
      R.drawable.fg_role_gradient_son, R.drawable.fg_role_gradient_daughter };

    int[] BUILT_IN_ROLE_THUMB_RES = {
      R.drawable.fg_role_thumb_wife, R.drawable.fg_role_thumb_husband,
      R.drawable.fg_role_thumb_father, R.drawable.fg_role_thumb_mother,
      R.drawable.fg_role_thumb_other_male, R.drawable.fg_role_thumb_other_female,
      R.drawable.fg_role_thumb_son, R.drawable.fg_role_thumb_daughter,
      R.drawable.fg_role_thumb_son, R.drawable.fg_role_thumb_daughter };

    int[] BUILT_IN_ROLE_DRAWABLE_RES = {
      R.drawable.fg_role_drawable_wife, R.drawable.fg_role_drawable_husband,
      R.drawable.fg_role_drawable_father, R.drawable.fg_role_drawable_mother,
      R.drawable.fg_role_drawable_other_male, R.drawable.fg_role_drawable_other_female,
      R.drawable.fg_role_drawable_son, R.drawable.fg_role_drawable_daughter,
      R.drawable.fg_role_drawable_son, R.drawable.fg_role_drawable_daughter };

    // The first six roles (spouses, parents, other) get the adult image, and the last four (son,
    // daughter and their QIHOO variants) get the child image.
    int[] BUILT_IN_ROLE_AD_RES = {
      R.drawable.fg_ad_adult, R.drawable.fg_ad_adult, R.drawable.fg_ad_adult,
      R.drawable.fg_ad_adult, R.drawable.fg_ad_adult, R.drawable.fg_ad_adult,
      R.drawable.fg_ad_child, R.drawable.fg_ad_child, R.drawable.fg_ad_child,
      R.drawable.fg_ad_child };

    int[] BUILT_IN_ROLE_CARD_RES = {
      R.drawable.fg_role_card_wife, R.drawable.fg_role_card_husband,
      R.drawable.fg_role_card_father, R.drawable.fg_role_card_mother,
      R.drawable.fg_role_card_other_male, R.drawable.fg_role_card_other_female,
      R.drawable.fg_role_card_son, R.drawable.fg_role_card_daughter,
      R.drawable.fg_role_card_son, R.drawable.fg_role_card_daughter };


    // Walks from the last index to the first; SparseArray.append falls back to a sorted insert
    // when a key is not above the largest so far, so lookups still work.
    for (int i = BUILT_IN_ROLE_CODES.length - 1; i >= 0; i--) {
      RoleInfo roleInfo = new RoleInfo(
        BUILT_IN_ROLE_CODES[i],
        BUILT_IN_ROLE_NAME_RES[i],
        BUILT_IN_PRONOUN_RES[i],
        BUILT_IN_ROLE_COLOR_RES[i],
        BUILT_IN_ROLE_GRADIENT_RES[i],
        BUILT_IN_ROLE_THUMB_RES[i],
        BUILT_IN_ROLE_DRAWABLE_RES[i],
        BUILT_IN_ROLE_AD_RES[i],
        BUILT_IN_ROLE_CARD_RES[i]);
      roles.append(BUILT_IN_ROLE_CODES[i], roleInfo);
    }
  }

  // Codes without an entry of their own share the "other" roles; unknown codes fall back to ROLE_OTHER_MALE.
  public static RoleInfo forType(final int roleId) {
    // Example: forType(11) becomes 99 and returns the other-male entry, forType(6) becomes 100,
    // and forType(3) is looked up as is and returns the father entry.
    int roleType = roleId;

    switch (roleId) {
      case ROLE_PREFIX_SON:
      case ROLE_PREFIX_OTHER_MALE:
      case 9:
      case 11:
        roleType = ROLE_OTHER_MALE;
        break;
      case ROLE_PREFIX_DAUGHTER:
      case ROLE_PREFIX_OTHER_FEMALE:
      case 10:
      case 12:
        roleType = ROLE_OTHER_FEMALE;
        break;
      default:
        break;
    }
    RoleInfo roleInfo = roles.get(roleType);

    // Any code still missing, such as 0 or 42, gets the other-male entry, which the static block
    // always adds, so callers never receive null.
    return roleInfo == null ? roles.get(ROLE_OTHER_MALE) : roleInfo;
  }

  /**
   * Returns 1 for the female codes listed and 0 for everything else, including unknown codes, so
   * isFemale(10) is true while isFemale(11) and isFemale(42) are false.
   */
  private static int genderCode(final int role) {
    switch (role) {
      case ROLE_WIFE:
      case ROLE_MOTHER:
      case ROLE_PREFIX_DAUGHTER:
      case ROLE_PREFIX_OTHER_FEMALE:
      case 10:
      case 12:
      case ROLE_DAUGHTER:
      case ROLE_QIHOO_DAUGHTER:
      case ROLE_OTHER_FEMALE:
        return 1;
      case ROLE_PREFIX_SON:
      case ROLE_PREFIX_OTHER_MALE:
      case ROLE_HUSBAND:
      case ROLE_FATHER:
      case ROLE_QIHOO_SON:
      case ROLE_SON:
      case ROLE_OTHER_MALE:
      default:
        return 0;
    }
  }

  public static boolean isFemale(final int role) {
    return genderCode(role) == 1;
  }

  /**
   * Only the four dedicated child codes count; prefix codes 5 and 6, which forType folds onto the
   * other roles, return false.
   */
  public static boolean isChild(final int role) {
    return role == RoleInfo.ROLE_SON
      || role == RoleInfo.ROLE_DAUGHTER
      || role == ROLE_QIHOO_SON
      || role == RoleInfo.ROLE_QIHOO_DAUGHTER;
  }

  public static boolean isSpouse(final int role) {
      return (role == ROLE_HUSBAND) || (role == ROLE_WIFE);
  }

  public static boolean isParent(final int role) {
      return (role == ROLE_FATHER) || (role == ROLE_MOTHER);
  }

  public static boolean isQihooChild(int roleCode) {
    return roleCode == ROLE_QIHOO_SON || roleCode == ROLE_QIHOO_DAUGHTER;
  }


}
