/*
 * Carries app configuration: a store name, home ad settings, update settings and an optional list
 * of updated items.
 */
package valsaVio.server

import java.io.Serializable

data class AppConfigPojo
(

    val storeName: String,

    val homeAd: HomeAd,

    val updateApp: UpdateApp,

    var updatedItems: List<String>?

) : Serializable {

    // Unset ad fields fall back to a unified ad sized 320 by 480.
    data class HomeAd(

        val useUnified: Boolean? = true,

        var adLinkPic: String? = null,

        val adAppPackage: String? = null,

        val adWidth: Int? = 320,

        val adHeight: Int? = 480,

        val adTitle: String? = null

    )

    // By default, no update is requested and the UI is not blocked.
    data class UpdateApp(

        val requestUpdate: Boolean = false,

        val versionToCheck: Int? = null,

        val blockUI: Boolean = false,

        val optionalMessage: String? = null,

        val storePackageToUpdate: String? = null

    )

}
