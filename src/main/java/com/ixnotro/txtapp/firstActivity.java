/*
 * Builds a full-screen menu screen whose labels use an asset font and whose summary panel is
 * filled from a text asset. Taps on its views open other activities, show or hide panels with
 * slide animations, or open external links. The back key first closes the kholase panel if it is
 * visible, and only then sends the task to the back and finishes. A repeating Handler task and a
 * receiver for the close_all broadcast are started in onCreate and removed in onDestroy. An EXIT
 * extra in the starting intent makes the activity finish as soon as setup ends.
 */
package com.ixnotro.txtapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.ronash.pushe.Pushe;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("Registered")
public class firstActivity
        extends Activity {
    /**
     * Both kholase views are fields because onBackPressed, the roman2 toggle and the panel's own
     * click handler all show or hide them together.
     */
    RelativeLayout kholaseLayout;
    LinearLayout kholaseLinearLayout;
    /**
     * Kept as a field because onBackPressed and several listeners play it, while the slide-down
     * animation is only used inside onCreate.
     */
    Animation slideUpAnimation;
    /**
     * Held as a field so onDestroy can cancel the repeating blink task posted on it.
     */
    Handler handler;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    BroadcastReceiver closeReceiver;

    /**
     * Reads the whole asset in one read sized by available(). The bytes are decoded with the
     * platform default charset. On an IOException it returns an empty string instead of throwing.
     */
    private String readAssetText(String assetName) {
        String text = "";
        try {
            InputStream inputStream = this.getAssets().open(assetName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            text = new String(buffer);
        } catch (IOException ioException) {
            // ignored
        }
        return text;
    }

    @Override
    public void onBackPressed() {
        // While the kholase panel is visible, back only closes it with the slide-up animation.
        // This matches the panel's own click handler and does not leave the screen.
        if (kholaseLayout.getVisibility() == View.VISIBLE) {
            kholaseLayout.setVisibility(View.GONE);
            kholaseLinearLayout.setVisibility(View.GONE);
            kholaseLayout.startAnimation(slideUpAnimation);
        } else {
            // moveTaskToBack(true) moves the whole task to the background, and finish then ends
            // this activity so it is not on the back stack.
            moveTaskToBack(true);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the blink loop and drops the close_all receiver, so neither keeps this finished
        // activity alive.
        handler.removeCallbacksAndMessages(null);
        // Pairs with registerReceiver in onCreate. Unregistering a receiver that was never
        // registered throws, so the two calls must stay together.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView below, or the framework
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        IntentFilter filter = new IntentFilter();
        filter.addAction("close_all");
        // Any broadcast with the close_all action finishes this activity. This lets other code
        // close it without holding a reference to it.
        closeReceiver = new BroadcastReceiver(){

            public final void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        this.registerReceiver(closeReceiver, filter);
        this.setContentView(R.layout.first);
        // Initialises the push library with this activity as context each time the screen is
        // created.
        Pushe.initialize(this, true);
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "font/sans.ttf");
        // Declared final so the click listeners below can capture it. Both animations use the
        // application context, so they do not hold on to this activity.
        final Animation slideDownAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slid_down);
        slideUpAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slid_up);
        final TextView covertTextView = (TextView) this.findViewById(R.id.covert);
        final LinearLayout tasvirLinearLayout = (LinearLayout) this.findViewById(R.id.tasvir);
        final TextView nevisandeTextView = (TextView) this.findViewById(R.id.nevisande);
        final TextView roman2TextView = (TextView) this.findViewById(R.id.roman2);
        final TextView nevisande2TextView = (TextView) this.findViewById(R.id.nevisande2);
        final TextView virastarTextView = (TextView) this.findViewById(R.id.virastar);
        final TextView virastar2TextView = (TextView) this.findViewById(R.id.virastar2);
        final TextView tarahTextView = (TextView) this.findViewById(R.id.tarah);
        final TextView tarah2TextView = (TextView) this.findViewById(R.id.tarah2);
        final TextView textEhktarTextView = (TextView) this.findViewById(R.id.textehktar);
        final TextView saitBestTextView = (TextView) this.findViewById(R.id.saitbest);
        final TextView barnameNevisTextView = (TextView) this.findViewById(R.id.barnamenevis);
        final TextView kholaseTextView = (TextView) this.findViewById(R.id.kholase);
        TextView kholase2TextView = (TextView) this.findViewById(R.id.kholase2);
        final RelativeLayout rltaLayout = (RelativeLayout) this.findViewById(R.id.rlta);
        kholaseLayout = (RelativeLayout) this.findViewById(R.id.relkholase);
        kholaseLinearLayout = (LinearLayout) this.findViewById(R.id.ll_kholase);
        // If the asset cannot be read, kholase2 simply shows empty text.
        String ch = readAssetText("kholasematn.txt");
        kholase2TextView.setText(ch);
        kholase2TextView.setTypeface(typeface);
        // A null typeface keeps the default font and only applies bold. The calls that pass
        // typeface use the sans.ttf asset instead.
        kholaseTextView.setTypeface(null, Typeface.BOLD);
        saitBestTextView.setTypeface(typeface, Typeface.BOLD);
        barnameNevisTextView.setTypeface(typeface, Typeface.BOLD);
        nevisandeTextView.setTypeface(null, Typeface.BOLD);
        virastarTextView.setTypeface(null, Typeface.BOLD);
        tarahTextView.setTypeface(null, Typeface.BOLD);
        roman2TextView.setTypeface(typeface, Typeface.BOLD);
        nevisande2TextView.setTypeface(typeface, Typeface.BOLD);
        virastar2TextView.setTypeface(typeface, Typeface.BOLD);
        tarah2TextView.setTypeface(typeface, Typeface.BOLD);
        covertTextView.setTypeface(typeface);
        textEhktarTextView.setTypeface(typeface);
        // Resolved once and made final so the click listener below can capture it.
        final String channelLink = this.getString(R.string.chanel);
        saitBestTextView.setOnClickListener(new View.OnClickListener(){

            public final void onClick(View view) {
                // An implicit VIEW intent is passed to whichever installed app handles the link's
                // scheme.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(channelLink));
                startActivity(intent);
            }
        });
        barnameNevisTextView.setOnClickListener(new View.OnClickListener(){

            public final void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW");
                // Unlike the channel link, this intent is bound with setPackage to a single store
                // app, so no chooser is shown.
                intent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=YOUR_AUTHOR_ID"));
                intent.setPackage("com.farsitel.bazaar");
                startActivity(intent);
            }
        });
        final LinearLayout ll2 = (LinearLayout) this.findViewById(R.id.ll2);
        handler = new Handler();
        // Blinks ll2 by toggling its visibility every 300 ms
        handler.postDelayed(new Runnable(){

            // Each run flips ll2 between GONE and VISIBLE and then reposts itself. The first flip
            // comes 300 ms after onCreate, and the cycle keeps going until onDestroy removes the
            // handler's callbacks.
            public final void run() {
                ll2.setVisibility(ll2.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                handler.postDelayed(this, 300L);
            }
        }, 300L);
        // Each of the three navigation taps (tasvir, btnscrol, btnvaragh) starts its target
        // activity and plays a slide-left transition. It then finishes this activity so back does
        // not return here.
        tasvirLinearLayout.setOnClickListener(new View.OnClickListener(){

            public final void onClick(View paramAnonymousView) {
                startActivity(new Intent(firstActivity.this, TasvirCover.class));
                overridePendingTransition(R.anim.move_to_left, R.anim.alpha2);
                finish();
            }
        });
        ImageView bestNovelsImageView = (ImageView) this.findViewById(R.id.bestnovelsimage);
        GlideDrawableImageViewTarget bestNovelsTarget = new GlideDrawableImageViewTarget(bestNovelsImageView);
        // Glide loads the drawable into a GlideDrawableImageViewTarget rather than setting it on
        // the view directly, so animated drawables play.
        Glide.with(firstActivity.this).load(R.drawable.bestnovels).into(bestNovelsTarget);
        bestNovelsImageView.setOnClickListener(new View.OnClickListener(){

            public final void onClick(View paramAnonymousView) {
                // rlta and textehktar always switch opposite ways: one is shown and the other
                // hidden. Each gets the slide that matches its new state, and visibility is set
                // before the animation starts.
                if (rltaLayout.getVisibility() == View.GONE) {
                    rltaLayout.setVisibility(View.VISIBLE);
                    rltaLayout.startAnimation(slideDownAnimation);
                    textEhktarTextView.setVisibility(View.GONE);
                    textEhktarTextView.startAnimation(slideUpAnimation);
                } else {
                    rltaLayout.setVisibility(View.GONE);
                    rltaLayout.startAnimation(slideUpAnimation);
                    textEhktarTextView.setVisibility(View.VISIBLE);
                    textEhktarTextView.startAnimation(slideDownAnimation);
                }
            }
        });
        roman2TextView.setOnClickListener(new View.OnClickListener(){

            public final void onClick(View paramAnonymousView) {
                // Tapping roman2 toggles the kholase panel. Opening shows both the layout and its
                // inner LinearLayout with the slide-down animation, and closing hides both with
                // the slide-up animation.
                if (kholaseLayout.getVisibility() == View.GONE) {
                    kholaseLayout.setVisibility(View.VISIBLE);
                    kholaseLinearLayout.setVisibility(View.VISIBLE);
                    kholaseLayout.startAnimation(slideDownAnimation);
                } else {
                    kholaseLayout.setVisibility(View.GONE);
                    kholaseLinearLayout.setVisibility(View.GONE);
                    kholaseLayout.startAnimation(slideUpAnimation);
                }
            }
        });
        // Tapping anywhere on the open panel closes it, the same way the back key does.
        kholaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                kholaseLayout.setVisibility(View.GONE);
                kholaseLinearLayout.setVisibility(View.GONE);
                kholaseLayout.startAnimation(slideUpAnimation);
            }
        });
        ImageView btnScrolImageView = (ImageView) this.findViewById(R.id.btnscrol);
        GlideDrawableImageViewTarget scrollTarget = new GlideDrawableImageViewTarget(btnScrolImageView);
        Glide.with(firstActivity.this).load(R.drawable.book_pages_scroll).into(scrollTarget);
        btnScrolImageView.setOnClickListener(new View.OnClickListener(){

            public final void onClick(View paramAnonymousView) {
                startActivity(new Intent(firstActivity.this, ScrollRoman.class));
                overridePendingTransition(R.anim.move_to_left, R.anim.alpha2);
                finish();
            }
        });
        ImageView btnVaraghImageView = (ImageView) this.findViewById(R.id.btnvaragh);
        GlideDrawableImageViewTarget turningTarget = new GlideDrawableImageViewTarget(btnVaraghImageView);
        Glide.with(firstActivity.this).load(R.drawable.book_pages_turning).into(turningTarget);
        btnVaraghImageView.setOnClickListener(new View.OnClickListener(){

            public final void onClick(View paramAnonymousView) {
                startActivity(new Intent(firstActivity.this, turntest.class));
                overridePendingTransition(R.anim.move_to_left, R.anim.alpha2);
                finish();
            }
        });
        // Checked after all setup, so a launch with EXIT set to true still registers the receiver
        // and posts the blink task. finish() then leads to onDestroy, which cleans both up.
        if (this.getIntent().getBooleanExtra("EXIT", false)) {
            this.finish();
        }
    }
}
