/*
 * Lets the user reorder, hide, edit, add, delete and reset chat preset messages in a drag-sortable
 * list, writing every change back through ChatPresetManager via persist(). The presets are loaded
 * into mItems, and that same list is handed to the adapter, so list indexes and adapter positions
 * match. Adding or editing opens a text dialog. The text is then translated to English before the
 * item is stored, unless the sender language is English or unknown. While a translation is
 * pending, mBusy blocks further edit, delete, add and reset requests. A timeout posted on the main
 * handler races the translator's callback, and only whichever arrives first is applied.
 */
package com.zendaza.argo.Activity.main;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendaza.argo.Adapter.ChatMessageEditAdapter;
import com.zendaza.argo.AppResources;
import com.zendaza.argo.Base.ArgoConstants;
import com.zendaza.argo.Base.BaseActivity;
import com.zendaza.argo.Dialog.LoadingDialog;
import com.zendaza.argo.Utils.ChatItem;
import com.zendaza.argo.Utils.ChatPresetManager;
import com.zendaza.argo.Utils.ChatTranslationCache;
import com.zendaza.argo.Utils.CustomLog;
import com.zendaza.argo.Utils.Translation.GoogleTranslator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;


public class ChatMessageEditActivity extends BaseActivity implements ChatMessageEditAdapter.Listener {

    private static final String TAG = "ChatMessageEditActivity";
    /**
     * Upper bound of 20 seconds on waiting for the translator; after it, the item is saved with an
     * empty English text.
     */
    private static final long   TRANSLATE_TIMEOUT_MS = 20000L;

    /**
     * Working copy of the presets in display order; the adapter holds this same list, so clearing
     * or refilling it must be followed by an adapter notify call.
     */
    private final List<ChatItem> mItems = new ArrayList<>();

    private ChatMessageEditAdapter mAdapter;
    private RecyclerView           mRecycler;

    private LoadingDialog mLoading;
    private Handler       mHandler;
    /**
     * Set only between the start and end of a translation; toggling visibility and dragging are
     * not blocked by it.
     */
    private boolean       mBusy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isMainSubActivity = true;
        super.onCreate(savedInstanceState);
        // The base class may already have started finishing the activity, in which case no views
        // are set up.
        if (isFinishing()) return;

        setContentView(AppResources.layout.activity_chat_message_edit);

        // Main-thread handler used only to post the translation timeout, so the timeout runs on
        // the UI thread.
        mHandler = new Handler(Looper.getMainLooper());

        // Clear first so a refill never duplicates entries.
        mItems.clear();
        mItems.addAll(ChatPresetManager.getEditorList(this));

        mRecycler = findViewById(AppResources.id.chat_msg_recycler);
        // Orientation 1 is vertical and the list is not reversed, so index 0 is the top row where
        // new items are inserted.
        mRecycler.setLayoutManager(new LinearLayoutManager(this, 1, false));
        mRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mAdapter = new ChatMessageEditAdapter(mItems, this);
        mRecycler.setAdapter(mAdapter);

