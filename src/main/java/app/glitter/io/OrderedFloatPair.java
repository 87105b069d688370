package app.glitter.io;

import androidx.annotation.NonNull;

import app.session.AppState;

public final class OrderedFloatPair {
    // Mode 2 swaps the pair when the first value is not smaller than the second.
    @NonNull
    public final float[] orderPair(float a, float b) {
        // Equal values count as decreasing, so mode 2 returns them in the same order anyway.
        boolean decreasing = a >= b;
        switch (AppState.Companion.getTimeoutMs()) {
            case 0:
                return new float[]{a, b};
            case 1:
                return new float[]{a, b};
            case 2:
                return decreasing ? new float[]{b, a} : new float[]{a, b};
        }
        // Any mode other than 0, 1 or 2 yields an empty array, so callers must not index it
        // blindly.
        return new float[]{};
    }
}
