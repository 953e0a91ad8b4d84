/*
 * A return/exchange request form in which a radio group chooses between agree and reject and shows
 * the matching detail panel. Views are bound by xUtils annotation injection instead of
 * findViewById.
 */
package com.ixsario.kekeShoes.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixsario.kekeShoes.R;
import com.ixsario.kekeShoes.command.MyApplication;
import com.ixsario.kekeShoes.utils.UIHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ApplyActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.img_titlebar_function)
    private ImageView ivRight;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitle;
    @ViewInject(R.id.rg_apply_yijian)
    private RadioGroup rg;
    @ViewInject(R.id.ll_apply_tongyi)
    private LinearLayout llTongYi;
    @ViewInject(R.id.ll_apply_jujue)
    private LinearLayout llJuJue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_apply);
        MyApplication.addActivity(this);
        inintVeiw();
    }

    private void inintVeiw() {
        // Must follow setContentView, because it fills the @ViewInject fields from the inflated
        // layout; until it runs they are null.
        ViewUtils.inject(this);
        tvTitle.setText("退换货申请");
        ivRight.setBackgroundResource(R.drawable.img_close);
        rg.setOnCheckedChangeListener(this);
    }

    /**
     * Public and taking one View, the form a layout's android:onClick attribute calls; no listener
     * for it is attached in this class. The apply button only shows a toast.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_titlebar_function:
                finish();
                break;

            case R.id.btn_apply:
                UIHelper.showToast(this, "确定", false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // After either known choice exactly one of the two panels is visible; any other id leaves
        // both unchanged.
        switch (checkedId) {
            case R.id.rb_apply_tongyi:
                llTongYi.setVisibility(View.VISIBLE);
                llJuJue.setVisibility(View.GONE);
                break;

            case R.id.rb_apply_jujue:
                llTongYi.setVisibility(View.GONE);
                llJuJue.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
