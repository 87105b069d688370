package com.sytenia.glitter.live.wallpaper.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import d0.a_2;

// касания обрабатываются только при установленном флаге или когда E(START) возвращает true
public final class MyDrawerLayout extends a_2 {

    private boolean gestureLocked = false;

    public MyDrawerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Touches reach the drawer only while gestureLocked is set or E returns true for 8388611
        // (Gravity.START). Otherwise the event is left to the children.
        if (gestureLocked || E(8388611)) {
            boolean z;
            try {
                z = super.onInterceptTouchEvent(motionEvent);
            } catch (Exception e) {
                z = true;
            }
            return z;
        } else {
            return false;
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (gestureLocked || E(8388611)) {
            return super.onTouchEvent(motionEvent);
        }
        return false;
    }
}
