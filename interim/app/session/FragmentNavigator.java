package app.session;

// Interim: the members of app/session/FragmentNavigator.java (pending: it creates the screens) that
// ServerData uses; delete this file when that one comes into the build.
public final class FragmentNavigator {

    public static final FragmentNavigator INSTANCE = new FragmentNavigator();

    private static String currentFragmentTag = "splashScreen";

    private FragmentNavigator() {
    }

    public final String getCurrentFragmentTag() {
        return currentFragmentTag;
    }

    public final void setCurrentFragmentTag(String str) {
        currentFragmentTag = str;
    }
}
