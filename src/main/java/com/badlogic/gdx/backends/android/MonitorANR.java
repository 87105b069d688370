/*
 * Ends the process from a background scheduled thread unless the public executionContinued flag is
 * set shortly after construction.
 */
package com.badlogic.gdx.backends.android;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MonitorANR {

    public boolean executionContinued = false;

    // Checks every 200 ms whether executionContinued was set; exits the process if it was not set within about 4.5 seconds.
    public MonitorANR(String tag) {
        // The deadline is fixed once here, so every rescheduled check compares against the same
        // instant instead of extending it.
        long maxTimeCheck = System.currentTimeMillis() + 4500;

        final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();

        exec.schedule(new Runnable() {
            @Override
            public void run() {
                if ( System.currentTimeMillis() < maxTimeCheck ) {
                    if ( executionContinued ) {
                        // Shutting down after the flag is seen stops further checks and lets the
                        // executor thread end.
                        exec.shutdown();
                    } else {
                        exec.schedule(this, 200, TimeUnit.MILLISECONDS);
                    }
                } else {
                    System.exit(0);
                }

            }

        }, 200, TimeUnit.MILLISECONDS);
    }
}
