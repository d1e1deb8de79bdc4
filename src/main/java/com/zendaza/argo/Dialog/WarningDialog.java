/*
 * Shows a modal warning whose OK button stays disabled, with a lock image, while a once-per-second
 * countdown runs, and becomes usable only when the countdown ends. show() disables the button and
 * starts a java.util.Timer whose WarningTimerTask reads and decrements mWarningTime and calls back
 * into setTimeText and okBtnSetEnabled. setWarningTime and setCustomText are meant to be called
 * before show(), because custom text is applied only in onCreate and a zero time unlocks OK on the
 * first tick.
 */
package com.zendaza.argo.Dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zendaza.argo.Base.BaseDialog;
import com.zendaza.argo.R;
import com.zendaza.argo.Utils.Utils;

import java.util.Timer;

public class WarningDialog extends BaseDialog {

	private TextView dialog_warning_time;
	Activity mActivity;
	
	/**
	 * Remaining seconds, shared with WarningTimerTask, which decrements it on each tick; a value
	 * of 0 makes the first tick enable OK at once.
	 */
	int mWarningTime = 0;
	
	/**
	 * Replaced on every show(), and cancelled by dismiss() or by the task when the countdown
	 * finishes.
	 */
	Timer mTimer;
	private String mCustomTitle;
	private String mCustomGuide;

	final void okBtnSetEnabled(boolean enable) {
		if(enable) {
			findViewById(R.id.dialog_warning_ok_btn).setEnabled(true);
			findViewById(R.id.dialog_warning_ok_btn).setBackground(getContext().getResources().getDrawable(R.drawable.bg_warning_btn_enable));
			findViewById(R.id.dialog_warning_lock_img).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.dialog_warning_ok_btn).setEnabled(false);
			findViewById(R.id.dialog_warning_ok_btn).setBackground(getContext().getResources().getDrawable(R.drawable.bg_warning_btn));
			findViewById(R.id.dialog_warning_lock_img).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Example: 125 gives 2 minutes and 5 seconds, shown as "02:05"; minutes are not capped, so
	 * 3600 shows "60:00". The null check covers calls made before onCreate has found the view.
	 */
	final void setTimeText(int seconds) {
		int minutes = seconds/60;
		int remainingSeconds = seconds % 60;
		String mintuesString = String.format("%02d", minutes);
		String secondesString = String.format("%02d", remainingSeconds);
		String timeString = mintuesString + ":" + secondesString;

		if (dialog_warning_time != null) {
			dialog_warning_time.setText(timeString);
		}
	}

	private void startTimer() {
		// Cancelling the previous timer keeps a repeated show() from running two countdowns
		// against the same mWarningTime.
		if(mTimer != null)
			mTimer.cancel();

		mTimer = new Timer();

		WarningTimerTask mTimerTask = new WarningTimerTask(this);

		// A delay of 0 makes the first tick fire immediately, then one tick per 1000 ms.
		mTimer.schedule(mTimerTask, 0,1000);
	}

	@Override
	public void dismiss()
	{
		// Stopping the timer here keeps further ticks from touching a dismissed dialog; nulling it
		// lets a later dismiss skip the cancel.
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}

		super.dismiss();
	}

	/**
	 * mActivity is set only for an Activity context; the timer's UI posting goes through it.
	 */
	public WarningDialog(Context context) {
		// mActivity stays null for any other context, and the timer task dereferences it on every
		// tick, so the countdown needs an Activity context.
		super(context);

		if(context instanceof Activity)
			mActivity = (Activity)context;
	}
	
	/**
	 * Dialog창 기본 세팅 (클릭 리스너 등등)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {					
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_warning);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);	
		// The back key and outside touches cannot close the dialog, so the only ways out are OK
		// after the countdown or a dismiss() call from code.
		setCancelable(false);

		dialog_warning_time = findViewById(R.id.dialog_warning_time);

		initComponent();

		// Runs after setContentView, because it looks up the title and guide views; values set
		// later through setCustomText are not reapplied.
		applyCustomText();
	}
	
	private void applyCustomText() {

		if(mCustomTitle != null) {
			TextView title = findViewById(R.id.dialog_warning_title);
			if(title != null) {
				title.setText(mCustomTitle);
			}
		}

		if(mCustomGuide != null) {
			TextView guide = findViewById(R.id.dialog_warning_guide);
			if(guide != null) {
				guide.setText(mCustomGuide);
			}
		}

	}
	
	/**
	 * Only stores the text; a null argument keeps the layout's own title or guide.
	 */
	public void setCustomText(String strTitle, String strMsg) {
		mCustomTitle = strTitle;
		mCustomGuide = strMsg;
	}
	
	private void initComponent() {
		findViewById(R.id.dialog_warning_ok_btn).setOnClickListener(this::dismissOnOk);
	}

	private void dismissOnOk(View v)
	{
		dismiss();
	}

	// 리스너 클래스에서 호출하는 진입점
	public static void onOkClick(WarningDialog dialog, View v) {
		dialog.dismissOnOk(v);
	}
	
	public void setWarningTime(int seconds, boolean endable) // 초 단위 값을 받아, endable이면 종료 시각(ms)을 sharedPref에 저장
	{
		// setTimeText shows nothing yet if onCreate has not run, because the time view is still
		// null; the first tick then draws it.
		mWarningTime = seconds;
		setTimeText(seconds);
		if(endable) {
			// Example: seconds 30 at current time T ms stores T + 30000 as a decimal string under
			// WARNING_TIME; the timer task clears that key when the countdown ends.
			String endTime = String.valueOf((System.currentTimeMillis() + (mWarningTime * 1000)));
			Utils.putSharedPrefString("WARNING_TIME", endTime);
		}
	}

	@Override
	public void show() {
		// super.show() comes first so onCreate has installed the layout before okBtnSetEnabled
		// looks up its views.
		super.show();
		okBtnSetEnabled(false);
		startTimer();
	}
}
