/*
 * Drives the WarningDialog countdown: run() executes on the Timer thread and posts a
 * DialogUiRunnable of kind 0, which calls tick and then updateTime on the UI thread, so the
 * dialog's views change only there. Each tick shows the remaining seconds and then decrements
 * them; at zero it unlocks OK, clears WARNING_TIME and cancels the timer.
 */
package com.zendaza.argo.Dialog;

import android.widget.TextView;

import com.zendaza.argo.R;
import com.zendaza.argo.Utils.Utils;

import java.util.TimerTask;

class WarningTimerTask extends TimerTask {

	final WarningDialog outer;

	public WarningTimerTask(WarningDialog dialog) {
		outer = dialog;
	}

	public static void tick(WarningTimerTask task) {
		task.updateTime();
	}

	private void updateTime() {
		try {
			// Example: with mWarningTime 3 the ticks show 00:03, 00:02 and 00:01, and the fourth
			// tick unlocks OK and shows the confirm text.
			if(outer.mWarningTime > 0) {
				outer.setTimeText(outer.mWarningTime);
				outer.mWarningTime--;
			} else {
				outer.okBtnSetEnabled(true);
				((TextView)(outer.findViewById(R.id.dialog_warning_time))).setText(outer.mActivity.getString(R.string.LN_CONFIRM));
				Utils.putSharedPrefString("WARNING_TIME", null);
				// Cancelling stops further runs, so this branch executes once per countdown.
				outer.mTimer.cancel();
			}
		} catch (NullPointerException e) { // 예외 발생 시 타이머 종료
			Utils.putSharedPrefString("WARNING_TIME", null);
			outer.mTimer.cancel();
		}
	}

	/**
	 * Timer 호출되는 시간마다 실행
	 */
	@Override
	public void run() {
		outer.mActivity.runOnUiThread(new DialogUiRunnable(0, this));
	}
}
