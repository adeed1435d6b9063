/*
 * The launch screen shows the pictures of Global.aMonthPicResId six to a page, changed by buttons
 * or horizontal swipes. Tapping a picture stores its index in Global.picSelected and opens
 * PicMsgEntryView. onCreate starts the ad library and updates the stored version, launch count and
 * language in SharedPreferences. Depending on the launch count, it may also post a notification
 * about another app, then it builds the grid. The page is recomputed from Global.picSelected on
 * start, restart and resume, so coming back shows the page that holds the picture last viewed.
 */
package com.velmerix.mothersday;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aoksgnwy.sxeuqqsr102628.Prm;

import java.util.Locale;

public class PictureSelector extends Activity implements View.OnTouchListener {

  private final static String TAG = "PictureSelector";

  private final static String VERSION = "version";
  private final static String COUNT = "count";

  private final static String sAlertMessage_Eng = "Thanks for using Valentine's Day Card. It is now upgraded to Easter Card. Thank you!";
  private final static String sAlertMessage_Chn = "謝謝你使用情人節卡。現在升級到復活節卡。謝謝!";
  private final static String sAlertMessage_Sch = "谢谢你使用情人节卡。现在升级到复活节卡。谢谢!";

  private final static String sAlertMessageTitle_Eng = "Upgrade Notice";
  private final static String sAlertMessageTitle_Chn = "升級提示";
  private final static String sAlertMessageTitle_Sch = "升级提示";

  /**
   * Must match the number of ImageViews bound in getView, because every loop here runs to this
   * count.
   */
  private final static int picPerPage = 6;

  // increase when new updates below
  private static int mThisVer = 5;
  private static int mStoredVer = 0;
  /**
   * The launch count read from preferences before it is incremented; updateAd picks its app by
   * this value.
   */
  private static int mCount = 0;
  private static String mAppName = "各種用途賀卡";
  private static String mAppUrl = "com.velmerix.greetings";
  private static String mAppDesc = "通過 WhatsApp，電子郵件 發送賀卡";
  private static int mAppRes = R.drawable.download;

  ImageView[] imgPic;

  /**
   * Zero-based index of the last page. For example, 13 pictures give (13-1)/6 = 2, so pages 0 to
   * 2, and 12 pictures give 11/6 = 1.
   */
  int maxPageNum;

  int m_scrnWidth = 0;
  int m_scrnHeight = 0;

  int curPageNum = 0;

  float initialX = 0.0f;

  /**
   * Holds only the most recently decoded thumbnail, because each setDisplay pass overwrites it.
   */
  Bitmap m_bitmap = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // initilise ad stuff
    Prm ma = new Prm(this, null, false);
    ma.runSmartWalllAd();
    // Runs before any text or menu is built, so Global.language already holds the detected
    // language when Util.selLang and MenuHandler use it.
    getAndStorePref();

    if (mThisVer > mStoredVer) {
    }

    Display display = getWindowManager().getDefaultDisplay(); 
    m_scrnHeight = display.getHeight();
    m_scrnWidth = display.getWidth();

    setContentView(R.layout.picture_selector);

    getView();

    maxPageNum = (Global.aMonthPicResId.length-1) / picPerPage;

    initDisplay();

