/*
 * Connects one shared helper to Google Play Billing to sell two in-app products that remove ads,
 * and keeps a numeric billing state in the app's private preferences. `attachActivity` loads the
 * stored state and calls `startConnection`. When setup succeeds, it runs a product-details query
 * and an owned-purchases query. The details query saves both prices and moves the state to 3.
 * Purchase results from the owned-purchases query or from `onPurchasesUpdated` pass through
 * `handlePurchaseResult`, which acknowledges new purchases, and a successful acknowledgement moves
 * the state to 2. Failures fall back to state 1, first showing a popup if the stored state was 2.
 * Every state change is persisted and announced as "billingStateChange" on `EventBus`. The
 * activity is read inside these callbacks, so `attachActivity` must run before any of them.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import dialogs.ActivityPopup;
import dialogs.WallpaperPopup;

import app.util.EventBus;
import common.SingletonHolder;

import kotlin.jvm.functions.Function1;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import app.session.AppState;

/**
 * Connects via Google Play Billing with the app's remove ads items.
 */
public final class RemoveAdsBilling extends ContextWrapper implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * The only public way to reach an instance: the constructor is private, and `Companion` builds
     * instances through its factory.
     */
    public static final Companion companion = new Companion();

    /**
     * Static copy of the state, read by `Companion` without an instance. It stays 0 until
     * `attachActivity` copies the stored value in, then tracks every later transition: 1
     * ready/fallback, 2 unlocked, 3 prices loaded.
     */
    private static int billingState;

    /* Save app state in local preferences */
    private final SharedPreferences prefs;
    /**
     * Product ids sent in the details query and matched against purchase SKUs;
     * `onSkuDetailsResponse` expects results for exactly these two.
     */
    private final String removeAdsId = "remove_ads";
    private final String removeAdsForeverId = "remove_ads_forever";
    private final List skuList = CollectionsKt.listOf(new String[]{removeAdsId, removeAdsForeverId});

    private Activity activity;
    private BillingClient billingClient;

    /**
     * Persists the billing state under "billingState", defaulting to 0 on first run; `apply`
     * writes to disk asynchronously.
     */
    private final class BillingStatePref {
        private final String key;
        private final int defaultValue;
        public BillingStatePref(String name, int defValue) {
            key = name;
            defaultValue = defValue;
        }
        public final int getValue() {
            return prefs.getInt(key, defaultValue);
        }
        public final void setValue(int value){
            prefs.edit().putInt(key, value).apply();
        }
    }
    /**
     * The stored value decides whether failure paths show a popup (only when it is 2) and whether
     * prices are saved (only when it is not 2).
     */
    private final BillingStatePref billingStatePref = new BillingStatePref("billingState", 0);

    /* Records for Remove ads products */
    private SkuDetails removeAdsDetails;
    /**
     * Stays null until a successful details query fills it; while either is null,
     * `launchPurchaseFlow` does nothing for that product.
     */
    private SkuDetails removeAdsForeverDetails;
    /**
     * Public so UI code can read saved prices through the getters below; `setValue` uses `commit`,
     * so the price is on disk before `saveSkuPrices` changes state and posts the event.
     */
    public final class PriceStringPref {
        private final String key;
        private final String defaultValue;
        public PriceStringPref(String name, String defS) {
            key = name;
            defaultValue = defS;
        }
        public final String getValue() {
            return prefs.getString(key, defaultValue);
        }
        public final void setValue(String v){
            prefs.edit().putString(key, v).commit();
        }
    }
    /**
     * Empty until the first successful details query, and kept across launches since it lives in
     * preferences.
     */
    private final PriceStringPref priceStore = new PriceStringPref("price", "");
    private final PriceStringPref priceForeverStore = new PriceStringPref("priceForever", "");

    /**
     * Both pref wrappers read this private preferences file, named after the package, so the state
     * survives restarts.
     */
    private RemoveAdsBilling(Context base) {
        super(base);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }


    /**
     * All five checks must pass before a purchase flow starts; for example, a fragment whose view
     * has been destroyed returns false here.
     */
    private final boolean isFragmentReady(Fragment fragment) {
        return (fragment.getView() != null &&
                !fragment.isRemoving() &&
                fragment.getActivity() != null &&
                !fragment.isDetached() &&
                fragment.isAdded());

    }

    private static final void showUnlockDialog(RemoveAdsBilling this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        AppState.Companion.isLimboActive();
        new ActivityPopup().show(this$0.activity);
    }

    /**
     * Every failure path ends here. A stored 2 is therefore replaced by 1, after any popup for
     * that case has already been scheduled.
     */
    private final void setStateReady() {
        billingState = 1;
        billingStatePref.setValue(billingState);
        EventBus.INSTANCE.post("billingStateChange");
    }

    /**
     * Reached through `setStateUnlocked` when an owned or acknowledged remove-ads purchase is
     * seen.
     */
    private final void setStateUnlocked() {
        billingState = 2;
        billingStatePref.setValue(billingState);
        EventBus.INSTANCE.post("billingStateChange");
    }

    /**
     * Saves both prices first, then sets state 3, so listeners reacting to the event can read the
     * new prices.
     */
    private final void saveSkuPrices(String p, String pf) {
        priceStore.setValue(p);
        priceForeverStore.setValue(pf);
        billingState = 3;
        billingStatePref.setValue(billingState);
        EventBus.INSTANCE.post("billingStateChange");
    }

    /**
     * Builds a fresh client on every call. `setListener(this)` routes purchase-flow results to
     * `onPurchasesUpdated`, and pending purchases must be enabled for the builder to accept this
     * client.
     */
    private final void startConnection() {
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .enablePendingPurchases().setListener(this)
                .build();

        BillingClient c = billingClient;
        if (c != null) {
            c.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Intrinsics.checkNotNullParameter(billingResult, "billingResult");
                    // Code 0 means setup succeeded. Both queries are then issued asynchronously,
                    // and their callbacks may arrive in either order.
                    if (billingResult.getResponseCode() == 0) {
                        querySkuDetails();

                        BillingClient c = billingClient;
                        if (c != null)
                            c.queryPurchasesAsync("inapp",
                                (bR, list) -> onPurchasesQueried(RemoveAdsBilling.this, bR, list));

                    } else {
                        // Returns without any state change if the activity is going away, so the
                        // stored state stays as it was.
                        if (activity.isFinishing() || activity.isDestroyed()) return;
                        if (billingStatePref.getValue() == 2) {
                            activity.runOnUiThread(() -> showConnectionErrorDialog(RemoveAdsBilling.this));
                        }
                        setStateReady();
                    }
                }

                // Only the first returned purchase is examined; any further ones in the list are
                // not looked at.
                private final void onPurchasesQueried(RemoveAdsBilling this$0, BillingResult bR, List list) {
                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                    Intrinsics.checkNotNullParameter(bR, "bR");
                    if(list != null && list.size() > 0) {
                        this$0.handlePurchaseResult(bR, (Purchase) list.get(0));
                    }
                }

                // Nothing reconnects here; a new connection only starts on the next
                // `attachActivity`.
                @Override
                public void onBillingServiceDisconnected() {
                }

                private final void showConnectionErrorDialog(RemoveAdsBilling this$0) {
                    Intrinsics.checkNotNullParameter(this$0, "this$0");
                    new WallpaperPopup().showPopup(this$0.activity);
                }

            });
        }
    }

    /**
     * If the client exists but is not ready, this takes the same fallback as a failed query.
     */
    private final void querySkuDetails() {

        BillingClient c = billingClient;
        if (c != null) {
            if (c.isReady()) {
                com.android.billingclient.api.SkuDetailsParams p = com.android.billingclient.api.SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType("inapp")
                        .build();
                Intrinsics.checkNotNullExpressionValue(p, "build(...)");
                // The response is handled asynchronously in `onSkuDetailsResponse`.
                c.querySkuDetailsAsync(p, (bR, list) -> onSkuDetailsResponse(RemoveAdsBilling.this, bR, list));
            } else {
                if (billingStatePref.getValue() == 2) {
                    // In case of error, put up a dialog.
                    activity.runOnUiThread(() -> showRetryDialog(RemoveAdsBilling.this));
                }
                setStateReady();
            }
        }
    }

    /**
     * Example: code 0 with both products and a stored state of 0 assigns both details, saves both
     * prices and sets state 3. With a stored state of 2, details are still assigned but prices and
     * state are left unchanged. A list whose size is not 2 takes the fallback path.
     */
    private final void onSkuDetailsResponse(RemoveAdsBilling this$0, BillingResult responseCode, List list) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(responseCode, "responseCode");
        if(responseCode.getResponseCode() == 0) {
            if(list != null && list.size() == 2) {
                for (Object o : list) {
                    SkuDetails d = (SkuDetails) o;
                    if (d.getSku().equals(removeAdsId)) this$0.removeAdsDetails = d;
                    if (d.getSku().equals(removeAdsForeverId)) this$0.removeAdsForeverDetails = d;
                }
                // Both details must match the expected ids; two results that both carry one id
                // leave the other field null, and then nothing is saved.
                if (this$0.removeAdsDetails != null &&
                        this$0.removeAdsForeverDetails != null) {
                    if (this$0.billingStatePref.getValue() != 2) {
                        String p = this$0.removeAdsDetails.getPrice();
                        Intrinsics.checkNotNullExpressionValue(p, "getPrice(...)");
                        String pf = this$0.removeAdsForeverDetails.getPrice();
                        Intrinsics.checkNotNullExpressionValue(pf, "getPrice(...)");
                        this$0.saveSkuPrices(p, pf);
                    }
                }
            } else {
                if(this$0.billingStatePref.getValue() == 2){
                    // In case of an unexpected result, put up a dialog.
                    this$0.activity.runOnUiThread(() -> showErrorDialog(RemoveAdsBilling.this));
                }
                this$0.setStateReady();
            }
        } else {
            if(this$0.billingStatePref.getValue() == 2){
                // In case of error, put up a dialog.
                this$0.activity.runOnUiThread(() -> showBillingErrorDialog(RemoveAdsBilling.this));
            }
            this$0.setStateReady();
        }
    }

    /**
     * The four popup helpers all show the same `WallpaperPopup`; they differ only in which path
     * calls them.
     */
    private final void showErrorDialog(RemoveAdsBilling this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        new WallpaperPopup().showPopup(this$0.activity);
    }

    private final void showBillingErrorDialog(RemoveAdsBilling this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        new WallpaperPopup().showPopup(this$0.activity);
    }

    private final void showRetryDialog(RemoveAdsBilling this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        new WallpaperPopup().showPopup(this$0.activity);
    }

    /**
     * Example: code 0 with `purchase` holding "remove_ads" and state 1 either sends an
     * acknowledgement or, if already acknowledged, unlocks. Unrelated SKUs are skipped, and
     * purchases in other states change nothing.
     */
    private final void handlePurchaseResult(BillingResult billingResult, Purchase purchase) {
        switch (billingResult.getResponseCode()) {
            case 0: {
                Iterator it = purchase.getSkus().iterator();
                Intrinsics.checkNotNullExpressionValue(it, "getSkus(...)");
                while (it.hasNext()) {
                    String sku = (String) it.next();
                    if (!sku.equals(removeAdsId) && !sku.equals(removeAdsForeverId)) {
                        continue;
                    }
                    // Unlocking waits for `onAcknowledgePurchaseResponse` when an acknowledgement
                    // has to be sent first.
                    if (purchase.getPurchaseState() == 1) { // Purchase has been made.
                        if (!purchase.isAcknowledged()) {
                            com.android.billingclient.api.AcknowledgePurchaseParams ackParams = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            Intrinsics.checkNotNullExpressionValue(ackParams, "build(...)");
                            BillingClient c = billingClient;
                            if(c != null)
                                c.acknowledgePurchase(ackParams, this);
                        } else {
                            setStateUnlocked();
                        }
                    }
                }
                return;
            }
            case 7: {
                // Already own item, so unlock it
                setStateUnlocked();
                return;
            }
            // These three codes break out of the switch into the error path below instead of
            // returning.
            case -2:
            case 3:
            case 4:
                break;
            default:
                // Other results, such as a cancelled purchase, are ignored
                return;
        }
        // Shows the popup only when the stored state was 2, before the fallback overwrites it.
        if(billingStatePref.getValue() == 2){
            // In case of error, put up a dialog.
            activity.runOnUiThread(() -> showPurchaseDialog(RemoveAdsBilling.this));
        }
        setStateReady();
    }

    private final void showPurchaseDialog(RemoveAdsBilling this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        new WallpaperPopup().showPopup(activity);
    }

    /** Pass the activity reference to the RemoveAdsBilling object and connect to billing */
    public final void attachActivity(Activity ac) {
        // Order matters: the activity must be stored before the connection starts, because the
        // setup and query callbacks read it.
        Intrinsics.checkNotNullParameter(ac, "ac");
        activity = ac;
        billingState = billingStatePref.getValue();
        startConnection();
    }

    /** Start the ads removal purchasing process */
    public final void launchPurchaseFlow(Fragment frag, String chosen) {
        Intrinsics.checkNotNullParameter(frag, "frag");
        Intrinsics.checkNotNullParameter(chosen, "chosen");

        // Silently ignores requests from fragments that are not fully attached.
        if (!isFragmentReady(frag)) return;

        // "presentUnlock" buys "remove_ads" and "futureUnlock" buys "remove_ads_forever"; any
        // other value does nothing.
        if (Intrinsics.areEqual(chosen, "presentUnlock")) {
            if (removeAdsDetails != null) {
                com.android.billingclient.api.BillingFlowParams flowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                    .setSkuDetails(removeAdsDetails)
                    .build();
                Intrinsics.checkNotNullExpressionValue(flowParams, "build(...)");
                BillingClient c = billingClient;
                if(c != null)
                    c.launchBillingFlow(activity, flowParams);
            }
        } else if (Intrinsics.areEqual(chosen, "futureUnlock")) {
            if (removeAdsForeverDetails != null) {
                com.android.billingclient.api.BillingFlowParams flowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                    .setSkuDetails(removeAdsForeverDetails)
                    .build();
                Intrinsics.checkNotNullExpressionValue(flowParams, "build(...)");
                BillingClient c = billingClient;
                if(c != null)
                    c.launchBillingFlow(activity, flowParams);
            }
        }
    }

    /**
     * Implement the purchases updated method
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // The purchase flow's result reaches the same handler as the startup purchase query; null
        // or empty lists are ignored.
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        if(purchases != null && purchases.size() > 0)
            handlePurchaseResult(billingResult, (Purchase) purchases.get(0));
    }

    /**
     * Implement the acknowledge handling
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Any code other than 0 leaves the state unchanged; success unlocks first, then shows the
        // unlock popup on the UI thread.
        if(billingResult.getResponseCode() == 0){
            setStateUnlocked();
            activity.runOnUiThread(() -> showUnlockDialog(RemoveAdsBilling.this));
        }
    }

    /** End the billing connection, such as when you exit the app. */
    public final void endConnection() {
        // Clears the field so later null checks skip calls until `attachActivity` builds a new
        // client.
        BillingClient c = billingClient;
        if (c != null)
            c.endConnection();
        billingClient = null;
    }

    public final PriceStringPref getPriceForeverStore() {
        return priceForeverStore;
    }

    public final PriceStringPref getPriceStore() {
        return priceStore;
    }

    /** Singleton access to the billing helper and its current state */
    public static final class Companion extends SingletonHolder<RemoveAdsBilling, Context> {
        private Companion() {
            super(BillingClientFactory.INSTANCE);
        }

        /**
         * Reads the static state, so it reports false until `attachActivity` has loaded the stored
         * value.
         */
        public final boolean isUnlocked() {
            return getBillingState() == 2;
        }

        public final int getBillingState() {
            return billingState;
        }

        /** True while the purchase is offered (prices known, state 3), not when it is bought. */
        public final boolean isForeverUnlocked() {
            return getBillingState() == 3;
        }

        /**
         * Adapter handed to `SingletonHolder`: `invoke` casts its argument to `Context` and builds
         * the instance through the private constructor.
         */
        final static class BillingClientFactory extends FunctionReferenceImpl implements Function1 {
            public static final BillingClientFactory INSTANCE = new BillingClientFactory();

            BillingClientFactory() {
                super(1, RemoveAdsBilling.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
            }
            @Override
            public Object invoke(Object p1) {
                return create((Context) p1);
            }

            public final RemoveAdsBilling create(Context p1) {
                Intrinsics.checkNotNullParameter(p1, "p0");
                return new RemoveAdsBilling(p1);
            }
        }
    }

}
