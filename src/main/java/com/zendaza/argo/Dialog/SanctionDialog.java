/*
 * Account sanction notice for three levels: warning, pause and ban. The constructor inflates the
 * layout, keeps the views the setters need later, and styles badge, icon, chip, title, labels and
 * body by kind. Reason and end-date rows start hidden and are filled through setReason and
 * setUntil, each of which recomputes the surrounding info box. Only warnings support a lock
 * countdown on the button through setLock; the other kinds show a plain confirm button, and the
 * caller attaches the button action with setOnButtonClick.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.Manager.SanctionRules;

public class SanctionDialog extends BaseDialog {
    public enum Kind { WARNING, PAUSE, BAN }

    /**
     * Fixed at construction; it decides the styling and whether setLock does anything.
     */
    private final Kind kind;

    private final View reasonRow;
    private final View untilRow;
    private final View divider;
    private final TextView reasonValue;
    private final TextView untilValue;
    private final TextView untilRemain;
    private final TextView lockNote;
    private final View button;
    private final ImageView buttonLock;
    private final TextView buttonText;

    public SanctionDialog(Context context, Kind kind) {
        super(context);
        this.kind = kind;

        setContentView(AppResources.layout.dialog_sanction);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Back and outside taps do not close it; closing is left to code such as the button
        // handler.
        setCancelable(false);

        View badge = findViewById(AppResources.id.sanction_badge);
        ImageView icon = findViewById(AppResources.id.sanction_icon);
        TextView chip = findViewById(AppResources.id.sanction_chip);
        TextView title = findViewById(AppResources.id.sanction_title);
        TextView reasonLabel = findViewById(AppResources.id.sanction_reason_label);
        // The strong text stays visible only for warnings; pause and ban hide it.
        TextView strong = findViewById(AppResources.id.sanction_strong);
        TextView body = findViewById(AppResources.id.sanction_body);
        reasonRow = findViewById(AppResources.id.sanction_reason_row);
        divider = findViewById(AppResources.id.sanction_divider);
        untilRow = findViewById(AppResources.id.sanction_until_row);
        reasonValue = findViewById(AppResources.id.sanction_reason_value);
        untilValue = findViewById(AppResources.id.sanction_until_value);
        untilRemain = findViewById(AppResources.id.sanction_until_remain);
        lockNote = findViewById(AppResources.id.sanction_lock_note);
        button = findViewById(AppResources.id.sanction_button);
        buttonLock = findViewById(AppResources.id.sanction_button_lock);
        buttonText = findViewById(AppResources.id.sanction_button_text);

        switch (kind) {
            case PAUSE:
                badge.setBackgroundResource(AppResources.drawable.bg_sanction_badge_pause);
                icon.setImageResource(AppResources.drawable.ic_sanction_pause);
                chip.setBackgroundResource(AppResources.drawable.bg_sanction_chip_pause);
                chip.setText(AppResources.string.LN_SANCTION_PAUSE_BADGE);
                title.setText(AppResources.string.LN_SANCTION_PAUSE_TITLE);
                reasonLabel.setText(AppResources.string.LN_SANCTION_REASON_LABEL);
                strong.setVisibility(View.GONE);
                body.setText(AppResources.string.LN_SANCTION_PAUSE_BODY);
                break;

            case WARNING:
                badge.setBackgroundResource(AppResources.drawable.bg_sanction_badge_warn);
                icon.setImageResource(AppResources.drawable.ic_sanction_warning);
                chip.setBackgroundResource(AppResources.drawable.bg_sanction_chip_warn);
                chip.setText(AppResources.string.LN_SANCTION_WARN_BADGE);
                title.setText(AppResources.string.LN_SANCTION_WARN_TITLE);
                // Warnings use their own reason label; pause and ban share the common one.
                reasonLabel.setText(AppResources.string.LN_SANCTION_WARN_REASON_LABEL);
                body.setText(AppResources.string.LN_SANCTION_WARN_BODY);
                break;

            case BAN:
            default:
                badge.setBackgroundResource(AppResources.drawable.bg_sanction_badge_ban);
                icon.setImageResource(AppResources.drawable.ic_sanction_ban);
                chip.setBackgroundResource(AppResources.drawable.bg_sanction_chip_ban);
                chip.setText(AppResources.string.LN_SANCTION_BAN_BADGE);
                title.setText(AppResources.string.LN_SANCTION_BAN_TITLE);
                reasonLabel.setText(AppResources.string.LN_SANCTION_REASON_LABEL);
                strong.setVisibility(View.GONE);
                body.setText(AppResources.string.LN_SANCTION_BAN_BODY);
                break;
        }

        // Pause and ban drop the lock note and lock icon and show a plain confirm label; warnings
        // keep them until setLock decides.
        if(kind != Kind.WARNING) {
            lockNote.setVisibility(View.GONE);
            buttonLock.setVisibility(View.GONE);
            buttonText.setText(AppResources.string.LN_CONFIRM);
        }

        // Starts with both rows hidden, so the info box and divider stay hidden until a setter
        // fills a row.
        setUntil(null, null);
        setReason(null);
    }

    private void updateInfoBox() {
        // Reads the current row visibility, so it must run after a setter changes a row.
        boolean hasReason = reasonRow.getVisibility() == View.VISIBLE;
        boolean hasUntil = untilRow.getVisibility() == View.VISIBLE;
        // Example: a shown reason and a hidden date give a visible box with no divider; with both
        // hidden the whole box hides.
        divider.setVisibility(hasReason && hasUntil ? View.VISIBLE : View.GONE);
        findViewById(AppResources.id.sanction_info).setVisibility(hasReason || hasUntil ?
                View.VISIBLE : View.GONE);
    }

    public Kind getKind() { return kind; }

    public void setLock(long seconds) {
        // Pause and ban ignore lock requests.
        if(kind != Kind.WARNING)
            return;

        // Zero or negative seconds unlock: the note and lock icon hide, the button is enabled and
        // shows the warning OK label.
        boolean isLocked = seconds > 0;
        lockNote.setVisibility(isLocked ? View.VISIBLE : View.GONE);
        buttonLock.setVisibility(isLocked ? View.VISIBLE : View.GONE);
        // While locked the button is disabled, so its click listener does not fire.
        button.setEnabled(!isLocked);
        buttonText.setTextColor(isLocked ? 0xFF80868B : 0xFFFFFFFF);

        // The label shows the remaining time as formatted by SanctionRules.formatLock for the
        // given seconds.
        if(isLocked)
            buttonText.setText(SanctionRules.formatLock(seconds));
        else
            buttonText.setText(AppResources.string.LN_SANCTION_WARN_OK);
    }

    public void setOnButtonClick(View.OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }

    public void setReason(String reason) {
        // Null and empty strings both hide the row and clear its text.
        boolean isVisible = reason != null && !reason.isEmpty();
        reasonRow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        reasonValue.setText(isVisible ? reason : "");
        updateInfoBox();
    }

    public void setUntil(String date, String remain) {
        boolean isVisible = date != null && !date.isEmpty();
        untilRow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        untilValue.setText(isVisible ? date : "");
        // The remaining-time text shows only when a date is shown too; its text is still set while
        // hidden.
        untilRemain.setVisibility(isVisible && remain != null && !remain.isEmpty() ?
                View.VISIBLE : View.GONE);
        untilRemain.setText(remain != null ? remain : "");
        updateInfoBox();
    }
}
