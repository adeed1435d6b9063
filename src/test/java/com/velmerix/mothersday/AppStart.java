/*
 * Runs the launcher activity through Robolectric's full setup lifecycle, then reports each grid
 * slot as blank or as the card resource it holds, using the slot's tag as the picture index.
 */
package com.velmerix.mothersday;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here: launches PictureSelector, the manifest's launcher activity,
 * and prints what its grid shows. Not a test; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void start() {
    PictureSelector activity = Robolectric.setupActivity(PictureSelector.class);
    // The activity keeps page numbers zero-based; they are printed one-based.
    System.out.println("PictureSelector, page " + (activity.curPageNum + 1) + " of " + (activity.maxPageNum + 1));
    for (int i = 0; i < activity.imgPic.length; i++) {
      ImageView slot = activity.imgPic[i];
      String shown = "blank";
      // The tag is read only for enabled slots, which hold a picture, so disabled slots past the
      // last picture print as blank.
      if (slot.isEnabled()) {
        int index = (Integer) slot.getTag();
        shown = "picture " + index + " (" + activity.getResources().getResourceEntryName(Global.aMonthPicResId[index]) + ")";
      }
      System.out.println("slot " + (i + 1) + ": " + shown);
    }
  }
}
