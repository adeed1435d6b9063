/*
 * Returns one of three caller-supplied strings according to Global.language, so on-screen text
 * follows the current language without resource lookups.
 */
package com.velmerix.mothersday;

public class Util {

  /**
   * The string for Global.language, chosen as MenuHandler.createMenu chooses its menu.
   */
  public static String selLang(String eng, String chn, String sch) {
    if (Global.language == 0) {
      return eng;
    } else if (Global.language == 1) {
      return chn;
    } else {
      return sch;
    }
  }
}
