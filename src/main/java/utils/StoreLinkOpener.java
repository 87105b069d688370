package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Opens a store page in the browser when the store app isn't there to take the market link. */
public final class StoreLinkOpener {
    private StoreLinkOpener() {
    }

    public static void openLink(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No browser to open " + url, Toast.LENGTH_SHORT).show();
        }
    }
}
