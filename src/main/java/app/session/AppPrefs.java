package app.session;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;

import common.SingletonHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/** Session preferences utility. */
public final class AppPrefs extends ContextWrapper {

    /**
     * Single shared instance supplied through SingletonHolder, built by PrefsFactory.
     */
    public static final Companion Companion = new Companion(null);
    private final SharedPreferences prefs;

    private final IdBoolPref photoItemLikeStatus;
    private final IndexedBoolPref lockedWallpapers;


    private   final BoolPref backParallax;

    public final BoolPref getBackParallax() {
        return this.backParallax;
    }

    private final IntPref itemId;
    private final StringPref chosenPhoto;
    private final StringPref myPicFilesList;
    private final IndexedFloatPref glitterPulsation;
    private final IndexedFloatPref glitterSize;
    private final IndexedFloatPref glitterDensity;
    private final BoolPref backParallaxMyWall;
    private final FloatPref glitterDensityMyWall;
    private final FloatPref glitterSizeMyWall;
    private final FloatPref glitterPulsationMyWall;
    private final BoolPref firstTimeEditGlitter;
    private final BoolPref sound;
    private final BoolPref showInstructions;
    private final BoolPref showRedCircle;
    private final CommitBoolPref restartedFromSharedLibraryCrash;
    private final IntPref photoBackColor;
    private final FloatPref maskBrushSize;
    private final IntPref savedOrientationPhoto;
    private final StringPref lastAnr;
    private final LongPref disableAdsStartTime;
    private final BoolPref showPersonalizedAd;


