/*
 * Displays the splash layout and keeps the shared navigator's current fragment tag pointing at it,
 * recording the tag once in onCreate and again each time the fragment is shown after being hidden.
 */
package app.screens;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.jvm.internal.Intrinsics;

import app.session.FragmentNavigator;

public final class SplashFragment extends Fragment{
    public SplashFragment() {
        super(R.layout.screen_splashscreen);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentNavigator navigator=FragmentNavigator.INSTANCE;
        String tag=getTag();
        // A null tag makes checkNotNull throw, so this fragment has to be added with a tag.
        Intrinsics.checkNotNull(tag);
        navigator.setCurrentFragmentTag(tag);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            FragmentNavigator navigator=FragmentNavigator.INSTANCE;

            String tag=getTag();
            Intrinsics.checkNotNull(tag);
            navigator.setCurrentFragmentTag(tag);
        }
    }

}
