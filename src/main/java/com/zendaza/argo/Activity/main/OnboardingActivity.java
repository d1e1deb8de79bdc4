/*
 * Shows a full-screen guide drawn behind the system bars, with a diagonal gradient derived from
 * the accent color and one numbered row per POINTS string. onCreate reads density, accent and root
 * before anything that uses them, and then records the view time. Every exit runs the overridden
 * finish(), which reports a single done event with its route and elapsed time. onStop reports up
 * to three leave events while the screen is hidden without finishing. Event reporting is skipped
 * entirely when the replay extra is true.
 */
package com.zendaza.argo.Activity.main;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Manager.MarketingEvents;

/**
 * Onboarding guide screen listing numbered steps. Unless shown as a replay, it reports
 * view, leave and done marketing events.
 */
public class OnboardingActivity extends AppCompatActivity {

    /**
     * Boolean extra read once in onCreate; when it is absent the value is false, so events are
     * reported.
     */
    public static final String EXTRA_REPLAY = "replay";

    /**
     * Rows are built in this order, and a row's badge number is its index plus one, so reordering
     * renumbers the steps.
     */
    private static final int[] POINTS = new int[] {
            AppResources.string.LN_GUIDE_STEP1_YAJA,
            AppResources.string.LN_GUIDE_STEP2_YAJA,
            AppResources.string.LN_GUIDE_STEP3_YAJA,
    };

    private View mRoot;
    private int mAccent;
    /**
     * Set in onCreate; roundRect and dp both read it, so neither may run before it is set.
     */
    private float mDensity;

    private boolean mReplay;
    /**
     * Leave events sent by this instance; onStop stops sending once it reaches 3.
     */
    private int mLeaveEvents;
    // "start" when left through the start button, otherwise "back"
    private String mDoneHow = "back";
    /**
     * elapsedRealtime taken in onCreate, the base for the durations sent with leave and done
     * events; it is monotonic, so wall-clock changes do not skew them.
     */
    private long mViewAt;
    /**
     * Set by the first finish(), so a repeated finish() call sends no second done event.
     */
    private boolean mDoneSent;

    // Background gradient: the accent with 10% less saturation, blended towards black,
    // ending in a near-black.
    private int[] gradientColors() {
        // Manual RGB to HSL conversion. For pure red (255,0,0): r=1, g=b=0, delta=1,
        // lightness=0.5, hue=0, saturation=1.
        float[] hsl = new float[3];
        int red = Color.red(mAccent);
        int green = Color.green(mAccent);
        int blue = Color.blue(mAccent);
        float r = red / 255f;
        float g = green / 255f;
        float b = blue / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        float lightness = (max + min) / 2f;
        float hue;
        float saturation;
        if (max == min) {
            hue = 0f;
            saturation = 0f;
        } else {
            hue = max == r ? (g - b) / delta % 6f : max == g ? (b - r) / delta + 2f : (r - g) / delta + 4f;
            // Division is safe here: max != min puts lightness strictly between 0 and 1, so the
            // denominator stays above zero.
            saturation = delta / (1f - Math.abs(lightness * 2f - 1f));
        }
        // The first hue branch can be negative, and % keeps the sign, so 360 is added to bring
        // degrees back to the range 0 to 360.
        float degrees = hue * 60f % 360f;
        if (degrees < 0f) {
            degrees += 360f;
        }
        // The clamps absorb float error; degrees can still round up to exactly 360, which case 6
        // below handles.
        hsl[0] = degrees < 0f ? 0f : Math.min(degrees, 360f);
        hsl[1] = saturation < 0f ? 0f : Math.min(saturation, 1f);
        hsl[2] = lightness < 0f ? 0f : Math.min(lightness, 1f);
        // Saturation is the only HSL component changed; the red example goes from 1 to 0.9.
        hsl[1] = Math.min(1f, hsl[1] * 0.9f);

        float h = hsl[0];
        float l = hsl[2];
        // HSL back to RGB via chroma, offset m and secondary component x; for the red example
        // chroma=0.9, m=0.05, x=0.
        float chroma = (1f - Math.abs(l * 2f - 1f)) * hsl[1];
        float m = l - 0.5f * chroma;
        float x = (1f - Math.abs(h / 60f % 2f - 1f)) * chroma;
        int outRed = 0;
        int outGreen;
        int outBlue;
        // The sextant index runs from 0 to 6; 6 occurs only when h is exactly 360 and is treated
        // like 5.
        switch ((int) h / 60) {
            case 0:
                // The red example lands here: red=round(0.95*255)=242, green and
                // blue=round(12.75)=13.
                outRed = Math.round((chroma + m) * 255f);
                outGreen = Math.round((x + m) * 255f);
                outBlue = Math.round(m * 255f);
                break;
            case 1:
                outRed = Math.round((x + m) * 255f);
                outGreen = Math.round((chroma + m) * 255f);
                outBlue = Math.round(m * 255f);
                break;
            case 2:
                outRed = Math.round(m * 255f);
                outGreen = Math.round((chroma + m) * 255f);
                outBlue = Math.round((x + m) * 255f);
                break;
            case 3:
                outRed = Math.round(m * 255f);
                outGreen = Math.round((x + m) * 255f);
                outBlue = Math.round((chroma + m) * 255f);
                break;
            case 4:
                outRed = Math.round((x + m) * 255f);
                outGreen = Math.round(m * 255f);
                outBlue = Math.round((chroma + m) * 255f);
                break;
            case 5:
            case 6:
                outRed = Math.round((chroma + m) * 255f);
                outGreen = Math.round(m * 255f);
                outBlue = Math.round((x + m) * 255f);
                break;
            default:
                outBlue = 0;
                outGreen = 0;
                break;
        }
        int base = Color.rgb(Math.max(0, Math.min(outRed, 255)), Math.max(0, Math.min(outGreen, 255)),
                Math.max(0, Math.min(outBlue, 255)));
        // The first two stops are the desaturated base moved 80% and 66% of the way to opaque
        // black, so the gradient starts darkest, lightens slightly, then ends near-black.
        return new int[] {
                ColorUtils.blendARGB(base, 0xff000000, 0.80f),
                ColorUtils.blendARGB(base, 0xff000000, 0.66f),
                0xff111116,
        };
    }

