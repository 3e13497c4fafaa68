/*
 * Lets the user type a caption, style it in five tab panels (font, text color, shadow, background
 * color, opacity) and export the styled area as an image. onCreate finds the views, reads colors
 * from resource arrays and fonts from the assets folder, and wires the grids and seek bar so that
 * each pick restyles the single EditText at once. Tab clicks return through onClick, which turns
 * every tab white, highlights the chosen one and shows its panel. The OK tab draws the screenshot
 * container into a bitmap, stores it in a static field and finishes with RESULT_OK, waiting for an
 * interstitial to close first when one is shown.
 */
package com.galbetix.photoanimation.photovideomaker.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;

import com.google.android.gms.ads.AdListener;
import com.galbetix.photoanimation.photovideomaker.R;
import com.galbetix.photoanimation.photovideomaker.text.FontAdapter;
import com.galbetix.photoanimation.photovideomaker.text.TextColorAdapter;

import java.io.IOException;

public class TextnewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the color arrays and the exported bitmap outlive this activity instance;
     * loadColors overwrites both arrays on each onCreate.
     */
    public static int[] textColors;
    public static int[] bgColors;
    /**
     * The image is handed over here rather than in an Intent, since setResult gets no data; it
     * stays set after finish, and the back arrow leaves it as it was.
     */
    public static Bitmap savedBitmap;
    TextView fontLabel, colorLabel, shadowLabel, bgLabel, opacityLabel;
    EditText textInput;
    ImageView fontIcon, colorIcon, shadowIcon, bgIcon, opacityIcon;
    LinearLayout textLayout, fontsLayout, textColorLayout, opacityLayout, shadowLayout, textBgLayout, screenshotLayout;
    GridView fontGrid, textColorGrid, textBgGrid;
    SeekBar opacitySeekBar;
    Button yesShadowButton, noShadowButton;
    ProgressDialog progressDialog;
    /**
     * Holds the last opacity progress; starts at 255 to match the seek bar's initial progress.
     */
    int alpha = 255;
    /**
     * After loadFonts, holds asset paths such as "fonts/x.ttf", and grid position i indexes into
     * it.
     */
    String[] fontPaths;
    Context context;

    /**
     * Hides all five option panels, then shows the given one, so at most one of them is visible;
     * textLayout and screenshotLayout are never touched.
     */
    private void showLayout(LinearLayout linearLayout) {
        textColorLayout.setVisibility(View.GONE);
        fontsLayout.setVisibility(View.GONE);
        textBgLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
    }

    private void loadFonts() {
        try {
            // list returns bare names such as "a.ttf", which createFromAsset cannot open until the
            // folder prefix below is added.
            fontPaths = getAssets().list("fonts");
            if (fontPaths != null) {
                for (int i = 0; i < fontPaths.length; i++) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("fonts/");
                    sb.append(fontPaths[i]);
                    fontPaths[i] = sb.toString();
                }
                // The adapter gets the same prefixed paths the click handler uses, so grid
                // position i maps to fontPaths[i].
                FontAdapter fontAdapter = new FontAdapter(fontPaths, this);
                fontGrid.setAdapter(fontAdapter);
                fontGrid.setOnItemClickListener((adapterView, view, i, j) -> {
                    // A new Typeface is built from the asset on every tap; none is cached.
                    Typeface createFromAsset = Typeface.createFromAsset(TextnewActivity.this.getAssets(), fontPaths[i]);
                    textInput.setTypeface(createFromAsset);
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadColors() {
        // Each array entry becomes an int color; an entry that is not a color yields the default
        // 0, which is fully transparent.
        TypedArray obtainTypedArray = getApplication().getResources().obtainTypedArray(R.array.textcolorarray);
        textColors = new int[obtainTypedArray.length()];
        for (int i = 0; i < obtainTypedArray.length(); i++) {
            textColors[i] = obtainTypedArray.getColor(i, 0);
        }
        // The TypedArray goes back to the system here and must not be read after this call.
        obtainTypedArray.recycle();
        TypedArray obtainTypedArray2 = getApplication().getResources().obtainTypedArray(R.array.textcolorbgarray);
        bgColors = new int[obtainTypedArray2.length()];
        for (int i2 = 0; i2 < obtainTypedArray2.length(); i2++) {
            bgColors[i2] = obtainTypedArray2.getColor(i2, 0);
        }
        obtainTypedArray2.recycle();
    }

    /**
     * Gives all five tabs a white icon tint and a white label, so the caller can then highlight
     * just one.
     */
    private void resetTabColors() {
        opacityIcon.setColorFilter(getResources().getColor(R.color.white));
        shadowIcon.setColorFilter(getResources().getColor(R.color.white));
        bgIcon.setColorFilter(getResources().getColor(R.color.white));
        colorIcon.setColorFilter(getResources().getColor(R.color.white));
        fontIcon.setColorFilter(getResources().getColor(R.color.white));
        fontLabel.setTextColor(getResources().getColor(R.color.white));
        colorLabel.setTextColor(getResources().getColor(R.color.white));
        shadowLabel.setTextColor(getResources().getColor(R.color.white));
        bgLabel.setTextColor(getResources().getColor(R.color.white));
        opacityLabel.setTextColor(getResources().getColor(R.color.white));
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Any click first hides the soft keyboard, so both tab switches and OK close it.
     */
    public void onClick(View view) {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        switch (view.getId()) {
            case R.id.imgTextOk:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View currentFocus2 = getCurrentFocus();
                if (currentFocus2 == null) {
                    currentFocus2 = new View(this);
                }
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus2.getWindowToken(), 0);
                }
                // length counts characters, so a single space passes; empty text returns early,
                // with no result and no bitmap.
                if (textInput.length() == 0) {
                    Toast.makeText(this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Hiding the cursor and clearing focus before drawing keeps the caret out of the
                // captured image.
                textInput.setCursorVisible(false);
                textInput.clearFocus();
                // This container's current size sets the bitmap size; createBitmap rejects a zero
                // width or height, and at 4 bytes a pixel in ARGB_8888 a 1080 by 600 area takes
                // about 2.6 MB.
                LinearLayout linearLayout = screenshotLayout;
                InputMethodManager inputMethodManager2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View currentFocus3 = getCurrentFocus();
                if (currentFocus3 == null) {
                    currentFocus3 = new View(this);
                }
                if (inputMethodManager2 != null) {
                    inputMethodManager2.hideSoftInputFromWindow(currentFocus3.getWindowToken(), 0);
                }
                // Render the edited text area into a bitmap that the caller picks up
                Bitmap createBitmap = Bitmap.createBitmap(linearLayout.getWidth(), linearLayout.getHeight(), Bitmap.Config.ARGB_8888);
                // Paints the container and its children as they look now, including the chosen
                // font, colors, shadow and alpha.
                linearLayout.draw(new Canvas(createBitmap));
                savedBitmap = createBitmap;
                // When showInterstitial returns true, finishing waits for the ad's close callback;
                // otherwise the else branch finishes at once.
                if (AdManager.showInterstitial(this, true)) {
                    AdManager.interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Called with false inside the close callback, before the result is
                            // set; the effect of the flag is inside AdManager.
                            AdManager.showInterstitial(TextnewActivity.this, false);
                            TextnewActivity.this.setResult(RESULT_OK);
                            TextnewActivity.this.finish();
                        }
                    });
                } else {
                    // The same result as the ad path.
                    setResult(RESULT_OK);
                    finish();
                }
                return;
            case R.id.txtBg:
                resetTabColors();
                // After resetTabColors has turned every tab white, the chosen tab's icon tint
                // becomes the transparent color and its label turns blue; the other tab cases
                // follow the same steps.
                bgIcon.setColorFilter(getResources().getColor(R.color.transparent));
                bgLabel.setTextColor(getResources().getColor(R.color.blue));
                showLayout(textBgLayout);
                return;
            case R.id.txtColor:
                resetTabColors();
                colorIcon.setColorFilter(getResources().getColor(R.color.transparent));
                colorLabel.setTextColor(getResources().getColor(R.color.blue));
                showLayout(textColorLayout);
                return;
            case R.id.txtFont:
                resetTabColors();
                fontIcon.setColorFilter(getResources().getColor(R.color.transparent));
                fontLabel.setTextColor(getResources().getColor(R.color.blue));
                showLayout(fontsLayout);
                return;
            case R.id.txtOpacity:
                resetTabColors();
                opacityIcon.setColorFilter(getResources().getColor(R.color.transparent));
                opacityLabel.setTextColor(getResources().getColor(R.color.blue));
                showLayout(opacityLayout);
                return;
            case R.id.txtShadow:
                resetTabColors();
                shadowIcon.setColorFilter(getResources().getColor(R.color.transparent));
                shadowLabel.setTextColor(getResources().getColor(R.color.blue));
                showLayout(shadowLayout);
                // These listeners are attached on every visit to the shadow tab, replacing the
                // earlier ones, so the two buttons do nothing until this tab is first opened.
                yesShadowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A black shadow with a 3 px blur, offset one pixel left and one pixel
                        // down.
                        textInput.setShadowLayer(3.0f, -1.0f, 1.0f, getResources().getColor(R.color.black));
                    }
                });
                noShadowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A radius of 0 removes the shadow layer, so the other arguments have no
                        // effect.
                        textInput.setShadowLayer(0.0f, 0.0f, 0.0f, -1);
                    }
                });
                return;
            default:
                return;
        }
    }

    /**
     * Click listeners are registered before the fields they use are assigned, which works because
     * clicks arrive only after onCreate returns; fontGrid must be found before loadFonts gives it
     * an adapter.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_textnew);
        this.context = this;
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               // Finishes without setResult, so the caller gets RESULT_CANCELED.
               finish();

            }
        });
        ((LinearLayout) findViewById(R.id.txtFont)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.txtColor)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.txtShadow)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.txtBg)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.txtOpacity)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.imgTextOk)).setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Runs before the grids are wired, so textColors and bgColors are already filled when the
        // null checks below read them.
        loadColors();
        screenshotLayout = (LinearLayout) findViewById(R.id.ll_screenshort);
        shadowIcon = (ImageView) findViewById(R.id.icShadow);
        bgIcon = (ImageView) findViewById(R.id.iv_bg);
        opacityIcon = (ImageView) findViewById(R.id.iv_opacity);
        colorIcon = (ImageView) findViewById(R.id.iv_color);
        fontIcon = (ImageView) findViewById(R.id.iv_font);
        fontLabel = (TextView) findViewById(R.id.fontTxt);
        colorLabel = (TextView) findViewById(R.id.colorTxt);
        shadowLabel = (TextView) findViewById(R.id.shadowTxt);
        bgLabel = (TextView) findViewById(R.id.bgTxt);
        opacityLabel = (TextView) findViewById(R.id.opacityTxt);
        // The font tab starts highlighted, which matches the showLayout(fontsLayout) call further
        // down.
        fontIcon.setColorFilter(getResources().getColor(R.color.transparent));
        fontLabel.setTextColor(getResources().getColor(R.color.blue));
        textLayout = (LinearLayout) findViewById(R.id.rlText);
        fontsLayout = (LinearLayout) findViewById(R.id.llFonts);
        textColorLayout = (LinearLayout) findViewById(R.id.llTextColor);
        opacityLayout = (LinearLayout) findViewById(R.id.llTextOpacity);
        shadowLayout = (LinearLayout) findViewById(R.id.llShadow);
        textBgLayout = (LinearLayout) findViewById(R.id.llTextBg);
        fontGrid = (GridView) findViewById(R.id.gridFont);
        textColorGrid = (GridView) findViewById(R.id.gridTextColor);
        textBgGrid = (GridView) findViewById(R.id.gridTextBg);
        textInput = (EditText) findViewById(R.id.edText);
        textInput.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekBarOpacity);
        // Set before the listener is attached, so it does not reach onProgressChanged or setAlpha.
        opacitySeekBar.setProgress(255);
        loadFonts();
        if (textColors != null) {
            TextColorAdapter textColorAdapter = new TextColorAdapter(textColors, this);
            textColorGrid.setAdapter(textColorAdapter);
            textColorGrid.setOnItemClickListener((adapterView, view, i, j) -> {
                // The hint color changes too, so an empty field previews the chosen color.
                textInput.setTextColor(textColors[i]);
                textInput.setHintTextColor(textColors[i]);
            });
        }
        if (bgColors != null) {
            TextColorAdapter backgroundColorAdapter = new TextColorAdapter(bgColors, this);
            textBgGrid.setAdapter(backgroundColorAdapter);
            textBgGrid.setOnItemClickListener((adapterView, view, i, j) -> {
                // setBackgroundColor replaces the EditText's background drawable with a flat
                // color.
                textInput.setBackgroundColor(bgColors[i]);
            });
        }
        showLayout(fontsLayout);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                // Progress maps linearly to view alpha: 255 gives 1.0, 128 about 0.50 and 0 hides
                // the text; the alpha applies to the whole view, so the background color fades
                // with it.
                textInput.setAlpha(((float) i) / 255.0f);
                alpha = i;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Looked up last; their click listeners are set only in the shadow case of onClick.
        yesShadowButton = (Button) findViewById(R.id.yesShadowBtn);
        noShadowButton = (Button) findViewById(R.id.noShadowBtn);
    }

    public void onResume() {
        super.onResume();
    }
}
