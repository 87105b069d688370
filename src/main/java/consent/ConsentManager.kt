/*
 * Thin wrapper over the UMP SDK's ConsentInformation, obtained for an activity through
 * forActivity. reset is the only operation it exposes.
 */
package consent

import android.app.Activity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

/** The consent information of the ad consent service (UMP), for withdrawing consent. */
class ConsentManager private constructor(private val info: ConsentInformation) {
    /** Forgets the stored consent, so the next start asks again. */
    fun reset() = info.reset()

    companion object {
        fun forActivity(activity: Activity) =
            ConsentManager(UserMessagingPlatform.getConsentInformation(activity))
    }
}
