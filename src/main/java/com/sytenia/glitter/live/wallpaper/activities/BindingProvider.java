/*
 * Supplies the inflated SettingsScreenBinding for the activity given at construction, as a Kotlin
 * no-argument function; Settings hands it to a lazy delegate so inflation happens on the first
 * getB() call.
 */
package com.sytenia.glitter.live.wallpaper.activities;

import android.app.Activity;
import android.view.LayoutInflater;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import app.ui.binding.SettingsScreenBinding;

import androidx.viewbinding.ViewBinding;

public final class BindingProvider extends Lambda implements Function0 {
   final Activity activity;

   public BindingProvider(Activity activity) {
      // The 0 passed to Lambda is the function's arity, matching Function0.
      super(0);
      this.activity = activity;
   }

   @Override
   public final ViewBinding invoke() {
      LayoutInflater layoutInflater = activity.getLayoutInflater();
      return SettingsScreenBinding.inflate(layoutInflater);
   }
}
