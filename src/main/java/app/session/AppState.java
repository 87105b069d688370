/*
 * Holds process-wide session state as static fields that any screen can read and change. Nothing
 * here saves it, so every value returns to its initializer when the process restarts. Most fields
 * have a static getter and setter, and StateAccessor, exposed as Companion, forwards to them so
 * callers can use instance-style calls. Several fields are also public and can be assigned
 * directly, bypassing the setters. The boolean arrays and the popup list are handed out by
 * reference, so callers change the shared objects themselves; nothing here synchronizes access.
 */
package app.session;

import android.net.Uri;
import android.os.Build;
import android.widget.PopupWindow;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract so it cannot be instantiated. Its state lives in static fields, and the nested
 * StateAccessor only forwards to them.
 */
public abstract class AppState {

    /**
     * Private and never written here, so it stays 2, the same as the length of the two-slot flag
     * arrays.
     */
    private static int maxSelection = 2;

    /**
     * Two-slot array handed out as is by getPendingFlags, not as a copy. Writing through the
     * returned array changes this state.
     */
    private static boolean[] pendingFlags = new boolean[]{false, false};
    private static boolean limboActive;
    public static Uri shareUri;
    public static boolean photoReady;
    private static int layoutMode = 1;
    private static boolean bannerShown;
    public static int retryCount;
    public static int cropState;
    public static int lastErrorCode;
    public static String[][] stickerGrid;
    public static boolean appRestarted;
    public static boolean glitterReady;
    /** The previews' own load guard; glitterReady is the live wallpaper's, which may run beside them. */
    public static boolean isLoadingPreview;
    private static float zoomLevel = 1.0f;
    public static boolean[] selectedItems = new boolean[]{false, false};
    private static int displayOrientation = 3;
    /**
     * Starts at 1. ScreenNavigator sets it to 0 when back leaves the photo cropper.
     */
    public static int columnCount = 1;
    /**
     * Empty until set. ScreenNavigator uses it as the fragment tag to return to from the cropper,
     * so it must hold a valid tag by then.
     */
    public static String currentScreen = "";
    /**
     * Public and not final, so getClosePreviewAction and getExitAction return whatever was last
     * assigned.
     */
    public static String closePreviewAction = "closePreview";
    public static String exitAction = "exitApp";
    /**
     * Evaluated once when the class loads: true on API level 24 (Android 7.0) and above.
     */
    private static final boolean nougatOrLater = Build.VERSION.SDK_INT >= 24;
    /**
     * Popups shown anywhere are tracked here. Each popup adds itself at the end and ScreenNavigator
     * closes the last one first; dismissPopups empties the list.
     */
    public static final List<PopupWindow> popupWindows = new ArrayList<PopupWindow>();
    private static int pendingCode;
    private static int timeoutMs = 1000;
    private static boolean instructionsShown;
    private static int photoState;
    private static boolean[] cropFlags = new boolean[]{false, false};
    /**
     * Stateless forwarder to the statics, so one shared instance serves every caller.
     */
    public static final StateAccessor Companion = new StateAccessor(null);
    private static boolean[] stickerFlags = new boolean[] {false,false};
    private static int drawMode;
    private static boolean cameraReady;
    public static boolean previewing;
    private static boolean fullscreen;
    private static long startTime;
    /**
     * ScreenNavigator compares this with SystemClock.uptimeMillis, so it must be set on that
     * clock, not on wall-clock time.
     */
    private static long lastSyncTime;
    private static int rotation;
    public static boolean adsEnabled;
    public static boolean premiumEnabled;
    private static boolean dialogDismissed;
    private static long lastAdTime;
    public static boolean analyticsEnabled;
    public static boolean purchasedReceivedEvent;
    /** Set when a downloaded package gave no data once, so the next failure shows Retry instead of reloading. */
    public static boolean dataRetried;
    // The app's version code (the one DialogUpdateApp compares with): sent to the content server
    // and part of its data path.
    private static final int version = 114;


      /**
       * Returns the live array, as do getStickerFlags, getSelectedItems and getCropFlags.
       */
      public static boolean[] getPendingFlags() {
          return pendingFlags;
    }

      public static int getRotation() {
          return rotation;
    }

      public static long getStartTime() {
          return startTime;
    }

      public static long getLastSyncTime() {
          return lastSyncTime;
    }

      public static boolean isFullscreen() {
          return fullscreen;
    }

      public static boolean isPreviewing() {
          return previewing;
    }

      public static int getVersion() {
          return version;
    }

      public static long getLastAdTime() {
          return lastAdTime;
    }

      public static boolean isNougatOrLater() {
          return nougatOrLater;
    }

      public static boolean isCameraReady() {
          return cameraReady;
    }

      public static void setLimboActive(boolean value) {
         limboActive = value;
    }

      public static void setShareUri(Uri uri) {
          shareUri = uri;
    }

      public static void setPhotoReady(boolean value) {
          photoReady = value;
    }

      public static void setLayoutMode(int n) {
          layoutMode = n;
    }

      public static void setBannerShown(boolean value) {
          bannerShown = value;
    }

