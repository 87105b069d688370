/*
 * Shows a modal home-screen ad dialog over an Activity. Its size comes from the dp width and
 * height in ServerData's control config. It shows the picture cached as picAds.jpg in the app's
 * files directory, which DownloadHomeAdPic writes, and takes its title from the same config when
 * present. No, Later, Yes, tapping the image, cancelling, and a failed start of the image load
 * each dismiss the dialog and then invoke totalFinish, so the caller's continuation runs after
 * every one of these exits. No, Yes and the image also set the shared homeAdsClicked flag to true.
 */
package valsaVio.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

import app.ui.binding.HomeAdsDialogBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.bumptech.glide.Glide;

import java.io.File;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import valsaVio.customs.SimpleTextButton;

import app.click.SingleClickListener;
import links.StoreLinkOpener;

public final class DialogHomeAds {

    // true when none of the three buttons is still playing its ripple
    static final boolean noRecentClick(HomeAdsDialogBinding binding){
        // Each button's onClickStarted checks this before starting its own ripple, so a press
        // while any ripple is running starts no new animation.
        return !binding.noHomeAds.isRippling() &&
                !binding.laterHomeAds.isRippling() &&
                !binding.yesHomeAds.isRippling();
    }

    /**
     * Multiplies by the system display density and truncates toward zero; for example 3 at density
     * 2.625 gives 7.875, cast to 7.
     */
    private final int getPx(int px){
        return (int) (px * Resources.getSystem().getDisplayMetrics().density);
    }

    public final void createDialog(final Activity a, final Function0<Unit> totalFinish){

        // Returns early, without showing anything and without invoking totalFinish, when the
        // activity is finishing or destroyed.
        if(a.isFinishing() || a.isDestroyed()) return;

        final HomeAdsDialogBinding binding = HomeAdsDialogBinding.inflate(a.getLayoutInflater());

        final ViewGroup.LayoutParams iParams = binding.homeAdsImage.getLayoutParams();

        // Both caps come from the whole screen in pixels: 80% of its width and 70% of its height.
        int maxWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.80f);
        int maxHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.70f);

        final AppConfigPojo config = ServerData.INSTANCE.getControlPojo();
        final AppConfigPojo.HomeAd homeAd = config != null ? config.getHomeAd() : null;

        // A missing config, ad section or size falls back to 0, which ends in the last branch as a
        // 0×0 image.
        final Integer adWidth = homeAd != null ? homeAd.getAdWidth() : null;
        final Integer adHeight = homeAd != null ? homeAd.getAdHeight() : null;
        int imageWidth = getPx(adWidth != null ? adWidth : 0);
        int imageHeight = getPx(adHeight != null ? adHeight : 0);

        // scale the image down to fit the screen, keeping its aspect ratio
        if(imageWidth > maxWidth){
            // Width is checked first. For example, a 500×300 dp ad at density 2 is 1000×600 px; on
            // a 1080-px-wide screen maxWidth is 864, so the height becomes 600*864/1000 = 518
            // after integer division.
            iParams.width = maxWidth;
            iParams.height = imageHeight * maxWidth / imageWidth;
        } else if(imageHeight > maxHeight){
            // Reached only when the width fits; the width shrinks by the same ratio as the height.
            iParams.height = maxHeight;
            iParams.width = imageWidth * maxHeight / imageHeight;
        } else {
            iParams.width = imageWidth;
            iParams.height = imageHeight;
        }

        final Dialog dialog = new Dialog(a, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        // Outside touches are ignored, but a back press can still cancel the dialog, which the
        // cancel listener at the end handles.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();


        // Reads the file straight from disk with both Glide caches skipped, so a picture replaced
        // by DownloadHomeAdPic is not served from an older cached copy.
        try {
            Glide.with(a.getApplicationContext())
                    .load(new File(a.getFilesDir().getPath(), "picAds.jpg"))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(binding.homeAdsImage);
        } catch (final Exception e){
            // If starting the load throws, the dialog closes and the continuation runs, as on any
            // other exit.
            e.printStackTrace();
            dialog.dismiss();
            totalFinish.invoke();
        }

        // The title is set only when the config, ad section and title are all non-null; otherwise
        // the layout's own text stays.
        final AppConfigPojo controlPojo = ServerData.INSTANCE.getControlPojo();

        if (controlPojo != null && controlPojo.getHomeAd() != null && controlPojo.getHomeAd().getAdTitle() != null) {
            binding.adTitle.setText(controlPojo.getHomeAd().getAdTitle());
        }


        binding.noHomeAds.setListener(new SimpleTextButton.ClickListener() {
            @Override
            public void onClickStarted() {
                if (DialogHomeAds.noRecentClick(binding)) binding.noHomeAds.startRipple();
            }

            @Override
            public void onClickEnded() {
                // Records the ad as answered even though No was chosen, then closes.
                ServerData.INSTANCE.getHomeAdsClicked().setV(true);
                dialog.dismiss();
                totalFinish.invoke();
            }
        });

        binding.laterHomeAds.setListener(new SimpleTextButton.ClickListener() {
            @Override
            public void onClickStarted() {
                if (DialogHomeAds.noRecentClick(binding)) binding.laterHomeAds.startRipple();
            }

            @Override
            public void onClickEnded() {
                // Later closes the dialog but does not set the clicked flag.
                dialog.dismiss();
                totalFinish.invoke();
            }
        });

        binding.yesHomeAds.setListener(new SimpleTextButton.ClickListener() {
            @Override
            public void onClickStarted() {
                if (DialogHomeAds.noRecentClick(binding)) binding.yesHomeAds.startRipple();
            }
            @Override
            public void onClickEnded() {

                // Set before any store attempt, so it is recorded whichever attempt runs.
                ServerData.INSTANCE.getHomeAdsClicked().setV(true);

                try {
                    // Tries the market: URI pinned to the store app package with setPackage; if no
                    // activity handles it, ActivityNotFoundException leads to the web listing
                    // below.
                    Intent open = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + ServerData.INSTANCE.getControlPojo().getHomeAd().getAdAppPackage()));
                    open.setPackage("com.android.vending");
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    open.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ContextCompat.startActivity(a, open, null);
                }
                catch (final ActivityNotFoundException e) {
                    e.printStackTrace();
                    StoreLinkOpener.open(a, "https://play.google.com/store/apps/details?id=" + ServerData.INSTANCE.getControlPojo().getHomeAd().getAdAppPackage());
                }

                // Reached after either store attempt, closing the dialog and running the
                // continuation.
                dialog.dismiss();
                totalFinish.invoke();
            }
        });

        // Tapping the picture does the same as Yes: sets the flag, opens the store listing, then
        // closes, but without a ripple.
        binding.homeAdsImage.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick$app_release(final View v) {
                ServerData.INSTANCE.getHomeAdsClicked().setV(true);
                try {
                    Intent open = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + ServerData.INSTANCE.getControlPojo().getHomeAd().getAdAppPackage()));
                    open.setPackage("com.android.vending");
                    open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    open.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ContextCompat.startActivity(a, open, null);
                }
                catch (final ActivityNotFoundException e) {
                    StoreLinkOpener.open(a, "https://play.google.com/store/apps/details?id=" + ServerData.INSTANCE.getControlPojo().getHomeAd().getAdAppPackage());
                }
                dialog.dismiss();
                totalFinish.invoke();
            }
        });

        // A cancel closes the dialog and runs totalFinish, leaving the flag as it was.
        dialog.setOnCancelListener(di -> {
            dialog.dismiss();
            totalFinish.invoke();
        });

    }
}
