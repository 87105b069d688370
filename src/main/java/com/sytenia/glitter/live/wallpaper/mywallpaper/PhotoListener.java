/*
 * Passes the photo view's ready callback on to the fragment: onReady sets layout mode 4 and then
 * has the fragment navigate back.
 */
package com.sytenia.glitter.live.wallpaper.mywallpaper;

import app.session.AppState;

public final class PhotoListener implements HandDrawPhoto.DrawCallback {
    final EditGlitterFragment fragment;

    PhotoListener(EditGlitterFragment editGlitterFragment) {
        this.fragment = editGlitterFragment;
    }

    @Override
    public void onReady() {
        AppState.Companion.setLayoutMode(4);
        EditGlitterFragment.navigateBack(this.fragment);
    }
}