    /**
     * Public constructor used only by PrefsFactory; the marker argument is ignored.
     */
    public AppPrefs(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    public static final SharedPreferences getPrefs(AppPrefs appPrefs) {
        return appPrefs.prefs;
    }

    /** The shared instance, as Kotlin callers reach it (they cannot name the Companion field). */
    public static AppPrefs getInstance(Context context) {
        return (AppPrefs) Companion.getInstance(context);
    }

    public final BoolPref getShowRedCircle() {
        return this.showRedCircle;
    }

    public final BoolPref getSound() {
        return this.sound;
    }

    /** Stores a new, time-based file name as the chosen photo. */
    public final void setNewChosenPhoto() {
        // The name is unique per millisecond. Two calls within the same millisecond produce the
        // same name.
        this.chosenPhoto.setValue("myPics/" + System.currentTimeMillis() + ".png");
    }

    public final BoolPref getBackParallaxMyWall() {
        return this.backParallaxMyWall;
    }

    /**
     * Builds the binary map file next to the photo. For example "myPics/123.png" gives
     * "myPics/binMap_123.bin": the directory part, then "binMap_", then the file name without its
     * extension.
     */
    public final String getBinMapPath(String chosenPhoto) {
        Intrinsics.checkNotNullParameter(chosenPhoto, "chosenPhoto");
        return StringsKt.substringBeforeLast(chosenPhoto, '/', "") + "/binMap_"
                + StringsKt.substringBeforeLast(StringsKt.substringAfterLast(chosenPhoto, '/', chosenPhoto), ".", StringsKt.substringAfterLast(chosenPhoto, '/', chosenPhoto)) + ".bin";
    }

    public final StringPref getChosenPhoto() {
        return this.chosenPhoto;
    }

    public final LongPref getDisableAdsStartTime() {
        return this.disableAdsStartTime;
    }

    public final BoolPref getFirstTimeEditGlitter() {
        return this.firstTimeEditGlitter;
    }

    public final IndexedFloatPref getGlitterDensity() {
        return this.glitterDensity;
    }

    public final FloatPref getGlitterDensityMyWall() {
        return this.glitterDensityMyWall;
    }

    public final IndexedFloatPref getGlitterPulsation() {
        return this.glitterPulsation;
    }

    public final FloatPref getGlitterPulsationMyWall() {
        return this.glitterPulsationMyWall;
    }

    public final IndexedFloatPref getGlitterSize() {
        return this.glitterSize;
    }

    public final FloatPref getGlitterSizeMyWall() {
        return this.glitterSizeMyWall;
    }

    public final IntPref getItemId() {
        return this.itemId;
    }

    public final StringPref getLastAnr() {
        return this.lastAnr;
    }

    public final IndexedBoolPref getLockedWallpapers() {
        return this.lockedWallpapers;
    }

    public final FloatPref getMaskBrushSize() {
        return this.maskBrushSize;
    }

    public final StringPref getMyPicFilesList() {
        return this.myPicFilesList;
    }

    public final IntPref getPhotoBackColor() {
        return this.photoBackColor;
    }

    public final IdBoolPref getPhotoItemLikeStatus() {
        return this.photoItemLikeStatus;
    }

    /**
     * Same directory rule as getBinMapPath, but the extension is kept: "myPics/123.png" gives
     * "myPics/pngMap_123.png".
     */
    public final String getPngMapPath(String chosenPhoto) {
        Intrinsics.checkNotNullParameter(chosenPhoto, "chosenPhoto");
        return StringsKt.substringBeforeLast(chosenPhoto, '/', "") + "/pngMap_" + StringsKt.substringAfterLast(chosenPhoto, '/', chosenPhoto);
    }

    public final CommitBoolPref getRestartedFromSharedLibraryCrash() {
        return this.restartedFromSharedLibraryCrash;
    }

    public final IntPref getSavedOrientationPhoto() {
        return this.savedOrientationPhoto;
    }

    public final BoolPref getShowInstructions() {
        return this.showInstructions;
    }

    public final BoolPref getShowPersonalizedAd() {
        return this.showPersonalizedAd;
    }

    private AppPrefs(Context context) {
        super(context);
        // Mode 0 is MODE_PRIVATE. The file name is the package name, so these keys share a file
        // with anything else that opens it under that name.
        SharedPreferences sharedPreferences = this.getSharedPreferences(this.getPackageName(), 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;

        this.photoItemLikeStatus = new IdBoolPref("photoItemLikeStatus", false);
        this.lockedWallpapers = new IndexedBoolPref("lockedWallpapers", true);
        this.backParallax = new BoolPref("backParallax", true);

        // Mask 12 sets bits 4 and 8, so min and max are forced to 0.0 and only the default is
        // used.
        this.itemId = new IntPref("itemId", 1000, 0.0F, 0.0F, 12, null);
        this.chosenPhoto = new StringPref("chosenPhoto", "0.png");
        this.myPicFilesList = new StringPref("myPicFilesList", "");
        // Stored keys use the short prefix "glitt", not the field names. Renaming a key orphans
        // the values already saved under it.
        this.glitterPulsation = new IndexedFloatPref("glittPulsation", 1.0F, 0.0F, 1.3F);
        this.glitterSize = new IndexedFloatPref("glittSize", 1.0F, 0.4F, 1.55F);
        this.glitterDensity = new IndexedFloatPref("glittDensity", 1.0F, 0.51F, 1.65F);
        this.backParallaxMyWall = new BoolPref("backParallaxMyWall", true);
        this.glitterDensityMyWall = new FloatPref("glittDensityMyWall", 1.0F, 0.51F, 1.65F);
        this.glitterSizeMyWall = new FloatPref("glittSizeMyWall", 0.7F, 0.4F, 1.55F);
        this.glitterPulsationMyWall = new FloatPref("glittPulsationMyWall", 1.0F, 0.0F, 1.3F);
        this.firstTimeEditGlitter = new BoolPref("firstTimeEditGlitter", true);
        this.sound = new BoolPref("sound", false);
        this.showInstructions = new BoolPref("showInstructions", true);
        this.showRedCircle = new BoolPref("showRedCircle", true);
        this.restartedFromSharedLibraryCrash = new CommitBoolPref("restartedFromSharedLibraryCrash", false);
        this.photoBackColor = new IntPref("photoBackColor", Color.parseColor("#9ecfc0"), 0.0F, 0.0F, 12, null);
        this.maskBrushSize = new FloatPref("maskBrushSize", 1.0F, 0.0F, 0.0F, 12, null);
        this.savedOrientationPhoto = new IntPref("savedOrientationPhoto", 3, 0.0F, 0.0F, 12, null);
        // Mask 2 replaces the default with a single space, so the value reads as " " when nothing
        // is stored.
        this.lastAnr = new StringPref("lastANR", null, 2, null);
        this.disableAdsStartTime = new LongPref("disableAdsStartTime");
        this.showPersonalizedAd = new BoolPref("showPersonalizedAd", true);
    }




    public static final class Companion extends SingletonHolder {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
            super(PrefsFactory.INSTANCE);
        }
    }

    public final class IntPref {

        private final float maxValue;
        private final float minValue;

        private final int defaultValue;
        private final String key;



        public IntPref(String name, int defaultValue, float minValue, float maxValue) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.key = name;
            this.defaultValue = defaultValue;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        public IntPref(String name, int defaultValue, float minValue, float maxValue, int mask, DefaultConstructorMarker marker) {
            // Bit 2 zeroes the default, bit 4 the minimum and bit 8 the maximum, each ignoring the
            // argument passed.
            this(name, (mask & 2) != 0 ? 0 : defaultValue, (mask & 4) != 0 ? 0.0F : minValue, (mask & 8) != 0 ? 0.0F : maxValue);
        }

        /**
         * Min and max are returned for callers to use; setValue does not clamp to them.
         */
        public final float getMaxValue() {
            return this.maxValue;
        }

        public final float getMinValue() {
            return this.minValue;
        }

        public final int getValue() {
            return AppPrefs.getPrefs(AppPrefs.this).getInt(key, this.defaultValue);
        }

        public final void setValue(int n) {
            AppPrefs.getPrefs(AppPrefs.this).edit().putInt(key, n).apply();
        }
    }

    public final class StringPref {

        private final String defaultValue;
        private final String key;


        public StringPref(String name, String defS) {
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(defS, "defS");
            this.key = name;
            this.defaultValue = defS;
        }

        public StringPref(String name, String defS, int mask, DefaultConstructorMarker marker) {
            this(name, (mask & 2) != 0 ? " " : defS);
        }



        public final String getValue() {
            String string = AppPrefs.getPrefs(AppPrefs.this).getString(key, this.defaultValue);
            // getString never returns null here because the default is non-null, unless null was
            // stored under this key.
            Intrinsics.checkNotNull(string);
            return string;
        }

        public final void setValue(String value) {
            Intrinsics.checkNotNullParameter(value, "v");
            AppPrefs.getPrefs(AppPrefs.this).edit().putString(key, value).apply();
        }
    }

    public final  class BoolPref {


        private final boolean defaultValue;

        private final String key;


        public BoolPref(String name, boolean defaultValue) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.key = name;
            this.defaultValue = defaultValue;
        }



        public final boolean getValue() {

            return AppPrefs.getPrefs(AppPrefs.this).getBoolean(key, this.defaultValue);
        }

        public final void reset() {
            AppPrefs.getPrefs(AppPrefs.this).edit().putBoolean(key, this.defaultValue).apply();
        }

        public final void setValue(boolean defaultValue) {

            AppPrefs.getPrefs(AppPrefs.this).edit().putBoolean(key, defaultValue).apply();
        }
    }

