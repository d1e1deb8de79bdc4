/*
 * Click listener shared by the purchase screen's buttons. Selectors 0 to 5 map in order to the six
 * buy handlers, from onBuy500Clicked to onBuy10000Clicked, and any other value runs the back
 * handler. Each handler receives the activity and the clicked view, so adding a package means
 * adding a helper and a new case placed before the default.
 */
package com.zendaza.argo.Activity.main;

import android.view.View;

public final class PurchaseClickListener implements View.OnClickListener {
    public final PurchaseActivity activity;
    public final int selector;

    public PurchaseClickListener(PurchaseActivity purchaseActivity, int selector) {
        this.selector = selector;
        this.activity = purchaseActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                PurchaseActivity.onBuy500Clicked(this.activity, view);
                return;
            case 1:
                PurchaseActivity.onBuy1200Clicked(this.activity, view);
                return;
            case 2:
                PurchaseActivity.onBuy2500Clicked(this.activity, view);
                return;
            case 3:
                PurchaseActivity.onBuy4500Clicked(this.activity, view);
                return;
            case 4:
                PurchaseActivity.onBuy6000Clicked(this.activity, view);
                return;
            case 5:
                PurchaseActivity.onBuy10000Clicked(this.activity, view);
                return;
            default:
                PurchaseActivity.onBackClicked(this.activity, view);
                return;
        }
    }
}
