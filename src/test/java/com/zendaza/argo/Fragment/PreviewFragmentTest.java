/*
 * Robolectric tests for PreviewFragment on the main screen, run against the local API server.
 * setUp registers a new male account with no tokens, fakes a back and a front camera, grants
 * camera and audio, and marks the app logged in. Each test then opens the call tab through
 * MainActivity.movePreviewPage and polls the main looper and the real I/O threads until the
 * fragment's views exist. The tests drive the gender filter sheet through the no-token notice and
 * the paid confirmation, and read the region sheet built from the synced FilterInfo. They also
 * check that the item catalogue is stored in the filter item table and renamed there in place.
 */
package com.zendaza.argo.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Activity.main.PurchaseActivity;
import com.zendaza.argo.Async.ApiHelper;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Dialog.CustomConfirmDialog;
import com.zendaza.argo.Dialog.FilterBottomSheet;
import com.zendaza.argo.Dialog.RegionFilterBottomSheet;
import com.zendaza.argo.Model.FilterItemElement;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DataCash;
import com.zendaza.argo.Others.DataCashKeys;
import com.zendaza.argo.Utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import com.zendaza.argo.Dialogs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.ArgoServer;

/** The call tab's preview: match filters that spend tokens, the synced region list, the item catalogue. */
@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ArgoServer server;

    /** Requests run on real I/O threads and answers arrive on the main looper: turn both until done. */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        // Runs up to 500 rounds of idle then a 20 ms sleep, about 10 s. The condition is checked
        // right after idling, so work already posted is done before any waiting.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @Before
    public void setUp() throws Exception {
        // The server is kept so a test can add catalogue items before the app fetches them.
        server = TestServers.api();
        System.setProperty("argo.xmpp.accounts", "true");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Two cameras are registered at indices 0 and 1, back then front, so each facing exists
        // for the preview.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);

        // a freshly signed-up account with no tokens, logged in the way LoginActivity leaves the app
        ArgoConstants.ACCESS_TOKEN = null;
        SignedIn.token(app);
        RequestParams params = new RequestParams();
        // nanoTime keeps each test's account new, so its token balance starts empty.
        params.add("email", "preview" + System.nanoTime() + "@test.example");
        params.add("password", "secret1");
        params.add("userName", "Previewer");
        params.add("genderCode", "M");
        params.add("birthYear", "1990");
        SignedIn.Answer signUp = new SignedIn.Answer(app);
        ApiHelper.getInstance().userRegist(params, signUp);
        JSONObject user = new JSONObject(signUp.await().body);
        // The call number goes both into ArgoConstants and into shared preferences under
        // myUserCallNumber. The parsed user info follows, and setLogin comes last.
        ArgoConstants.setMyCallNumber(user.getString("userCallNumber"));
        Utils.putSharedPrefString("myUserCallNumber", user.getString("userCallNumber"));
        ArgoConstants.setMyUserInfo(Utils.parseJsonData(user, UserInfo.class));
        ArgoConstants.getArgoStateMgr().setLogin();
    }

    private PreviewFragment openCallTab() throws Exception {
        // setup() takes the activity through create, start and resume. The preview fragment and
        // its views appear only after later looper work, hence the wait for btn_gender_filter.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.movePreviewPage();
        final PreviewFragment[] preview = new PreviewFragment[1];
        await("the preview", () -> {
            preview[0] = findPreview(main.getSupportFragmentManager().getFragments());
            return preview[0] != null && preview[0].getView() != null
                    && preview[0].getView().findViewById(R.id.btn_gender_filter) != null;
        });
        return preview[0];
    }

    /**
     * Searches depth first through child fragment managers, because PreviewFragment sits inside
     * the call tab rather than directly under the activity. It returns the first one found, or
     * null.
     */
    private static PreviewFragment findPreview(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof PreviewFragment) {
                return (PreviewFragment) f;
            }
            PreviewFragment inner = findPreview(f.getChildFragmentManager().getFragments());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The rows a filter sheet shows, as the user reads them. */
    private static List<String> rows(Dialog sheet) {
        RecyclerView list = sheet.findViewById(R.id.item_container);
        // A RecyclerView creates its child rows only after measure and layout, which nothing else
        // drives here. The list is laid out 480 wide and at most 1600 tall, so rows below that
        // height would not appear.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.item_desc)).getText().toString());
        }
        return shown;
    }

    private static void choose(Dialog sheet, int row) {
        // rows is called only to lay the list out so that getChildAt(row) returns a view. Its
        // result is ignored.
        rows(sheet);
        RecyclerView list = sheet.findViewById(R.id.item_container);
        list.getChildAt(row).performClick();
        // A row click alone does not apply the choice; the sheet's confirm button does. Idling
        // then runs what that posts.
        sheet.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String genderPref() {
        return Utils.getSharedPrefString(app.getString(R.string.pref_filter_gender));
    }

    @Test
    public void aGenderFilterWithoutTokensShowsThePurchasePromptAndStaysUnset() throws Exception {
        PreviewFragment preview = openCallTab();
        // Waits for the token costs to reach DataCash, since the notice below shows the gender
        // filter's price.
        await("the token costs", () -> DataCash.getInstance().get(DataCashKeys.CASH_KEY_TOKEN_COST) != null);
        View genderButton = preview.getView().findViewById(R.id.btn_gender_filter);

        genderButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = Dialogs.shown(FilterBottomSheet.class);
        // The rows read LN_CALL_ALL, LN_CALL_MALE and LN_CALL_FRMALE, so index 1 below is male and
        // index 2 is female.
        assertEquals(Arrays.asList(app.getString(R.string.LN_CALL_ALL), app.getString(R.string.LN_CALL_MALE),
                app.getString(R.string.LN_CALL_FRMALE)), rows(sheet));
        choose(sheet, 1);

        Dialog prompt = Dialogs.shown(CustomConfirmDialog.class);
        // The account has no tokens, so choosing male brings the need-tokens notice with the price
        // 10 filled into LN_CASH_NEED_GENDER.
        assertEquals(String.format(app.getString(R.string.LN_CASH_NEED_GENDER), 10),
                ((TextView) prompt.findViewById(R.id.dialog_content)).getText().toString());
        prompt.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the notice leads to the shop, not to the filter: the preference is not M and
        // the button stays unselected.
        assertFalse("M".equals(genderPref()));
        assertFalse(genderButton.isSelected());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());

        // with the balance for it, the paid choice is asked once and then set
        Utils.putSharedPrefInt(app.getString(R.string.pref_remain_token), 30);
        genderButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose(Dialogs.shown(FilterBottomSheet.class), 2);
        // With enough balance, the same price text comes in an AlertDialog instead of a
        // CustomConfirmDialog. The filter is set only after its positive button is pressed.
        AlertDialog ask = Dialogs.shown(AlertDialog.class);
        assertEquals(String.format(app.getString(R.string.LN_CASH_NEED_GENDER), 10),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 stores F, and the button shows as selected.
        assertEquals("F", genderPref());
        assertTrue(genderButton.isSelected());
    }

    @Test
    public void theRegionListComesFromTheSyncedCountryFilter() throws Exception {
        PreviewFragment preview = openCallTab();
        // The region sheet is built from the FilterInfo preference, so the test waits for the sync
        // to write it. It then idles once more for any work that posts.
        await("the country filter sync", () -> Utils.getSharedPrefString("FilterInfo") != null);
        shadowOf(Looper.getMainLooper()).idle();

        preview.getView().findViewById(R.id.btn_region_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = Dialogs.shown(RegionFilterBottomSheet.class);
        // The four regions are expected in the order given by the synced country filter.
        assertEquals(Arrays.asList("Asia", "Europe", "America", "Africa"), rows(sheet));
    }

    @Test
    public void theActiveItemListIsStoredInFilterItemTable() throws Exception {
        // Two items are added to the server's catalogue before the call tab opens.
        server.addItem("EMOTICON", "EMO_SMILE", "Smile");
        server.addItem("EMOTICON", "EMO_HEART", "Heart");
        openCallTab();
        // contains is used rather than equality, so other rows of the same kind in the table do
        // not break the check.
        await("the stored items", () -> DBHelper.getInstance().getFilterItemElementList("EMOTICON").size() >= 2);
        List<String> stored = new ArrayList<>();
        for (FilterItemElement e : DBHelper.getInstance().getFilterItemElementList("EMOTICON")) {
            stored.add(e.getItemId() + "=" + e.getTitle());
        }
        assertTrue(stored.toString(), stored.contains("EMO_SMILE=Smile") && stored.contains("EMO_HEART=Heart"));

        // the next start updates a renamed item in place
        server.addItem("EMOTICON", "EMO_SMILE", "Big smile");
        // A second MainActivity is built so that the catalogue sync runs again, as on a new start.
        openCallTab();
        await("the updated item", () -> {
            List<String> now = new ArrayList<>();
            for (FilterItemElement e : DBHelper.getInstance().getFilterItemElementList("EMOTICON")) {
                now.add(e.getItemId() + "=" + e.getTitle());
            }
            return now.contains("EMO_SMILE=Big smile") && !now.contains("EMO_SMILE=Smile");
        });
        // Counting EMO_SMILE rows shows the rename replaced the row rather than adding a second
        // one.
        int smiles = 0;
        for (FilterItemElement e : DBHelper.getInstance().getFilterItemElementList("EMOTICON")) {
            smiles += e.getItemId().equals("EMO_SMILE") ? 1 : 0;
        }
        assertEquals(1, smiles);
    }
}
