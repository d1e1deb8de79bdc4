/*
 * Signs in through SignedIn against the local API server, with camera and audio granted, then
 * exercises the call tab's preview page. It checks that login copied the item assets, giving a
 * stored version and face-sticker thumbnails. It also checks that the sticker button only shows a
 * not-supported toast once ML Kit is known to be unavailable, and that the wizard button opens an
 * 18-entry list. Tapping a cell there should store the filter type in shared preferences and
 * install the matching GPUImage filter, which is read back through reflection.
 */
package com.zendaza.argo.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendaza.argo.Activity.MainActivity;
import com.zendaza.argo.Others.ItemContentManager;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.TestServers;
import com.zendaza.argo.Utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.sticker.MlKitAvailability;

/**
 * The call tab's filter list: the item assets the app copies at login fill the filter tab, a picked filter goes
 * to the preview's GPUImage; without ML Kit the face-sticker tab says it is not supported.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewItemsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mainScreen;

    @After
    public void tearDown() {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
    }

    /** The filter the preview's GPUImage holds now. */
    private static GPUImageFilter shownFilter(PreviewFragment preview) throws Exception {
        // Reads PreviewFragment.mGPUImage and then GPUImage.filter by reflection. Renaming either
        // field makes this throw NoSuchFieldException rather than fail an assertion.
        Field image = PreviewFragment.class.getDeclaredField("mGPUImage");
        image.setAccessible(true);
        Field filter = GPUImage.class.getDeclaredField("filter");
        filter.setAccessible(true);
        return (GPUImageFilter) filter.get(image.get(preview));
    }

    /** Taps the list's cell whose name reads title. */
    private static void pick(RecyclerView list, String title) {
        // The list is laid out 1080 wide and at most 6000 tall so its cells exist to search. A
        // cell outside that height is not found, and the method then fails with an AssertionError.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            // The cell is matched by its visible name, but the click goes to its wizard_item_view
            // child.
            if (title.equals(((TextView) cell.findViewById(R.id.wizard_item_name)).getText().toString())) {
                cell.findViewById(R.id.wizard_item_view).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no cell " + title);
    }

    @Test
    public void theFilterTabListsTheBundledFiltersAndAPickSwitchesThePreviewFilter() throws Exception {
        TestServers.api();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        String email = "items" + System.nanoTime() + "@test.example";
        SignedIn.account(app, email, "Ivy");
        mainScreen = SignedIn.login(app, email);
        // Both checks run right after SignedIn.login returns, so the asset copy must be complete
        // by then.
        assertEquals(432, Utils.getSharedPrefInt("itemAssetCopiedVersion", -1));
        assertEquals(16, new File(ItemContentManager.FACE_STICKER_DIR, "THUMBNAIL").list().length);

        ViewPager tabs = mainScreen.get().findViewById(R.id.main_view_pager);
        // Index 3 of the main pager is the call tab. The wait that follows is for its view and
        // btn_wizard to exist.
        CallPagerFragment callTab = (CallPagerFragment) ((MainActivity.SectionsPagerAdapter) tabs.getAdapter()).getItem(3);
        SignedIn.awaitMain(() -> callTab.getView() != null && callTab.getView().findViewById(R.id.btn_wizard) != null);
        // Page 0 of the call tab's own pager is the preview.
        PreviewFragment preview = (PreviewFragment) callTab.mPagerAdapter.getItem(0);
        View page = preview.getView();

        // ML Kit has no face module here: the sticker tab answers "not supported" and stays closed.
        SignedIn.awaitMain(MlKitAvailability::isDeterminedUnavailable);
        page.findViewById(R.id.btn_sticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.LN_FEATURE_NOT_SUPPORTED), ShadowToast.getTextOfLatestToast());
        assertTrue(page.findViewById(R.id.include_wizard_view).getVisibility() != View.VISIBLE);

        page.findViewById(R.id.btn_wizard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.include_wizard_view).getVisibility());
        RecyclerView list = page.findViewById(R.id.test_wizard_view);
        assertEquals(18, list.getAdapter().getItemCount());

        pick(list, "Toon");
        // The pick stores the type name in upper case under lastFilterType.
        assertEquals("TOON", Utils.getSharedPrefString("lastFilterType"));
        assertTrue(shownFilter(preview) instanceof GPUImageToonFilter);
        pick(list, "Sepia");
        assertEquals("SEPIA", Utils.getSharedPrefString("lastFilterType"));
        GPUImageFilter sepia = shownFilter(preview);
        assertTrue(sepia instanceof GPUImageSepiaToneFilter);
        // the filter in use picked again changes nothing
        pick(list, "Sepia");
        // assertSame shows that a repeated pick keeps the same filter instance rather than
        // building a new one.
        assertSame(sepia, shownFilter(preview));
    }
}
