/*
 * Keeps mutable static state that the activities read and write directly, so it lasts across
 * activity launches in one process; tests reset it before each case.
 */
package com.velmerix.mothersday;

/**
 * State shared by the activities: the chosen language (0 English, 1 traditional Chinese, any other
 * value simplified Chinese), the index of the current picture and the card pictures.
 */
public class Global {
  public static int language = 0;
  public static int picSelected = 0;

  /**
   * A picture index is a zero-based position here, so index 7 shows card08 and 12 is the last.
   */
  public static int[] aMonthPicResId = {
    R.drawable.card01, R.drawable.card02, R.drawable.card03, R.drawable.card04, R.drawable.card05,
    R.drawable.card06, R.drawable.card07, R.drawable.card08, R.drawable.card09, R.drawable.card10,
    R.drawable.card11, R.drawable.card12, R.drawable.card13
  };
}
