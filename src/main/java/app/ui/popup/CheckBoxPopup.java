/*
 * Shows a small popup with the sound checkbox and an exit button over an anchor view. Each window
 * is pushed onto the shared AppState popup list. It is popped again after an outside touch, the
 * exit button or a failed show. Toggling the checkbox sets every pending flag in AppState to true.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.sytenia.glitter.live.wallpaper.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import app.ui.binding.SoundDialogBinding;

import java.util.Arrays;
import kotlin.collections.CollectionsKt;

import valsaVio.customs.CheckBoxView;
import valsaVio.customs.ImageButtonView;

import app.session.AppPrefs;
import app.session.AppState;

public final class CheckBoxPopup {

	/**
	 * An outside tap dismisses the window and pops the list's last entry, taken to be this window,
	 * and consumes the event; other events fall through.
	 */
	private static boolean handleOutsideTouch(PopupWindow popupWindow, View view, MotionEvent event) {
		Intrinsics.checkNotNullParameter(popupWindow, "$this_apply");
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			popupWindow.dismiss();
			CollectionsKt.removeLast(AppState.Companion.getPopupWindows());
			return true;
		}
		return false;
	}

	private static void refreshCheckBox() {
		Arrays.fill(AppState.Companion.getPendingFlags(), true);
	}

	/**
	 * Uses the system density and truncates; 75 dp at density 2.75 gives 206.25, so 206 px.
	 */
	private final int dpToPx(float dp) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		return (int) (dp * displayMetrics.density);
	}

	public final void show(Activity a, View anchor) {
		Intrinsics.checkNotNullParameter(a, "a");
		Intrinsics.checkNotNullParameter(anchor, "anchor");
		// An anchor of width 0 has not been laid out, and a dying activity cannot host a window,
		// so nothing is shown.
		if (!a.isFinishing() && !a.isDestroyed()) {
			if (anchor.getWidth() > 0) {
				final AppPrefs prefs = (AppPrefs) AppPrefs.Companion.getInstance(a.getApplicationContext());
				final SoundDialogBinding binding = SoundDialogBinding.inflate(a.getLayoutInflater());
				Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
				// For an anchor 1000 px wide the window is 963 px and the x offset (1000 - 963) *
				// 0.5 = 18.5 truncates to 18, centring it.
				final int windowWidthInt = (int) (anchor.getWidth() * 0.963f);
				int offsetXDp = (int) ((anchor.getWidth() - windowWidthInt) * 0.5f);
				AppState.Companion.getPopupWindows().add(new PopupWindow(binding.getRoot(), windowWidthInt, dpToPx(75.f), false));
				List<PopupWindow> popupWindows = AppState.Companion.getPopupWindows();
				final PopupWindow window = (PopupWindow) CollectionsKt.lastOrNull(popupWindows);
				if (window != null) {
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					window.setAnimationStyle(R.style.popup_window_animation);
					window.setTouchable(true);
					window.setOutsideTouchable(true);
					window.update(0, 0, windowWidthInt, dpToPx(75.f));
					try {
						// A y offset of -81 dp lifts the 75 dp window so its bottom sits about 6
						// dp above the anchor's bottom edge.
						window.showAsDropDown(anchor, offsetXDp, dpToPx(-81.f));
					} catch (RuntimeException e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(e);
						if (window.isShowing()) {
							window.dismiss();
						}
						// Pops the entry pushed above, so the list holds no window that failed to
						// show.
						CollectionsKt.removeLast(AppState.Companion.getPopupWindows());
					}
					window.setTouchInterceptor((v, event) -> handleOutsideTouch(window, v, event));
				}
				binding.exitButton.setListener(new ImageButtonView.ClickListener() {
					@Override
					public void onRippleEnd() {
						PopupWindow popupWindow = (PopupWindow) CollectionsKt.lastOrNull(AppState.Companion.getPopupWindows());
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						// removeLastOrNull does nothing on an empty list, unlike removeLast.
						CollectionsKt.removeLastOrNull(AppState.Companion.getPopupWindows());
					}

					@Override
					public void onStart() {
						// Starts the ripple only when none is running, so repeated touches do not
						// restart it.
						if (!binding.exitButton.isRippling()) {
							binding.exitButton.playRipple();
						}
					}
				});
				CheckBoxView checkboxView = binding.soundCheckBox;
				checkboxView.setMemB(prefs.getSound());
				checkboxView.setListener(CheckBoxPopup::refreshCheckBox);
			}
		}
	}
}
