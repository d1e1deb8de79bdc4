/*
 * Collects gender and birth year in a bottom sheet; any section whose value already exists is
 * hidden and counts as satisfied. The choices live in selectedGender and selectedBirthYear. The
 * option click callbacks fill the gender, and the year wheel's snapped centre item fills the year;
 * each change re-runs updateConfirmEnabled. Confirming sets confirmed, delivers the values to the
 * Listener and dismisses the sheet. Cancelling without confirming opens an alert that either shows
 * the sheet again or skips, which delivers whatever was chosen so far. deliver clears the
 * listener, so the callback fires at most once. The static methods are the entry points used by
 * the separate listener classes.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zendaza.argo.Adapter.YearWheelAdapter;
import com.zendaza.argo.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 성별과 출생년도를 입력받는 Bottom Sheet.
 * 이미 입력된 항목은 숨김.
 */
public class GenderBirthBottomSheet extends BottomSheetDialog {

    /**
     * The wheel lists birth years for ages 20 through 69. If the current year is Y, the entries
     * run from Y-20 down to Y-69, giving 50 rows in descending order.
     */
    private static final int AGE_MIN = 20;
    private static final int AGE_MAX = 69;
    /**
     * The preselected year is Y-21, which is the second entry (index 1) of the list built in
     * initYearWheel.
     */
    private static final int AGE_DEFAULT = 21;

    public interface Listener {
        void onConfirm(String gender, String birthYear);
    }

    /**
     * The skip alert is built on the context passed in, not on the sheet's own getContext().
     */
    private final Context hostContext;
    private final boolean existGender;
    private final boolean existBirth;

    /**
     * null means not chosen yet; a hidden section's value stays null and is delivered that way.
     */
    private String selectedGender = null;
    private String selectedBirthYear = null;

    private Listener mListener;
    private YearWheelAdapter yearAdapter;
    /**
     * Set only by onConfirmClick; it separates a confirmed close from a cancel, and only a cancel
     * prompts the skip question.
     */
    private boolean confirmed = false;

    public GenderBirthBottomSheet(Context context, boolean existGender, boolean existBirth) {
        super(context);
        this.hostContext = context;
        this.existGender = existGender;
        this.existBirth = existBirth;
        // The layout is set in the constructor so that the findViewById calls in onCreate find its
        // views.
        setContentView(R.layout.bottomsheet_gender_birth);
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponent();
        configureBehavior();
    }

    private void configureBehavior() {
        // design_bottom_sheet is the Material sheet container; making it transparent lets the
        // layout's own background show instead.
        View bottomSheet = findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundResource(android.R.color.transparent);
        }

