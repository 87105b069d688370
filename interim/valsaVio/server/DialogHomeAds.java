package valsaVio.server;

import android.app.Activity;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Interim: stands for the pending DialogHomeAds.java (its binding and SimpleTextButton) so that
// ServerData compiles; it logs and finishes as the dialog's skip button does. Delete it when that
// one comes in.
public final class DialogHomeAds {

    public final void createDialog(final Activity a, final Function0<Unit> totalFinish) {
        Log.i("DialogHomeAds", "home ad dialog pending");
        totalFinish.invoke();
    }
}
