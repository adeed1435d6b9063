/*
 * Ignores the click, for a dialog button that needs a listener but no action.
 */
package com.velmerix.mothersday;

import android.content.DialogInterface;

public class EmptyOnClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // do nothing
  }
}
