/*
 * Binds the preview screen's buttons to navigation, settings popups, reset, share and rating
 * actions, using the given activity and view binding. One actionInProgress flag is shared by every
 * gated handler, so only one action runs at a time. setClickAction raises the flag and runs the
 * action at once. setHoldAction raises it on press, plays the button's ripple, runs the action
 * when the ripple ends, then lowers it. Actions given to setClickAction must clear the flag
 * themselves, or every later click is ignored.
 */
package app.glitter.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.functions.Function0;

import com.sytenia.glitter.live.wallpaper.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import dialogs.FeedbackDialog;

import app.ui.binding.PreviewScreenBinding;

import app.ui.popup.PopupAnchor;
import app.ui.popup.SpaceBarPopup;
import app.ui.popup.CheckBoxPopup;

import kotlin.Unit;

import java.util.Arrays;

import valsaVio.customs.CardConstraintLayout;
import valsaVio.customs.ImageButtonView;
import valsaVio.customs.SimpleTextButton;
import valsaVio.server.DialogRateUS;
import valsaVio.server.ServerData;

import app.session.AppPrefs;
import app.session.AppState;
import app.session.FragmentNavigator;

import android.widget.Toast;

import app.click.SingleClickListener;

public final class SettingsController {
    private final FragmentActivity activity;
    private final PreviewScreenBinding settings;
    private final AppPrefs appState;
    /**
     * Set when a click or hold start is accepted and cleared when its action finishes. While it is
     * true, new clicks and hold starts on buttons wired through setClickAction or setHoldAction
     * are dropped.
     */
    private boolean actionInProgress;

    public SettingsController(FragmentActivity a, PreviewScreenBinding b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");

        activity = a;
        settings = b;
        appState = (AppPrefs) AppPrefs.Companion.getInstance(a.getApplicationContext());
    }


    /**
     * Opens the feedback dialog for the dislike button; the completion callback passed to it does
     * nothing.
     */
    private static void showConfirmDialog(SettingsController this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        FeedbackDialog prompt = new FeedbackDialog();
        prompt.show(this$0.activity, () -> Unit.INSTANCE);
    }

    /**
     * Exact float comparison with no tolerance; a NaN on either side always counts as changed.
     */
    private boolean isValueChanged(float a, float b) {
        return a != b;
    }

    private boolean isFlagChanged(boolean a, boolean b) {
        return a != b;
    }

