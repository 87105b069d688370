/*
 * Switches the screen shown in R.id.fragment_container_view, identifying each screen by its tag.
 * Two methods reuse an existing fragment if the manager already holds its tag, and otherwise add a
 * new one built by createFragment. They differ in how they deal with the old tag: one detaches it,
 * the other removes it. The other two methods replace the whole container with a new instance,
 * committing either later or at once. Each method catches only IllegalStateException, prints it
 * and reports it to Crashlytics, so a failed transaction is skipped silently. The static
 * navigating and currentFragmentTag fields are process-wide state that only callers read and
 * write.
 */
package app.session;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.fragment.app.FragmentFactory;

import app.screens.LimboFragment;
import app.screens.MainScreenFragment;
import app.screens.NoInternetFragment;
import app.screens.SplashFragment;
import app.screens.WaitScreenFragment;

import com.sytenia.glitter.live.wallpaper.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

/**
 * FragmentNavigator：按标签在 fragment 容器中切换 Fragment。
 */
public final class FragmentNavigator {

    /**
     * Static, so it is shared by every activity in the process. No navigation method here checks
     * it or sets it.
     */
    private static boolean navigating;

    public static final FragmentNavigator INSTANCE = new FragmentNavigator();

    public final boolean isNavigating() {
        return navigating;
    }

    public final void setNavigating(boolean z) {
        navigating = z;
    }

    /**
     * Starts at the splash tag, which is one that createFragment knows. The navigation methods
     * never update it, so callers must keep it in step.
     */
    private static String currentFragmentTag = "splashScreen";

    /**
     * 获取当前 Fragment 标签
     *
     * @return currentFragmentTag
     */
    public final String getCurrentFragmentTag() {
        return currentFragmentTag;
    }
    /**
     * 设置当前 Fragment 标签
     *
     * @param str 新的标签
     */
    public final void setCurrentFragmentTag(String str) {
        // Any non-null string is accepted; it is not checked against the tags that createFragment
        // knows.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        currentFragmentTag = str;
    }

    private FragmentNavigator() {
    }

