/*
 * Shows a home-screen advert dialog built from the HomeAd section of ServerData.INSTANCE's config.
 * The picture is sized to fit the screen and loaded with Glide from a file in the app's files
 * directory. Accept, skip, install, a tap on the picture and cancel each dismiss the dialog and
 * call totalFinish. Accept, install and the picture tap also set the HomeAdsClicked flag. Install
 * and the picture tap open the advertised package in the Play Store, falling back to its web page
 * when the store app cannot be started.
 */
package com.sytenia.glitter.live.wallpaper.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.sytenia.glitter.live.wallpaper.customs.SimpleTextButton;

import d1.j_2;

import databinding.DialogAdsBinding;

import java.io.File;

import o9.a_2;

import p9.l_2;

import utils.BrowserLauncher;
import utils.SingleClickListener;

public final class DialogHomeAds {

    /**
     * Converts dp to pixels with the system display density, truncating the result. At density
     * 2.75, 100 dp gives 275 px.
     */
    private final int getPx(int dp) {
        Resources resources = Resources.getSystem();
        float px = dp * resources.getDisplayMetrics().density;
        return (int)((int) px);
    }

    /**
     * totalFinish is the single continuation the caller gets back; it runs once a dialog exit path
     * is taken.
     */
    public final void createDialog(Activity activity, a_2 totalFinish) {
        l_2.e(activity, "a");
        l_2.e(totalFinish, "totalFinish");
        // Returns without showing anything and without calling totalFinish when the activity is
        // going away.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        DialogAdsBinding binding = DialogAdsBinding.inflate(activity.getLayoutInflater());
        l_2.d(binding, "inflate(a.layoutInflater)");

        ViewGroup.LayoutParams layoutParams = binding.imagePicture.getLayoutParams();

        // Caps are 80% of the screen width and 70% of the screen height, from the system display
        // metrics.
        int screenWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.8f);
        int screenHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.7F);

        ServerData data = ServerData.INSTANCE;

        // A width or height that the config leaves null counts as 0.
        Integer adWidth = null;
        AppConfigPojo widthPojo = data.getControlPojo();
        if (widthPojo != null) {
            AppConfigPojo.HomeAd homeAd = widthPojo.getHomeAd();
            if (homeAd != null) {
                adWidth = homeAd.getAdWidth();
            }
        }
        int adWidthPx = this.getPx(adWidth != null ? adWidth : 0);

        Integer adHeight = null;
        AppConfigPojo heightPojo = data.getControlPojo();
        if (heightPojo != null) {
            AppConfigPojo.HomeAd homeAd = heightPojo.getHomeAd();
            if (homeAd != null) {
                adHeight = homeAd.getAdHeight();
            }
        }
        int adHeightPx = this.getPx(adHeight != null ? adHeight : 0);
        // Only one cap is applied; the width is checked first. Example: a 1000 by 500 px advert on
        // an 864 px width cap becomes 864 wide and 500*864/1000 = 432 high, using integer
        // division. With no size in the config, both stay 0.
        if (adWidthPx > screenWidth) {
            layoutParams.width = screenWidth;
            layoutParams.height = adHeightPx * screenWidth / adWidthPx;
        } else if (adHeightPx > screenHeight) {
            layoutParams.height = screenHeight;
            layoutParams.width = adWidthPx * screenHeight / adHeightPx;
        } else {
            layoutParams.width = adWidthPx;
            layoutParams.height = adHeightPx;
        }

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
        // Feature 1 is Window.FEATURE_NO_TITLE.
        dialog.requestWindowFeature(1);
        dialog.setContentView(binding.getRoot());
        // Touching outside does not close the dialog, so cancel comes only from back navigation.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // A colour of 0 is fully transparent, so only the inflated layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        // The dialog is shown before the image loads, so a load failure has to dismiss it again.
        dialog.show();

        try {
            String tmpName = "picAds.jpg";

            // The advert image is expected to be already saved under this name in the app's
            // private files directory.
            File file = new File(activity.getFilesDir().getPath(), tmpName);

            // The view is passed to Glide, but the request uses the application context.
            Glide.with(activity.getApplicationContext()).load(file).g0(true).g(j_2.b).into(binding.imagePicture);
        } catch (Exception ex) {
            ex.printStackTrace();
            dialog.dismiss();
            totalFinish.invoke();
        }

        String desText = null;
        AppConfigPojo controlPojo = ServerData.INSTANCE.getControlPojo();
        if (controlPojo != null) {
            AppConfigPojo.HomeAd homeAd = controlPojo.getHomeAd();
            if (homeAd != null) {
                desText = homeAd.getAdTitle();
            }
        }
        // Without a configured title, the layout's own text stays.
        if (desText != null) {
            binding.textTitle.setText(desText);
        }

        binding.buttonAccept.setClickListener(new SimpleTextButton.ClickListener() {
            @Override
            public void onClickStarted() {
                // A press is marked only when none of the three buttons reports a recent click, so
                // overlapping presses on different buttons are not all marked.
                if (createDialog$noRecentClick(binding)) {
                    binding.buttonAccept.markClicked();
                }
            }

            @Override
            public void onClickEnded() {
                ServerData.INSTANCE.getHomeAdsClicked().setV(true);

                dialog.dismiss();
                totalFinish.invoke();
            }
        });
        binding.buttonSkip.setClickListener(new SimpleTextButton.ClickListener() {
            @Override
            public void onClickStarted() {
                if (createDialog$noRecentClick(binding)) {
                    binding.buttonSkip.markClicked();
                }
            }

            @Override
            public void onClickEnded() {
                dialog.dismiss();
                totalFinish.invoke();
            }
        });
        binding.buttonInstall.setClickListener(new SimpleTextButton.ClickListener() {
            @Override
            public void onClickStarted() {
                if (createDialog$noRecentClick(binding)) {
                    binding.buttonInstall.markClicked();
                }
            }

            @Override
            public void onClickEnded() {
                ServerData.INSTANCE.getHomeAdsClicked().setV(true);
                try {
                    AppConfigPojo controlPojo2 = ServerData.INSTANCE.getControlPojo();
                    l_2.b(controlPojo2);
                    // The intent is tied to the com.android.vending package. If that app is
                    // missing, startActivity throws ActivityNotFoundException and the web URL
                    // below is opened instead.
                    Uri data = Uri.parse("market://details?id=" + controlPojo2.getHomeAd().getAdAppPackage());
                    Intent intent = new Intent("android.intent.action.VIEW", data);
                    intent.setPackage("com.android.vending");
                    // NEW_TASK lets the store open in its own task; the other flags reset or clear
                    // that task if it already exists.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ContextCompat.startActivity(activity, intent, null);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    AppConfigPojo controlPojo3 = ServerData.INSTANCE.getControlPojo();
                    l_2.b(controlPojo3);
                    BrowserLauncher.openUrl(activity, "https://play.google.com/store/apps/details?id=" + controlPojo3.getHomeAd().getAdAppPackage());
                }
                dialog.dismiss();

                totalFinish.invoke();
            }
        });

        binding.imagePicture.setOnClickListener(new SingleClickListener() {

            // Repeats the install path, so a tap on the picture counts as a click on the advert.
            @Override
            public void onSingleClick$app_release(View v) {
                l_2.e(v, "v");

                ServerData.INSTANCE.getHomeAdsClicked().setV(true);
                try {
                    AppConfigPojo controlPojo2 = ServerData.INSTANCE.getControlPojo();
                    l_2.b(controlPojo2);
                    Uri data = Uri.parse("market://details?id=" + controlPojo2.getHomeAd().getAdAppPackage());
                    Intent intent = new Intent("android.intent.action.VIEW", data);
                    intent.setPackage("com.android.vending");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ContextCompat.startActivity(activity, intent, null);
                } catch (ActivityNotFoundException e) {
                    AppConfigPojo controlPojo3 = ServerData.INSTANCE.getControlPojo();
                    l_2.b(controlPojo3);
                    BrowserLauncher.openUrl(activity, "https://play.google.com/store/apps/details?id=" + controlPojo3.getHomeAd().getAdAppPackage());
                }
                dialog.dismiss();

                totalFinish.invoke();
            }

        });
        // Runs on back navigation so cancelling still reaches totalFinish.
        dialog.setOnCancelListener(didTapButton -> {
            dialog.dismiss();
            totalFinish.invoke();
        });
    }

    /**
     * Shared guard for the three button listeners; true only when no button is in its
     * recently-clicked state.
     */
    static final boolean createDialog$noRecentClick(DialogAdsBinding binding) {
        return !binding.buttonAccept.isRecentlyClicked() && !binding.buttonSkip.isRecentlyClicked() && !binding.buttonInstall.isRecentlyClicked();
    }
}
