/*
 * Checks the profile-photo path from the user's own profile screen. The test taps the photo button
 * and picks the album row from the sheet. It answers the system picker with one JPEG and the crop
 * screen with a different one. Because the two images have different colours, it can tell which
 * bytes were kept. The profile image in the local DB must equal the cropped bytes, the server
 * record must have needProfileImg set, and a download through ApiHelper must return the same
 * bytes.
 */
package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.yalantis.ucrop.UCrop;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.Utils.DBHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The profile photo (album → crop → safe-search check → POST user/{me}/profile → UserImgTable). */
@RunWith(RobolectricTestRunner.class)
public class MyProfileDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UserInfo mUser;

    @Before
    public void setUp() throws Exception {
        mUser = SignedIn.user(app, "Photo");
    }

    /**
     * Writes a 64×64 image of one solid colour as a JPEG at quality 90. A different colour for the
     * picked and cropped files gives different bytes, so a byte match proves which of them was
     * stored.
     */
    private static void writeJpeg(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void aPhotoFromTheAlbumIsCroppedCheckedAndStoredOnTheServerAndInUserImgTable() throws Exception {
        MyProfileDialogActivity profile = Robolectric.buildActivity(MyProfileDialogActivity.class).setup().get();
        // The profile screen must show the signed-in user's call number in its id view, which ties
        // the screen to mUser before anything changes.
        assertEquals(mUser.getUserCallNumber(), ((android.widget.TextView) profile.findViewById(R.id.my_id_view)).getText().toString());

        // photo button → the camera/album sheet → album
        profile.findViewById(R.id.my_profile_change_img).performClick();
        ListView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.item_container);
        // The album is the sheet's second row (index 1); the next assertion checks that its label
        // is the album string before it is clicked.
        int album = 1;
        assertEquals(app.getString(R.string.LN_FRIEND_PHOTO_ALBUM), sheet.getAdapter().getItem(album));
        // Passes 1 as both position and id, with a row view taken from the sheet's own adapter, as
        // a real tap on that row would.
        sheet.performItemClick(sheet.getAdapter().getView(album, null, sheet), album, album);
        shadowOf(Looper.getMainLooper()).idle();

        // the system photo picker answers with a picture
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        File picked = new File(app.getCacheDir(), "picked.jpg");
        writeJpeg(picked, Color.BLUE);
        // Delivers the pick result to the activity's result handler as if the picker had returned
        // the blue file's Uri.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();

        // uCrop is asked to crop a copy of it; the crop screen answers with its output
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The crop request carries the Uri its output must be written to. The test writes the
        // green image there itself and reads back those exact bytes to compare.
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertNotNull(output);
        writeJpeg(new File(output.getPath()), Color.GREEN);
        byte[] cropped = Files.readAllBytes(new File(output.getPath()).toPath());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

        // safe-search check, upload, then the image in UserImgTable
        SignedIn.awaitMain(() -> DBHelper.getInstance().getUserProfileImg(mUser.getUserCallNumber()) != null);
        assertArrayEquals(cropped, DBHelper.getInstance().getUserProfileImg(mUser.getUserCallNumber()));
        JSONObject onServer = SignedIn.onServer(app, mUser.getUserCallNumber());
        assertTrue(onServer.getBoolean("needProfileImg"));
        SignedIn.Answer image = new SignedIn.Answer(app);
        // Downloads the image through the app's own API helper; status 200 and matching bytes
        // prove the server stored the cropped file.
        com.zendaza.argo.Async.ApiHelper.getInstance().userProfileImgDownload(mUser.getUserCallNumber(), image);
        assertEquals(200, (int) image.await().status);
        assertArrayEquals(cropped, image.data);
    }
}
