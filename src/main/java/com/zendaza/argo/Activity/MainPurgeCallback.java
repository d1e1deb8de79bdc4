/*
 * Serves as both a DB purge gate and a DbExecutor result callback for MainActivity, with an
 * untyped payload whose required type depends on which role is used.
 */
package com.zendaza.argo.Activity;

import com.zendaza.argo.Fragment.CallPagerFragment;
import com.zendaza.argo.Utils.DBHelper;
import com.zendaza.argo.Utils.DbExecutor;

public class MainPurgeCallback implements DbExecutor.Callback, DBHelper.PurgeGate
{
    public final MainActivity activity;
    public final Object payload;

    public MainPurgeCallback(final MainActivity loginActivity, final Object payload) {
        this.activity = loginActivity;
        this.payload = payload;
    }

    @Override
    public boolean canContinue() {
        // Casts the payload to CallPagerFragment, so this role only works for instances built with
        // a fragment.
        return MainActivity.isDbWorkAllowed(this.activity, (CallPagerFragment)this.payload);
    }

    @Override
    public void onResult(final Object o) {
        // Here the payload must be a String and the result a Boolean. An instance made for the
        // gate role throws ClassCastException here.
        MainActivity.openChatFromNotification(this.activity, (String)this.payload, (Boolean)o);
    }
}
