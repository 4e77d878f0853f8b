package com.ixnotro.txtapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Shows the novel in res/raw/data1 a page at a time. A tap on the right half of the page turns to
 * the next page, a tap on the left half to the previous one; neither goes past the first or the
 * last page.
 */
public class turntest extends Activity {
    static int linesPerPage = 6;
    String[] lines;
    int page;
    TextView pageView;

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, firstActivity.class));
        overridePendingTransition(R.anim.move_to_right, R.anim.alpha2);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lines = ScrollRoman.readRawText(this).split("\n");
        pageView = new TextView(this);
        pageView.setTypeface(Typeface.createFromAsset(getAssets(), "font/sans.ttf"));
        pageView.setBackgroundColor(Color.WHITE);
        pageView.setTextColor(Color.BLACK);
        pageView.setTextSize(16.0f);
        pageView.setPadding(32, 32, 32, 32);
        pageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showPage(event.getX() > v.getWidth() / 2 ? page + 1 : page - 1);
                }
                return true;
            }
        });
        setContentView(pageView);
        showPage(0);
    }

    void showPage(int next) {
        page = Math.max(0, Math.min((lines.length - 1) / linesPerPage, next));
        int from = page * linesPerPage;
        pageView.setText(TextUtils.join("\n", Arrays.copyOfRange(lines, from, Math.min(lines.length, from + linesPerPage))));
    }
}
