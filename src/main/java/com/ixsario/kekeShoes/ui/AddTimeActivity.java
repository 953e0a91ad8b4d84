/*
 * Lets the user extend the receipt-goods period of one order by at most 5 days. The order id
 * arrives as the "iOrderID" intent extra. Tapping OK checks the typed day count, then sends a JSON
 * command through HttpUtilHelper and shows a progress dialog. The helper answers through
 * successCallback or errorCallback, and both close the dialog. On success the server's message is
 * toasted and the screen closes; on failure the screen stays open.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.ConfigUrl;
import com.ixsario.kekeShoes.utils.HttpUtilHelper;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.ixsario.kekeShoes.utils.UtilJSONHelper;
import com.ixsario.kekeShoes.utils.UtilProgressDialog;

import org.json.JSONObject;

public class AddTimeActivity extends BaseActivity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback{

    /**
     * Request tag passed to doCommandHttp and handed back as tab in the callbacks; only this one
     * request is sent here, so the callbacks don't check it.
     */
    private static final int ADD_TIME = 0;
    private ImageView img_yc_time_close;
    private EditText edit_days;
    private Button btn_yc_ok;
    private Button btn_yc_cancel;
    private HttpUtilHelper utilHelper;
    private UtilProgressDialog dialog;
    /**
     * -1 means no order id was supplied, and onClick refuses to send in that case.
     */
    private int iOrderID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_yanchang_time);
        initView();
    }

    private void initView() {
        iOrderID = getIntent().getIntExtra("iOrderID", -1);
        dialog = new UtilProgressDialog(AddTimeActivity.this, false);
        // The activity itself is the callback receiver, so responses come back to successCallback
        // and errorCallback below.
        utilHelper = new HttpUtilHelper(AddTimeActivity.this, this);

        img_yc_time_close = (ImageView) findViewById(R.id.img_yc_time_close);
        edit_days = (EditText) findViewById(R.id.edit_days);
        btn_yc_ok = (Button) findViewById(R.id.btn_yc_ok);
        btn_yc_cancel = (Button) findViewById(R.id.btn_yc_cancel);

        img_yc_time_close.setOnClickListener(this);
        btn_yc_ok.setOnClickListener(this);
        btn_yc_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_yc_time_close:
                finish();
                break;
            case R.id.btn_yc_ok:// 确定
                String day = edit_days.getText().toString();
                // Empty input is rejected first, so parseInt is never given an empty string.
                // Example: "7" then fails the 5-day check, while "3" goes on to the order-id
                // check.
                if (day.equals("")) {
                    UIHelper.showToast(AddTimeActivity.this, "请输入延长天数", false);
                } else if (Integer.parseInt(day) > 5) {
                    UIHelper.showToast(AddTimeActivity.this, "延长天数不能超过5天", false);
                } else {
                    if (iOrderID != -1) {
                        addTime(iOrderID, day);
                    } else {
                        UIHelper.showToast(AddTimeActivity.this, "没有获取到订单号", false);
                    }
                }
                break;
            case R.id.btn_yc_cancel:// 取消
                finish();
                break;
        }
    }

    /**
     * 加时
     * @param iOrderID
     * @param day
     */
    private void addTime(int iOrderID, String day) {
        // Builds the JSON by string concatenation, with both values quoted as strings: order 12
        // with "3" days gives {"iOrderID":"12","iReceiptGoodsDays":"3"}.
        String sInput = "{\"iOrderID\":\"" + iOrderID
                + "\",\"iReceiptGoodsDays\":\"" + day + "\"}";
        utilHelper.doCommandHttp(ConfigUrl.Orders_UpdateReceiptGoodsDays,
                sInput, ConfigUrl.DoCommand, ADD_TIME);
        dialog.showDialog();
    }

    @Override
    public void successCallback(int tab, String result) {
        // The dialog is closed before the reply is examined, whatever the outcome.
        dialog.closeDialog();
        if (UtilJSONHelper.isSuccess(result)) {
            // A missing or unparsable message is ignored and the activity still finishes.
            try {
                JSONObject json = new JSONObject(result);
                String msg = json.getString("message");
                UIHelper.showToast(AddTimeActivity.this, msg, false);
            } catch (Exception e) {
            }
            finish();
        } else {
            // On a non-success reply the screen stays open, so the user can change the days and
            // press OK again.
            try {
                JSONObject json = new JSONObject(result);
                String msg = json.getString("message");
                UIHelper.showToast(AddTimeActivity.this, msg, false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void errorCallback(int tab) {
        dialog.closeDialog();
        UIHelper.showToast(AddTimeActivity.this, "服务器链接失败，请稍后重试", false);
    }
}
