/*
 * Tests the preset chat line editor under Robolectric with clicks, dialog answers and a touch
 * drag. rows reads what the RecyclerView shows, saved reads ChatPresetManager's editor list and
 * inCall reads its in-call list, so each step compares the screen against what is stored.
 * answerTextDialog and drag work the UI and then move the main looper's clock forward with idle,
 * because dialog handling and drag animations run as delayed work on that looper. The test adds,
 * edits, moves and hides a line, then opens a second editor to check that order and visibility
 * were kept.
 */
package com.zendaza.argo.Activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zendaza.argo.R;
import com.zendaza.argo.SignedIn;
import com.zendaza.argo.Utils.ChatItem;
import com.zendaza.argo.Utils.ChatPresetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The preset chat lines editor; what it saves is what the in-call list shows. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageEditActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SignedIn.user(app, "Lines");
    }

    private static void idle(long ms) {
        // idleFor moves the looper's clock forward and runs whatever falls due in that time,
        // including delayed posts such as the long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are missing; the test only
        // relies on the first three.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.edit_msg_text)).getText().toString());
        }
        return texts;
    }

    private static List<String> saved() {
        List<String> texts = new ArrayList<>();
        for (ChatItem item : ChatPresetManager.getEditorList(RuntimeEnvironment.getApplication())) {
            texts.add(item.text);
        }
        return texts;
    }

    /**
     * Walks the view tree depth first and returns the first EditText it meets, or null if there is
     * none; the dialog's input is found this way rather than by an id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> inCall() {
        List<String> texts = new ArrayList<>();
        for (ChatItem item : ChatPresetManager.getInCallList(RuntimeEnvironment.getApplication())) {
            texts.add(item.text);
        }
        return texts;
    }

    /** Types into the open text dialog and confirms it. */
    private static void answerTextDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = editText(dialog.getWindow().getDecorView());
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's dismissal and the list update run before the caller reads the rows.
        idle(100);
    }

    /** Long-presses a row and drags it down by the given number of rows, as a finger does. */
    private static void drag(RecyclerView list, int row, int rowsDown) {
        View from = list.getChildAt(row);
        float x = from.getWidth() / 2f;
        // The touch starts at the row's horizontal middle and its vertical centre, in the list's
        // coordinates.
        float y = from.getTop() + from.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for a second counts as a long press, which starts the drag.
        idle(1000);
        float step = from.getHeight() / 4f;
        // past the middle of the last row it passes
        int steps = rowsDown * 4 + 2;
        for (int i = 1; i <= steps; i++) {
            // Every event keeps the same down time, so together they form one gesture.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + i * step, 0));
            idle(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + steps * step, 0));
        // Gives the drop and what follows it time to run before the caller reads the rows.
        idle(1000);
    }

    @Test
    public void anAddedLineEditedAndDraggedDownIsSavedInItsNewPlace() {
        ChatMessageEditActivity editor = Robolectric.buildActivity(ChatMessageEditActivity.class).setup().get();
        RecyclerView list = editor.findViewById(R.id.chat_msg_recycler);
        String first = app.getString(R.string.LN_CALL_MSG1);
        String second = app.getString(R.string.LN_CALL_MSG2);
        assertEquals(first, rows(list).get(0));

        editor.findViewById(R.id.chat_msg_add_btn).performClick();
        // The padded text is shown trimmed, and the new line appears at the top.
        answerTextDialog("  See you soon  ");
        assertEquals("See you soon", rows(list).get(0));

        list.getChildAt(0).findViewById(R.id.edit_msg_edit_btn).performClick();
        answerTextDialog("See you later");
        assertEquals("See you later", rows(list).get(0));
        assertEquals("See you later", saved().get(0));

        // Dragging row 0 two rows down moves the two preset lines above it, as the asserts show.
        drag(list, 0, 2);
        assertEquals(first, rows(list).get(0));
        assertEquals(second, rows(list).get(1));
        assertEquals("See you later", rows(list).get(2));
        assertEquals(rows(list).subList(0, 3), saved().subList(0, 3));

        // a line switched off stays in the editor but leaves the in-call list
        list.getChildAt(1).findViewById(R.id.edit_msg_visible).performClick();
        // Row 1 now holds the second preset, so the click turned that line off.
        assertFalse(inCall().contains(second));
        assertTrue(inCall().contains("See you later"));

        // the editor opened again shows the saved order
        ChatMessageEditActivity again = Robolectric.buildActivity(ChatMessageEditActivity.class).setup().get();
        assertEquals(rows(list).subList(0, 3), rows(again.findViewById(R.id.chat_msg_recycler)).subList(0, 3));
        // The preset lines plus the one that was added; editing and moving created no duplicates.
        assertEquals(ChatPresetManager.PRESET_COUNT + 1, saved().size());
        assertFalse(((android.widget.CheckBox) again.<RecyclerView>findViewById(R.id.chat_msg_recycler).getChildAt(1)
                .findViewById(R.id.edit_msg_visible)).isChecked());
    }
}
