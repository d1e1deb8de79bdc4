/*
 * Shows a per-friend action menu whose rows for hide, cutout, return to friend list, report and
 * delete are shown or hidden by a state string taken from the shared DataCash store while the
 * dialog is created. Each action calls the UserStateControlListener supplied by the caller and
 * then dismisses the menu; delete and cutout first open an AlertDialog confirmation, and only its
 * positive button reaches the listener. The report row is hidden unless the four-argument
 * constructor passes false. Static methods taking the dialog as first argument call the private
 * handlers from outside the class, as UserStateClickListener and UserStateConfirmListener do.
 */
package com.zendaza.argo.Dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.DataCash;

public class UserStateControlDialog extends BaseDialog {

    /**
     * Shown in the dialog_text_name view; it is used only for display and is never sent to the
     * listener.
     */
    private final String mFriendName;
    /**
     * Receives every chosen action; it is never null-checked, so a null listener throws on the
     * first action the user takes.
     */
    private final UserStateControlListener mListener;
    /**
     * Assigned in onCreate before changeLayout runs, because two of the state cases set its label.
     */
    private Button mBackToFriendBtn;

    /**
     * Boxed Boolean defaulting to true, so the three-argument constructor leaves the report row
     * hidden; onCreate auto-unboxes it in the if.
     */
    private Boolean isHideReport = true;

    public UserStateControlDialog(Context context, String name, UserStateControlListener listener) {
        super(context);
        mFriendName = name;
        mListener = listener;
    }

    /**
     * Passing hide as false is the only way to make the report row visible.
     */
    public UserStateControlDialog(Context context, String name, UserStateControlListener listener, boolean hide) {
        super(context);
        mFriendName = name;
        mListener = listener;
        isHideReport = hide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be installed before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.dialog_user_state_control);
        // Replaces the window's default background with a transparent one, so only what the layout
        // itself draws is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView nameText = (TextView) findViewById(R.id.dialog_text_name);
        nameText.setText(mFriendName);
        mBackToFriendBtn = (Button) findViewById(R.id.dialog_text_back_to_friendlist);

        // Method references are wired here rather than the listener classes of this package; both
        // routes end in the same private handlers.
        findViewById(R.id.dialog_text_hide).setOnClickListener(this::hideUser);
        findViewById(R.id.dialog_text_cutout).setOnClickListener(this::showCutoutDialog);
        findViewById(R.id.dialog_text_back_to_friendlist).setOnClickListener(this::backToFriendList);
        findViewById(R.id.dialog_text_report).setOnClickListener(this::reportUser);
        if (isHideReport) {
            findViewById(R.id.dialog_text_report).setVisibility(View.GONE);
        } else {
            findViewById(R.id.dialog_text_report).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.dialog_text_delete).setOnClickListener(this::showDeleteFriendDialog);

