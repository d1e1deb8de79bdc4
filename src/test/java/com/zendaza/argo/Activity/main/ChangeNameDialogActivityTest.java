/*
 * Tests the name-change dialog against the API server replacement. setUp signs in a user named
 * "Before", and each test builds ChangeNameDialogActivity starting from the session user's name. A
 * refusal is checked by the latest toast and an unchanged server name. An accepted change is
 * checked by the result code and by the name in the server, in DBHelper's user row and in
 * ArgoConstants.MY_USER_INFO.
 */
package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Model.UserInfo;
import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.Utils.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The name change dialog (UserNameRules, PUT user/{me}). */
@RunWith(RobolectricTestRunner.class)
public class ChangeNameDialogActivityTest {

    /**
     * A character outside the Basic Multilingual Plane, two Java chars long, which the dialog
     * treats as emoji.
     */
    private static final String ROCKET = "\uD83D\uDE80";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The signed-in user; its call number locates the server copy.
     */
    private UserInfo mUser;

    @Before
    public void setUp() throws Exception {
        mUser = SignedIn.user(app, "Before");
    }

    @After
    public void tearDown() {
        // PROHIBITED_WORDS_LIST is static, so a value one test sets would otherwise survive into
        // later tests.
        ArgoConstants.PROHIBITED_WORDS_LIST = null;
    }

    private String serverName() throws Exception {
        // Reads the name from the server rather than from local state, so a refused change is
        // shown to have sent nothing.
        return SignedIn.onServer(app, mUser.getUserCallNumber()).getString("userName");
    }

    @Test
    public void aNameOfOnlyEmojiOrWithAProhibitedWordIsRefusedAndAValidNameIsSaved() throws Exception {
        ChangeNameDialogActivity dialog = Robolectric.buildActivity(ChangeNameDialogActivity.class).setup().get();
        EditText name = dialog.findViewById(R.id.edit_name);
        assertEquals("Before", name.getText().toString());

        // nothing usable: refused with the app's message, nothing sent
        name.setText(ROCKET + ROCKET);
        dialog.findViewById(R.id.change_name_title_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.LN_FRIEND_PROFILE_NICKNAME_NO_EMOJI), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        assertEquals("Before", serverName());

        // a prohibited word (the list login loads) refuses the whole name
        ArgoConstants.PROHIBITED_WORDS_LIST = "[\"badword\"]";
        name.setText("Mr BadWord");
        dialog.findViewById(R.id.change_name_title_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.LN_FRIEND_PROFILE_NICKNAME_IMPROPER), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        assertEquals("Before", serverName());

        // a valid name is saved on the server, in UserTable and in the session, and the dialog closes
        name.setText("Neo Star");
        // Runs the main-looper work queued by the text change before the click reads the field.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.change_name_title_confirm).performClick();
        // The save completes asynchronously, so the check waits on the main looper until the
        // dialog finishes.
        SignedIn.awaitMain(dialog::isFinishing);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("Neo Star", serverName());
        assertEquals("Neo Star", DBHelper.getInstance().getUser(mUser.getUserCallNumber()).getUserName());
        assertEquals("Neo Star", ArgoConstants.MY_USER_INFO.getUserName());
    }

    @Test
    public void emojiTypedIntoTheNameIsRemovedAtOnceWithTheNotice() throws Exception {
        ChangeNameDialogActivity dialog = Robolectric.buildActivity(ChangeNameDialogActivity.class).setup().get();
        EditText name = dialog.findViewById(R.id.edit_name);
        name.setText("Neo " + ROCKET + " Star");
        shadowOf(Looper.getMainLooper()).idle();
        // The emoji is removed where it stood and both spaces remain: "Neo " + " Star" is 3 + 1 +
        // 1 + 4 = 9 characters, which the counter shows out of 20.
        assertEquals("Neo  Star", name.getText().toString());
        assertEquals(app.getString(R.string.LN_FRIEND_PROFILE_NICKNAME_NO_EMOJI), ShadowToast.getTextOfLatestToast());
        assertEquals("9/20", ((android.widget.TextView) dialog.findViewById(R.id.text_count_view)).getText().toString());
    }

    @Test
    public void aStoredNameThatSanitizesToNothingOpensWithTheClearButtonHidden() throws Exception {
        // A stored name of only an emoji sanitizes to an empty field, and with no text the clear
        // button is hidden.
        ArgoConstants.MY_USER_INFO.setUserName(ROCKET);
        ChangeNameDialogActivity dialog = Robolectric.buildActivity(ChangeNameDialogActivity.class).setup().get();
        assertEquals("", ((EditText) dialog.findViewById(R.id.edit_name)).getText().toString());
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.clear_text).getVisibility());
    }
}
