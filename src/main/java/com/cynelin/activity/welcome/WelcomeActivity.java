/*
 * A launch screen that chooses the next screen from two flags in the Constants.MEMORY preferences,
 * then finishes itself. If gesturestate is "1", it starts MainActivity, GestureVerifyActivity and
 * WelcomeRealActivity in that order. If only guidestate is "1", it starts MainActivity and
 * WelcomeRealActivity. Otherwise it starts only Guide. Resume and pause are reported to JPush.
 */
package com.cynelin.activity.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.cynelin.controller.Constants;
import com.cynelin.hry.MainActivity;
import com.cynelin.hry.R;
import com.cynelin.tool.changesysbar.ChangeBarColor;
import com.cynelin.tool.gesture.activity.GestureVerifyActivity;
import com.cynelin.tool.guide.Guide;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity {
    private SharedPreferences sharedPreferences;
    private String gesturestate, guidestate;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        /**改变系统通知栏颜色**/
        ChangeBarColor.changeColor(getWindow(),WelcomeActivity.this);
        /**读取手势与引导状态*/
        sharedPreferences = getSharedPreferences(Constants.MEMORY, Context.MODE_PRIVATE);
        // Both flags default to the empty string when unset, so a first run goes to the guide.
        if (sharedPreferences != null) {
            gesturestate = sharedPreferences.getString("gesturestate", "");
            guidestate = sharedPreferences.getString("guidestate", "");
        }
        initview();
    }

    /**
     * 初始化控件，跳到相应页面
     */
    void initview() {
        // The activities start in sequence, so the one started last sits on top:
        // WelcomeRealActivity is shown first, with GestureVerifyActivity and then MainActivity
        // beneath it in the back stack.
        if (gesturestate.equals("1")) {
            intent = new Intent(WelcomeActivity.this, MainActivity.class);
            startActivity(intent);
            intent = new Intent(WelcomeActivity.this, GestureVerifyActivity.class);
            startActivity(intent);
            intent = new Intent(WelcomeActivity.this, WelcomeRealActivity.class);
            startActivity(intent);
        } else {
            // The gesture flag takes precedence; guidestate is consulted only when gesturestate is
            // not "1".
            if (guidestate.equals("1")) {
                intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                intent = new Intent(WelcomeActivity.this, WelcomeRealActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(WelcomeActivity.this, Guide.class);
                startActivity(intent);
            }
        }
        // Finishing removes this screen, so Back from the next screens never returns here.
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume here is matched by JPushInterface.onPause in onPause below.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
