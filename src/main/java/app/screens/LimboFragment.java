/*
 * Shows a layout while marking the shared FragmentNavigator as navigating, setting the flag once
 * the view exists and clearing it when the view is destroyed, and on creation it pushes the stored
 * sync time forward.
 */
package app.screens;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sytenia.glitter.live.wallpaper.R;

import kotlin.jvm.internal.Intrinsics;

import app.session.AppState;
import app.session.FragmentNavigator;

public final class LimboFragment extends Fragment {
    public LimboFragment() {
        super(R.layout.fragment_limbo);
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the navigator stops reporting navigation as this view goes away.
        FragmentNavigator.INSTANCE.setNavigating(false);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View v, Bundle bundle) {
        Intrinsics.checkNotNullParameter(v, "v");
        super.onViewCreated(v, bundle);
        FragmentNavigator.INSTANCE.setNavigating(true);
        // Example: with uptime 5000 ms and a stored 4000, the value becomes 6000; a stored 9000
        // stays.
        AppState.StateAccessor state = AppState.Companion;
        // Keep the stored time at least one second past the current uptime
        state.setLastSyncTime(Math.max(state.getLastSyncTime(), SystemClock.uptimeMillis() + 1000));
    }
}
