/*
 * Stand-in for the ad network's SDK, which can't be had here. It lets PictureSelector's calls run
 * and shows no ad.
 */
package com.aoksgnwy.sxeuqqsr102628;

import android.app.Activity;

public class Prm {

  public Prm(Activity activity, Object listener, boolean caching) {
  }

  public void runSmartWalllAd() {
  }
}