      public static void setRetryCount(int n) {
          retryCount = n;
    }

      public static void setCropState(int n) {
          cropState = n;
    }

      public static void setLastErrorCode(int n) {
          lastErrorCode = n;
    }

      /**
       * Stores the caller's array reference. Later changes to those inner arrays show up here.
       */
      public static void setStickerGrid(String[][] grid) {
          AppState.stickerGrid = grid;
    }

      public static void setAppRestarted(boolean value) {
          appRestarted = value;
    }

      public static void setGlitterReady(boolean value) {
          glitterReady = value;
    }

      public static void setZoomLevel(float f) {
          zoomLevel = f;
    }

      public static void setDialogDismissed(boolean value) {
          dialogDismissed = value;
    }

      public static void setDisplayOrientation(int n) {
          displayOrientation = n;
    }

      /**
       * Performs no null check, unlike StateAccessor.setCurrentScreen, so a null passed here
       * reaches the cropper's back navigation.
       */
      public static void setCurrentScreen(String screen) {
          currentScreen = screen;
    }

      public static void setColumnCount(int n) {
          columnCount = n;
    }

      public static void setPendingCode(int n) {
         pendingCode = n;
    }

      public static boolean isLimboActive() {
          return limboActive;
    }

      public static void setTimeoutMs(int n) {
          timeoutMs = n;
    }

      public static int getMaxSelection() {
          return maxSelection;
    }

      public static void setInstructionsShown(boolean value) {
          instructionsShown = value;
    }

      public static Uri getShareUri() {
          return shareUri;
    }

      public static void setPhotoState(int n) {
          photoState = n;
    }

      public static String getClosePreviewAction() {
          return closePreviewAction;
    }

      public static void setDrawMode(int n) {
          drawMode = n;
    }

      public static boolean isPhotoReady() {
          return photoReady;
    }

      public static void setRotation(int n) {
          rotation = n;
    }

      public static int getLayoutMode() {
          return layoutMode;
    }

      public static void setStartTime(long l) {
          startTime = l;
    }

      public static boolean isBannerShown() {
          return bannerShown;
    }

      public static void setLastSyncTime(long l) {
          lastSyncTime = l;
    }

      public static String getExitAction() {
          return exitAction;
    }

      public static void setLastAdTime(long l) {
          lastAdTime = l;
    }

      public static boolean[] getStickerFlags() {
          return stickerFlags;
    }

      public static void setCameraReady(boolean value) {
          cameraReady = value;
    }

      public static int getRetryCount() {
          return retryCount;
    }

      public static int getCropState() {
          return cropState;
    }

      public static int getLastErrorCode() {
          return lastErrorCode;
    }

      public static boolean isAppRestarted() {
          return appRestarted;
    }

      public static boolean isGlitterReady() {
          return glitterReady;
    }

      public static float getZoomLevel() {
          return zoomLevel;
    }

      public static boolean[] getSelectedItems() {
          return selectedItems;
    }

      public static int getDisplayOrientation() {
          return displayOrientation;
    }

      public static boolean[] getCropFlags() {
          return cropFlags;
    }

      public static String getCurrentScreen() {
          return currentScreen;
    }

      public static int getColumnCount() {
          return columnCount;
    }

      /**
       * Raw List view of the live ArrayList. Adding or removing through it changes the tracked
       * popups directly.
       */
      public static List getPopupWindows() {
          return popupWindows;
    }

      public static int getPendingCode() {
          return pendingCode;
    }

      public static int getTimeoutMs() {
          return timeoutMs;
    }

      public static boolean isInstructionsShown() {
          return instructionsShown;
    }

      public static int getPhotoState() {
          return photoState;
    }

      public static int getDrawMode() {
          return drawMode;
    }

      /**
       * Instance view of AppState used as AppState.Companion. Each method forwards to the static
       * member of the same name; only setCurrentScreen adds a null check and dismissPopups adds a
       * sweep of the popups.
       */
      public static final class StateAccessor {
        /**
         * The marker constructor lets AppState create the instance while the no-argument
         * constructor stays private.
         */
        public StateAccessor(DefaultConstructorMarker marker) {
            this();
        }

          public final boolean[] getPendingFlags() {
            return AppState.getPendingFlags();
        }

          public final int getRotation() {
            return AppState.getRotation();
        }

          public final long getStartTime() {
            return AppState.getStartTime();
        }

          public final long getLastSyncTime() {
            return AppState.getLastSyncTime();
        }

          public final boolean isFullscreen() {
            return AppState.isFullscreen();
        }

          public final boolean isPreviewing() {
            return AppState.isPreviewing();
        }

          public final long getLastAdTime() {
            return AppState.getLastAdTime();
        }

          public final boolean isNougatOrLater() {
            return AppState.isNougatOrLater();
        }

          public final boolean isCameraReady() {
            return AppState.isCameraReady();
        }

          public final void setLimboActive(boolean value) {
            AppState.setLimboActive(value);
        }

          public final void setShareUri(Uri uri) {
            AppState.setShareUri(uri);
        }

          public final void setPhotoReady(boolean value) {
            AppState.setPhotoReady(value);
        }

