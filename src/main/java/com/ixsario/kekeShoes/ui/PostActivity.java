/*
 * Hosts the post-editing web page in a WebView and connects it to the device camera and an album
 * picker. When the page navigates to a URL containing "ImgUpload", the activity reads a count from
 * the end of that URL into the static num, clears the shared Bimp.tempSelectBitmap list and opens
 * a bottom popup with camera, album and cancel choices. Results return in onActivityResult, where
 * each image is Base64-encoded by BitmapUtil and passed to the page's imgUpload JavaScript
 * function. Navigating to "Stick/Index" closes the activity, and a signed-in user's ID is added to
 * the page URL.
 */
package com.ixsario.kekeShoes.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.Bimp;
import com.ixsario.kekeShoes.utils.BitmapUtil;
import com.ixsario.kekeShoes.utils.ImageItem;
import com.ixsario.kekeShoes.utils.WebViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PostActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * the camera result from the album result.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int PICK_PHOTO = 2;
    /**
     * Static, so the value is shared by every instance. It holds 5 until the page sends an
     * ImgUpload URL, which overwrites it with the count at the end of that URL.
     */
    public static int num = 5;
    /**
     * Used only when nobody is signed in, because onCreate replaces it when MyApplication.user is
     * set.
     */
    private String url = ConfigUrl.URL_Post + "?source=android";
    @ViewInject(R.id.wv_tribe)
    private WebView webView;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_name;
    @ViewInject(R.id.img_titlebar_back)
    private ImageView img_back;
    /**
     * Stays null until init builds the popup, so onClick and the WebView client depend on init
     * having run.
     */
    private PopupWindow pop = null;
    private LinearLayout ll_popup;

    /**
     * Kept as the anchor view for pop.showAtLocation.
     */
    private View parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.user != null) {
            // For example, a user with ID 42 gives URL_Post + "?iClientID=42&source=android".
            url = ConfigUrl.URL_Post + "?iClientID=" + MyApplication.user.ID + "&source=android";
            Log.i("PostActivity", "url-->" + url);
        }
        WebViewUtils.isHardWare(this);
        MyApplication.addActivity(this);
        parentView = getLayoutInflater().inflate(R.layout.activity_tribe, null);
        setContentView(parentView);
        init();
    }

    @JavascriptInterface
    public void init() {
        // Must run before the injected title, back button and WebView fields are used below, or
        // they are still null.
        ViewUtils.inject(this);
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // With a background drawable set and outside touch enabled, a tap outside the popup
        // dismisses it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button btn_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button btn_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // Touches on the popup's root layout go to onClick, which only dismisses the popup.
        parent.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        img_back.setVisibility(View.VISIBLE);
        tv_name.setText("创建帖子");
        img_back.setOnClickListener(this);

        WebViewUtils.initWebView(webView, url, this, progressBar);

        // Installed after initWebView, so this client handles the page's later navigations.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching is by substring, and ImgUpload is tested first.
                if (url.contains("ImgUpload")) {

                    Log.i("PostActivity", "url-->" + url);
                    // The count is the text after the last "=". For example,
                    // ".../ImgUpload?count=3" splits into two parts, so the count is 3. A tail
                    // that is not an integer makes parseInt throw.
                    String[] parts = url.split("=");
                    int count = Integer.parseInt(parts[parts.length - 1]);

                    Log.i("PostActivity", "count-->" + count);
                    num = count;
                    // Clearing here means a later PICK_PHOTO result holds only images chosen after
                    // this request.
                    Bimp.tempSelectBitmap.clear();
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                } else if (url.contains("Stick/Index")) {
                    finish();
                }
                // Returning true for every URL stops the WebView from loading any navigation
                // itself, including URLs that match neither pattern.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Lets network images load once the page has finished.
                view.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The list is static, so it is emptied here to keep it from holding bitmaps after this
        // screen is gone.
        Bimp.tempSelectBitmap.clear();
        webView.destroy();
        super.onDestroy();
    }

    // 设置popupWindow各按钮的监听
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.parent:
                pop.dismiss();
                break;
            case R.id.item_popupwindows_camera:
                Log.i("PostActivity", "拍照");
                // Without an output URI, the camera app returns only a small thumbnail in the
                // "data" extra, which onActivityResult reads.
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                startActivityForResult(openCameraIntent, TAKE_PICTURE);
                pop.dismiss();
                break;
            case R.id.item_popupwindows_Photo:
                intent = new Intent(this, AlbumActivity.class);
                startActivityForResult(intent, PICK_PHOTO);
                pop.dismiss();
                break;
            case R.id.item_popupwindows_cancel:
                pop.dismiss();
                break;

            case R.id.img_titlebar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    @JavascriptInterface
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case TAKE_PICTURE:
                // The camera image is sent only when the result is OK and fewer than 9 images are
                // in the shared list.
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == Activity.RESULT_OK) {

                    Bitmap bm = (Bitmap) data.getExtras().get("data");

                    String str = BitmapUtil.bitmaptoString(bm);
                    Log.i("PostActivity", "图片base64编码-->" + str);
                    // The Base64 text is placed inside single quotes as the argument of the page's
                    // imgUpload call.
                    webView.loadUrl("javascript:imgUpload('" + str + "')");
                }
                break;

            case PICK_PHOTO:

                // Each image in the shared list is encoded and sent in its own loadUrl call, in
                // list order.
                if (resultCode == Activity.RESULT_OK && Bimp.tempSelectBitmap.size() != 0) {
                    for (ImageItem image : Bimp.tempSelectBitmap) {
                        String str = BitmapUtil.bitmaptoString(image.getBitmap());
                        Log.i("PostActivity", "图片base64编码-->" + str);
                        webView.loadUrl("javascript:imgUpload('" + str + "')");
                    }
                }
                break;
            default:
                break;
        }
    }

}