    public final class FloatPref {
        private final float maxValue;
        private final float minValue;

        private final float defaultValue;
        private final String key;


        public FloatPref(String name, float defaultValue, float minValue, float maxValue) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.key = name;
            this.defaultValue = defaultValue;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        public final float getMaxValue() {
            return this.maxValue;
        }

        public final float getMinValue() {
            return this.minValue;
        }

        public final float getValue() {
            return AppPrefs.getPrefs(AppPrefs.this).getFloat(key, this.defaultValue);
        }

        /** Restores the default value and reports whether the stored value changed. */
        public final boolean reset() {
            float previous = this.getValue();
            AppPrefs.getPrefs(AppPrefs.this).edit().putFloat(key, this.defaultValue).apply();
            return !(this.getValue() == previous);
        }

        public final void setValue(float f) {
            AppPrefs.getPrefs(AppPrefs.this).edit().putFloat(key, f).apply();
        }

        public FloatPref(String name, float defaultValue, float minValue, float maxValue, int mask, DefaultConstructorMarker marker) {
            this(name, (mask & 2) != 0 ? 0.0F : defaultValue, (mask & 4) != 0 ? 0.0F : minValue, (mask & 8) != 0 ? 0.0F : maxValue);
        }
    }

    public final class IndexedFloatPref {

        private final float maxValue;
        private final float minValue;

        private final float defaultValue;

        private final String key;