    /**
     * Goes through the overridden finish(), so the done event and RESULT_OK happen before the fade
     * transition is set.
     */
    private void finishOnboarding() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * mDoneHow must be set before finishing, because finish() reads it when sending the done
     * event.
     */
    private void handleStartClick(View v) {
        mDoneHow = "start";
        finishOnboarding();
    }

    /**
     * Replaces the view's own padding with the selected inset sizes so content clears the bars
     * drawn over it, and returns the insets unconsumed.
     */
    private static WindowInsetsCompat applyInsetsPadding(View view, WindowInsetsCompat insets) {
        // 519: inset type mask
        Insets bars = insets.getInsets(519);
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /**
     * Static entry points that only forward to the private handlers.
     */
    public static void onStartClick(OnboardingActivity self, View v) { self.handleStartClick(v); }
    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat i) { return applyInsetsPadding(v, i); }

    /** Builds the launch intent; a replay sends no marketing events. */
    public static Intent createIntent(Context context, boolean replay) {
        Intent intent = new Intent(context, OnboardingActivity.class);
        intent.putExtra(EXTRA_REPLAY, replay);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_onboarding);

        // Density and accent are read first because gradientColors, roundRect and dp below depend
        // on them.
        mDensity = getResources().getDisplayMetrics().density;
        mAccent = getColor(AppResources.color.onboarding_accent);
        // mRoot must be found before setupEdgeToEdge, which attaches the insets listener to it.
        mRoot = findViewById(AppResources.id.onboarding_root);