        BottomSheetBehavior behavior = getBehavior();
        // Skipping the collapsed state, together with expanding on show, makes the sheet open
        // fully and hide without stopping half way.
        behavior.setSkipCollapsed(true);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnShowListener(viewDialog -> behavior.setState(BottomSheetBehavior.STATE_EXPANDED));
        setOnCancelListener(dialog -> {
            if (!confirmed) {
                askBeforeSkip();
            }
        });
    }

    /** BottomSheetCancelRouter's bridge: a cancel before confirming asks whether to skip. */
    static void onSheetCancelled(GenderBirthBottomSheet sheet, DialogInterface dialog) {
        if (!sheet.confirmed) {
            sheet.askBeforeSkip();
        }
    }

    /**
     * The alert cannot be cancelled, so the user must choose: the positive button (kind 0)
     * continues, and the negative button (kind 1) skips. If building or showing the alert throws,
     * the current choices are delivered as if the user had skipped.
     */
    private void askBeforeSkip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        builder.setCancelable(false);
        builder.setMessage(hostContext.getString(R.string.LN_GENDER_INPUT_SKIP_MSG));

        builder.setPositiveButton(hostContext.getString(R.string.LN_GENDER_INPUT_CONTINUE), new GenderBirthDialogClickListener(this, 0));

        builder.setNegativeButton(hostContext.getString(R.string.LN_GENDER_INPUT_SKIP), new GenderBirthDialogClickListener(this, 1));

        try {
            builder.create().show();
        } catch (Throwable ignore) {
            deliver();
        }
    }

    /**
     * Passes the fields as they are, nulls included, e.g. a hidden, untouched gender arrives as
     * null. Clearing mListener makes any later call, such as a skip after a confirm, do nothing.
     */
    private void deliver() {
        if (mListener != null) {
            mListener.onConfirm(selectedGender, selectedBirthYear);
            mListener = null;
        }
    }

    private void initComponent() {
        View genderSection = findViewById(R.id.gender_section);
        View birthSection = findViewById(R.id.birth_section);

        if (existGender && genderSection != null) genderSection.setVisibility(View.GONE);
        if (existBirth && birthSection != null) birthSection.setVisibility(View.GONE);

        View optMale = findViewById(R.id.option_male);
        View optFemale = findViewById(R.id.option_female);
        if (optMale != null && optFemale != null) {
            // Kind 0 is the male option and kind 1 the other; both views are passed so that each
            // handler can select one and deselect the other.
            optMale.setOnClickListener(new GenderBirthViewClickListener(this, optMale, optFemale, 0));
            optFemale.setOnClickListener(new GenderBirthViewClickListener(this, optMale, optFemale, 1));
        }

        // The wheel is built only when the birth section is visible, so yearAdapter stays null
        // otherwise and syncCenter returns early.
        if (!existBirth) {
            initYearWheel();
        }

        TextView confirmBtn = findViewById(R.id.sheet_confirm);
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(new DialogClickRouter(this, 1));
        }

        // The initial call leaves confirm disabled unless both values already exist.
        updateConfirmEnabled();
    }

    private void initYearWheel() {
        RecyclerView rv = findViewById(R.id.year_wheel);
        if (rv == null) return;

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<Integer> years = new ArrayList<>(AGE_MAX - AGE_MIN + 1);
        for (int age = AGE_MIN; age <= AGE_MAX; age++) {
            years.add(currentYear - age);
        }

        yearAdapter = new YearWheelAdapter(years);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), 1, false);
        rv.setLayoutManager(lm);
        rv.setAdapter(yearAdapter);

        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(rv);

        // The selection follows every scroll step, not only the settled position, so
        // selectedBirthYear tracks the wheel while it moves.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                syncCenter(recyclerView, snapHelper);
            }
        });

        int defaultYear = currentYear - AGE_DEFAULT;
        int defaultPosition = yearAdapter.positionOf(defaultYear);
        // Deferred with post so the scroll runs once the RecyclerView has been attached and laid
        // out, not during onCreate.
        rv.post(() -> {
            scrollToYear(rv, defaultPosition, snapHelper);
        });
    }

    private void scrollToYear(RecyclerView rv, int position, SnapHelper snapHelper) {
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        if (lm != null && position >= 0) {
            // Puts the entry before the target at the top edge, leaving the target one row lower;
            // for the default, index 1, this scrolls to index 0. A negative position skips the
            // scroll.
            lm.scrollToPositionWithOffset(position - 1, 0);
        }
        // A second post recomputes the selection after the requested scroll has been laid out.
        rv.post(() -> {
            syncCenter(rv, snapHelper);
        });
    }

    public static void onRecyclerReady(GenderBirthBottomSheet sheet, RecyclerView rv, SnapHelper snapHelper) {
        sheet.syncCenter(rv, snapHelper);
    }

    /**
     * Reads the year from the view the snap helper treats as centred, then marks that row selected
     * and stores the year. It does nothing before the layout manager and adapter exist, or when
     * yearAt returns null.
     */
    private void syncCenter(RecyclerView rv, SnapHelper snapHelper) {
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm == null || yearAdapter == null) return;

        View snapView = snapHelper.findSnapView(lm);
        if (snapView == null) return;

        int pos = rv.getChildAdapterPosition(snapView);
        Integer year = yearAdapter.yearAt(pos);
        if (year != null) {
            yearAdapter.setSelectedPosition(pos);
            selectedBirthYear = String.valueOf(year);
            updateConfirmEnabled();
        }
    }

    // 리스너 클래스에서 호출하는 진입점
    /** DialogClickRouter kind 1: confirming delivers the choice and closes the sheet. */
    static void onConfirmClick(GenderBirthBottomSheet sheet, View v) {
        sheet.confirmed = true;
        sheet.deliver();
        sheet.dismiss();
    }

    /**
     * Shows the same instance again, so earlier selections are kept; a failure to show is ignored.
     */
    static void onSkipContinue(GenderBirthBottomSheet sheet, DialogInterface dialog, int which) {
        try { sheet.show(); } catch (Throwable ignore) {}
    }

    /**
     * Delivers the partial choices; confirmed stays false.
     */
    static void onSkipConfirmed(GenderBirthBottomSheet sheet, DialogInterface dialog, int which) {
        sheet.deliver();
    }

    static void onMaleSelected(GenderBirthBottomSheet sheet, View optMale, View optFemale, View v) {
        optMale.setSelected(true);
        optFemale.setSelected(false);
        sheet.selectedGender = "male";
        sheet.updateConfirmEnabled();
    }

    /**
     * The second option records the value "unknown", while the first records "male".
     */
    static void onOtherSelected(GenderBirthBottomSheet sheet, View optMale, View optFemale, View v) {
        optFemale.setSelected(true);
        optMale.setSelected(false);
        sheet.selectedGender = "unknown";
        sheet.updateConfirmEnabled();
    }

    /**
     * Each section passes if it already exists or has a value. For example, with existGender true
     * and a synced year, confirm is enabled; with gender needed and still null, it is disabled.
     */
    private void updateConfirmEnabled() {
        TextView confirmBtn = findViewById(R.id.sheet_confirm);
        if (confirmBtn == null) return;

        boolean genderOk = existGender || selectedGender != null;
        boolean birthOk = existBirth || selectedBirthYear != null;
        confirmBtn.setEnabled(genderOk && birthOk);
    }
}