        public IndexedFloatPref(String name, float defaultValue, float minValue, float maxValue) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.key = name;
            this.defaultValue = defaultValue;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        /**
         * A per-index default can be stored under key + "def" + n, for example "glittSizedef3",
         * and falls back to the constructor default.
         */
        private final float getDefaultValue(int n) {

            return AppPrefs.getPrefs(AppPrefs.this).getFloat(key + "def" + n, this.defaultValue);
        }

        /**
         * Index values live under key + n, for example "glittSize3", with the per-index default as
         * fallback.
         */
        public final float getValue(int n) {
            return AppPrefs.getPrefs(AppPrefs.this).getFloat(key + n, this.getDefaultValue(n));
        }

        public final float getMaxValue() {
            return this.maxValue;
        }

        public final float getMinValue() {
            return this.minValue;
        }

        public final void setValue(float f, int n) {
            AppPrefs.getPrefs(AppPrefs.this).edit().putFloat(key + n, f).apply();
        }

        /** Restores the default value for the index and reports whether the stored value changed. */
        public final boolean reset(int n) {
            float previous = this.getValue(n);
            this.setValue(this.getDefaultValue(n), n);
            return !(this.getValue(n) == previous);
        }
    }

    /**
     * Same as BoolPref but writes with commit(), which blocks until the value is on disk, so it
     * survives if the process dies right after.
     */
    public final class CommitBoolPref {


        private final boolean defaultValue;

        private final String key;


        public CommitBoolPref(String name, boolean defaultValue) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.key = name;
            this.defaultValue = defaultValue;
        }



        public final boolean getValue() {

            return AppPrefs.getPrefs(AppPrefs.this).getBoolean(key, this.defaultValue);
        }

        public final void setValueNow(boolean defaultValue) {

            AppPrefs.getPrefs(AppPrefs.this).edit().putBoolean(key, defaultValue).commit();
        }

    }

    public final class IdBoolPref {


        private final boolean defaultValue;

        private final String key;

        public IdBoolPref(String name, boolean defaultValue) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.key = name;
            this.defaultValue = defaultValue;
        }

        /**
         * Keys are name + id with no separator, so different name and id pairs can end in the same
         * key.
         */
        public final boolean getValue(String id) {
            Intrinsics.checkNotNullParameter(id, "id");
            return AppPrefs.getPrefs(AppPrefs.this).getBoolean(key + id, this.getDefaultValue(id));
        }

        public final void setValue(boolean defaultValue, String id) {
            Intrinsics.checkNotNullParameter(id, "id");
            AppPrefs.getPrefs(AppPrefs.this).edit().putBoolean(key + id, defaultValue).apply();
        }

        private final boolean getDefaultValue(String id) {

            return AppPrefs.getPrefs(AppPrefs.this).getBoolean(key + "def" + id, this.defaultValue);
        }
    }

    public final class IndexedBoolPref {

        private final boolean defaultValue;

        private final String key;

        public IndexedBoolPref(String name, boolean defaultValue) {
            Intrinsics.checkNotNullParameter(name, "name");

            this.key = name;
            this.defaultValue = defaultValue;
        }

        public final boolean getValue(int n) {

            return AppPrefs.getPrefs(AppPrefs.this).getBoolean(key + n, this.getDefaultValue(n));
        }

        public final void setValue(boolean defaultValue, int n) {

            AppPrefs.getPrefs(AppPrefs.this).edit().putBoolean(key + n, defaultValue).apply();
        }

        /** Restores the default value for the index and reports whether the stored value changed. */
        public final boolean toggle(int n) {
            boolean bl = this.getValue(n);
            boolean bl2 = this.getDefaultValue(n);
            this.setValue(bl2, n);
            if (this.getValue(n) == bl) {
                bl2 = false;
            } else {
                bl2 = true;
            }
            return bl2;
        }

        private final boolean getDefaultValue(int n) {

            return AppPrefs.getPrefs(AppPrefs.this).getBoolean(key + "def" + n, this.defaultValue);
        }
    }

    public final class LongPref {
        private final String key;


        public LongPref(String name) {
            Intrinsics.checkNotNullParameter(name, "name");

            this.key = name;

        }

        public final long getValue() {
            // Defaults to 0 when unset.
            return AppPrefs.getPrefs(AppPrefs.this).getLong(key, 0L);
        }

        public final void setValue(long l) {
            AppPrefs.getPrefs(AppPrefs.this).edit().putLong(key, l).apply();
        }
    }

    public abstract class PrefsBase {
    }
}
