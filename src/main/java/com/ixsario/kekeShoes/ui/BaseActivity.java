/*
 * Base for the app's activities that logs the running subclass's simple name on each onCreate,
 * since getClass() returns the runtime type.
 */
package com.ixsario.kekeShoes.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * 功能描述： 用来显示当前所在的Activity对应的类名
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Activity Name", getClass().getSimpleName()); //设置log日志输出当前类的名称
    }
}
