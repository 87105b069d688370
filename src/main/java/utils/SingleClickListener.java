package utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes on one click and drops the clicks that follow it within a second,
 * so a double tap opens a link or a screen only once.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 1000;
    private long lastClick;

    public abstract void onSingleClick$app_release(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < INTERVAL_MS) return;
        lastClick = now;
        onSingleClick$app_release(v);
    }
}
