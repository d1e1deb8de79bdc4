/*
 * Watches the name field of ChangeNameDialogActivity and keeps the clear button, the character
 * counter and the allowed characters in step with each edit. The counter update and the character
 * filtering are both posted to the activity's mHandler instead of running inside the callbacks.
 * The static methods let other classes reach the counter update and the activity's
 * removeUnusableChars.
 */
package com.zendaza.argo.Activity.main;

import android.text.Editable;
import android.view.View;

import com.zendaza.argo.Utils.UserNameRules;

class NameInputWatcher extends ChangeNameDialogActivity.NameTextWatcher
{
    final ChangeNameDialogActivity activity;

    public NameInputWatcher(ChangeNameDialogActivity activity)
    {
        this.activity = activity;
    }

    public static void invokeUpdateTextCount(NameInputWatcher watcher)
    {
        watcher.updateTextCount();
    }

    public static void filterNameInput(ChangeNameDialogActivity activity)
    {
        activity.removeUnusableChars();
    }

    @Override
    void updateTextCount()
    {
        // The limit 20 here has to match MAX_NAME_LENGTH in the activity.
        String text = activity.mNameInputView.getText().length() + "/" + 20;
        activity.mTextCountView.setText(text);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Hides the clear button once the field is empty after an edit, for example after the last
        // character is deleted.
        if(activity.mNameInputView.getText().toString().length() == 0)
        {
            activity.mClearTextBtn.setVisibility(View.GONE);
        }

        String current = s.toString();
        // Filtering is posted rather than done inline, because replacing the text inside
        // afterTextChanged would re-enter this watcher during the current edit.
        if (!UserNameRules.filterInput(current).equals(current))
        {
            activity.mHandler.post(new DeferredActionRunnable(1, activity));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Shows the clear button only when an edit starts on non-empty text. Typing into an empty
        // field therefore shows it from the second character on.
        if(activity.mNameInputView.getText().toString().length() != 0)
        {
            activity.mClearTextBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The counter is updated after the edit completes, through a posted runnable.
        activity.mHandler.post(new DeferredActionRunnable(0, this));
    }
}
