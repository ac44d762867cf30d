/*
 * Sets up edge-to-edge system bars for each screen, then calls the subclass hooks in a fixed
 * order: preInit, set the content view from getLayoutId, ButterKnife binding, initViews, initData.
 * Subclasses supply only the layout id and the four hooks.
 */
package com.dalbevex.bluetooth;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Subclasses supply the layout and init hooks; onCreate calls them in a fixed order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate just before binding, so it stays null until onCreate runs and must
     * not be used from preInit.
     */
    public Activity activity;

    public abstract int getLayoutId();
    public abstract void initViews();
    public abstract void initData();
    public abstract void preInit();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop, content draws behind transparent system bars; older versions only get a
        // translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // The light flags ask for dark system icons over light content, and LAYOUT_FULLSCREEN
            // lets the layout extend under the status bar.
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // ORs the translucent flag into the existing window flags so that other flags already
            // set stay in place.
            lp.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | lp.flags);

        }

        // preInit runs before setContentView, so it cannot use views. Binding needs the content
        // view in place, and initViews needs the bound fields.
        preInit();
        activity = this;
        setContentView(getLayoutId());
        ButterKnife.bind(activity);
        initViews();
        initData();
    }

}
