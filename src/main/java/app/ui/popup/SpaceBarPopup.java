/*
 * Shows a slider popup for one glitter setting, with an exit button, over an anchor view.
 * textResId picks the setting, and myId picks between its MyWall value and the general value. Each
 * window is pushed onto the shared AppState popup list and popped when dismissed. Moving the
 * slider sets every sticker flag in AppState to true.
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

import app.ui.binding.SidebarOptionsDialogBinding;

import java.util.Arrays;
import kotlin.collections.CollectionsKt;

import valsaVio.customs.ImageButtonView;
import valsaVio.customs.SpaceBarView;

import app.session.AppPrefs;
import app.session.AppState;

public final class SpaceBarPopup {

	/**
	 * An outside tap dismisses the window, pops the last list entry and consumes the event; any
	 * other event passes through.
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

	private static void refreshKeyboard() {
		Arrays.fill(AppState.Companion.getStickerFlags(), true);
	}

	/**
	 * Truncates dp times the system density; at density 3, 75 dp is 225 px and -81 dp is -243 px.
	 */
	private final int dpToPx(float dp) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		return (int) (dp * displayMetrics.density);
	}
	
	public final void show(Activity a, final int textResId, final int myId, View anchor) {
		Intrinsics.checkNotNullParameter(a, "a");
		Intrinsics.checkNotNullParameter(anchor, "anchor");
		if (!a.isFinishing() && !a.isDestroyed()) {
			// A zero-width anchor has not been laid out yet, so no popup is created.
			if (anchor.getWidth() > 0) {
				final AppPrefs prefs = (AppPrefs) AppPrefs.Companion.getInstance(a.getApplicationContext());
				final SidebarOptionsDialogBinding binding = SidebarOptionsDialogBinding.inflate(a.getLayoutInflater());
				Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
				// Width is 96.3% of the anchor and the x offset is half the leftover; a 1080 px
				// anchor gives 1040 px and (1080 - 1040) * 0.5 = 20.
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
						// -81 dp places the 75 dp window over the anchor, ending about 6 dp above
						// its bottom edge.
						window.showAsDropDown(anchor, offsetXDp, dpToPx(-81.f));
					} catch (RuntimeException e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(e);
						if (window.isShowing()) {
							window.dismiss();
						}
						// Removes the just-added entry because this window did not show.
						CollectionsKt.removeLast(AppState.Companion.getPopupWindows());
					}
					window.setTouchInterceptor((v, event) -> handleOutsideTouch(window, v, event));
				}
				binding.sideExitButton.setListener(new ImageButtonView.ClickListener() {
					@Override
					public void onRippleEnd() {
						PopupWindow popupWindow = (PopupWindow) CollectionsKt.lastOrNull(AppState.Companion.getPopupWindows());
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						// Both steps act on the last list entry rather than on this window
						// directly; removeLastOrNull does nothing on an empty list.
						CollectionsKt.removeLastOrNull(AppState.Companion.getPopupWindows());
					}

					@Override
					public void onStart() {
						if (!binding.sideExitButton.isRippling()) {
							binding.sideExitButton.playRipple();
						}
					}
				});
				// myId 0 selects the MyWall value, applied with setQF; any other id loads the
				// general value through setQMF.
				boolean isMyWall = myId == 0;
				SpaceBarView sideScrollbar = binding.sideScrollbar;
				sideScrollbar.setMyId(myId);
				switch (textResId) {
					case R.string.glitterSize: {
						sideScrollbar.setText(CollectionsKt.arrayListOf(a.getString(textResId)));
						if (isMyWall) {
							sideScrollbar.setQF(prefs.getGlitterSizeMyWall());
						} else {
							sideScrollbar.setQMF(prefs.getGlitterSize());
						}
					}
					break;
					case R.string.glitterDensity: {
						sideScrollbar.setText(CollectionsKt.arrayListOf(a.getString(textResId)));
						if (isMyWall) {
							sideScrollbar.setQF(prefs.getGlitterDensityMyWall());
						} else {
							sideScrollbar.setQMF(prefs.getGlitterDensity());
						}
					}
					break;
					case R.string.glitterPulsation: {
						// Pulsation shows two strings and sets text size 0.21f, which the other
						// cases leave unchanged.
						sideScrollbar.setText(CollectionsKt.arrayListOf(a.getString(R.string.glitterPulsation), a.getString(R.string.glitterPulsation2)));
						sideScrollbar.setTextSize(0.21f);
						if (isMyWall) {
							sideScrollbar.setQF(prefs.getGlitterPulsationMyWall());
						} else {
							sideScrollbar.setQMF(prefs.getGlitterPulsation());
						}
					}
					break;
				}
				// A textResId matching no case leaves the text and value unset, but the id and the
				// slide listener are still applied.
				sideScrollbar.setOnSlideListener(SpaceBarPopup::refreshKeyboard);
			}
		}
	}
}
