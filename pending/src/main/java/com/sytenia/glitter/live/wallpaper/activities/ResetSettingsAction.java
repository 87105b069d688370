package com.sytenia.glitter.live.wallpaper.activities;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import r9.ArrayUtils;

import app.session.AppState;

/**
 * Resets every setting on the Settings screen. It flags an AppState array only when the reset
 * actually changed the value behind it.
 */
final class ResetSettingsAction extends Lambda implements Function0 {
   final boolean isDefault;
   final Settings settings;
   final int myId;

   ResetSettingsAction(boolean isDefault, Settings settings, int myId) {
      super(0);
      this.isDefault = isDefault;
      this.settings = settings;
      this.myId = myId;
   }

   @Override
   public Object invoke() {
      this.reset();
      return Unit.INSTANCE;
   }

   public final void reset() {
      if (!isDefault) {
            // Values are captured before resetting so each one can be compared with its default
            // afterwards.
            boolean sound = settings.p.getSound().getValue();
            boolean parallax = settings.p.getBackParallax().getValue();
            float size = settings.p.getGlittSize().getFor(this.myId);
            float density = settings.p.getGlittDensity().getFor(this.myId);
            float pulsation = settings.p.getGlittPulsation().getFor(this.myId);
            settings.p.getSound().resetToDefault();
            settings.p.getBackParallax().resetToDefault();

            settings.p.getGlittSize().resetFor(this.myId);
            settings.p.getGlittDensity().resetFor(this.myId);
            settings.p.getGlittPulsation().resetFor(this.myId);

            // The views are refreshed after the prefs are reset so they display the defaults.
            settings.getB().soundLayout.checkBox.refreshState();
            settings.getB().glitterOptions.densityBar.requestUpdate();
            settings.getB().glitterOptions.sizeBar.requestUpdate();
            settings.getB().glitterOptions.pulsationBar.requestUpdate();
            settings.getB().movingBack.checkBox.refreshState();

            boolean sC = settings.boolChanged(sound, settings.p.getSound().getValue());
            if (sC) {
               ArrayUtils.fill(AppState.Companion.getRotation(), true, 0, 0, 6, null);
            }

            boolean bC = settings.boolChanged(parallax, settings.p.getBackParallax().getValue());
            if (bC) {
               ArrayUtils.fill(AppState.Companion.getUploadLimit(), true, 0, 0, 6, null);
            }

            // gCh, diCh and puCh are true when the value is unchanged. So the single RetryCount
            // flag fires if any of the three changed.
            boolean gCh = !settings.floatChanged(size, settings.p.getGlittSize().getFor(this.myId));
            boolean diCh = !settings.floatChanged(density, settings.p.getGlittDensity().getFor(this.myId));
            boolean puCh = !settings.floatChanged(pulsation, settings.p.getGlittPulsation().getFor(this.myId));
            if (!gCh || !diCh || !puCh) {
               ArrayUtils.fill(AppState.Companion.getRetryCount(), true, 0, 0, 6, null);
            }
            // This return keeps the default-wallpaper branch below from running as well.
            return;

         }
         // The default branch uses the MyWall prefs through reset() and getCurrent(). Sound is
         // shared by both branches.
         boolean sound = settings.p.getSound().getValue();
         boolean parallax = settings.p.getBackParallaxMyWall().getValue();
         float size = settings.p.getGlittSizeMyWall().getCurrent();
         float density = settings.p.getGlittDensityMyWall().getCurrent();
         float pulsation = settings.p.getGlittPulsationMyWall().getCurrent();

         settings.p.getSound().resetToDefault();
         settings.p.getGlittSizeMyWall().reset();
         settings.p.getGlittDensityMyWall().reset();
         settings.p.getGlittPulsationMyWall().reset();
         settings.p.getBackParallaxMyWall().resetToDefault();

         settings.getB().soundLayout.checkBox.refreshState();
         settings.getB().glitterOptions.densityBar.requestUpdate();
         settings.getB().glitterOptions.sizeBar.requestUpdate();
         settings.getB().glitterOptions.pulsationBar.requestUpdate();
         settings.getB().movingBack.checkBox.refreshState();

         boolean sC = settings.boolChanged(sound, settings.p.getSound().getValue());
         if (sC) {
            ArrayUtils.fill(AppState.Companion.getRotation(), true, 0, 0, 6, null);
         }

         boolean bC = settings.boolChanged(parallax, settings.p.getBackParallaxMyWall().getValue());
         if (bC) {
            ArrayUtils.fill(AppState.Companion.getUploadLimit(), true, 0, 0, 6, null);
         }

         boolean gCh = !settings.floatChanged(size, settings.p.getGlittSizeMyWall().getCurrent());
         boolean diCh = !settings.floatChanged(density, settings.p.getGlittDensityMyWall().getCurrent());
         boolean puCh = !settings.floatChanged(pulsation, settings.p.getGlittPulsationMyWall().getCurrent());
         if (!gCh || !diCh || !puCh) {
            ArrayUtils.fill(AppState.Companion.getRetryCount(), true, 0, 0, 6, null);
         }
   }
}
