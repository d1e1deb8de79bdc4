package com.zendaza.argo.Utils;

import android.content.Context;
import android.widget.Toast;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Dialog.CustomConfirmDialog;

import jp.co.cyberagent.android.gpuimage.sticker.MlKitAvailability;

/**
 * Gate for the sticker / filter COMMIT actions: on low-tier devices the
 * feature can stutter, so warn and let the user choose — use it anyway,
 * or turn it off.
 *
 * If the model is already determined unavailable, the feature is useless
 * here — say so instead of asking the user to "try it out".
 */
public final class StickerPerfWarning {

    private StickerPerfWarning() {
    }

    /**
     * @param onUse     runs when the user confirms or no dialog is
     *                  warranted.
     * @param onTurnOff invoked only if the user backs off.
     */
    public static void confirmIfNeeded(Context context, Runnable onUse, Runnable onTurnOff) {
        // With nothing to run there is nothing to confirm.
        if (onUse == null) {
            return;
        }
        // Without a context no dialog can be shown, so the feature simply runs.
        if (context == null) {
            onUse.run();
            return;
        }
        // Neither callback runs here: the user is only told the feature is unsupported.
        if (MlKitAvailability.isDeterminedUnavailable()) {
            Toast.makeText(context, AppResources.string.LN_FEATURE_NOT_SUPPORTED,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        DeviceTierDetector.Tier t = DeviceTierDetector.get(context);
        // Only tiers T1 and T2 get the warning; every other tier runs the feature directly.
        if (t != DeviceTierDetector.Tier.T1 && t != DeviceTierDetector.Tier.T2) {
            onUse.run();
            return;
        }
        CustomConfirmDialog dialog = new CustomConfirmDialog(context);
        dialog.setTitleText(context.getString(AppResources.string.LN_STICKER_PERF_TITLE));
        dialog.setContentText(context.getString(AppResources.string.LN_STICKER_PERF_MESSAGE));
        dialog.setConfirmText(context.getString(AppResources.string.LN_STICKER_PERF_USE));
        dialog.setCancelText(context.getString(AppResources.string.LN_STICKER_PERF_OFF));
        dialog.showCancelButton(true);
        dialog.addConfirmDialogListener(new CustomConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                onUse.run();
            }

            @Override
            public void onCancel() {
                // onTurnOff is optional; cancelling with null does nothing.
                if (onTurnOff != null) {
                    onTurnOff.run();
                }
            }
        });
        dialog.show();
    }
}
