/*
 * Adapts one HistoryFragment to two callbacks, report confirmation from ReportDialog and item
 * selection from the history list adapter, forwarding each call's arguments unchanged to a static
 * method on that fragment.
 */
package com.zendaza.argo.Fragment;

import android.view.View;

import com.zendaza.argo.Adapter.HistoryRecyclerViewAdapter;
import com.zendaza.argo.Dialog.ReportDialog;

public final class HistoryFragmentCallbacks implements ReportDialog.ReportDialogListener, HistoryRecyclerViewAdapter.OnItemClickListener {

    public final HistoryFragment fragment;


    public HistoryFragmentCallbacks(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReport(String targetCallNumber, String targetNickName) {
        HistoryFragment.onReportConfirmed(fragment, targetCallNumber, targetNickName);
    }

    @Override
    public void onItemSelected(View view, int pos) {
        HistoryFragment.onHistoryItemSelected(fragment, view, pos);
    }
}
