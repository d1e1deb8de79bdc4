/*
 * Base fragment that makes the host window lay out edge to edge when created, and offers a
 * shortcut to open the purchase screen.
 */
package com.zendaza.argo.Base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zendaza.argo.Activity.main.PurchaseActivity;

public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    public void GotoPurchaseActivity() {
        // Does nothing when detached. Because the activity starts the screen, the request code
        // 2030 result arrives in the host activity's onActivityResult, not in this fragment's.
        if (getActivity() != null) {
            Intent intent = new Intent(getContext(), PurchaseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            getActivity().startActivityForResult(intent, 2030);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity() is non-null here.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