          public final void setLayoutMode(int n) {
            AppState.setLayoutMode(n);
        }

          public final void setBannerShown(boolean value) {
            AppState.setBannerShown(value);
        }

          public final void setRetryCount(int n) {
            AppState.setRetryCount(n);
        }

          public final void setCropState(int n) {
            AppState.setCropState(n);
        }

          public final void setLastErrorCode(int n) {
            AppState.setLastErrorCode(n);
        }

          public final void setStickerGrid(String[][] grid) {
            AppState.setStickerGrid(grid);
        }

          public final void setAppRestarted(boolean value) {
            AppState.setAppRestarted(value);
        }

          public final void setGlitterReady(boolean value) {
            AppState.setGlitterReady(value);
        }

          public final void setZoomLevel(float f) {
            AppState.setZoomLevel(f);
        }

          public final void setDialogDismissed(boolean value) {
            AppState.setDialogDismissed(value);
        }

          public final void setDisplayOrientation(int n) {
            AppState.setDisplayOrientation(n);
        }

          public final void setCurrentScreen( String screen) {
              // Rejects null with a Kotlin NullPointerException before storing.
              Intrinsics.checkNotNullParameter(screen, "<set-?>");
              AppState.setCurrentScreen(screen);
          }

          public final void setColumnCount(int n) {
            AppState.setColumnCount(n);
        }

          public final void dismissPopups() {
              // Null entries and popups that are already closed are skipped, so dismiss runs only
              // on popups still showing.
              for (PopupWindow popupWindow : (List<PopupWindow>) getPopupWindows()) {
                  if (popupWindow == null || !popupWindow.isShowing()) {
                      continue;
                  }
                  popupWindow.dismiss();
              }
              // Cleared after the loop rather than per entry, because removing inside the for-each
              // would throw ConcurrentModificationException. Entries that were skipped are dropped
              // as well.
              getPopupWindows().clear();
          }

          public final void setPendingCode(int n) {
            AppState.setPendingCode(n);
        }

          public final boolean isLimboActive() {
            return AppState.isLimboActive();
        }

          public final void setTimeoutMs(int n) {
            AppState.setTimeoutMs(n);
        }

          public final int getMaxSelection() {
            return AppState.getMaxSelection();
        }

          public final void setInstructionsShown(boolean value) {
            AppState.setInstructionsShown(value);
        }

          public final Uri getShareUri() {
            return AppState.getShareUri();
        }

          public final void setPhotoState(int n) {
            AppState.setPhotoState(n);
        }

          public final String getClosePreviewAction() {
            return AppState.getClosePreviewAction();
        }

          public final void setDrawMode(int n) {
            AppState.setDrawMode(n);
        }

          public final boolean isPhotoReady() {
            return AppState.isPhotoReady();
        }

          public final void setRotation(int n) {
            AppState.setRotation(n);
        }

          public final int getLayoutMode() {
            return AppState.getLayoutMode();
        }

          public final void setStartTime(long l) {
            AppState.setStartTime(l);
        }

          public final boolean isBannerShown() {
            return AppState.isBannerShown();
        }

          public final void setLastSyncTime(long l) {
            AppState.setLastSyncTime(l);
        }

          public final String getExitAction() {
            return AppState.getExitAction();
        }

          public final void setLastAdTime(long l) {
            AppState.setLastAdTime(l);
        }

          public final boolean[] getStickerFlags() {
            return AppState.getStickerFlags();
        }

          public final void setCameraReady(boolean value) {
            AppState.setCameraReady(value);
          }

          public final int getRetryCount() {
            return AppState.getRetryCount();
          }

          public final int getCropState() {
            return AppState.getCropState();
          }

          public final int getLastErrorCode() {
            return AppState.getLastErrorCode();
          }

          public final boolean isAppRestarted() {
            return AppState.isAppRestarted();
          }

          public final boolean isGlitterReady() {
            return AppState.isGlitterReady();
          }

          public final float getZoomLevel() {
            return AppState.getZoomLevel();
          }

          public final boolean[] getSelectedItems() {
            return AppState.getSelectedItems();
          }

          public final int getDisplayOrientation() {
            return AppState.getDisplayOrientation();
          }

          public final boolean[] getCropFlags() {
            return AppState.getCropFlags();
          }

          /**
           * May return null if the static setter was given null.
           */
          public final String getCurrentScreen() {
            return AppState.getCurrentScreen();
          }

          public final int getColumnCount() {
            return AppState.getColumnCount();
          }

          public final List getPopupWindows() {
            return AppState.getPopupWindows();
        }

          public final int getPendingCode() {
            return AppState.getPendingCode();
          }

          public final int getTimeoutMs() {
            return AppState.getTimeoutMs();
          }

          public final boolean isInstructionsShown() {
            return AppState.isInstructionsShown();
          }

          public final int getPhotoState() {
            return AppState.getPhotoState();
          }

          public final int getDrawMode() {
            return AppState.getDrawMode();
          }

        /**
         * Private; only the marker constructor above reaches it.
         */
        private StateAccessor() {
        }
    }
}
