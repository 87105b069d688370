/*
 * Turns back presses and window focus changes into fragment changes through FragmentNavigator,
 * chosen by the current fragment tag. A back press first closes the newest tracked popup and does
 * nothing else; only when no popups remain does it act on the screen. Losing focus moves the two
 * preview screens to limboFrag. Regaining focus while FragmentNavigator reports navigation posts a
 * further replacement involving limboFrag. Focus work runs as UI-thread or main-looper tasks,
 * never inline.
 */
package app.session;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

import ads.RemoveAdsBilling;

import app.util.EventBus;

import kotlin.collections.CollectionsKt;

import valsaVio.server.ServerData;

/** Handles back-press and focus-change navigation between fragments. */
public final class ScreenNavigator {

    private final FragmentActivity activity;

    public ScreenNavigator(FragmentActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "a");
        this.activity = activity;
    }

    public final void onFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            // runOnUiThread runs the task at once on the UI thread, or queues it there when called
            // from another thread.
            this.activity.runOnUiThread(() -> this.returnToLimboScreen(this));
            return;
        }
        FragmentNavigator fragments = FragmentNavigator.INSTANCE;
        if (fragments.isNavigating()) {
            // Posted rather than run inline, so it executes after the current main-thread message.
            // For that reason resumeAfterDelay re-checks isNavigating and the activity's state.
            new Handler(Looper.getMainLooper()).post(() -> this.resumeAfterDelay(this));
        }
    }

    public final void onBack() {
        FragmentNavigator fragments;
        AppState.StateAccessor state = AppState.Companion;

        // Popups take priority: one back press closes only the newest popup.
        if (!state.getPopupWindows().isEmpty()) {
            this.dismissPopup();
        } else {
            fragments = FragmentNavigator.INSTANCE;
            switch (fragments.getCurrentFragmentTag()) {
                case "limboFrag":
                    fragments.addFragment(activity, "mainScreenFrag");
                    break;

                case "mainScreenFrag":
                    ServerData.INSTANCE.appExit(this.activity, "splashScreen");
                    break;

                case "picsScreenFrag":
                    EventBus.INSTANCE.post("myPicsScreenBack");
                    break;

                case "showPreviewFrag":
                    fragments.replaceFragmentRemovingOld(this.activity, "picsScreenFrag", "showPreviewFrag");
                    break;

                case "editGlitterFrag":
                    EventBus.INSTANCE.post("myEditGlitterBack");
                    break;

                case "myPhotoFrag":
                    fragments.replaceFragmentRemovingOld(this.activity, "picsScreenFrag", "myPhotoFrag");
                    break;

                case "photoCropperFrag":
                    // Resets columnCount to 0 and returns to whatever tag currentScreen holds,
                    // which must be set before the cropper opens.
                    state.setColumnCount(0);
                    fragments.replaceFragmentRemovingOld(this.activity, state.getCurrentScreen(), "photoCropperFrag");
                    break;

                case "noInternetFrag":
                    // Same rule as waitScreenFrag, written the other way round: when unlocked the
                    // app exits, otherwise mainScreenFrag is added.
                    if (RemoveAdsBilling.companion.isUnlocked()) {
                        ServerData.INSTANCE.appExit(this.activity, "splashScreen");
                        break;
                    } else {
                        fragments.addFragment(this.activity, "mainScreenFrag");
                        break;
                    }

                case "splashScreen":
                    this.activity.runOnUiThread(() -> this.finishSplash(this));
                    break;

                case "waitScreenFrag":
                    if (!RemoveAdsBilling.companion.isUnlocked()) {
                        fragments.addFragment(this.activity, "mainScreenFrag");
                        break;
                    } else {
                        ServerData.INSTANCE.appExit(this.activity, "splashScreen");
                        break;
                    }

                // Any other tag leaves the back press with no effect.
                default:
            }
        }
    }

    private static final void returnToLimboScreen(ScreenNavigator screenNavigator) {
        Intrinsics.checkNotNullParameter(screenNavigator, "this$0");

        FragmentNavigator fragments = FragmentNavigator.INSTANCE;
        String currentScreen = fragments.getCurrentFragmentTag();
        // Only these two screens react; on any other screen, losing focus changes nothing.
        // instructionsShown is cleared before the swap and popups are dismissed after it.
        if (Intrinsics.areEqual(currentScreen, "showPreviewFrag")) {
            AppState.StateAccessor state = AppState.Companion;
            state.setInstructionsShown(false);
            fragments.replaceFragmentRemovingOld(screenNavigator.activity, "limboFrag", "showPreviewFrag");
            state.dismissPopups();
        } else if (Intrinsics.areEqual(currentScreen, "myPhotoFrag")) {
            AppState.StateAccessor state = AppState.Companion;
            state.setInstructionsShown(false);
            fragments.replaceFragmentRemovingOld(screenNavigator.activity, "limboFrag", "myPhotoFrag");
            state.dismissPopups();
        }
    }

    private static final void resumeAfterDelay(ScreenNavigator screenNavigator) {
        Intrinsics.checkNotNullParameter(screenNavigator, "this$0");
        FragmentActivity activity = screenNavigator.activity;
        // The post may run after the activity has begun closing, so no fragment change is
        // attempted then.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        FragmentNavigator fragments = FragmentNavigator.INSTANCE;
        if (fragments.isNavigating()) {
            String current;
            // With lastSyncTime 5000 and an uptime of 4000 the target is picsScreenFrag; at an
            // uptime of 6000 it is the current tag. An unset lastSyncTime of 0 picks the current
            // tag.
            if (SystemClock.uptimeMillis() > AppState.Companion.getLastSyncTime()) {
                current = fragments.getCurrentFragmentTag();
            } else {
                current = "picsScreenFrag";
            }
            fragments.replaceFragmentRemovingOld(activity, current, "limboFrag");
        }
    }

    /**
     * The last element is read and dismissed and then removed: every popup adds itself at the end,
     * so the list is a stack whose top is its last entry. Nothing is removed when it is empty.
     */
    private final void dismissPopup() {
        AppState.StateAccessor state = AppState.Companion;
        PopupWindow popupWindow = (PopupWindow) CollectionsKt.lastOrNull(state.getPopupWindows());
        if (popupWindow != null) {
            popupWindow.dismiss();
            PopupWindow removed = (PopupWindow) CollectionsKt.removeLastOrNull(state.getPopupWindows());
        }
    }

    private static final void finishSplash(ScreenNavigator screenNavigator) {
        Intrinsics.checkNotNullParameter(screenNavigator, "this$0");
        // The tag is set to splashScreen before finish is called on the activity.
        FragmentNavigator.INSTANCE.setCurrentFragmentTag("splashScreen");
        screenNavigator.activity.finish();
    }
}
