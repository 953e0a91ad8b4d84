/*
 * Shows every image from the device's albums in a grid and lets the user pick up to
 * PostActivity.num of them. Picks are kept in the static list Bimp.tempSelectBitmap, which the
 * grid adapter also receives, so the selection is shared with other screens and outlives this one.
 * Each toggle adds or removes an item, then refreshes the OK button's count label and look through
 * isShowOkBt. OK returns RESULT_OK, cancel clears the whole selection, and back leaves it as it
 * is.
 */
package com.ixsario.kekeShoes.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.adapter.AlbumGridViewAdapter;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.AlbumHelper;
import com.ixsario.kekeShoes.utils.Bimp;
import com.ixsario.kekeShoes.utils.ImageBucket;
import com.ixsario.kekeShoes.utils.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {
    //显示手机里的所有图片的列表控件
    private GridView gridView;
    //当手机里没有图片时，提示用户没有图片的控件
    private TextView tv;
    //返回按钮
    private Button back ;
    //取消按钮
    private Button cancel ;
    //确定按钮
    private Button okButton ;
    //获取图片的工具类
    private AlbumHelper helper;

    /**
     * Public and static, so the bucket list fetched in init can be reached from other classes;
     * each init replaces it.
     */
    public static List<ImageBucket> contentList;
    /**
     * Flat list of the images of all buckets, in bucket order; grid positions index into it.
     */
    private ArrayList<ImageItem> dataList;
    private AlbumGridViewAdapter gridImageAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        MyApplication.addActivity(this);
        init();
        initListener();
        //控制完成按钮的状态
        isShowOkBt();
    }

    // 完成按钮的监听
    private class AlbumSendListener implements View.OnClickListener{

        public void onClick(View v){
                // Only the result code is returned; the picks themselves stay in
                // Bimp.tempSelectBitmap.
                setResult(RESULT_OK);
                finish();
        }

    }


    private class CancelListener implements View.OnClickListener {//取消按钮的监听
        public void onClick(View v) {
            // Clearing the shared list discards every pick, including any that were already in it
            // before this screen opened.
            Bimp.tempSelectBitmap.clear();
            finish();
        }
    }

    private class BackListener implements View.OnClickListener {// 返回按钮监听
        public void onClick(View v) {
            // Unlike cancel, this keeps the current selection.
            finish();

        }
    }

    private void init() {

        // The helper must be given the application context before getImagesBucketList is called.
        helper=AlbumHelper.getHelper();
        helper.init(getApplicationContext());

        contentList = helper.getImagesBucketList(false);
        dataList=new ArrayList<ImageItem>();
        for(int i = 0; i<contentList.size(); i++){
            dataList.addAll( contentList.get(i).imageList );
        }

        back = (Button) findViewById(R.id.back);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new CancelListener());
        back.setOnClickListener(new BackListener());
        gridView = (GridView) findViewById(R.id.myGrid);
        gridImageAdapter = new AlbumGridViewAdapter(this,dataList,
                Bimp.tempSelectBitmap);
        gridView.setAdapter(gridImageAdapter);
        tv = (TextView) findViewById(R.id.myText);
        // The text view is shown in place of the grid when dataList is empty.
        gridView.setEmptyView(tv);
        okButton = (Button) findViewById(R.id.ok_button);
        // Provisional label without the 完成 prefix; the isShowOkBt call in onCreate replaces it
        // right after.
        okButton.setText("(" + Bimp.tempSelectBitmap.size() + "/"
                + PostActivity.num + ")");
    }

    private void initListener(){
        gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
            public void onItemClick(final ToggleButton toggleButton, int position, boolean isChecked, final Button chooseBt) {
                // At the cap a tap can only remove. The toggle is forced off; if the item was
                // already picked it is dropped and the label updated, otherwise a toast reports
                // the limit. Example: with num 3 and 3 picks, tapping an unpicked image shows the
                // toast, while tapping a picked one leaves 2/3.
                if (Bimp.tempSelectBitmap.size() >= PostActivity.num  ) {
                    toggleButton.setChecked(false);
                    chooseBt.setVisibility(View.GONE);
                    if (removeOneData(dataList.get(position))) {
                        isShowOkBt();
                    }else {
                        Toast.makeText(AlbumActivity.this, "超出可选图片张数", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Below the cap the toggle state decides: checked adds the item, unchecked
                    // removes it.
                    if (isChecked) {
                        chooseBt.setVisibility(View.VISIBLE);
                        Bimp.tempSelectBitmap.add(dataList.get(position));
                        okButton.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/"
                                + PostActivity.num + ")");
                    }else {
                        Bimp.tempSelectBitmap.remove(dataList.get(position));
                        chooseBt.setVisibility(View.GONE);
                        okButton.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/"
                                + PostActivity.num + ")");
                    }
                    isShowOkBt();
                }
            }
        });
        okButton.setOnClickListener(new AlbumSendListener());
    }

    //图片已被选中时将其移除并返回true
    private boolean removeOneData(ImageItem imageItem){
        // contains and remove match items with ImageItem's equals.
        if (Bimp.tempSelectBitmap .contains(imageItem)) {
            Bimp.tempSelectBitmap .remove(imageItem);
            okButton.setText("完成"+"("+ Bimp.tempSelectBitmap.size()+"/"+ PostActivity.num +")");
            return true;
        }
        return false;
    }

    //控制完成按钮的状态
    public void isShowOkBt() {
        // With at least one pick the button is clickable and white; with none it is unclickable
        // and grey, so OK can't return an empty selection.
        if (Bimp.tempSelectBitmap.size() > 0) {
            okButton.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/"
                    + PostActivity.num + ")");
            okButton.setPressed(true);
            okButton.setClickable(true);
            okButton.setTextColor(Color.WHITE);
        } else {
            okButton.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/"
                    + PostActivity.num + ")");
            okButton.setPressed(false);
            okButton.setClickable(false);
            okButton.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }

    protected void onRestart() {
        // Re-syncs the label and state on return, since the static selection may have changed
        // while this screen was stopped.
        isShowOkBt();
        super.onRestart();
    }
}
