/*
 * Exercises the picture grid and the message entry screen end to end: launch bookkeeping in shared
 * preferences, language taken from the default locale, paging and swipes over 13 pictures shown
 * six per page, stepping through pictures on the entry screen, and sharing a rendered JPEG.
 * Helpers find buttons by their visible text, fake a swipe as a down and up pair, and open the
 * entry activity from the intent the grid started. Global is reset before each test and the
 * default locale restored after, since both are process-wide.
 */
package com.velmerix.mothersday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

  /**
   * JUnit makes a new instance for each test, so this captures the locale each test started with.
   */
  private final Locale savedLocale = Locale.getDefault();

  @Before
  public void resetGlobals() {
    Global.picSelected = 0;
    Global.language = 0;
  }

  @After
  public void restoreLocale() {
    Locale.setDefault(savedLocale);
  }

  /**
   * Clicks the first view whose text contains the given string, ignoring case; with no match
   * get(0) throws.
   */
  static void click(Activity activity, String text) {
    ArrayList<View> found = new ArrayList<>();
    activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    found.get(0).performClick();
  }

  /**
   * Only x differs between the two events, so the view sees a horizontal move of toX - fromX
   * pixels.
   */
  static void swipe(View view, float fromX, float toX) {
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
  }

  /**
   * The first slot always holds the page's first picture, so its tag identifies which page is
   * shown.
   */
  static int firstShown(PictureSelector grid) {
    return (Integer) grid.imgPic[0].getTag();
  }

  /**
   * Builds the entry activity from the intent the grid last started and runs create, start and
   * resume on it.
   */
  static PicMsgEntryView openEntry(PictureSelector grid) {
    Intent started = shadowOf(grid).getNextStartedActivity();
    return Robolectric.buildActivity(PicMsgEntryView.class, started).setup().get();
  }

  @Test
  public void launchStoresPrefsAndOpensOnPageOfSelectedPicture() {
    // Picture 7 is on the second page, pictures 6 to 11, so the grid opens there with 6 in the
    // first slot.
    Global.picSelected = 7;
    PictureSelector grid = Robolectric.setupActivity(PictureSelector.class);

    SharedPreferences prefs = grid.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
    // A first launch stores a version of 5, a launch count of 1 and the detected language.
    assertEquals(5, prefs.getInt("version", 0));
    assertEquals(1, prefs.getInt("count", 0));
    assertEquals(0, prefs.getInt("language", -1));
    assertEquals(6, firstShown(grid));
    int height = grid.getWindowManager().getDefaultDisplay().getHeight();
    // Slot height is the display height divided by 3.5 and truncated, so a 470 px high display
    // gives 134.
    assertEquals((int) (height / 3.5), grid.imgPic[5].getLayoutParams().height);
  }

  @Test
  public void languageFollowsDisplayLanguageThenCountry() {
    // English in China gives 0, so the display language is checked before the country; zh_CN gives
    // simplified (2) and zh_TW traditional (1).
    Locale[] locales = {new Locale("en", "CN"), Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE};
    int[] expected = {0, 2, 1};
    for (int i = 0; i < locales.length; i++) {
      Locale.setDefault(locales[i]);
      PictureSelector grid = Robolectric.setupActivity(PictureSelector.class);
      assertEquals(expected[i], Global.language);
      assertEquals(expected[i], grid.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("language", -1));
    }
  }

  @Test
  public void pageControlsAndSwipesStayWithinPages() {
    PictureSelector grid = Robolectric.setupActivity(PictureSelector.class);
    // Prev on the first page changes nothing; two Nexts reach the last page and the third is
    // ignored.
    click(grid, "Prev");
    assertEquals(0, firstShown(grid));
    click(grid, "Next");
    click(grid, "Next");
    click(grid, "Next");
    assertEquals(12, firstShown(grid));
    // The last page holds only picture 12, so slots 1 to 5 are disabled.
    for (int i = 1; i < 6; i++) {
      assertFalse(grid.imgPic[i].isEnabled());
    }
    // A 50 px rightward swipe goes back one page, and the middle page fills all six slots again.
    swipe(grid.imgPic[0], 100, 150);
    assertEquals(6, firstShown(grid));
    assertTrue(grid.imgPic[5].isEnabled());
    swipe(grid.imgPic[0], 100, 50);
    assertEquals(12, firstShown(grid));
  }

  @Test
  public void pickStepAndGoBackShowsPageOfPictureReached() {
    // The controller is kept so the grid can later be stopped and restarted.
    ActivityController<PictureSelector> controller = Robolectric.buildActivity(PictureSelector.class).setup();
    PictureSelector grid = controller.get();
    click(grid, "Next");
    // The second slot on page two is picture 7, which is stored in Global.picSelected before the
    // entry screen opens.
    grid.imgPic[1].performClick();
    assertEquals(7, Global.picSelected);

    PicMsgEntryView entry = openEntry(grid);
    assertEquals(R.drawable.card08, shadowOf(entry.imgPic.getDrawable()).getCreatedFromResId());
    for (int i = 0; i < 6; i++) {
      // Six steps from 7 would reach 13, but the index stops at the last picture, 12.
      click(entry, "Next");
    }
    assertEquals(12, Global.picSelected);
    // Back finishes the entry screen instead of starting a new grid.
    click(entry, "Back");
    assertTrue(entry.isFinishing());

    // Restarting the grid makes it show the page of Global.picSelected, now 12, so the last page
    // appears.
    controller.pause().stop().restart().start().resume();
    assertEquals(12, firstShown(grid));
  }

  @Test
  public void pictureSwipeNeedsMoreThan40PxAndStopsAtFirst() {
    PicMsgEntryView entry = Robolectric.setupActivity(PicMsgEntryView.class);
    // Prev at picture 0 leaves the index at 0.
    click(entry, "Prev");
    // A move of exactly 40 px is ignored in either direction; 41 px leftward steps to the next
    // picture and 41 px rightward to the previous one.
    swipe(entry.imgPic, 100, 140);
    assertEquals(0, Global.picSelected);
    swipe(entry.imgPic, 100, 60);
    assertEquals(0, Global.picSelected);
    swipe(entry.imgPic, 100, 59);
    assertEquals(1, Global.picSelected);
    swipe(entry.imgPic, 100, 141);
    assertEquals(0, Global.picSelected);
  }

  /**
   * Sets the message, presses Share and unwraps the chooser, checking its title, then returns the
   * nested send intent after checking its action and JPEG type.
   */
  static Intent shareWithMessage(PicMsgEntryView entry, String message) {
    entry.etEventMessage.setText(message);
    click(entry, "Share");
    Intent chooser = shadowOf(entry).getNextStartedActivity();
    assertEquals("Send Picture Message", chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpg", send.getType());
    return send;
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void shareRendersPictureWithTrimmedMessageIntoJpeg() {
    PictureSelector grid = Robolectric.setupActivity(PictureSelector.class);
    grid.imgPic[2].performClick();
    PicMsgEntryView entry = openEntry(grid);
    File jpeg = new File(Environment.getExternalStorageDirectory(), "valentine2014/picturemsg.jpg");

    Intent send = shareWithMessage(entry, "  Happy Mother's Day  ");
    assertEquals(Uri.fromFile(jpeg), send.getParcelableExtra(Intent.EXTRA_STREAM));
    Bitmap shared = BitmapFactory.decodeFile(jpeg.getPath());
    // With a message the image is 480 by 560: the 480 by 360 picture area above a 200 px text
    // band.
    assertEquals(480, shared.getWidth());
    assertEquals(560, shared.getHeight());
    int card = BitmapFactory.decodeResource(entry.getResources(), R.drawable.card03).getPixel(0, 0);
    // Slot 2 opened card03, so the centre of the picture area should match that card's corner
    // pixel to within 8 in blue.
    assertEquals(Color.blue(card), Color.blue(shared.getPixel(240, 180)), 8);
    int dark = 0;
    // Pixels with red below 64 in the lower band count as drawn text; more than 100 of them shows
    // the message was rendered.
    for (int y = 360; y < 560; y++) {
      for (int x = 0; x < 480; x++) {
        dark += Color.red(shared.getPixel(x, y)) < 64 ? 1 : 0;
      }
    }
    assertTrue(dark > 100);

    // A message of only spaces is empty once trimmed, so no text band is added and the height
    // stays 360.
    shareWithMessage(entry, "   ");
    shared = BitmapFactory.decodeFile(jpeg.getPath());
    assertEquals(480, shared.getWidth());
    assertEquals(360, shared.getHeight());
  }

  @Test
  public void shareFallsBackToMediaStoreThenToToast() throws Exception {
    PicMsgEntryView entry = Robolectric.setupActivity(PicMsgEntryView.class);
    // Limiting the drawing cache to one 240 by 320 bitmap at 4 bytes a pixel makes capturing the
    // picture fail, which the entry reports with a toast instead of sharing.
    Object config = Shadow.extract(ViewConfiguration.get(entry));
    int cacheSize = ReflectionHelpers.getField(config, "maximumDrawingCacheSize");
    ReflectionHelpers.setField(config, "maximumDrawingCacheSize", 4 * 240 * 320);
    entry.etEventMessage.setText("Hi");
    click(entry, "Share");
    assertNull(shadowOf(entry).getNextStartedActivity());
    assertEquals("Function not supported!", ShadowToast.getTextOfLatestToast());
    // The original limit is restored so the later shares in this test can capture.
    ReflectionHelpers.setField(config, "maximumDrawingCacheSize", cacheSize);

    File storage = Environment.getExternalStorageDirectory();
    // A plain file where the folder should be stops the JPEG from being saved there, so sharing
    // falls back to a MediaStore content URI.
    new File(storage, "valentine2014").createNewFile();

    Uri stream = shareWithMessage(entry, "Hi").getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals(MediaStore.AUTHORITY, stream.getAuthority());

    // With external storage pointing at that file neither route works, so no share starts and the
    // toast shows again.
    ShadowEnvironment.setExternalStorageDirectory(new File(storage, "valentine2014").toPath());
    click(entry, "Share");
    assertNull(shadowOf(entry).getNextStartedActivity());
    assertEquals("Function not supported!", ShadowToast.getTextOfLatestToast());
  }
}
