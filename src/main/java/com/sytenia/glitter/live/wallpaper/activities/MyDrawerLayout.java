package com.sytenia.glitter.live.wallpaper.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

// касания обрабатываются только при установленном флаге или когда isDrawerOpen(START) возвращает true
public final class MyDrawerLayout extends DrawerLayout {

    private boolean gestureLocked = false;

    public MyDrawerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Touches reach the drawer only while gestureLocked is set or isDrawerOpen is true for 8388611
        // (Gravity.START). Otherwise the event is left to the children.
        if (gestureLocked || isDrawerOpen(8388611)) {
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
        if (gestureLocked || isDrawerOpen(8388611)) {
            return super.onTouchEvent(motionEvent);
        }
        return false;
    }
}
