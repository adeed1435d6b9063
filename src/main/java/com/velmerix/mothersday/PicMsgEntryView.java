/*
 * Lets the user browse pictures from Global.aMonthPicResId one at a time, starting at
 * Global.picSelected, add an optional message, and share the result as a JPEG. Global.picSelected
 * is shared with PictureSelector, so an index changed here by the buttons or by swipes is the one
 * that screen shows on return. shareImage renders an offscreen layout to a bitmap, writes it to
 * external storage and shares a file URI. If any step of that throws, it inserts the bitmap into
 * the media store and shares that URI instead. Menu callbacks are passed to MenuHandler.
 */
package com.velmerix.mothersday;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class PicMsgEntryView extends Activity implements View.OnTouchListener {

  private final static String TAG = "PicMsgEntryView";

  /**
   * Appended to the external storage root in both shareImage and shareImageByIntent, so the two
   * paths must stay the same.
   */
  private static final String IMAGE_PATH = "/valentine2014";
  private static final String IMAGE_FILENAME = "/picturemsg.jpg";

  private static final int PIC_REQUEST = 1;

  private static int m_scrnWidth;
  private static int m_scrnHeight;

  EditText etEventMessage;
  ImageView imgPic;

  private String mEventMessage = "";
  private String mEventPicture = "";

  /**
   * The X position of the last ACTION_DOWN. onTouch compares it with the ACTION_UP position to
   * find the swipe direction.
   */
  float initialX = 0.0f;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.picmsgentry);

    getView();

    Display display = getWindowManager().getDefaultDisplay(); 
    m_scrnHeight = display.getHeight();
    m_scrnWidth = display.getWidth();

    showImage();
  }

  private void getView() {
    etEventMessage = (EditText) findViewById(R.id.etEventMessage);
    imgPic = (ImageView) findViewById(R.id.imgPic);
    imgPic.setOnTouchListener(this);
    imgPic.setClickable(true);
  } 

  private void showImage() {
    imgPic.setImageResource(Global.aMonthPicResId[Global.picSelected]);
  }

  public void showToastMsg(String strEng, String strChn, String strSch) {
    String toastMsg = Util.selLang(strEng, strChn, strSch);
    Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT);
    toast.show();
  }

  /**
   * Stays at index 0 on the first picture and redraws only when the index actually moves.
   */
  public void getPrev(View target) {
    if (Global.picSelected > 0) {
      Global.picSelected--;
      showImage();
    } 
  }

  /**
   * Stays on the last index of the array and redraws only when the index actually moves.
   */
  public void getNext(View target) {
    if (Global.picSelected < (Global.aMonthPicResId.length-1)) {
      Global.picSelected++;
      showImage();
    } 
  }

  public void goBack(View target) {
    finish();
  }


  /*
   *  Image creation and sharing routine
   */

  public void shareImage(View target) { 
    // The message is trimmed, so a message of only spaces counts as no message and gets no text
    // band.
    String sMsg = etEventMessage.getText().toString().trim();
    boolean bMsg = false;
    if (sMsg.length() > 0) {
      bMsg = true;
    }

    // The layout is inflated without a parent and never attached to a window, so the system never
    // lays it out. Each view's bounds are therefore set by hand before the drawing cache is built.
    LayoutInflater li = LayoutInflater.from(this);
    View view = li.inflate(R.layout.picmsgfile, null);
    view.setDrawingCacheEnabled(true);

    // With a message, the bitmap is 480 by 560: the 360-pixel picture on top and a 200-pixel text
    // band below it. Without a message, it is just the 480 by 360 picture.
    if (bMsg) {
      view.layout(0, 0, 480, 560);
    } else {
      view.layout(0, 0, 480, 360);
    }

    // The maximum drawing cache size is only logged here. A render larger than it gives a null
    // cache, which is handled below.
    int cacheSize = ViewConfiguration.get(getApplicationContext()).getScaledMaximumDrawingCacheSize();
    Log.v(TAG, "shareImage cacheSize " + cacheSize);

    RelativeLayout topView = (RelativeLayout) view.findViewById(R.id.topView);
    topView.setDrawingCacheEnabled(true);

    if (bMsg) {
      topView.layout(0, 0, 480, 560);
    } else {
      topView.layout(0, 0, 480, 360);
    }

    ImageView imgPicture = (ImageView) view.findViewById(R.id.imgPicture);
    imgPicture.setDrawingCacheEnabled(true);
    imgPicture.layout(0, 0, 480, 360);
    imgPicture.setImageResource(Global.aMonthPicResId[Global.picSelected]);

    if (bMsg) {
      TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
      tvMessage.setDrawingCacheEnabled(true);
      tvMessage.layout(0, 360, 480, 560);
      tvMessage.setText(etEventMessage.getText().toString().trim());
    }

    topView.buildDrawingCache(true);
    view.buildDrawingCache(true);

    // The cache is null when the render is over the device's maximum drawing cache size.
    Bitmap cache = topView.getDrawingCache();
    Bitmap bm = (cache == null) ? null : Bitmap.createBitmap(cache);

    if (bm == null) {
      Log.v(TAG, "shareImage bm is null");
      showToastMsg("Function not supported!", "不支援功能", "不支援功能");
    } else {

      try {
        // The directory is created on demand, and the result of mkdirs is not checked. A failure
        // therefore shows up as an exception from FileOutputStream, which leads to the media store
        // fallback.
        String strDir = Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_PATH;
        File dir = new File(strDir);   
        if (!dir.exists()) {     
          dir.mkdirs();
        }

        String sImgFileName = strDir + IMAGE_FILENAME;

        FileOutputStream fos = new FileOutputStream(sImgFileName);
        
        // Written at JPEG quality 100. shareImageByIntent then rebuilds the same path and sends
        // it.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();

        shareImageByIntent();

      } catch (Exception e) {
        // Any exception from writing the file or from starting the chooser ends up here. The same
        // bitmap is then shared through the media store.
        shareImageByMemory(bm);
      }
    }
  }

  private void shareImageByIntent() {
    // Rebuilds the path that shareImage wrote, so this must only run after that file is written.
    String sImgFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_PATH + IMAGE_FILENAME;

    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("image/jpg");
    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sImgFileName));
    Intent i = Intent.createChooser(sendIntent, Util.selLang("Send Picture Message", "發送圖片訊息", "发送图片信息"));

    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(i);
  }

  private void shareImageByMemory(Bitmap bm) {
    // insertImage returns a content URI string, or null on failure. Null and empty are both
    // reported as unsupported.
    String path = MediaStore.Images.Media.insertImage(getContentResolver(), bm, "untitled", null);

    if ((path == null) || (path.length() == 0)) {
      showToastMsg("Function not supported!", "不支援功能", "不支援功能");

    } else {
      Uri bmUri = Uri.parse(path);

      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("image/jpg");
      sendIntent.putExtra(Intent.EXTRA_STREAM, bmUri);
      Intent i = Intent.createChooser(sendIntent, Util.selLang("Send Picture Message", "發送圖片訊息", "发送图片信息"));

      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(i);
    }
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

  /** 
   * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
   * To handle left/right swipe between pictures 
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Only an ACTION_UP more than 40 pixels to either side of the press consumes the event. For
    // example, a press at x 100 released at 150 shows the previous picture, released at 50 shows
    // the next one, and released at 130 does nothing.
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
        getPrev(null);
      } else if (newX < (initialX - 40)) {
        result = true;
        getNext(null);
      }
    } // switch 

    return result;
  }
}
