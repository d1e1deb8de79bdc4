/*
 * One object answers four callback interfaces through three methods, and each method casts the
 * held BaseFragment to the subclass it needs, so an instance built around the wrong fragment
 * throws ClassCastException when called.
 */
package com.zendaza.argo.Fragment;

import com.zendaza.argo.Base.BaseFragment;
import com.zendaza.argo.Dialog.GenderBirthBottomSheet;
import com.zendaza.argo.Utils.DbExecutor;

public final class FragmentCallbacks implements androidx.core.util.Consumer, GenderBirthBottomSheet.Listener, DbExecutor.Callback, io.reactivex.rxjava3.functions.Consumer {
    public final BaseFragment fragment;

    public FragmentCallbacks(BaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    /**
     * This single method satisfies both the androidx and the RxJava Consumer, and the value must
     * be an Object array or the cast fails.
     */
    @Override
    public void accept(Object object) {
        ChatRoomFragment.handleArchiveLoaded((ChatRoomFragment) this.fragment, (Object[]) object);
    }

    @Override
    public void onConfirm(String string2, String string3) {
        LoginFragment.onBirthYearSelected((LoginFragment) this.fragment, string2, string3);
    }

    /**
     * DbExecutor results arrive as an Object array and are forwarded whole to the user list
     * fragment.
     */
    @Override
    public void onResult(Object object) {
        UserListFragment.forwardProfileImgState((UserListFragment) this.fragment, (Object[]) object);
    }
}