        // Drag flags 3 allow up and down moves; swipe flags 0 disable swiping, which is why
        // onSwiped does nothing.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(3, 0) {
            @Override
            public boolean onMove(RecyclerView rv,
                                  RecyclerView.ViewHolder vh,
                                  RecyclerView.ViewHolder target) {
                // The adapter performs the reorder; returning true tells ItemTouchHelper that the
                // move was accepted, so dragging continues.
                mAdapter.onItemMove(
                        vh.getBindingAdapterPosition(),
                        target.getBindingAdapterPosition());
                return true;
            }
            @Override public void onSwiped(RecyclerView.ViewHolder vh, int direction) {}
            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder vh) {
                View v = vh.itemView;
                // elevation stored on the row while it was being dragged
                Object tag = v.getTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation);
                if (tag instanceof Float) {
                    ViewCompat.setElevation(v, (Float) tag);
                }
                // The stored elevation and offsets are reset so the row, which may be reused,
                // keeps no drag state. The new order is saved once when the drag ends, not on
                // every intermediate move.
                v.setTag(androidx.recyclerview.R.id.item_touch_helper_previous_elevation, null);
                v.setTranslationX(0);
                v.setTranslationY(0);
                persist();
            }
        };
        // The helper attaches the drag handling to the list.
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecycler);

        // Action codes: 0 closes the screen, 1 opens the add dialog and 2 opens the reset dialog.
        findViewById(AppResources.id.button_back).setOnClickListener(
                new ChatMessageEditClickListener(this, 0));

        findViewById(AppResources.id.chat_msg_add_btn).setOnClickListener(
                new ChatMessageEditClickListener(this, 1));

        findViewById(AppResources.id.chat_msg_reset_btn)
                .setOnClickListener(new ChatMessageEditClickListener(this, 2));
    }

    @Override
    public void onDestroy() {
        // Removes a pending translation timeout so it cannot fire after destruction.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onBackPressedCompat() {
        finish();
    }

    @Override
    public void onToggleVisible(int position, boolean visible) {
        if (position < 0 || position >= mItems.size()) return;
        mItems.get(position).visible = visible;
        persist();
    }

    @Override
    public void onEdit(int position) {
        if (mBusy || position < 0 || position >= mItems.size()) return;
        ChatItem item = mItems.get(position);
        // Only custom items can be edited; taps on built-in presets are ignored.
        if (!item.isCustom()) return;
        showTextDialog(item.text, position);
    }

    @Override
    public void onDelete(int position) {
        if (mBusy || position < 0 || position >= mItems.size()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(AppResources.string.LN_CHAT_MSG_DELETE_CONFIRM);
        builder.setPositiveButton(AppResources.string.LN_CONFIRM, (dlg, which) -> {
            // The position was captured when the dialog opened and the list may have changed
            // since, so bounds and the custom check are repeated before removing.
            if (position < 0 || position >= mItems.size()) return;
            if (!mItems.get(position).isCustom()) return;
            // Cached translations keyed by this custom id are dropped along with the item.
            ChatTranslationCache.clearCustom(mItems.get(position).customId);
            mItems.remove(position);
            mAdapter.notifyItemRemoved(position);
            persist();
        });
        builder.setNegativeButton(AppResources.string.LN_CANCEL, null);
        builder.show();
    }

    void showAddDialog() {
        if (mBusy) return;
        // A limit of 20 custom items: with 20 already present, a toast is shown instead of the
        // dialog.
        if (ChatPresetManager.countCustom(mItems) >= 20) {
            Toast.makeText(this,
                    AppResources.string.LN_CHAT_MSG_MAX,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // An edit index of -1 marks the dialog as an add.
        showTextDialog(null, -1);
    }

    void showResetDialog() {
        if (mBusy) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(AppResources.string.LN_CHAT_MSG_RESET_CONFIRM);
        // The reset runs through the static forwarder, which reloads defaults and refreshes the
        // adapter.
        builder.setPositiveButton(AppResources.string.LN_CONFIRM, (dlg, which) -> invokeResetConfirmed(this, dlg, which));
        builder.setNegativeButton(AppResources.string.LN_CANCEL, null);
        builder.show();
    }

    private void showTextDialog(String initial, int editIndex) {
        final EditText input = new EditText(this);
        InputFilter[] filters = new InputFilter[1];
        // Input is capped at 50 characters.
        filters[0] = new InputFilter.LengthFilter(50);
        input.setFilters(filters);
        input.setHint(AppResources.string.LN_CHAT_MSG_INPUT_HINT);
        input.setMaxLines(3);
        if (initial != null) input.setText(initial);

        float density = getResources().getDisplayMetrics().density;
        // Padding of 16dp converted to pixels; for example, density 2.0 gives 32px left and right
        // and 16px on top.
        int pad = (int) (density * 16f);
        FrameLayout container = new FrameLayout(this);
        container.setPadding(pad, pad / 2, pad, 0);
        container.addView(input);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(editIndex >= 0
                ? AppResources.string.LN_CHAT_MSG_EDIT_BTN
                : AppResources.string.LN_CHAT_MSG_ADD);
        builder.setView(container);
        builder.setPositiveButton(AppResources.string.LN_CONFIRM,
                (dlg, which) -> onTextDialogConfirm(input, editIndex, dlg, which));
        builder.setNegativeButton(AppResources.string.LN_CANCEL, null);
        builder.show();
    }

    private void onTextDialogConfirm(EditText input, int editIndex,
                                     DialogInterface dlg, int which) {
        // Whitespace-only input trims to empty and only shows the hint toast; the dialog has
        // already closed, so that text is discarded.
        String raw = input.getText().toString().trim();
        if (TextUtils.isEmpty(raw)) {
            Toast.makeText(this,
                    AppResources.string.LN_CHAT_MSG_INPUT_HINT,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (editIndex >= 0) {
            applyEdit(editIndex, raw);
        } else {
            applyAdd(raw);
        }
    }

    private void applyAdd(String rawText) {
        // The callback runs immediately when no translation is needed, or later from the timeout
        // or the translator.
        translateToEnglish(rawText, englishText ->
                addItem(rawText, englishText));
    }

    private void addItem(String text, String englishText) {
        ChatItem item = ChatItem.custom(ChatPresetManager.newCustomId(),
                text, englishText, true);
        // New custom items go to the top, and the list scrolls there so the user sees the item.
        mItems.add(0, item);
        mAdapter.notifyItemInserted(0);
        mRecycler.scrollToPosition(0);
        persist();
    }

    private void applyEdit(int position, String rawText) {
        if (position < 0 || position >= mItems.size()) return;
        ChatItem item = mItems.get(position);
        if (!item.isCustom()) return;

        // The item object is captured instead of its index, so the result lands on the right item
        // even if rows were reordered meanwhile.
        translateToEnglish(rawText, englishText ->
                applyEditResult(rawText, item, englishText));
    }

    private void applyEditResult(String rawText, ChatItem item, String englishText) {
        // Cached translations are cleared only when the text really changed; saving identical text
        // keeps them.
        if (!rawText.equals(item.text)) {
            ChatTranslationCache.clearCustom(item.customId);
        }
        item.text        = rawText;
        item.englishText = englishText;

        // The index is looked up again because the item may have moved during translation; if it
        // is no longer present, only the save runs.
        int idx = mItems.indexOf(item);
        if (idx >= 0) mAdapter.notifyItemChanged(idx);
        persist();
    }

    public interface OnEnglishReady { void onReady(String english); }

    private void translateToEnglish(String raw, OnEnglishReady cb) {
        String sender = null;
        // The profile language code takes priority; the app-wide LANGUAGE_CODE is the fallback.
        if (ArgoConstants.MY_USER_INFO != null &&
                !TextUtils.isEmpty(ArgoConstants.MY_USER_INFO.getLanguageCode())) {
            sender = ArgoConstants.MY_USER_INFO.getLanguageCode();
        } else {
            sender = ArgoConstants.LANGUAGE_CODE;
        }
        // With an English or unknown sender language, the raw text serves as the English text and
        // no loading dialog appears.
        if (sender == null || sender.isEmpty() || "en".equalsIgnoreCase(sender)) {
            cb.onReady(raw);
            return;
        }

        mBusy = true;
        showLoading();

        // Shared by the timeout and the result callback so that exactly one of them finishes the
        // translation.
        AtomicBoolean done = new AtomicBoolean(false);

        mHandler.postDelayed(() ->
                onTranslateTimeout(done, cb), TRANSLATE_TIMEOUT_MS);

        // Example: if the translator answers after 3 seconds, the result sets done and removes the
        // timeout; if it answers after 25 seconds, the timeout has already set done and the late
        // result is dropped.
        GoogleTranslator.translate(this, raw, sender, "en", result ->
                onTranslateResult(done, cb, result));
    }

    private void onTranslateTimeout(AtomicBoolean done, OnEnglishReady cb) {
        // Loses the race if the result already arrived.
        if (!done.compareAndSet(false, true)) return;
        finishTranslate(null, cb);
    }

    private void onTranslateResult(AtomicBoolean done, OnEnglishReady cb,
                                   String result) {
        if (!done.compareAndSet(false, true)) return;
        finishTranslate(result, cb);
    }

    private void finishTranslate(String english, OnEnglishReady cb) {
        // Also cancels the timeout when the result wins; this clears everything pending on this
        // handler.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        mBusy = false;
        dismissLoading();
        // If the activity is closing, the callback is skipped, so the add or edit is not saved.
        if (isFinishing() || isDestroyed()) return;

        if (english == null) {
            CustomLog.w(TAG, "english pre-translation failed -> saved without fallback");
            // A failed or timed-out translation stores an empty English text rather than the
            // original text.
            cb.onReady("");
        } else {
            cb.onReady(english);
        }
    }

    private void showLoading() {
        try {
            if (mLoading == null) mLoading = new LoadingDialog(this);
            // Showing a dialog on a finishing activity would fail, so that case is skipped and
            // other errors are logged.
            if (!isFinishing() && !mLoading.isShowing()) mLoading.show();
        } catch (Exception e) {
            CustomLog.e(TAG, "showLoading error", e);
        }
    }

    private void dismissLoading() {
        try {
            // Dismiss errors, such as a window already gone, are swallowed so teardown continues.
            if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
        } catch (Exception ignored) {}
    }

    private void persist() {
        // Saves the entire list each time, including order, visibility and texts.
        ChatPresetManager.save(mItems);
    }

    // Entry points used by ActivityDialogListener, DialogClickRouter, ChatTranslationCallback,
    // CallbackDispatcher and ActivityArgRunnable
    static void invokeResetConfirmed(ChatMessageEditActivity activity, DialogInterface dlg, int which) {
        // Restores the defaults and drops every cached translation before reloading the list, so
        // stale translations of removed items cannot reappear.
        ChatPresetManager.resetToDefault();
        ChatTranslationCache.clearAll();
        activity.mItems.clear();
        activity.mItems.addAll(ChatPresetManager.getEditorList(activity));
        activity.mAdapter.notifyDataSetChanged();
    }

    /**
     * These static forwarders pass the activity explicitly and simply call the matching private
     * method on it.
     */
    static void invokeTextDialogConfirm(ChatMessageEditActivity activity, EditText input, int editIndex,
                                        DialogInterface dlg, int which) {
        activity.onTextDialogConfirm(input, editIndex, dlg, which);
    }

    static void invokeAddItem(ChatMessageEditActivity activity, String text, String englishText) {
        activity.addItem(text, englishText);
    }

    static void invokeApplyEdit(ChatMessageEditActivity activity, String rawText, ChatItem item, String englishText) {
        activity.applyEditResult(rawText, item, englishText);
    }

    static void invokeTranslateTimeout(ChatMessageEditActivity activity, AtomicBoolean done, OnEnglishReady cb) {
        activity.onTranslateTimeout(done, cb);
    }

    static void invokeTranslateResult(ChatMessageEditActivity activity, AtomicBoolean done, OnEnglishReady cb,
                                      String result) {
        activity.onTranslateResult(done, cb, result);
    }
}