    /**
     * 添加或重新附加新的 Fragment，并分离旧的 Fragment
     */
    public final void replaceFragmentDetachingOld(FragmentActivity a, String str, String str2) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(str, "new");
        Intrinsics.checkNotNullParameter(str2, "old");
        try {
            // Both tags are looked up before the transaction starts. Either may be null if no
            // fragment with that tag is in the manager.
            Fragment findFragmentByTag = a.getSupportFragmentManager().findFragmentByTag(str);
            Fragment findFragmentByTag2 = a.getSupportFragmentManager().findFragmentByTag(str2);
            // The new tag is not yet in the manager, so a fragment is built and added under that
            // tag. Later calls will then find it and reattach it instead of creating it again.
            if (findFragmentByTag == null) {
                FragmentManager supportFragmentManager = a.getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "getSupportFragmentManager(...)");
                FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
                Intrinsics.checkNotNullExpressionValue(beginTransaction, "beginTransaction()");
                // Lets the manager optimise the paired add and detach as one change.
                beginTransaction.setReorderingAllowed(true);
                beginTransaction.add(R.id.fragment_container_view, createFragment(str), str);
                if (findFragmentByTag2 != null) {
                    // Detach destroys the old view but keeps the fragment and its state in the
                    // manager, so a later call with its tag can reattach it. If the old tag is not
                    // found, nothing is detached.
                    beginTransaction.detach(findFragmentByTag2);
                }
                // commit only schedules the transaction. It throws IllegalStateException if the
                // activity has already saved its state, and the catch below handles that.
                beginTransaction.commit();
                return;
            }
            FragmentManager supportFragmentManager2 = a.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager2, "getSupportFragmentManager(...)");
            FragmentTransaction beginTransaction2 = supportFragmentManager2.beginTransaction();
            Intrinsics.checkNotNullExpressionValue(beginTransaction2, "beginTransaction()");
            beginTransaction2.setReorderingAllowed(true);
            // Reattaching rebuilds the view of the retained fragment instance instead of making a
            // new one.
            beginTransaction2.attach(findFragmentByTag);
            if (findFragmentByTag2 != null) {
                beginTransaction2.detach(findFragmentByTag2);
            }
            beginTransaction2.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * 添加或重新附加新的 Fragment，并移除旧的 Fragment
     */
    public final void replaceFragmentRemovingOld(FragmentActivity a, String str, String str2) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(str, "new");
        Intrinsics.checkNotNullParameter(str2, "old");
        try {
            Fragment findFragmentByTag = a.getSupportFragmentManager().findFragmentByTag(str);
            Fragment findFragmentByTag2 = a.getSupportFragmentManager().findFragmentByTag(str2);
            if (findFragmentByTag == null) {
                FragmentManager supportFragmentManager = a.getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "getSupportFragmentManager(...)");
                FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
                Intrinsics.checkNotNullExpressionValue(beginTransaction, "beginTransaction()");
                beginTransaction.setReorderingAllowed(true);
                beginTransaction.add(R.id.fragment_container_view, createFragment(str), str);
                if (findFragmentByTag2 != null) {
                    // Remove destroys the old fragment, so a later navigation to its tag has
                    // createFragment build a fresh instance.
                    beginTransaction.remove(findFragmentByTag2);
                }
                beginTransaction.commit();
                return;
            }
            FragmentManager supportFragmentManager2 = a.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager2, "getSupportFragmentManager(...)");
            FragmentTransaction beginTransaction2 = supportFragmentManager2.beginTransaction();
            Intrinsics.checkNotNullExpressionValue(beginTransaction2, "beginTransaction()");
            beginTransaction2.setReorderingAllowed(true);
            beginTransaction2.attach(findFragmentByTag);
            if (findFragmentByTag2 != null) {
                beginTransaction2.remove(findFragmentByTag2);
            }
            beginTransaction2.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * 用新的 Fragment 替换容器中的内容
     */
    public final void addFragment(FragmentActivity a, String str) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(str, "new");
        try {
            FragmentManager supportFragmentManager = a.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "getSupportFragmentManager(...)");
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            Intrinsics.checkNotNullExpressionValue(beginTransaction, "beginTransaction()");
            beginTransaction.setReorderingAllowed(true);
            // Replace takes every fragment currently in the container out and adds a new instance,
            // even if a fragment with this tag already exists.
            beginTransaction.replace(R.id.fragment_container_view, createFragment(str), str);
            beginTransaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * 用新的 Fragment 替换容器中的内容，并立即同步提交
     */
    public final void addFragmentCommitNow(FragmentActivity a, String str) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(str, "new");
        try {
            FragmentManager supportFragmentManager = a.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "getSupportFragmentManager(...)");
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            Intrinsics.checkNotNullExpressionValue(beginTransaction, "beginTransaction()");
            beginTransaction.setReorderingAllowed(true);
            beginTransaction.replace(R.id.fragment_container_view, createFragment(str), str);
            // commitNow runs the transaction before returning, so the new fragment is in the
            // manager as soon as this call ends.
            beginTransaction.commitNow();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * 根据标签创建 Fragment，未知标签时返回图片列表页面
     */
    private final Fragment createFragment(String str) {
        // For example, "waitScreenFrag" gives a WaitScreenFragment built directly, and
        // "myPhotoFrag" is built by class name. An unrecognised tag such as "abc" falls through to
        // the same default as "picsScreenFrag".
        switch (str) {
            case "limboFrag":
                return new LimboFragment();
            case "splashScreen":
                return new SplashFragment();
            case "mainScreenFrag":
                return new MainScreenFragment();
            case "showPreviewFrag":
                return byName("app.pics.ShowPreviewFragment");
            case "photoCropperFrag":
                return byName("app.imagepicker.ImagePickerFragment");
            case "galleryLaunch":
                return byName("app.imagepicker.GalleryLaunchFragment");
            case "myPhotoFrag":
                return byName("app.glitter.ui.PhotoPreviewFragment");
            case "editGlitterFrag":
                return byName("com.sytenia.glitter.live.wallpaper.mywallpaper.EditGlitterFragment");
            case "waitScreenFrag":
                return new WaitScreenFragment();
            case "noInternetFrag":
                return new NoInternetFragment();
            case "picsScreenFrag":
            default:
                return byName("app.pics.PicsScreenFragment");
        }
    }

    /**
     * The catalog, preview, picker and editor screens are made by class name, so this class builds
     * before those screens do; a screen whose class is missing throws Fragment.InstantiationException.
     */
    private static Fragment byName(String className) {
        // A new factory is made on each call and uses this class's loader. The named class must
        // have a public no-argument constructor.
        return new FragmentFactory().instantiate(FragmentNavigator.class.getClassLoader(), className);
    }
}
