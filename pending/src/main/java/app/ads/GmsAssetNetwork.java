/*
 * Answers requests by first offering those that pass a flag-driven check to Google Play services,
 * and otherwise by deferring to the parent bd's a method. createRequestQueue builds a pc from
 * three things: an id over an admob_volley folder in the app cache directory, a new instance of
 * this class wrapping a new nd, and the value 4. It calls d on that pc before returning it.
 */
package app.ads;

import android.content.Context;

import adclient.AdSettings;
import adclient.ClientServices;

import com.google.android.gms.internal.ads.ad;
import com.google.android.gms.internal.ads.bd;
import com.google.android.gms.internal.ads.fi0;
import com.google.android.gms.internal.ads.ht;
import com.google.android.gms.internal.ads.id;
import com.google.android.gms.internal.ads.jc_2;
import com.google.android.gms.internal.ads.nd;
import com.google.android.gms.internal.ads.oc;
import com.google.android.gms.internal.ads.pc;
import com.google.android.gms.internal.ads.s20;
import com.google.android.gms.internal.ads.vc;

import java.io.File;
import java.util.regex.Pattern;

public final class GmsAssetNetwork extends bd {

  private final Context context;

  private GmsAssetNetwork(Context context, ad httpStack) {
    super(httpStack);
    this.context = context;
  }

  public static pc createRequestQueue(Context context) {
    pc networkQueue =
        new pc(
            new id(new File(context.getCacheDir(), "admob_volley"), 20971520),
            new GmsAssetNetwork(context, new nd()),
            4);
    networkQueue.d();
    return networkQueue;
  }

  @Override
  public final jc_2 a(oc request) throws vc {
    // Matching requests are answered by Google Play services when a recent enough version is present.
    if (request.zza() == 0
        && Pattern.matches(
        ((String) AdSettings.getFlags().get(ht.p4)), request.n())) {
      ClientServices.getUtils();
      if (fi0.u(context, 13400000)) {
        jc_2 response = new s20(context).a(request);
        // A null answer is only logged, and control then falls through to the parent handling
        // below.
        if (response != null) {
          AdLog.log("Got gmscore asset response: "
              + String.valueOf(request.n()));
          return response;
        }
        AdLog.log("Failed to get gmscore asset response: "
            + String.valueOf(request.n()));
      }
    }
    return super.a(request);
  }
}
