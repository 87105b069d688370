/*
 * Offers an app update based on the updateApp section of ServerData's control config.
 * checkAppUpdate shows the dialog only when requestUpdate is true and versionToCheck is non-null
 * and at least 114. createDialog builds it only while the activity is alive. Update opens the
 * store listing for storePackageToUpdate and closes the dialog. Exit or cancelling closes it, and
 * when blockUI is set they also finish the activity.
 */
package valsaVio.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Window;

import androidx.core.content.ContextCompat;

import app.ui.binding.UpdateAppDialogBinding;

import valsaVio.customs.GenericView;

import links.StoreLinkOpener;

public final class DialogUpdateApp {

    /**
     * Also checked inside the listeners, because the activity may finish while the dialog is open.
     */
    private static final boolean activityAlive(final Activity a){
        return !a.isFinishing() && !a.isDestroyed();
    }

    private static final void createDialog(final AppConfigPojo.UpdateApp settings, final Activity a){

        if(activityAlive(a)) {
            final boolean blockUI = settings.getBlockUI();
            String message = settings.getOptionalMessage();
            final String packageName = settings.getStorePackageToUpdate();
            final UpdateAppDialogBinding binding = UpdateAppDialogBinding.inflate(a.getLayoutInflater());
            final Dialog dialog = new Dialog(a, android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(binding.getRoot());
            dialog.setCanceledOnTouchOutside(false);
            Window w = dialog.getWindow();
            if (w != null) w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // A null message keeps the layout's default text.
            if (message != null) binding.updateText.setText(message);
            binding.exitUpdate.setListener(new GenericView.ClickListener() {
                @Override
                public void onClickStarted() {
                    // Starts the press state only when neither button is animating, so overlapping
                    // presses on both buttons do not both react.
                    if(!binding.updateApp.isRippling() && !binding.exitUpdate.isRippling()) binding.exitUpdate.setStateOff(true);
                }
                @Override
                public void onClickEnded(final boolean longClick) {
                    dialog.dismiss();
                    // a blocking update request closes the app when declined
                    if(activityAlive(a) && blockUI) a.finish();
                }
            });
            binding.updateApp.setListener(new GenericView.ClickListener() {
                @Override
                public void onClickStarted() {
                    if(!binding.updateApp.isRippling() && !binding.exitUpdate.isRippling()) binding.updateApp.setStateOn(false);
                }
                @Override
                public void onClickEnded(final boolean longClick) {
                    // Same store launch as the home ad: a market: URI pinned to the store app,
                    // with the web listing as the fallback when no activity handles it.
                    try {
                        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        open.setPackage("com.android.vending");
                        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        open.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ContextCompat.startActivity(a, open, null);
                    }
                    catch (final ActivityNotFoundException e) {
                        StoreLinkOpener.open(a, "https://play.google.com/store/apps/details?id=" + packageName);
                    }
                    // Update only closes the dialog; it does not finish the activity, even with
                    // blockUI set.
                    dialog.dismiss();
                }
            });

            // A back-press cancel ends like Exit; outside touches cannot cancel because of
            // setCanceledOnTouchOutside(false).
            dialog.setOnCancelListener(di -> {
                if(activityAlive(a) && blockUI) a.finish();
            });

        }
    }

    public final void checkAppUpdate(final Activity a) {

        // With no config loaded, no check is made.
        if (ServerData.INSTANCE.getControlPojo() == null) return;

        final AppConfigPojo.UpdateApp settings = ServerData.INSTANCE.getControlPojo().getUpdateApp();

        boolean shouldUpdate = settings.getRequestUpdate();
        Integer versionCode = settings.getVersionToCheck();

        // Every condition is needed: for example, requestUpdate true with versionToCheck 113 or
        // null shows nothing.
        if (shouldUpdate && versionCode != null && versionCode >= 114) {
            createDialog(settings, a);
        }

    }

}
