package com.velmerix.mothersday;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivitySelectCard extends Activity {
  private final static String TAG = "ActivitySelectCard";

  private static int m_scrnWidth;
  private static int m_scrnHeight;

  TextView tvSelectVer;
  ImageView[] imgPic = new ImageView[4];

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Display display = getWindowManager().getDefaultDisplay(); 
    m_scrnHeight = display.getHeight();
    m_scrnWidth = display.getWidth();

    getPref();

    setContentView(R.layout.select_card);

    getView();
    initDisplay();
  }

  /**
   * The language defaults to 1 when nothing has been saved. Global.language decides which of the
   * three strings Util.selLang returns and which menu MenuHandler inflates.
   */
  public void getPref() {
    SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
    Global.language = myPrefs.getInt("language", 1);
  }

  public void getView() {
    tvSelectVer = (TextView) findViewById(R.id.tvSelectVer);
    imgPic[0] = (ImageView) findViewById(R.id.btnFreeV1);
    imgPic[1] = (ImageView) findViewById(R.id.btnFreeV2);
    imgPic[2] = (ImageView) findViewById(R.id.btnFreeV3);
    imgPic[3] = (ImageView) findViewById(R.id.btnFreeV4);
  }

  public void initDisplay() {
    tvSelectVer.setText(Util.selLang("Select the card you like to download", "選擇你喜愛的卡下載", "选择你喜爱的卡下载"));

    // Only the first image's LayoutParams object is changed, and it is then set on all four
    // images, so they share one instance. For example, on a 720-pixel-wide screen every image
    // becomes 240 by 240.
    ViewGroup.LayoutParams parm = imgPic[0].getLayoutParams();

    int imgWidth = m_scrnWidth / 3;

    int imgHeight = imgWidth;
    parm.width = imgWidth;
    parm.height = imgHeight;

    for (int i=0; i < imgPic.length; i++) {
      imgPic[i].setLayoutParams(parm);
    }
  }

  /**
   * Each handler views one package's listing. startActivity throws ActivityNotFoundException if
   * nothing on the device handles market URIs.
   */
  public void doFreeV1(View target) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id=com.velmerix.goodmorning"));
    startActivity(intent);
  }

  public void doFreeV2(View target) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id=com.velmerix.goodnight"));
    startActivity(intent);
  }

  public void doFreeV3(View target) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id=com.velmerix.happybirthday2014"));
    startActivity(intent);
  }

  public void doFreeV4(View target) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://details?id=com.velmerix.greetings"));
    startActivity(intent);
  }
}