    touchScroll();
  }

  public void getView() {

    imgPic = new ImageView[picPerPage];
    imgPic[0] = (ImageView) findViewById(R.id.imgPic1);
    imgPic[1] = (ImageView) findViewById(R.id.imgPic2);
    imgPic[2] = (ImageView) findViewById(R.id.imgPic3);
    imgPic[3] = (ImageView) findViewById(R.id.imgPic4);
    imgPic[4] = (ImageView) findViewById(R.id.imgPic5);
    imgPic[5] = (ImageView) findViewById(R.id.imgPic6);
  }

  public void getNextPage(View target) {
    gotoNextPage();
  }

  public void gotoNextPage() {
    if (curPageNum < maxPageNum) {
      curPageNum++;
      setDisplay();
    }
  }

  public void getPrevPage(View target) {
    gotoPrevPage();
  }

  public void gotoPrevPage() {
    if (curPageNum > 0) {
      curPageNum--;
      setDisplay();
    } 
  }

  public void initDisplay() {
    ViewGroup.LayoutParams parm = imgPic[0].getLayoutParams();

    // Only the height is set, and the width stays as the layout gives it. For example, a
    // 1280-pixel-high screen gives 1280/3.5 = 365.
    int imgHeight = (int) (m_scrnHeight / 3.5);

    parm.height = imgHeight;

    for (int i=0; i < picPerPage; i++) {
      imgPic[i].setLayoutParams(parm);
    }

    // Integer division maps a picture index to its page; for example, picture 7 is on page 1.
    curPageNum = Global.picSelected / picPerPage;

    setDisplay();
  }

  /**
   * Called from onStart, onRestart and onResume, so the current page is decoded again on each of
   * these callbacks.
   */
  public void reInit() {
    curPageNum = Global.picSelected / picPerPage;
    setDisplay();
  }

  public void setDisplay() {
    // Slots past the end of the array are blanked and disabled so they cannot be tapped. Filled
    // slots are tagged with their absolute picture index, which getPic reads back.
    int startIndex = curPageNum * picPerPage;

    for (int i=0; i < picPerPage; i++) {
      if ((startIndex+i) < Global.aMonthPicResId.length) {
        m_bitmap = BitmapFactory.decodeResource(getResources(), Global.aMonthPicResId[startIndex+i]);
        imgPic[i].setImageBitmap(m_bitmap);
        imgPic[i].setTag(new Integer(startIndex+i));
        imgPic[i].setEnabled(true);
      } else {
        imgPic[i].setImageResource(android.R.color.transparent);
        imgPic[i].setEnabled(false);
      }
    }
  }

  public void getPic(View target) {
    // The tag set in setDisplay is unboxed from an Integer. Only enabled slots are tagged, so a
    // tap on a blank slot would find no index.
    Global.picSelected = (Integer) target.getTag();

    Intent intent = new Intent(PictureSelector.this, PicMsgEntryView.class);
    startActivity(intent); 
  }

  @Override
  protected void onResume()
  {
    Log.v(TAG, "on Resume");
    super.onResume();
    reInit();
  }

  @Override
  protected void onStart()
  {
    Log.v(TAG, "on Start");
    super.onStart();
    reInit();
  }

  @Override
  protected void onRestart() {
    Log.v(TAG, "on Restart");
    super.onRestart();
    reInit();
  }

  @Override
  protected void onPause() {
    Log.v(TAG, "Pausing...");   
    super.onPause();    
  }  
  
  @Override
  protected void onStop() {
    Log.v(TAG, "Stopping..."); 
    super.onStop(); 
  }
  
  @Override
  protected void onDestroy() {
    Log.v(TAG, "Destroying...");
    super.onDestroy(); 
  }
  
  public void releaseMemory() {
    for (int i=0; i < picPerPage; i++) {
      imgPic[i] = null;
    }

    System.gc();
  }

  public void touchScroll() {
    for (int i=0; i < picPerPage; i++) {
      imgPic[i].setOnTouchListener(this);
    }
  }

  /** 
   * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
   * To handle left/right swipe between pages 
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Same 40-pixel swipe rule as the picture view, but here it changes pages. A swipe to the
    // right goes back a page and a swipe to the left goes forward.
    boolean result = false;

    int action = event.getAction();
    switch (action) {

    case MotionEvent.ACTION_DOWN:
      initialX = event.getX();
      break;

    case MotionEvent.ACTION_UP:
      float newX = event.getX();
      if (newX > (initialX + 40)) {
        result = true;
        gotoPrevPage();
      } else if (newX < (initialX - 40)) {
        result = true;
        gotoNextPage();
      }
    } // switch 
    return result;
  }

  private void updateAd() {

    // This uses the count before the increment. The first launch (count 0) sends nothing, the next
    // three launches each promote a different app, and later launches set an empty name, so no
    // notification is sent.
    int idx = mCount;

    // App Info
    if (idx == 1) {
      mAppName = "Cute Animal Video";
      mAppDesc = "Small video clips";
      mAppUrl = "com.velmerix.funnygif";
      mAppRes = R.drawable.funnygif;
    } else if (idx == 2) {
      mAppName = "See the Giraffe?";
      mAppDesc = "Test your brain";
      mAppUrl = "com.velmerix.giraffe";
      mAppRes = R.drawable.giraffe;
    } else if (idx == 3) {
      mAppName = "Rotating Dots";
      mAppDesc = "Optical illusion";
      mAppUrl = "com.velmerix.rotatingdots";
      mAppRes = R.drawable.rotatingdots;
    } else {
      mAppName = "";
    }

    if (mAppName.length() > 0) {
      sendAppNotification();
    }
  }

  /**
   * The old version is read before the new one is staged, and updateAd runs before mCount is
   * incremented. The language becomes 0 if the display language contains "english", otherwise 2 if
   * the country is CN, otherwise 1. All edits are written together by the single commit at the
   * end.
   */
  public void getAndStorePref() {

    SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
    SharedPreferences.Editor myPrefsEditor = myPrefs.edit();

    // get the stored version
    mStoredVer = myPrefs.getInt(VERSION, 0);

    // store the latest version
    myPrefsEditor.putInt(VERSION, mThisVer);

    // pick the ad by launch count
    mCount = myPrefs.getInt(COUNT, 0);
    updateAd();
    mCount++;

    // increase launch count by 1
    myPrefsEditor.putInt(COUNT, mCount);

    // get country and display language
    String country = Locale.getDefault().getCountry();
    String lang = Locale.getDefault().getDisplayLanguage();

    if (lang.toLowerCase().contains("english")) {
      Global.language = 0;
    } else if (country.equals("CN")) {
      Global.language = 2;
    } else {
      Global.language = 1;
    }

    // store language preference
    myPrefsEditor.putInt("language", Global.language);

    myPrefsEditor.commit();
  }


  public void sendNewAppNotification_Upgrade() {

    // Both notification methods post with id 0, so a newer notification replaces an older one.
    final int APP_ID = 0;

    // get notification manager
    NotificationManager mManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

    // instantiate notification with some info
    Notification notification = new Notification(R.drawable.newyear, 
        Util.selLang("New Year Live Wallpaper", "新年動態桌布", "新年动态桌布"), System.currentTimeMillis());

    // having sound, vibrate, and lamp color
    notification.defaults = Notification.DEFAULT_ALL;
    // auto cancel
    notification.flags = Notification.FLAG_AUTO_CANCEL;

    Intent notifyIntent = new Intent(Intent.ACTION_VIEW);
    notifyIntent.setData(Uri.parse("market://details?id=com.velmerix.wpnewyear"));
    // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code before
    // creating this one.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    // fields for inflating the notification layout
    notification.setLatestEventInfo(this, 
        Util.selLang("New Year Live Wallpaper", "新年動態桌布", "新年动态桌布"), 
        Util.selLang("New Year Live Wallpaper", "新年動態桌布", "新年动态桌布"), contentIntent);

    mManager.notify(APP_ID, notification);
  }

  public void sendAppNotification() {

    final int APP_ID = 0;

    // get notification manager
    NotificationManager mManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

    // instantiate notification with some info
    Notification notification = new Notification(mAppRes, mAppName, System.currentTimeMillis());

    // having sound, vibrate, and lamp color
    notification.defaults = Notification.DEFAULT_ALL;
    // auto cancel
    notification.flags = Notification.FLAG_AUTO_CANCEL;

    Intent notifyIntent = new Intent(Intent.ACTION_VIEW);
    // The store listing opened is the package chosen in updateAd for this launch count.
    notifyIntent.setData(Uri.parse("market://details?id="+mAppUrl));
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    // fields for inflating the notification layout
    notification.setLatestEventInfo(this, mAppName, mAppDesc, contentIntent);

    mManager.notify(APP_ID, notification);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuHandler.createMenu(menu, this);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    MenuHandler.processXmlMenu(item.getItemId(), this);
    return true;
  }
}
