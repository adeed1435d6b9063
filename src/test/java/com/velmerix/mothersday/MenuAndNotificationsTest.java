/*
 * Checks the options menu shared by the activities, the card download screen it opens, and the
 * promotional notifications PictureSelector posts. Helpers build a fresh menu through the
 * activity's own onCreateOptionsMenu, dispatch a chosen item, and read back the next started
 * intent or the notification with id 0 from Robolectric's shadows. The activities read Global
 * statically, so each test starts from picture 0 and English.
 */
package com.velmerix.mothersday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuAndNotificationsTest {

  @Before
  public void resetGlobals() {
    Global.picSelected = 0;
    Global.language = 0;
  }

  /**
   * A new menu is built on every call, so titles reflect Global.language at that moment;
   * menuFollowsLanguage relies on this to see a language change without recreating the activity.
   */
  static Menu optionsMenu(Activity activity) {
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    return menu;
  }

  /**
   * getNextStartedActivity removes the intent it returns, so each pick sees only what that
   * selection started, or null if it started nothing.
   */
  static Intent pick(Activity activity, int itemId) {
    activity.onOptionsItemSelected(optionsMenu(activity).findItem(itemId));
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void menuStartsSelectCardAndSharesApp() {
    PictureSelector grid = Robolectric.setupActivity(PictureSelector.class);
    assertEquals("Select Card", optionsMenu(grid).findItem(R.id.menu_selectcard).getTitle());

    assertEquals(ActivitySelectCard.class.getName(), pick(grid, R.id.menu_selectcard).getComponent().getClassName());

    // Sharing goes through a chooser, so the title sits in EXTRA_TITLE and the real send intent is
    // nested in EXTRA_INTENT.
    Intent chooser = pick(grid, R.id.menu_shareapp);
    assertEquals("Share App", chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("text/plain", send.getType());
    assertEquals("Nice App Father's Day - https://play.google.com/store/apps/details?id=com.velmerix.mothersday",
        send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void menuFollowsLanguage() {
    PicMsgEntryView entry = Robolectric.setupActivity(PicMsgEntryView.class);
    // The language changes after setup, so only the menu, rebuilt for each assertion, picks up 1
    // and then 2.
    Global.language = 1;
    assertEquals("選擇卡", optionsMenu(entry).findItem(R.id.menu_selectcard).getTitle());
    Global.language = 2;
    assertEquals("分享应用", optionsMenu(entry).findItem(R.id.menu_shareapp).getTitle());
  }

  @Test
  public void selectCardOpensEachAppInMarket() {
    PictureSelector grid = Robolectric.setupActivity(PictureSelector.class);
    ActivitySelectCard select = Robolectric.buildActivity(ActivitySelectCard.class, pick(grid, R.id.menu_selectcard)).setup().get();
    assertEquals("Select the card you like to download", select.tvSelectVer.getText().toString());
    // Each download image is sized to a third of the display width in both directions, so a 480 px
    // wide display gives 160 by 160 images.
    int side = select.getWindowManager().getDefaultDisplay().getWidth() / 3;

    int[] ids = {R.id.btnFreeV1, R.id.btnFreeV2, R.id.btnFreeV3, R.id.btnFreeV4};
    String[] apps = {"goodmorning", "goodnight", "happybirthday2014", "greetings"};
    for (int i = 0; i < ids.length; i++) {
      View image = select.findViewById(ids[i]);
      assertEquals(side, image.getLayoutParams().width);
      assertEquals(side, image.getLayoutParams().height);
      // performClick runs the listener at once, so the market intent can be read on the next line.
      image.performClick();
      Intent view = shadowOf(select).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals("market://details?id=com.velmerix." + apps[i], view.getDataString());
    }
  }

  /**
   * Launched directly, with no PictureSelector run first, the screen shows traditional Chinese
   * although Global.language is 0, so its language does not come from Global.
   */
  @Test
  public void selectCardWithoutStoredLanguageIsTraditionalChinese() {
    ActivitySelectCard select = Robolectric.setupActivity(ActivitySelectCard.class);
    assertEquals("選擇你喜愛的卡下載", select.tvSelectVer.getText().toString());
  }

  /**
   * Only notification id 0 is read; getNotification gives null when nothing was posted under that
   * id.
   */
  static Notification posted(Context context) {
    return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
  }

  /**
   * The content intent is unwrapped from its PendingIntent through the shadow to check that it
   * opens the promoted app's market page.
   */
  static void assertNotification(Notification notification, int icon, String title, String text, String app) {
    assertEquals(icon, notification.icon);
    assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals("market://details?id=" + app, shadowOf(notification.contentIntent).getSavedIntent().getDataString());
  }

  @Test
  public void launchesTwoToFourPromoteOneAppEach() {
    // Each pass is a new launch, and the stored launch count carries over between passes within
    // the test, so entry i is the title expected on launch i+1: nothing on launches 1, 5 and 6.
    String[] names = {null, "Cute Animal Video", "See the Giraffe?", "Rotating Dots", null, null};
    for (String name : names) {
      PictureSelector grid = Robolectric.setupActivity(PictureSelector.class);
      Notification posted = posted(grid);
      if (name == null) {
        assertNull(posted);
      } else {
        assertEquals(name, posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
      }
      if ("See the Giraffe?".equals(name)) {
        assertNotification(posted, R.drawable.giraffe, name, "Test your brain", "com.velmerix.giraffe");
      }
      // Clearing all notifications keeps one launch's post from being read as the next launch's.
      grid.getSystemService(NotificationManager.class).cancelAll();
    }
  }

  @Test
  public void upgradeNotificationPromotesNewYearWallpaper() {
    PictureSelector grid = Robolectric.setupActivity(PictureSelector.class);
    // The upgrade notice is sent by calling the public method directly, and it is posted under id
    // 0 like the launch notices.
    grid.sendNewAppNotification_Upgrade();
    assertNotification(posted(grid), R.drawable.newyear,
        "New Year Live Wallpaper", "New Year Live Wallpaper", "com.velmerix.wpnewyear");
  }
}