        setupEdgeToEdge();
        mRoot.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, gradientColors()));

        // Clips the hero's drawing to its outline.
        findViewById(AppResources.id.onboarding_hero).setClipToOutline(true);
        findViewById(AppResources.id.onboarding_accent_line).setBackground(roundRect(mAccent, 2f));

        addPoints();

        View start = findViewById(AppResources.id.onboarding_start);
        start.setBackground(roundRect(mAccent, 26f));
        start.setOnClickListener(v -> handleStartClick(v));

        // The replay flag and view time are set after the layout is built; only a non-replay
        // launch sends the view event.
        mReplay = getIntent().getBooleanExtra(EXTRA_REPLAY, false);
        mViewAt = SystemClock.elapsedRealtime();
        if (!mReplay) MarketingEvents.guideView();
    }

    private void addPoints() {
        LinearLayout points = findViewById(AppResources.id.onboarding_points);
        // Each entry becomes a horizontal row holding a badge and a text column, appended to
        // onboarding_points.
        for (int i = 0; i < POINTS.length; i++) {
            // first line is the title, the rest (if any) the body
            String full = getString(POINTS[i]);
            String title = full.trim();
            int nl = full.indexOf('\n');
            String body;
            // Splits only when the newline is neither first nor last: for "Title\nBody", nl=5
            // gives title "Title" and body "Body". Otherwise the whole trimmed string is the title
            // and no body view is added.
            if (nl > 0 && nl < full.length() - 1) {
                title = full.substring(0, nl).trim();
                body = full.substring(nl + 1).trim();
            } else {
                body = null;
            }

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowLp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // dp() rounds to the nearest pixel: at density 2.75, dp(14) is (int)(38.5 + 0.5) = 39.
            rowLp.topMargin = dp(14);
            row.setLayoutParams(rowLp);

            // numbered badge
            TextView badge = new TextView(this);
            badge.setText(String.valueOf(i + 1));
            badge.setGravity(Gravity.CENTER);
            badge.setTextColor(0xffffffff);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            // Alpha 204 is 80% of 255, and an 11 dp radius on the 22 dp square badge makes it a
            // circle.
            badge.setBackground(roundRect(ColorUtils.setAlphaComponent(mAccent, 204), 11f));
            LinearLayout.LayoutParams badgeLp = new LinearLayout.LayoutParams(dp(22), dp(22));
            badgeLp.topMargin = dp(1);
            badgeLp.setMarginEnd(dp(12));
            row.addView(badge, badgeLp);

            LinearLayout col = new LinearLayout(this);
            col.setOrientation(LinearLayout.VERTICAL);
            TextView heading = new TextView(this);
            heading.setText(title);
            heading.setTextColor(0xe6ffffff);
            heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            heading.setLineSpacing(0f, 1.15f);
            col.addView(heading);
            if (body != null) {
                TextView text = new TextView(this);
                text.setText(body);
                text.setTextColor(0xffff8a80);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                text.setPadding(0, dp(4), 0, 0);
                col.addView(text);
            }
            // Zero width with weight 1 gives the column all the width left after the badge, so
            // long text wraps instead of widening the row.
            row.addView(col, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            points.addView(row);
        }
    }

    // ================ helpers ================

    private void setupEdgeToEdge() {
        // Draw behind transparent system bars; the root view is padded by the insets instead.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Transparent bars let the gradient show through behind them.
        getWindow().setStatusBarColor(0x00000000);
        getWindow().setNavigationBarColor(0x00000000);
        Window window = getWindow();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, getWindow().getDecorView());
        // Passing false asks for light bar icons, suited to the dark gradient.
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
        ViewCompat.setOnApplyWindowInsetsListener(mRoot, OnboardingActivity::applyInsetsPadding);
    }

    private GradientDrawable roundRect(int color, float dpRadius) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(color);
        // The radius is given in dp and converted to pixels with the stored density.
        d.setCornerRadius(dpRadius * mDensity);
        return d;
    }

    private int dp(int dp) {
        return (int) (dp * mDensity + 0.5f);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops while finishing are skipped because finish() reports done instead; at most three
        // leaves are sent, each with the time since onCreate.
        if (!mReplay && !isFinishing() && mLeaveEvents < 3) {
            mLeaveEvents++;
            MarketingEvents.guideLeave(SystemClock.elapsedRealtime() - mViewAt);
        }
    }

    @Override
    public void finish() {
        // mDoneHow is "start" after the button and "back" on any other exit.
        if (!mReplay && !mDoneSent) {
            mDoneSent = true;
            MarketingEvents.guideDone(mDoneHow, SystemClock.elapsedRealtime() - mViewAt);
        }
        // RESULT_OK is set on every exit, whether replay or not and whatever the route.
        setResult(RESULT_OK);
        super.finish();
    }
}