        // Runs last, after mBackToFriendBtn is assigned and the report row is set, and it never
        // changes the report or delete rows.
        changeLayout();
    }

    private void changeLayout() {
        // The value is removed as it is read, so the caller has to store the state key again
        // before each new dialog is created. Switching on a null string throws
        // NullPointerException, so cmd must not be null; any unmatched string leaves the layout's
        // default visibilities and label.
        String cmd = (String) DataCash.getInstance().getAndRemove(DataCashKeys.CASH_KEY_USER_STATE_TYPE);

        // 전달된 cmd에 따라 동작 변경
        switch (cmd) {
            // The three states form a progression: normal offers hide and cutout, hidden offers
            // cutout and a restore row, and cut out offers only the restore row with a different
            // label.
            case "CASH_KEY_USER_STATE_NORMAL": // 일반
                findViewById(R.id.dialog_text_hide).setVisibility(View.VISIBLE); // 내 프로필에서 숨기기 - 탭 활성화
                findViewById(R.id.dialog_text_cutout).setVisibility(View.VISIBLE); // 끝내기 - 탭 활성화
                findViewById(R.id.dialog_text_back_to_friendlist).setVisibility(View.GONE); // 친구 목록으로 돌아가기 - 숨기기
                break;
            case "CASH_KEY_USER_STATE_HIDE": //숨김
                findViewById(R.id.dialog_text_hide).setVisibility(View.GONE); // 내 프로필에서 숨기기 - 숨기기
                findViewById(R.id.dialog_text_cutout).setVisibility(View.VISIBLE); // 끝내기 - 탭 활성화
                findViewById(R.id.dialog_text_back_to_friendlist).setVisibility(View.VISIBLE); // 친구 목록으로 돌아가기 - 탭 활성화
                // The same button serves as restore here and as undo-cutout below; only its label
                // changes, and in the normal state it is gone, so its text does not matter there.
                mBackToFriendBtn.setText(R.string.LN_FRIEND_MANAGER_RESTORE);
                break;
            case "CASH_KEY_USER_STATE_CUTOUT": //끝내기
                findViewById(R.id.dialog_text_hide).setVisibility(View.GONE); // 내 프로필에서 숨기기 - 숨기기
                findViewById(R.id.dialog_text_cutout).setVisibility(View.GONE); // 끝내기 - 숨기기
                findViewById(R.id.dialog_text_back_to_friendlist).setVisibility(View.VISIBLE); // 친구 목록으로 돌아가기 - 탭 활성화
                mBackToFriendBtn.setText(R.string.LN_FRIEND_MANAGER_NO_CUTOUT);
                break;
        }
    }

    /**
     * The listener runs before dismiss, so if it throws, the menu stays open; the view parameter
     * only matches View.OnClickListener.
     */
    private void hideUser(View view) {
        mListener.onUserHide();
        dismiss();
    }

    private void reportUser(View view) {
        mListener.onUserReport();
        dismiss();
    }

    /**
     * Builds a fresh AlertDialog on every click and leaves the menu open beneath it; the menu
     * closes only if the positive button reaches deleteUser.
     */
    private void showDeleteFriendDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(R.string.LN_FRIEND_DELETE));
        builder.setPositiveButton(getContext().getString(R.string.LN_CONFIRM), this::deleteUser);
        builder.setNegativeButton(getContext().getString(R.string.LN_CANCEL), UserStateControlDialog::doNothingDeleteCancel);

        AlertDialog dialog = builder.create();
        // Requested after create() but before show(), because window features have to be requested
        // before the dialog installs its content.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Both parameters are ignored; dismiss() closes this menu, while the confirmation closes on
     * its own as an AlertDialog button click.
     */
    private void deleteUser(DialogInterface dialog, int which) {
        mListener.onUserDelete();
        dismiss();
    }

    /**
     * Same flow as the delete confirmation, with the cutout message; only the positive button
     * leads to onUserCutout.
     */
    private void showCutoutDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(R.string.LN_CHAT_EXIT_CUTOUT_MSG));
        builder.setPositiveButton(getContext().getString(R.string.LN_CONFIRM), this::cutoutUser);
        builder.setNegativeButton(getContext().getString(R.string.LN_CANCEL), UserStateControlDialog::doNothingCutoutCancel);

        AlertDialog dialog = builder.create();
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void cutoutUser(DialogInterface dialog, int which) {
        mListener.onUserCutout();
        dismiss();
    }

    /**
     * One callback serves both the restore and undo-cutout labels, and it carries no state, so the
     * listener cannot learn from it which label was shown.
     */
    private void backToFriendList(View view) {
        mListener.onUserBackToFriendList();
        dismiss();
    }

    // 리스너 클래스에서 호출하는 진입점
    public static void onCutoutCancelClick(DialogInterface dialog, int which) {
        doNothingCutoutCancel(dialog, which);
    }

    public static void onDeleteCancelClick(DialogInterface dialog, int which) {
        doNothingDeleteCancel(dialog, which);
    }

    public static void onReportClick(UserStateControlDialog dialog, View view) {
        dialog.reportUser(view);
    }

    public static void onHideClick(UserStateControlDialog dialog, View view) {
        dialog.hideUser(view);
    }

    public static void onDeleteFriendClick(UserStateControlDialog dialog, View view) {
        dialog.showDeleteFriendDialog(view);
    }

    public static void onDeleteConfirmClick(UserStateControlDialog dialog, DialogInterface dialogInterface, int which) {
        dialog.deleteUser(dialogInterface, which);
    }

    public static void onCutoutClick(UserStateControlDialog dialog, View view) {
        dialog.showCutoutDialog(view);
    }

    public static void onCutoutConfirmClick(UserStateControlDialog dialog, DialogInterface dialogInterface, int which) {
        dialog.cutoutUser(dialogInterface, which);
    }

    public static void onBackToFriendListClick(UserStateControlDialog dialog, View view) {
        dialog.backToFriendList(view);
    }

    /**
     * Each callback fires before the menu dismisses itself, and at most one of them fires per
     * click.
     */
    public interface UserStateControlListener {
        void onUserHide();

        void onUserReport();

        void onUserDelete();

        void onUserCutout();

        void onUserBackToFriendList();
    }

    /**
     * An empty body is enough, because an AlertDialog closes itself when either button is pressed;
     * these exist to give the negative buttons a listener.
     */
    private static void doNothingCutoutCancel(DialogInterface dialog, int which) {
    }

    private static void doNothingDeleteCancel(DialogInterface dialog, int which) {
    }
}
