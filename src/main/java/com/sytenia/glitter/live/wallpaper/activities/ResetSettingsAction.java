/*
 * Resets the settings screen's sound, parallax and glitter size, density and pulsation preferences
 * to their defaults and refreshes the matching widgets. It then sets every element of an AppState
 * flag array for each group whose value really changed. isDefault picks either the MyWall
 * preferences or the per-id ones keyed by myId, while sound uses one preference in both cases.
 * Settings builds this action with itself and the crop id and runs it from the reset button.
 */
package com.sytenia.glitter.live.wallpaper.activities;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import java.util.Arrays;

import app.session.AppState;

final class ResetSettingsAction extends Lambda implements Function0 {
   final boolean isDefault;
   final Settings settings;
   /**
    * Key for the per-id preferences; Settings passes the crop state, which is 0 exactly when
    * isDefault is true.
    */
   final int myId;

   ResetSettingsAction(boolean isDefault, Settings settings, int myId) {
      super(0);
      this.isDefault = isDefault;
      this.settings = settings;
      this.myId = myId;
   }

   @Override
   public Object invoke() {
      // Returns Unit.INSTANCE because the action is exposed as a Kotlin function returning Unit.
      this.reset();
      return Unit.INSTANCE;
   }

   public final void reset() {
      if (!isDefault) {
            // Old values must be read before any reset; otherwise every comparison below would see
            // the default on both sides and no flag would be set.
            boolean sound = settings.p.getSound().getValue();
            boolean parallax = settings.p.getBackParallax().getValue();
            float size = settings.p.getGlitterSize().getValue(this.myId);
            float density = settings.p.getGlitterDensity().getValue(this.myId);
            float pulsation = settings.p.getGlitterPulsation().getValue(this.myId);
            settings.p.getSound().reset();
            settings.p.getBackParallax().reset();

            settings.p.getGlitterSize().reset(this.myId);
            settings.p.getGlitterDensity().reset(this.myId);
            settings.p.getGlitterPulsation().reset(this.myId);

            // Widgets are refreshed after the resets so they display the new values.
            settings.getB().soundLayout.soundCheckBox.refreshState();
            settings.getB().glitterOptions.glitterDensity.requestUpdate();
            settings.getB().glitterOptions.glitterSize.requestUpdate();
            settings.getB().glitterOptions.glitterPulsation.requestUpdate();
            settings.getB().movingBack.movingBackCheckBox.refreshState();

            boolean sC = settings.boolChanged(sound, settings.p.getSound().getValue());
            if (sC) {
               // If sound was already at its default, boolChanged is false and the flag array is
               // left alone.
               Arrays.fill(AppState.Companion.getPendingFlags(), true);
            }

            boolean bC = settings.boolChanged(parallax, settings.p.getBackParallax().getValue());
            if (bC) {
               Arrays.fill(AppState.Companion.getSelectedItems(), true);
            }

            // gCh, diCh and puCh are true when the value is unchanged. So the single StickerFlags
            // flag fires if any of the three changed.
            boolean gCh = !settings.floatChanged(size, settings.p.getGlitterSize().getValue(this.myId));
            boolean diCh = !settings.floatChanged(density, settings.p.getGlitterDensity().getValue(this.myId));
            boolean puCh = !settings.floatChanged(pulsation, settings.p.getGlitterPulsation().getValue(this.myId));
            // For example, a size of 1.5 reset to a default of 1.0 makes gCh false, so
            // StickerFlags is filled even when density and pulsation were unchanged.
            if (!gCh || !diCh || !puCh) {
               Arrays.fill(AppState.Companion.getStickerFlags(), true);
            }
            // Returning here keeps the MyWall branch below from also running.
            return;

         }
         // The default branch uses the MyWall prefs through reset() and getValue(). Sound is
         // shared by both branches.
         boolean sound = settings.p.getSound().getValue();
         boolean parallax = settings.p.getBackParallaxMyWall().getValue();
         float size = settings.p.getGlitterSizeMyWall().getValue();
         float density = settings.p.getGlitterDensityMyWall().getValue();
         float pulsation = settings.p.getGlitterPulsationMyWall().getValue();

         settings.p.getSound().reset();
         settings.p.getGlitterSizeMyWall().reset();
         settings.p.getGlitterDensityMyWall().reset();
         settings.p.getGlitterPulsationMyWall().reset();
         settings.p.getBackParallaxMyWall().reset();

         settings.getB().soundLayout.soundCheckBox.refreshState();
         settings.getB().glitterOptions.glitterDensity.requestUpdate();
         settings.getB().glitterOptions.glitterSize.requestUpdate();
         settings.getB().glitterOptions.glitterPulsation.requestUpdate();
         settings.getB().movingBack.movingBackCheckBox.refreshState();

         boolean sC = settings.boolChanged(sound, settings.p.getSound().getValue());
         if (sC) {
            Arrays.fill(AppState.Companion.getPendingFlags(), true);
         }

         boolean bC = settings.boolChanged(parallax, settings.p.getBackParallaxMyWall().getValue());
         if (bC) {
            Arrays.fill(AppState.Companion.getSelectedItems(), true);
         }

         // floatChanged compares with ==, so any difference counts as a change, however small.
         boolean gCh = !settings.floatChanged(size, settings.p.getGlitterSizeMyWall().getValue());
         boolean diCh = !settings.floatChanged(density, settings.p.getGlitterDensityMyWall().getValue());
         boolean puCh = !settings.floatChanged(pulsation, settings.p.getGlitterPulsationMyWall().getValue());
         if (!gCh || !diCh || !puCh) {
            Arrays.fill(AppState.Companion.getStickerFlags(), true);
         }
   }
}
