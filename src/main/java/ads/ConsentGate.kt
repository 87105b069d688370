package ads

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import dialogs.ConsentDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class ConsentGate(private val activity: Activity) {
    private val consentInfo = UserMessagingPlatform.getConsentInformation(activity)
    private val prefs =
        activity.getSharedPreferences(activity.packageName + "_preferences", Context.MODE_PRIVATE)
    private val requestParams = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()

    private fun isConsentBitSet(phrase: String, bitPosition: Int): Boolean {
        // Bit positions are 1-based: position n reads character n-1, and a string too short counts
        // as no consent.
        return phrase.length >= bitPosition && phrase[bitPosition - 1] == '1'
    }

    private fun allPurposesConsented(
        purposes: List<Int>, purposeIds: String, consentForVendor: Boolean,
    ): Boolean {
        // Every listed purpose must have consent and the vendor must be consented; an empty list
        // needs only the vendor flag.
        return purposes.none { !isConsentBitSet(purposeIds, it) } && consentForVendor
    }

    private fun allVendorsConsented(
        vendors: List<Int>, purposeIds: String, legitInterests: String,
        consentForVendor: Boolean, legitInterestsForVendor: Boolean,
    ): Boolean {
        // Each listed purpose passes by either legitimate interest with vendor LI, or consent with
        // vendor consent; one purpose with neither fails the check.
        return vendors.none {
            (!isConsentBitSet(legitInterests, it) || !legitInterestsForVendor)
                    && (!isConsentBitSet(purposeIds, it) || !consentForVendor)
        }
    }

    /**
     * Check if the user has given consent to show ads or not
     */
    fun hasUserConsent(): Boolean {
        // Consent is not required for this user
        if (consentInfo.consentStatus == 1) {
            // When consent is not required, the stored IAB strings are ignored.
            return true
        }

        // Create a purposeConsents string, where each index represents a purpose. '1' means
        // consent, '0' means no consent.
        val purposeConsents = prefs.getString("IABTCF_PurposeConsents", "") ?: ""

        // Create a vendorConsent string, where each index represents a vendor. '1' means consent,
        // '0' means no consent.
        val vendorConsents = prefs.getString("IABTCF_VendorConsents", "") ?: ""

        // Check consent for Google (ID 755) to show ads.
        val hasConsentForVendorAtIndex755 = isConsentBitSet(vendorConsents, 755)

        // Create a vendorLegitimateInterests string, which represents intent to collect data.
        val vendorLegitimateInterests =
            prefs.getString("IABTCF_VendorLegitimateInterests", "") ?: ""

        // Check for legitimate interests for Google (ID 755)
        val hasLegitimateInterestsForVendorAtIndex755 =
            isConsentBitSet(vendorLegitimateInterests, 755)

        // Create a purposeLegitimateInterests string, which represents intent to collect data.
        val purposeInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "") ?: ""

        // Purposes 2, 7, 9 and 10 accept consent or legitimate interest, while purpose 1 needs
        // explicit consent.
        return allVendorsConsented(
            listOf(2, 7, 9, 10), purposeConsents,
            purposeInterests, hasConsentForVendorAtIndex755, hasLegitimateInterestsForVendorAtIndex755
        ) && allPurposesConsented(
            listOf(1), purposeConsents, hasConsentForVendorAtIndex755
        )
    }

    /**
     * Request user consent
     */
    fun requestConsent(reGainConsent: () -> Unit, errorConsent: () -> Unit) {
        var timeOut = false
        var receivedResponse = false
        consentInfo.requestConsentInfoUpdate(
            activity,
            requestParams,
            {
                // After the timeout has fired, late callbacks are ignored so errorConsent is not
                // called twice.
                if (!timeOut) {
                    receivedResponse = true
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
                        if (!hasUserConsent()) {
                            // Resetting clears the stored answer so the form can be shown again
                            // after the dialog.
                            consentInfo.reset()

                            ConsentDialog().show(activity) {
                                // Ask for consent again
                                reGainConsent()
                            }
                        }
                    }
                }
            },
            {
                if (!timeOut) {
                    receivedResponse = true
                    errorConsent()
                }
            }
        )
        
        // The response gets 3.5 s of uptime, polled every 200 ms on the main thread, before it is
        // treated as an error.
        val time = SystemClock.uptimeMillis() + 3500L

        CoroutineScope(Dispatchers.Main).launch {
            while (SystemClock.uptimeMillis() < time) {
                if (receivedResponse)
                    return@launch

                delay(200L)
            }

            // A finishing activity gets no timeout callback, and timeOut stays false in that case.
            if (!activity.isFinishing && !receivedResponse) {
                timeOut = true
                errorConsent()
            }
        }
    }
}