    /**
     * Unlike setHoldAction, nothing here lowers actionInProgress after the action runs;
     * BackPreviewAction and the commands action do it themselves.
     */
    private void setClickAction(View view, Function0 action) {
        view.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick$app_release(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                // Ignore further clicks while an action is in progress
                if (!actionInProgress) {
                    actionInProgress = true;
                    action.invoke();
                }
            }
        });
    }


    /**
     * Press start is gated by actionInProgress, but onRippleEnd runs the action and lowers the
     * flag unconditionally. Actions that also clear the flag, like the gallery and share ones,
     * simply clear it twice.
     */
    private void setHoldAction(ImageButtonView button, Function0 action) {
        button.setListener(new ImageButtonView.ClickListener() {
            @Override
            public void onStart() {
                if (!actionInProgress) {
                    actionInProgress = true;
                    button.playRipple();
                }
            }

            @Override
            public void onRippleEnd() {
                action.invoke();
                actionInProgress = false;
            }
        });
    }

    /**
     * Attaches listeners to the gallery, commands, settings and reset buttons, the glitter draw
     * area and, when the server flags allow, the rate-app buttons. The three caller callbacks are
     * only invoked from these listeners.
     */
    public final void bindButtons(Function0 galleryOpened, Function0 setClicked, Function0 editClicked) {
        Intrinsics.checkNotNullParameter(galleryOpened, "galleryOpened");
        Intrinsics.checkNotNullParameter(setClicked, "setClicked");
        Intrinsics.checkNotNullParameter(editClicked, "editClicked");
        ImageButtonView gallery = settings.previewTopBar.gallery;
        Intrinsics.checkNotNullExpressionValue(gallery, "gallery");
        // Gallery hold runs the caller's galleryOpened callback and records the next screen and a
        // column count of 1 in AppState. It then hands navigation to FragmentNavigator with the
        // activity and the two fragment tags.
        setHoldAction(gallery, new Function0() {
            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }

            public final void doInvoke() {
                galleryOpened.invoke();
                AppState.StateAccessor accessor = AppState.Companion;
                accessor.setCurrentScreen("myPhotoFrag");
                accessor.setColumnCount(1);
                FragmentNavigator.INSTANCE.replaceFragmentDetachingOld(activity, "galleryLaunch", "myPhotoFrag");
                actionInProgress = false;
            }
        });

        SimpleTextButton commands = settings.commandsButton;
        Intrinsics.checkNotNullExpressionValue(commands, "commandsButton");
        // The commands button does the same as the gallery button but through setClickAction, so
        // resetting actionInProgress at the end of its action is what re-enables clicks.
        setClickAction(commands, new Function0() {
            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }

            public final void doInvoke() {
                galleryOpened.invoke();
                AppState.StateAccessor accessor = AppState.Companion;
                accessor.setCurrentScreen("myPhotoFrag");
                accessor.setColumnCount(1);
                FragmentNavigator.INSTANCE.replaceFragmentDetachingOld(activity, "galleryLaunch", "myPhotoFrag");
                actionInProgress = false;
            }
        });

        // Opens a CheckBoxPopup anchored to the preview card; setHoldAction lowers the flag once
        // show returns, not when the popup closes.
        final class VolumeAction extends Lambda implements Function0 {
            VolumeAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }

            public final void doInvoke() {
                CheckBoxPopup popup = new CheckBoxPopup();
                FragmentActivity act = activity;
                CardConstraintLayout card = settings.showPreviewCard;
                Intrinsics.checkNotNullExpressionValue(card, "showPreviewCard");
                popup.show(act, card);
            }
        }

        ImageButtonView volume = settings.showPreviewSettingsButtons.volume;
        Intrinsics.checkNotNullExpressionValue(volume, "volume");
        setHoldAction(volume, new VolumeAction());

        ImageButtonView set = settings.previewTopBar.showPreviewSet;
        Intrinsics.checkNotNullExpressionValue(set, "showPreviewSet");
        // The set button only forwards to the caller's setClicked callback.
        setHoldAction(set, new Function0() {
            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }

            public final void doInvoke() {
                setClicked.invoke();
            }
        });

        // The size, density and pulsation actions build the same SpaceBarPopup and differ only in
        // the title string resource; the 0 argument is passed unchanged for all three.
        final class GlitterSizeAction extends Lambda implements Function0 {
            GlitterSizeAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }

            public final void doInvoke() {
                SpaceBarPopup popup = new SpaceBarPopup();
                FragmentActivity act = activity;
                CardConstraintLayout card = settings.showPreviewCard;
                Intrinsics.checkNotNullExpressionValue(card, "showPreviewCard");
                popup.show(act, R.string.glitterSize, 0, card);
            }
        }

        ImageButtonView size = settings.showPreviewSettingsButtons.glitterSize;
        Intrinsics.checkNotNullExpressionValue(size, "glitterSize");
        setHoldAction(size, new GlitterSizeAction());

        final class GlitterDensityAction extends Lambda implements Function0 {
            GlitterDensityAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }

            public final void doInvoke() {
                SpaceBarPopup popup = new SpaceBarPopup();
                FragmentActivity act = activity;
                CardConstraintLayout card = settings.showPreviewCard;
                Intrinsics.checkNotNullExpressionValue(card, "showPreviewCard");
                popup.show(act, R.string.glitterDensity, 0, card);
            }
        }

        ImageButtonView density = settings.showPreviewSettingsButtons.glitterDensity;
        Intrinsics.checkNotNullExpressionValue(density, "glitterDensity");
        setHoldAction(density, new GlitterDensityAction());

        final class GlitterPulsationAction extends Lambda implements Function0 {
            GlitterPulsationAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }

            public final void doInvoke() {
                SpaceBarPopup popup = new SpaceBarPopup();
                FragmentActivity act = activity;
                CardConstraintLayout card = settings.showPreviewCard;
                Intrinsics.checkNotNullExpressionValue(card, "showPreviewCard");
                popup.show(act, R.string.glitterPulsation, 0, card);
            }
        }

        ImageButtonView pulsation = settings.showPreviewSettingsButtons.glitterOscillation;
        Intrinsics.checkNotNullExpressionValue(pulsation, "glitterOscillation");
        setHoldAction(pulsation, new GlitterPulsationAction());

        // Shows a PopupAnchor over the preview card, with its boolean argument set to true.
        final class MovingBackgroundAction extends Lambda implements Function0 {
            MovingBackgroundAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }

            public final void doInvoke() {
                PopupAnchor popup = new PopupAnchor();
                FragmentActivity act = activity;
                CardConstraintLayout card = settings.showPreviewCard;
                Intrinsics.checkNotNullExpressionValue(card, "showPreviewCard");
                popup.showPopup(act, card, true);
            }
        }

        ImageButtonView moving = settings.showPreviewSettingsButtons.glitterMovingBackground;
        Intrinsics.checkNotNullExpressionValue(moving, "glitterMovingBackground");
        setHoldAction(moving, new MovingBackgroundAction());

        // Resets the four wallpaper settings and compares each with its old value. It fills
        // AppState's selected items with true only if the parallax flag changed, and the sticker
        // flags only if pulse, density or size changed. For example, if only the size differed
        // from its default, only the sticker flags are filled; if nothing differed, neither array
        // is touched.
        final class ResetAllAction extends Lambda implements Function0 {
            ResetAllAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }

            public final void doInvoke() {
                // Old values must be read before reset, since reset changes what getValue returns
                // and the comparison below would then always see equal values.
                boolean previousMoving = appState.getBackParallaxMyWall().getValue();
                float previousPulse = appState.getGlitterPulsationMyWall().getValue();
                float previousDensity = appState.getGlitterDensityMyWall().getValue();
                float previousSize = appState.getGlitterSizeMyWall().getValue();

                appState.getBackParallaxMyWall().reset();
                appState.getGlitterPulsationMyWall().reset();
                appState.getGlitterDensityMyWall().reset();
                appState.getGlitterSizeMyWall().reset();

                if (isFlagChanged(previousMoving, appState.getBackParallaxMyWall().getValue())) {
                    Arrays.fill(AppState.Companion.getSelectedItems(), true);
                }

                if (isValueChanged(previousPulse, appState.getGlitterPulsationMyWall().getValue()) ||
                        isValueChanged(previousDensity, appState.getGlitterDensityMyWall().getValue()) ||
                        isValueChanged(previousSize, appState.getGlitterSizeMyWall().getValue())) {

                    Arrays.fill(AppState.Companion.getStickerFlags(), true);
                }
            }
        }

        ImageButtonView reset = settings.showPreviewSettingsButtons.resetAll;
        Intrinsics.checkNotNullExpressionValue(reset, "resetAll");
        setHoldAction(reset, new ResetAllAction());

        // This listener bypasses setClickAction, so it is not gated by actionInProgress and runs
        // even while another action holds the flag.
        settings.glitterDraw.setOnClickListener(view -> {
            Intrinsics.checkNotNullParameter(editClicked, "$editClicked");
            editClicked.invoke();
        });

        // The server flags are read once here; if they change later, the rate buttons stay unbound
        // until bindButtons runs again.
        if (ServerData.INSTANCE.getInteractedInside().getV() && !ServerData.INSTANCE.getRateUsClicked().getV()) {
            settings.rateApp.likeFinger.setOnClickListener(view -> {
                Intrinsics.checkNotNullParameter(this, "this$0");
                DialogRateUS dialog = new DialogRateUS();
                dialog.createDialog(activity);
            });
            settings.rateApp.dislikeFinger.setOnClickListener(view -> showConfirmDialog(this, view));
        }
    }

    /**
     * Wires the back and share buttons of the preview top bar; back navigates at once on click,
     * while share waits for the ripple to end.
     */
    public final void bindPreviewButtons() {
        AppCompatImageButton backBtn = settings.previewTopBar.backPreview;
        Intrinsics.checkNotNullExpressionValue(backBtn, "backPreview");

        final class BackPreviewAction extends Lambda implements Function0 {
            BackPreviewAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }

            public final void doInvoke() {
                // Lowers the flag before navigating because setClickAction never does, so later
                // clicks on this controller still go through.
                actionInProgress = false;
                FragmentNavigator.INSTANCE.replaceFragmentRemovingOld(
                        activity,
                        "picsScreenFrag",
                        "myPhotoFrag"
                );
            }
        }

        setClickAction(backBtn, new BackPreviewAction());

        ImageButtonView shareBtn = settings.previewTopBar.sharePreview;
        Intrinsics.checkNotNullExpressionValue(shareBtn, "sharePreview");

        final class ShareAction extends Lambda implements Function0 {
            ShareAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }

            public final void doInvoke() {
                // Builds a plain-text send intent whose text is the fixed store prefix followed by
                // this app's own package name.
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");

                String appUrl = "https://play.google.com/store/apps/details?id=" +
                        activity.getApplicationContext().getPackageName();

                shareIntent.putExtra(
                        "android.intent.extra.TEXT",
                        appUrl
                );

                // startActivity throws when no app can take the chooser. The failure is printed,
                // reported to Crashlytics and shown as a toast with duration 1, which is
                // Toast.LENGTH_LONG.
                try {
                    activity.startActivity(
                            Intent.createChooser(
                                    shareIntent,
                                    "Share this app with your friends..."
                            )
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(
                            activity,
                            "We found no apps on your phone to handle sharing functionality!",
                            1
                    ).show();
                }

                // Cleared on both the success and the failure path; setHoldAction clears it again
                // after this returns.
                actionInProgress = false;
            }
        }

        setHoldAction(shareBtn, new ShareAction());
    }
}
