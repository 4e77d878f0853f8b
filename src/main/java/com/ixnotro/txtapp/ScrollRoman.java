/*
 * Shows a bundled plain-text file as a scrolling list of lines, with a reading-settings popup for
 * brightness, font size and background colour. onCreate reads the raw resource and splits it into
 * lines for an ArrayAdapter. The adapter's getView styles each row from the saved font size and
 * colour mode, and the list starts at the last saved row. The popup's listeners write brightness,
 * system-brightness and font-size values to the "config" preferences as they change, while colour
 * choice and the tapped row stay in fields until onPause stores them in two other preference
 * files.
 */
package com.ixnotro.txtapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ScrollRoman extends Activity {
    /**
     * Preference file and keys shared by onCreate, the popup listeners and getSavedFontSize; the
     * brightness key holds a float on the 0–1 window-brightness scale, the system key a boolean
     * and the font key an int size.
     */
    static String prefsName = "config";
    static String brightnessKey = "light";
    static String systemBrightnessKey = "light_userSys";
    static String fontSizeKey = "font_size";
    ArrayAdapter<String> adapter;
    RelativeLayout background;
    SharedPreferences colorPrefs;
    /**
     * Colour mode 1–5 read from the "sp_font_color" preferences in onCreate; it picks the starting
     * background and the row text colour in getView.
     */
    int fontColorMode;
    String[] lines;
    ListView romanList;
    /**
     * Colour mode 1–5 picked in the popup during this visit, or 0 if none was picked; getView
     * applies it after fontColorMode so it wins, and onPause stores it only when nonzero.
     */
    int selectedColorMode;
    /**
     * Position of the last tapped line, which onPause saves as the next start position; 0 also
     * means no tap, so tapping the first line never overwrites a stored row.
     */
    int selectedRow;
    /**
     * Holds whichever row view getView bound most recently, so popup listeners that change its
     * size or colour touch only that one view directly and rely on the adapter rebinding for the
     * rest.
     */
    TextView rowTextView;
    SharedPreferences rowPrefs;
    TextView settingsButton;
    String text;
    float textSize;

    public ScrollRoman() {
        // Starting text size, replaced by progress + 14 once the font slider moves.
        textSize = 14.0f;
    }

    /**
     * 读取res/raw目录下文件内容
     *
     * @return txt
     */
    static String readRawText(Context ctx) {
        // Reads the resource line by line and appends a '\n' after every line, including the last;
        // on a read error it returns null rather than partial text.
        InputStream is = ctx.getResources().openRawResource(R.raw.data1);
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Closing the BufferedReader also closes the reader and stream under it.
            try {
                br.close();
            } catch (IOException e) {
                // ignored
            }
        }
        return builder.toString();
    }

    /**
     * 获取保存的字体大小
     *
     * @param key 字体key
     * @return fontSize
     */
    public final int getSavedFontSize(String key) {
        // Returns the int stored under key in the "config" file, or 29 when nothing has been
        // saved; this is the slider's size, and getView halves it for the row text.
        SharedPreferences sharedPreferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 29);
    }

    @Override
    public void onBackPressed() {
        // Goes to firstActivity with a slide-and-fade transition and finishes, so this screen is
        // not left on the back stack.
        startActivity(new Intent(this, firstActivity.class));
        overridePendingTransition(R.anim.move_to_right, R.anim.alpha2);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main2);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Loaded once here and captured by the adapter, so every row uses the same typeface.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/sans.ttf");
        SharedPreferences sharedPreferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Unless the user chose to follow system brightness, apply the saved window brightness;
        // the -1.0 default and any value outside (0, 1] leave screenBrightness as it was.
        if (!sharedPreferences.getBoolean(systemBrightnessKey, false)) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            float light = sharedPreferences.getFloat(brightnessKey, -1.0f);
            Log.i("lxm", "22222\ufffd\ufffd" + light + "%");
            if (light > 0.0f && light <= 1.0f) {
                layoutParams.screenBrightness = light;
            }
            getWindow().setAttributes(layoutParams);
        }
        romanList = (ListView) findViewById(R.id.list_roman);
        background = (RelativeLayout) findViewById(R.id.poshtzamine);
        settingsButton = (TextView) findViewById(R.id.seting_);
        // Each tap inflates a fresh settings popup and wires all of its controls; nothing from an
        // earlier popup is reused.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View contentViewMain = layoutInflater.inflate(R.layout.read_style, null);
                View view = layoutInflater.inflate(R.layout.main, null);
                final PopupWindow popupWindow = new PopupWindow(contentViewMain, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Gravity 0 with offsets 0, 0 places the popup at the top-left corner of the
                // window.
                popupWindow.showAtLocation(view, 0, 0, 0);
                Typeface.createFromAsset(getAssets(), "font/sans.ttf");
                ((TextView) contentViewMain.findViewById(R.id.black_txt)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                // Dismisses the popup on a Menu or Back key-down that reaches its root view.
                popupWindow.getContentView().findViewById(R.id.main).setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public final boolean onKey(View v, int keyCode, KeyEvent event) {
                        Log.i("lxm", "key press");
                        // Returning false lets the event carry on to other handlers.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
                            popupWindow.dismiss();
                        }
                        return false;
                    }
                });
                final SeekBar seekBar = (SeekBar) contentViewMain.findViewById(R.id.read_bright_adjust_group_id);
                SharedPreferences sharedPreferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                // Inverse of the listener's (progress + 10) / 100 mapping: a saved 0.5 gives 0.5 *
                // 100 - 10 = 40. With nothing saved, the -1.0 default gives -110, which SeekBar
                // clamps to its minimum. The value is set before the listener is attached, so
                // positioning the slider writes nothing.
                seekBar.setProgress((int) (sharedPreferences.getFloat(brightnessKey, -1.0f) * 100.0f - 10.0f));
                final CheckBox checkBox = (CheckBox) contentViewMain.findViewById(R.id.checkBox);
                checkBox.setChecked(sharedPreferences.getBoolean(systemBrightnessKey, false));
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar1, int progress, boolean fromUser) {
                        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                        SharedPreferences sharedPreferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        // Moving the slider means manual brightness, so the system-brightness flag
                        // is cleared here and the checkbox is unticked below.
                        sharedPreferences.edit().putBoolean(systemBrightnessKey, false).apply();
                        // Maps progress to brightness with a floor of 0.1: progress 0 gives 0.1
                        // and progress 90 gives 1.0. Values above 1.0 are not applied to the
                        // window but are still saved below.
                        float light = (progress + 10) / 100.0f;
                        Log.i("lxm", "\u5f53\u524d\u8fdb\u5ea6\uff1a" + light + "%");
                        if (light > 0.0f && light <= 1.0f) {
                            layoutParams.screenBrightness = light;
                        }
                        getWindow().setAttributes(layoutParams);
                        sharedPreferences.edit().putFloat(brightnessKey, light).apply();
                        checkBox.setChecked(false);
                        sharedPreferences.edit().putBoolean(systemBrightnessKey, false).apply();
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        float light;
                        WindowManager.LayoutParams layoutParams;
                        // Ticked means follow the system: the "screen_brightness" setting is on a
                        // 0–255 scale, so 128 becomes 128 / 255 ≈ 0.50. If the setting can't be
                        // read, the -1 default gives a negative value, which the range check
                        // skips, leaving the window unchanged.
                        if (((CheckBox) v).isChecked()) {
                            getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(systemBrightnessKey, true).apply();
                            int brightness = Settings.System.getInt(getContentResolver(), "screen_brightness", -1);
                            layoutParams = getWindow().getAttributes();
                            light = brightness / 255.0f;
                            Log.i("lxm", "\u5f53\u524d\u8fdb\u5ea6\uff1a" + light + "%");
                            if (light > 0.0f && light <= 1.0f) {
                                layoutParams.screenBrightness = light;
                            }
                        } else {
                            // Unticked means return to the manually saved brightness; with none
                            // saved, the -1.0 default is out of range and leaves the window as is.
                            SharedPreferences sharedPreferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            sharedPreferences.edit().putBoolean(systemBrightnessKey, false).apply();
                            light = sharedPreferences.getFloat(brightnessKey, -1.0f);
                            layoutParams = getWindow().getAttributes();
                            if (light > 0.0f && light <= 1.0f) {
                                layoutParams.screenBrightness = light;
                            }
                        }
                        // Both branches end here, so the chosen layoutParams are written back to
                        // the window in one place.
                        getWindow().setAttributes(layoutParams);
                    }
                });
                SeekBar seekBar2 = (SeekBar) contentViewMain.findViewById(R.id.read_font_size);
                // The slider position is the stored size minus 14, so the default 29 puts it at
                // 15; as with the brightness slider, it is set before the listener is attached, so
                // no write happens.
                seekBar2.setProgress(getSavedFontSize(fontSizeKey) - 14);
                seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Stores progress + 14, undoing the offset above. The last bound row takes
                        // the full size at once, while rows rebound through getView use half the
                        // stored size, e.g. 29 / 2 = 14 with integer division.
                        getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(fontSizeKey, progress + 14).apply();
                        textSize = progress + 14;
                        rowTextView.setTextSize(textSize);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Each swatch sets selectedColorMode to 1–5, changes the background and the last
                // bound row's text colour, and asks the adapter to rebind so getView recolours the
                // other visible rows; the mode-to-background table matches the one onCreate uses
                // at startup.
                RelativeLayout whiteLayout = (RelativeLayout) contentViewMain.findViewById(R.id.color1);
                RelativeLayout blackLayout = (RelativeLayout) contentViewMain.findViewById(R.id.color5);
                RelativeLayout sepiaLayout = (RelativeLayout) contentViewMain.findViewById(R.id.color12);
                RelativeLayout greenLayout = (RelativeLayout) contentViewMain.findViewById(R.id.color13);
                RelativeLayout darkBlueLayout = (RelativeLayout) contentViewMain.findViewById(R.id.color15);
                whiteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        selectedColorMode = 1;
                        adapter.notifyDataSetChanged();
                        // -1 and -16777216 are the ARGB ints 0xFFFFFFFF and 0xFF000000, opaque
                        // white and opaque black.
                        background.setBackgroundColor(-1);
                        rowTextView.setTextColor(-16777216);
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                });
                greenLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        selectedColorMode = 2;
                        adapter.notifyDataSetChanged();
                        background.setBackgroundResource(R.drawable.bg2);
                        rowTextView.setTextColor(-16777216);
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                });
                sepiaLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        selectedColorMode = 3;
                        adapter.notifyDataSetChanged();
                        background.setBackgroundResource(R.drawable.bg3);
                        rowTextView.setTextColor(Color.parseColor("#a9a8a8"));
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                });
                darkBlueLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        selectedColorMode = 4;
                        adapter.notifyDataSetChanged();
                        background.setBackgroundResource(R.drawable.bg5);
                        rowTextView.setTextColor(-16777216);
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                });
                blackLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        selectedColorMode = 5;
                        adapter.notifyDataSetChanged();
                        background.setBackgroundColor(-16777216);
                        rowTextView.setTextColor(Color.parseColor("#5e5e5e"));
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                });
                contentViewMain.findViewById(R.id.read_adjust_jindu).setVisibility(View.GONE);
            }
        });
        text = readRawText(this);
        // split drops trailing empty strings, so the final newline added by readRawText creates no
        // extra row; "a\n\nb\n" becomes ["a", "", "b"], and interior blank lines are kept.
        lines = text.split("\n");
        colorPrefs = getSharedPreferences("sp_font_color", Context.MODE_PRIVATE);
        fontColorMode = colorPrefs.getInt("sp_font_color", 1);
        // Sets the starting background for the stored mode; a value outside 1–5 leaves the
        // layout's own background.
        if (fontColorMode == 1) {
            background.setBackgroundColor(-1);
        } else if (fontColorMode == 2) {
            background.setBackgroundResource(R.drawable.bg2);
        } else if (fontColorMode == 3) {
            background.setBackgroundResource(R.drawable.bg3);
        } else if (fontColorMode == 4) {
            background.setBackgroundResource(R.drawable.bg5);
        } else if (fontColorMode == 5) {
            background.setBackgroundColor(-16777216);
        }
        // Each row reuses convertView through the base getView, then gets the typeface, 7 px of
        // extra line spacing, half the saved font size and a text colour. The stored mode is
        // applied first and the popup choice second, so once the user picks a colour in this
        // visit, it overrides the stored one.
        adapter = new ArrayAdapter<String>(this, R.layout.row_matn, lines) {
            @Override
            public final View getView(int position, View convertView, ViewGroup parent) {
                View p = super.getView(position, convertView, parent);
                rowTextView = (TextView) p.findViewById(R.id.row_txt);
                rowTextView.setTypeface(font);
                rowTextView.setLineSpacing(7.0f, 1.0f);
                rowTextView.setTextSize(getSavedFontSize(fontSizeKey) / 2);
                if (fontColorMode == 5) {
                    rowTextView.setTextColor(Color.parseColor("#5e5e5e"));
                    adapter.notifyDataSetChanged();
                } else if (fontColorMode == 4) {
                    rowTextView.setTextColor(-16777216);
                    adapter.notifyDataSetChanged();
                } else if (fontColorMode == 3) {
                    rowTextView.setTextColor(Color.parseColor("#a9a8a8"));
                    adapter.notifyDataSetChanged();
                } else if (fontColorMode == 2 || fontColorMode == 1) {
                    rowTextView.setTextColor(-16777216);
                    adapter.notifyDataSetChanged();
                }
                if (selectedColorMode == 5) {
                    rowTextView.setTextColor(Color.parseColor("#5e5e5e"));
                    adapter.notifyDataSetChanged();
                } else if (selectedColorMode == 4) {
                    rowTextView.setTextColor(-16777216);
                    adapter.notifyDataSetChanged();
                } else if (selectedColorMode == 3) {
                    rowTextView.setTextColor(Color.parseColor("#a9a8a8"));
                    adapter.notifyDataSetChanged();
                } else if (selectedColorMode == 2 || selectedColorMode == 1) {
                    rowTextView.setTextColor(-16777216);
                    adapter.notifyDataSetChanged();
                }
                adapter.notifyDataSetChanged();
                return p;
            }
        };
        romanList.setAdapter(adapter);
        rowPrefs = getSharedPreferences("sp_int_row", Context.MODE_PRIVATE);
        // Scrolls to the row saved by onPause, or to the top when none is stored.
        romanList.setSelection(rowPrefs.getInt("sp_int_row", 0));
        romanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tapping a line shows its text in the ll_dialog_save bar for 3000 ms and records its
            // position for onPause.
            @Override
            public final void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_dialog_save);
                linearLayout.setVisibility(View.VISIBLE);

                TextView dialogSave = (TextView) findViewById(R.id.dialog_save);
                String selectedItem = (String) romanList.getItemAtPosition(position);
                selectedRow = position;
                dialogSave.setText(String.valueOf(selectedItem));
                // Created on the UI thread, so the Handler posts to the main looper and the hide
                // runs there.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        linearLayout.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        rowPrefs = getSharedPreferences("sp_int_row", Context.MODE_PRIVATE);
        colorPrefs = getSharedPreferences("sp_font_color", Context.MODE_PRIVATE);
        SharedPreferences.Editor rowEditor = rowPrefs.edit();
        SharedPreferences.Editor colorEditor = colorPrefs.edit();
        // A zero field leaves the stored value untouched; apply() writes asynchronously, so
        // onPause does not wait on disk.
        if (selectedRow != 0) {
            rowEditor.putInt("sp_int_row", selectedRow);
        }
        if (selectedColorMode != 0) {
            colorEditor.putInt("sp_font_color", selectedColorMode);
        }
        rowEditor.apply();
        colorEditor.apply();
    }
}
