/*
 * Shows the no-internet screen with a retry button, and records its tag as the navigator's current
 * fragment on attach and each time it is unhidden. When the view is created it initialises
 * ServerData with the application context. Pressing retry starts a ripple; on release it starts a
 * fetch unless ServerData reports a waiting status, then replaces this fragment with the one
 * tagged waitScreenFrag. The activity field is set in onAttach and read by onViewCreated and the
 * click listener, so both rely on attachment having happened first.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import utils.BindingDelegate;
import utils.ViewBindingHelper;

import androidx.transition.TransitionInflater;

import kotlin.reflect.KProperty;

import app.ui.binding.NoInternetBinding;

import valsaVio.customs.SimpleTextButton;
import valsaVio.server.ServerData;

import app.session.FragmentNavigator;

public final class NoInternetFragment extends Fragment {
    /**
     * One-entry property array; index 0 is the key passed to the delegate in getBinding.
     */
    static final KProperty[] bindingProperties = {Reflection.property1(new PropertyReference1Impl(NoInternetFragment.class, "b", "getB()Lcom/sytenia/glitter/live/wallpaper/databinding/ScreenNoInternetBinding;", 0))};
    private final BindingDelegate binding;
    private FragmentActivity activity;


    public NoInternetFragment() {
        super(R.layout.screen_no_internet);
        // The delegate uses NoInternetBinder to build the binding from this fragment's view.
        this.binding = ViewBindingHelper.viewBinding(this, NoInternetBinder.INSTANCE);
    }

    private final NoInternetBinding getBinding() {
        return (NoInternetBinding) binding.getValue(this, bindingProperties[0]);
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        FragmentActivity fragmentActivity=requireActivity();
        Intrinsics.checkNotNullExpressionValue(fragmentActivity, "requireActivity(...)");
        this.activity = fragmentActivity;
       FragmentNavigator navigator= FragmentNavigator.INSTANCE;
       String tag=getTag();
       // getTag() is null for a fragment added without a tag; checkNotNull then throws rather than
       // recording a null tag.
       Intrinsics.checkNotNull(tag);
       navigator.setCurrentFragmentTag(tag);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Fade transition played when this fragment enters.
        setEnterTransition(TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){

            FragmentNavigator navigator= FragmentNavigator.INSTANCE;
            String tag=getTag();
            Intrinsics.checkNotNull(tag);
             navigator.setCurrentFragmentTag(tag);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        Context applicationContext=activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        ServerData.INSTANCE.initialise(applicationContext, false);
        getBinding().noInternetRetryButton.setListener(new SimpleTextButton.ClickListener() {
            @Override
            public void onClickEnded() {
                // For any status other than these two a new fetch starts; either way the
                // navigation below follows.
                if(ServerData.INSTANCE.getJsonStatus()==ServerData.St.INSTANCE.getOldDataWaitingNew()||ServerData.INSTANCE.getJsonStatus()==ServerData.St.INSTANCE.getWaitingNewData()){
                    // already waiting for new data, no new fetch
                }else{
                    Context applicationContext2=activity.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
                    ServerData.INSTANCE.fetchData(applicationContext2);

                }

                FragmentNavigator navigator= FragmentNavigator.INSTANCE;
                // Runs whether or not a fetch was started; the fragment being removed is the one
                // tagged noInternetFrag.
                navigator.replaceFragmentRemovingOld(activity,"waitScreenFrag","noInternetFrag");

            }

            @Override
            public void onClickStarted() {
                // Keeps a repeated press from restarting a ripple already running.
                if (!getBinding().noInternetRetryButton.isRippling()) {
                    getBinding().noInternetRetryButton.startRipple();
                }
            }
        });
    }
}
