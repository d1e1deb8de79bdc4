/*
 * Click listener that carries a typed payload to one of two static MainActivity handlers, with the
 * mode deciding both the handler and the type the payload must have.
 */
package com.zendaza.argo.Activity;

import android.view.View;
import android.widget.Switch;

public final class MainObjectClickListener implements View.OnClickListener
{
    public final int mode;
    public final MainActivity activity;
    public final Object payload;

    public MainObjectClickListener(final MainActivity mainActivity, final Object payload, final int n) {
        this.mode = n;
        this.activity = mainActivity;
        this.payload = payload;
    }

    @Override
    public final void onClick(final View view) {
        // Mode 0 casts the payload to String for the blurry option. Every other mode casts it to
        // Switch for the dark-theme toggle. A payload of the wrong type throws ClassCastException
        // on click.
        switch (this.mode) {
            default: {
                MainActivity.onDarkThemeToggled(this.activity, (Switch) this.payload, view);
                return;
            }
            case 0: {
                MainActivity.onBlurryOptionClicked(this.activity, (String) this.payload, view);
                return;
            }
        }
    }
}
