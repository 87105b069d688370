/*
 * Runs the glitter editing screen. On attach it caches the host activity, registers its tag with
 * FragmentNavigator and sets layout mode 1. On view creation it builds a DrawToolbarController
 * over the view binding and sizes the photo and drawing views to the screen's aspect ratio. Every
 * exit path first sets a layout mode and then goes through navigateBackOnUiThread, which swaps in
 * the photo fragment. Those paths are the bus string "myEditGlitterBack" (mode 0), the close
 * action (mode 0), the exit action (mode -1) and the photo ready callback (mode 4).
 */
package com.sytenia.glitter.live.wallpaper.mywallpaper;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sytenia.glitter.live.wallpaper.R;

import app.session.AppState;
import app.session.FragmentNavigator;

import app.ui.binding.GlitterEditBinding;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import utils.BindingDelegate;
import app.util.EventBus;
import utils.ViewBindingHelper;

import androidx.transition.TransitionInflater;

import kotlin.reflect.KProperty;

import helpers.ActivityHelper;

import kotlin.Unit;

public final class EditGlitterFragment extends Fragment {
    /**
     * Property metadata the binding delegate's getValue receives; entry 0 describes the b property
     * read by getB.
     */
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(EditGlitterFragment.class, "b", "getB()Lapp/ui/binding/GlitterEditBinding;", 0))};
    private FragmentActivity activity;
    /**
     * Supplies the GlitterEditBinding through ViewBindingHelper, using ScreenBinderFunction to
     * bind the fragment's view.
     */
    private final BindingDelegate b = ViewBindingHelper.viewBinding(this, ScreenBinderFunction.INSTANCE);
    /**
     * Null until initViews runs; the bus handler treats null as not ready and ignores the back
     * event.
     */
    private DrawToolbarController controller;
    /**
     * Subscribed in the constructor, so it is live before attach; disposed in onDetach.
     */
    private final Disposable disposable;

    public EditGlitterFragment() {
        // Passing the layout id lets Fragment inflate screen_edit_glitter itself.
        super(R.layout.screen_edit_glitter);
        Disposable subscribe = EventBus.INSTANCE.listen(String.class).subscribe(new Consumer<String>() {

            @Override // io.reactivex.functions.Consumer
            public final void accept(String str) {
                Intrinsics.checkNotNullParameter(str, "str");
                if (Intrinsics.areEqual(str, "myEditGlitterBack")) {
                    DrawToolbarController drawToolbarController = EditGlitterFragment.this.controller;
                    // No navigation happens before initViews has built the controller or while it
                    // reports busy.
                    if (drawToolbarController != null && !drawToolbarController.getBusy()) {
                        AppState.Companion.setLayoutMode(0);
                        EditGlitterFragment.this.navigateBackOnUiThread();
                    }
                }
            }
        });
        Intrinsics.checkNotNullExpressionValue(subscribe, "subscribe(...)");
        this.disposable = subscribe;
    }

    // Entry point for the toolbar actions and PhotoListener.
    public static final void navigateBack(EditGlitterFragment editGlitterFragment) {
        editGlitterFragment.navigateBackOnUiThread();
    }

    public static final DrawToolbarController getController(EditGlitterFragment editGlitterFragment) {
        return editGlitterFragment.controller;
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // Cached for later use; each reader checks it for null and throws through Kotlin's
        // uninitialized-property helper.
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity(...)");
        this.activity = requireActivity;
        FragmentNavigator fragmentNavigator = FragmentNavigator.INSTANCE;
        String tag = getTag();
        // getTag is null for a fragment added without a tag, and this check throws in that case.
        Intrinsics.checkNotNull(tag);
        fragmentNavigator.setCurrentFragmentTag(tag);
        // Sets layout mode 1 on attach; the exit paths later set 0, -1 or 4.
        AppState.Companion.setLayoutMode(1);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setEnterTransition(TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade));
    }

    @Override // androidx.fragment.app.Fragment
    public void onDetach() {
        this.disposable.dispose();
        super.onDetach();
    }

    @Override // androidx.fragment.app.Fragment
    public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        // The tag is registered again only when the fragment becomes visible, so FragmentNavigator
        // follows hide and show switches.
        if (!z) {
            FragmentNavigator fragmentNavigator = FragmentNavigator.INSTANCE;
            String tag = getTag();
            Intrinsics.checkNotNull(tag);
            fragmentNavigator.setCurrentFragmentTag(tag);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        FragmentActivity hostActivity = this.activity;
        if (hostActivity == null) {
            // throwUninitializedPropertyAccessException always throws, so the null assignment
            // after it never runs.
            Intrinsics.throwUninitializedPropertyAccessException("a");
            hostActivity = null;
        }
        // Only the helper's effect on the activity
        // matters.
        ActivityHelper.INSTANCE.attach(hostActivity);
        initViews();
    }

    private final void initViews() {
        FragmentActivity hostActivity = this.activity;
        if (hostActivity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("a");
            hostActivity = null;
        }
        GlitterEditBinding binding = getB();
        Intrinsics.checkNotNullExpressionValue(binding, "<get-b>(...)");
        // A new controller is made on each view creation and replaces any earlier one in the
        // field.
        final DrawToolbarController drawToolbarController = new DrawToolbarController(hostActivity, binding);
        this.controller = drawToolbarController;
        Intrinsics.checkNotNull(drawToolbarController);
        // Close action: sets layout mode 0, then navigates back.
        final class OnCloseAction extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                AppState.Companion.setLayoutMode(0);
                EditGlitterFragment.navigateBack(EditGlitterFragment.this);
            }

            OnCloseAction() {
                super(0);
            }
        }

        // Exit action: the same as close except that it sets layout mode -1.
        final class OnExitAction extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                AppState.Companion.setLayoutMode(-1);
                EditGlitterFragment.navigateBack(EditGlitterFragment.this);
            }

            OnExitAction() {
                super(0);
            }
        }
        // The close action goes first and the exit action second; the controller decides when each
        // runs.
        drawToolbarController.bindActions(new OnCloseAction(), new OnExitAction());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        float aspectRatio;
        // Activity.getDisplay exists from API 30; older versions reach the display through the
        // WindowManager.
        if (Build.VERSION.SDK_INT >= 30) {
            FragmentActivity currentActivity = this.activity;
            if (currentActivity == null) {
                Intrinsics.throwUninitializedPropertyAccessException("a");
                currentActivity = null;
            }
            Display display = currentActivity.getDisplay();
            Intrinsics.checkNotNull(display);
            display.getRealMetrics(displayMetrics);
            // Height over width of the full physical screen, e.g. 2400 / 1080 gives about 2.222.
            aspectRatio = ((float) displayMetrics.heightPixels) / ((float) displayMetrics.widthPixels);
        } else {
            FragmentActivity currentActivity = this.activity;
            if (currentActivity == null) {
                Intrinsics.throwUninitializedPropertyAccessException("a");
                currentActivity = null;
            }
            currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            aspectRatio = ((float) displayMetrics.heightPixels) / ((float) displayMetrics.widthPixels);
        }
        HandDrawPhoto handDrawPhoto = getB().hanDrawImagePhoto;
        // Posted so the view has been laid out and getHeight is set when the width is computed.
        handDrawPhoto.post(() -> resizePhoto(handDrawPhoto, aspectRatio, this));
        HandDrawDrawing handDrawDrawing = getB().hanDrawImage;
        handDrawDrawing.post(() -> resizeDrawing(handDrawDrawing, aspectRatio));
    }

    private static final void resizePhoto(HandDrawPhoto handDrawPhoto, float aspectRatio, EditGlitterFragment editGlitterFragment) {
        Intrinsics.checkNotNullParameter(handDrawPhoto, "$this_apply");
        Intrinsics.checkNotNullParameter(editGlitterFragment, "this$0");
        // Width is height divided by the ratio, matching the screen's proportions; e.g. height
        // 1998 with ratio 2.222 gives width 899 after truncation.
        handDrawPhoto.getLayoutParams().width = (int) (((float) handDrawPhoto.getHeight()) / aspectRatio);
        handDrawPhoto.refresh();
        // The listener is attached only after the resize, and its onReady sets mode 4 and
        // navigates back.
        handDrawPhoto.setListener(new PhotoListener(editGlitterFragment));
    }

    private static final void resizeDrawing(HandDrawDrawing handDrawDrawing, float aspectRatio) {
        Intrinsics.checkNotNullParameter(handDrawDrawing, "$this_apply");
        handDrawDrawing.getLayoutParams().width = (int) (((float) handDrawDrawing.getHeight()) / aspectRatio);
        // requestLayout makes the new width take effect.
        handDrawDrawing.requestLayout();
    }

    private final GlitterEditBinding getB() {
        // Reads through the delegate, passing the metadata in $$delegatedProperties[0].
        return (GlitterEditBinding) this.b.getValue(this, $$delegatedProperties[0]);
    }

    private final void navigateBackOnUiThread() {
        FragmentActivity hostActivity = this.activity;
        if (hostActivity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("a");
            hostActivity = null;
        }
        // The bus consumer may call this off the main thread, so the fragment swap is posted to
        // the UI thread.
        hostActivity.runOnUiThread(() -> openPhotoScreen(this));
    }

    private static final void openPhotoScreen(EditGlitterFragment editGlitterFragment) {
        Intrinsics.checkNotNullParameter(editGlitterFragment, "this$0");
        FragmentNavigator fragmentNavigator = FragmentNavigator.INSTANCE;
        FragmentActivity hostActivity = editGlitterFragment.activity;
        if (hostActivity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("a");
            hostActivity = null;
        }
        // Replaces this screen with the fragment tagged "myPhotoFrag" and removes the one tagged
        // "editGlitterFrag".
        fragmentNavigator.replaceFragmentRemovingOld(hostActivity, "myPhotoFrag", "editGlitterFrag");
    }
}
