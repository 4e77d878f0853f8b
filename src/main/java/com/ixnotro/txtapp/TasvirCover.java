/*
 * Shows a single drawable full-screen in a zoomable view and closes on Back, which returns to
 * firstActivity, or on any "close_all" broadcast.
 */
package com.ixnotro.txtapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

public class TasvirCover extends Activity {
    BroadcastReceiver closeReceiver;

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, firstActivity.class));
        overridePendingTransition(R.anim.move_to_right, R.anim.alpha2);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration in onCreate so the
        // receiver does not outlive the activity.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close_all");
        // Lets another screen close this one by sending the "close_all" action.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                TasvirCover.this.finish();
            }
        };
        registerReceiver(closeReceiver, intentFilter);
        // The layout set here is replaced by the zoom view a few lines down, which caps zoom at
        // 6x.
        setContentView(R.layout.tasvir_cover);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ZoomImageView zoomImageView = new ZoomImageView(this);
        zoomImageView.setImageResource(R.drawable.bg1);
        zoomImageView.setMaxZoom(6.0f);
        setContentView(zoomImageView);
    }
}
