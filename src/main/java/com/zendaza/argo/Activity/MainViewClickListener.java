/*
 * One click listener class for every tab, drawer entry and shortcut in MainActivity. The integer
 * mode set at construction picks which static MainActivity handler receives the clicked view,
 * which lets a single class stand in for eighteen distinct handlers.
 */
package com.zendaza.argo.Activity;

import android.view.View;

public final class MainViewClickListener implements View.OnClickListener
{
    public final MainActivity activity;
    public final int mode;

    public MainViewClickListener(final MainActivity mainActivity, final int n) {
        this.mode = n;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(final View view) {
        // Modes 0 to 17 each have an explicit case. Any value outside that range, including
        // negatives, opens the user-list tab. The order of the cases does not matter because every
        // one returns.
        switch (this.mode) {
            default: {
                // The fallback is the user-list tab, so a misnumbered mode shows up as an
                // unexpected tab switch rather than as an error.
                MainActivity.onUserListTabClicked(this.activity, view);
                return;
            }
            case 0: {
                MainActivity.onCallTabClicked(this.activity, view);
                return;
            }
            case 1: {
                MainActivity.onHistoryTabClicked(this.activity, view);
                return;
            }
            // Modes 2, 3, 5, 6 and 8 to 12 are drawer actions, for example mode 3 logs out and
            // mode 5 opens purchase. The remaining modes are tab or layout clicks.
            case 2: {
                MainActivity.openMyProfileFromDrawer(this.activity, view);
                return;
            }
            case 3: {
                MainActivity.logoutFromDrawer(this.activity, view);
                return;
            }
            case 4: {
                MainActivity.onReviewClicked(this.activity, view);
                return;
            }
            case 5: {
                MainActivity.openPurchaseFromDrawer(this.activity, view);
                return;
            }
            case 6: {
                MainActivity.openCashPurchase(this.activity, view);
                return;
            }
            case 7: {
                MainActivity.onFriendsLayoutToggled(this.activity, view);
                return;
            }
            case 8: {
                MainActivity.openFriendsTabFromDrawer(this.activity, view);
                return;
            }
            case 9: {
                MainActivity.openUserManageFromDrawer(this.activity, view);
                return;
            }
            case 10: {
                MainActivity.openManageBlockedFromDrawer(this.activity, view);
                return;
            }
            // Mode 11 toggles the settings layout instead of opening a screen. Mode 7 does the
            // same for the friends layout.
            case 11: {
                MainActivity.toggleSettingsLayout(this.activity, view);
                return;
            }
            case 12: {
                MainActivity.openIntroduceFromDrawer(this.activity, view);
                return;
            }
            case 13: {
                MainActivity.onDeleteHistoryClicked(this.activity, view);
                return;
            }
            case 14: {
                MainActivity.onMessageTabClicked(this.activity, view);
                return;
            }
            case 15: {
                MainActivity.onFriendsShortcutClicked(this.activity, view);
                return;
            }
            case 16: {
                MainActivity.onChatTabClicked(this.activity, view);
                return;
            }
            case 17: {
                MainActivity.onFriendTabClicked(this.activity, view);
                return;
            }
        }
    }
}
