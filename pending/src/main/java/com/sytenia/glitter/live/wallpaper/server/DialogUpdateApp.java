/*
 * Decides, from the server control config and a saved update message, whether to show an
 * app-update dialog, then builds that dialog and wires up its buttons. checkAppUpdate reads the
 * control config from ServerData.INSTANCE and the stored UpdateMessage from AppSettings, and takes
 * the message text, store id and button label from the message JSON. It calls createDialog when
 * the message matches the current target or when the config requests an update. createDialog shows
 * the dialog only on a live activity, and when blockUI is set, closing or cancelling the dialog
 * finishes the activity.
 */
package com.sytenia.glitter.live.wallpaper.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Window;

import androidx.core.content.ContextCompat;

import browser.BrowserHelper;

import com.sytenia.glitter.live.wallpaper.customs.GenericView;
import com.sytenia.glitter.live.wallpaper.utilities.AppSettings;

import databinding.DialogUpdateAppBinding;

import model.UpdateMessage;

import org.json.JSONObject;

import p9.a0_2;

public final class DialogUpdateApp{
    public final void checkAppUpdate(final Activity activity) {
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
            ServerData serverData = ServerData.INSTANCE;
            // Returns without any dialog when no control config has been loaded yet, so calling
            // this early is harmless.
            if (serverData.getControlPojo() == null) {
                return;
            }
            AppConfigPojo controlPojo = serverData.getControlPojo();
            kotlin.jvm.internal.Intrinsics.checkNotNull(controlPojo);
            final AppConfigPojo.UpdateApp updateApp = controlPojo.getUpdateApp();
            final boolean requestUpdate = updateApp.getRequestUpdate();
            final Integer versionToCheck = updateApp.getVersionToCheck();
            AppSettings.Companion companion = AppSettings.Companion;
            final UpdateMessage updateMessage = companion.getUpdateMessage();
            // A stored message counts only when its target equals the current target, so a message
            // saved for another target is ignored and the config path is used instead.
            final boolean hasMessage = updateMessage != null && kotlin.jvm.internal.Intrinsics.areEqual(updateMessage.getTarget(), companion.getCurrentTarget());
            final a0_2 objectRef = new a0_2();
            final a0_2 objectRef2 = new a0_2();
            final a0_2 objectRef3 = new a0_2();
            if (hasMessage) {
                kotlin.jvm.internal.Intrinsics.checkNotNull(updateMessage);
                String json = updateMessage.getJson();
                kotlin.jvm.internal.Intrinsics.checkNotNull(json);
                JSONObject jsonObject = new JSONObject(json);
                // get throws JSONException if any of the three keys is missing, and that exception
                // escapes through sneakyThrow below rather than being swallowed.
                objectRef.a = jsonObject.get("dialogMessage").toString();
                objectRef2.a = jsonObject.get("storeLink").toString();
                objectRef3.a = jsonObject.get("buttonText").toString();
            }
            if (hasMessage) {
                // The holders are passed as text, button label, store link, which is a different
                // order from how they were filled, so inside createDialog objectRef2 holds the
                // label and objectRef3 holds the link.
                createDialog(updateApp, activity, hasMessage, objectRef, objectRef3, objectRef2);
            } else if (requestUpdate && versionToCheck != null && versionToCheck.intValue() >= 102) {
                createDialog(updateApp, activity, hasMessage, objectRef, objectRef3, objectRef2);
            }
        } catch (Throwable thrown) {
            // Rethrows the original Throwable unchanged, including checked ones, without wrapping
            // it; the throw keyword only satisfies the compiler, because sneakyThrow never
            // returns.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns true only while the activity is neither finishing nor destroyed; each dialog step
     * and each activity.finish call is guarded by this.
     */
    private final boolean activityAlive(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    private final void createDialog(final AppConfigPojo.UpdateApp updateApp, final Activity activity,
                                    final boolean hasMessage, final a0_2<String> objectRef,
                                    final a0_2<String> objectRef2, final a0_2<String> objectRef3) {
        // A dialog cannot be attached to the window of a finishing or destroyed activity, so in
        // that case nothing is shown at all.
        if (activityAlive(activity)) {
            final boolean blockUI = updateApp.getBlockUI();
            final String optionalMessage = updateApp.getOptionalMessage();
            final String storePackageToUpdate = updateApp.getStorePackageToUpdate();
            final DialogUpdateAppBinding binding = DialogUpdateAppBinding.inflate(activity.getLayoutInflater());
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(binding, "inflate(a.layoutInflater)");

            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(binding.getRoot());
            // Touching outside does not close the dialog, but the back key still cancels it, which
            // is handled by the cancel listener at the end.
            dialog.setCanceledOnTouchOutside(false);

            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the inflated layout visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            dialog.show();

            // Text priority: the JSON message first, then the config's optionalMessage, otherwise
            // the text from the layout stays.
            if (hasMessage) {
                binding.tvMessage.setText(objectRef.a);
            } else if (optionalMessage != null) {
                binding.tvMessage.setText(optionalMessage);
            }
            String buttonText = objectRef2.a;
            if (buttonText != null) {
                // Compares against the first entry only and replaces the label only when it
                // differs.
                String currentText = binding.btnStore.getText().get(0);
                if (!kotlin.jvm.internal.Intrinsics.areEqual(currentText, buttonText)) {
                    binding.btnStore.setButtonText(new String[]{buttonText});
                }
            }

            binding.btnClose.setClickListener(new GenericView.ClickListener() {
                @Override
                public void onClickStarted() {
                    // React only when neither button is already handling a click
                    if (!binding.btnStore.isClicked()) {
                        if (!binding.btnClose.isClicked()) {
                            binding.btnClose.setStateOff(true);
                        }
                    }
                }

                @Override
                public void onClickEnded(boolean z) {
                    dialog.dismiss();
                    // With blockUI set, closing the dialog also finishes the activity, so the user
                    // cannot go on without updating.
                    if (activityAlive(activity) && blockUI) {
                        activity.finish();
                    }
                }
            });
            binding.btnStore.setClickListener(new GenericView.ClickListener() {
                @Override
                public void onClickStarted() {
                    if (!binding.btnStore.isClicked()) {
                        if (!binding.btnClose.isClicked()) {
                            binding.btnStore.setStateOn(false);
                        }
                    }
                }

                @Override
                public void onClickEnded(boolean z) {
                    String id;
                    // The id comes from the JSON storeLink when a message applies, otherwise from
                    // the config's storePackageToUpdate.
                    if (hasMessage) {
                        id = objectRef3.a;
                    } else {
                        id = storePackageToUpdate;
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + id));
                        // Pinning the Play Store package makes startActivity throw
                        // ActivityNotFoundException when that app is absent, which triggers the
                        // browser fallback with the web URL.
                        intent.setPackage("com.android.vending");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ContextCompat.startActivity(activity, intent, null);
                    } catch (ActivityNotFoundException e) {
                        BrowserHelper.openUrl(activity, "https://play.google.com/store/apps/details?id=" + id);
                    }
                    // dismiss does not fire the cancel listener, so after a store click the
                    // activity stays open even when blockUI is set.
                    dialog.dismiss();
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                public final void onCancel(DialogInterface dialogInterface) {
                    // Runs when the dialog is cancelled, for example with the back key, and
                    // applies the same blockUI rule as the close button.
                    if (activityAlive(activity) && blockUI) {
                        activity.finish();
                    }
                }
            });
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast does nothing at runtime, so the original exception object is
        // the one thrown.
        throw (T) thrown;
    }
}
