/*
 * Builds the options menu in the current language and acts on menu picks for activities that
 * delegate their menu callbacks here. createMenu chooses one of three menu resources from
 * Global.language. processXmlMenu either opens the card selection screen or offers a plain-text
 * share chooser.
 */
package com.velmerix.mothersday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;

public class MenuHandler {
  
  public static final int MENU_SELECTCARD = 0;
  public static final int MENU_SHAREAPP = 1;
  
	/*
	 *  Code for general menu 
	 */

  public static Menu createMenu(Menu menu, Activity activity) {

    MenuInflater inflater = activity.getMenuInflater();

    // 0 gives the English menu and 1 the Chinese one; any other value gives the third menu.
    if (Global.language == 0) {
      inflater.inflate(R.menu.my_menu_eng, menu);
    } else if (Global.language == 1) {
      inflater.inflate(R.menu.my_menu_chn, menu);
    } else {
      inflater.inflate(R.menu.my_menu_sch, menu);
    }

    return menu;
  }

  /**
   * Item ids that match neither menu entry are ignored.
   */
  public static void processXmlMenu(int menuItemId, Context context) {
    if (menuItemId == R.id.menu_selectcard) {
      Intent intent = new Intent(context, ActivitySelectCard.class);
      context.startActivity(intent); 
    } else if (menuItemId == R.id.menu_shareapp) {
      MenuHandler.shareApp(context);
    }
  }

  public static void shareApp(Context context) {
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, "Nice App Father's Day - https://play.google.com/store/apps/details?id=com.velmerix.mothersday");
    Intent i = Intent.createChooser (sendIntent, Util.selLang("Share App", "分享 App", "分享应用"));
    
    // NEW_TASK lets the chooser start even when the context passed in is not an Activity.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(i);
  }
}
