/*
 * Plays short random sound effects, paced by how fast an input amplitude changes. The constructor
 * loads three sounds through libGDX. update is called repeatedly with the current amplitude: it
 * keeps a smoothed measure of change, starts a sound once the next play time has passed and a
 * stream slot is free, and pauses playback while change stays low. Load failures go to Crashlytics
 * and the onError callback, and release stops and disposes the sounds.
 */
package app.glitter.io;

import android.content.Context;
import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.Unit;

import audio.AudioHelper;

public final class SoundPlayer {

    private final Function0 onError;
    private final Random random = new Random();
    private final List sounds = new ArrayList();

    private final int soundCount;
    private final int maxStreams;
    private long nextPlayTime;
    /**
     * Exponential moving average of the absolute amplitude change per update, starting at 0.12.
     * Both the pause test and the spacing between sounds read it.
     */
    private float averageDelta = 0.12f;
    /**
     * Works as a pause flag: update only ever moves it between 0 and 1.
     */
    private int quietTicks;
    private int lastIndex;
    private float lastVolume;
    /**
     * Start time of the latest sound in each stream slot; 0 marks a slot that has never been used.
     */
    private Long[] lastPlayTimes;
    private final AudioHelper helper;

    public SoundPlayer(Context context, Function0 onError) {
        Intrinsics.checkNotNullParameter(context, "cc");
        Intrinsics.checkNotNullParameter(onError, "onError");
        this.onError = onError;
        this.soundCount = 3;
        this.maxStreams = 3;
        Context ctx = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "getApplicationContext(...)");
        this.helper = new AudioHelper(ctx);

        try {
            sounds.clear();
            for (int i = 0; i < soundCount; i++) {
                String path = "sounds/" + (i + 1) + ".ogg";
                Sound sound = Gdx.audio.newSound(Gdx.files.internal(path));
                Intrinsics.checkNotNullExpressionValue(sound, "newSound(...)");
                sounds.add(sound);
            }
            helper.reset();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            onError.invoke();
        }

        // The first sound can play no sooner than 600 ms after construction.
        nextPlayTime = SystemClock.uptimeMillis() + 600;
        // Initialize lastPlayTimes
        Long[] times = new Long[maxStreams];
        for (int i = 0; i < maxStreams; i++) {
            times[i] = 0L;
        }
        lastPlayTimes = times;
    }

    /**
     * Returns the lowest-indexed free slot, or -1 when none is free, which caps overlapping sounds
     * at maxStreams.
     */
    private int findFreeStream(long now) {
        for (int i = 0; i < maxStreams; i++) {
            if (now - lastPlayTimes[i] > 3900) { // slot is free once its last sound started over 3.9 s ago
                return i;
            }
        }
        return -1;
    }

    public final void update(float ampl) {
        // Example: an average of 0.12 and a jump of 0.5 give 0.9 * 0.12 + 0.1 * 0.5 = 0.158.
        averageDelta = 0.9f * averageDelta + 0.1f * Math.abs(ampl - lastVolume);
        lastVolume = ampl;
        long now = SystemClock.uptimeMillis();
        // While paused, playback resumes only once the average climbs back to 0.05 or more, and
        // the next sound is then due at once.
        if (quietTicks != 0) {
            if (quietTicks == 1 && averageDelta >= 0.05f) {
                nextPlayTime = now;
                quietTicks--;
            }
        } else {
            if (now > nextPlayTime) {
                int free = findFreeStream(now);
                if (free != -1) {
                    // pick a sound different from the previous one
                    int prevIndex = lastIndex;
                    // The loop ends because soundCount is 3, so another index is always available.
                    do {
                        lastIndex = random.nextInt(soundCount);
                    } while (lastIndex == prevIndex);
                    ((Sound) sounds.get(lastIndex)).play();
                    lastPlayTimes[free] = now;
                    // The gap between sounds is inversely proportional to the change rate: an
                    // average of 0.12 waits 2916 ms, and 0.35 waits 1000 ms.
                    nextPlayTime = now + (long)(350.0f / averageDelta);
                }
            }
            if (averageDelta < 0.05f) {
                quietTicks++;
            }
        }
        final class OnErrorLambda extends Lambda implements Function0 {
            OnErrorLambda() {
                super(0);
            }

            @Override
            public Object invoke() {
                callOnError();
                return Unit.INSTANCE;
            }

            public final void callOnError() {
                SoundPlayer.getOnError(SoundPlayer.this).invoke();
            }
        }
        // Each update call hands helper a fresh callback that forwards to onError.
        helper.schedule(new OnErrorLambda());
    }

    /**
     * Stops and disposes each sound, then empties the list, so a later call does nothing. Errors
     * are printed and recorded, not thrown.
     */
    public final void release() {
        try {
            if (sounds.size() != 0) {
                int n = soundCount;
                for (int i = 0; i < n; i++) {
                    ((Sound) sounds.get(i)).stop();
                    ((Sound) sounds.get(i)).dispose();
                }
                sounds.clear();
            }
        } catch (Exception error) {
            error.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    /**
     * Gives the local callback class access to the private onError field.
     */
    public static final Function0 getOnError(SoundPlayer player) {
        return player.onError;
    }
}
