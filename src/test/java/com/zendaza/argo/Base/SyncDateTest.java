/*
 * Seeds a stored sync date for the recommend-video-setting category and clears the country-filter
 * charge date. It then hands DoneFlow a dataSync answer that gives that category a later date, and
 * expects the category's name in the screen's mCmd_2.
 */
package com.zendaza.argo.Base;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zendaza.argo.Activity.main.ChangeNameDialogActivity;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.Utils.DBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch's data sync (GET user/{me}/dataSync, read by DoneFlow): which categories are fetched again. */
@RunWith(RobolectricTestRunner.class)
public class SyncDateTest {

    @Test
    public void aChangedRecommendVideoSettingIsFetchedWhenTheAnswerHasNoRegionChargeDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.user(app, "Sync");
        BaseActivity screen = Robolectric.buildActivity(ChangeNameDialogActivity.class).setup().get();
        String setting = DBHelper.SYNC_CATEGORY.RECOMMEND_VIDEO_SETTING.name();
        DBHelper.SYNC_RECOMMEND_VIDEO_SETTING_DATE = "2026-01-01 00:00:00";
        // The static date is set before the row is inserted, and the answer below carries a later
        // date than this one.
        DBHelper.getInstance().insertSyncDate(setting);
        DBHelper.SYNC_COUNTRY_FILTER_CHARGE_DATE = null;

        byte[] answer = new JSONObject().put(setting, "2026-02-01 00:00:00").toString().getBytes();
        // The call passes status 200 and no headers, and the same screen is given as both of
        // DoneFlow's first two arguments.
        new DoneFlow(screen, screen, () -> { }).onSuccess(200, null, answer);
        assertTrue(screen.mCmd_2.toString(), screen.mCmd_2.contains(setting));
    }
}
