// Stand-in for com.google.android.gms:play-services-ads (not served here): no ads; initialize
// reports completion at once.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    /**
     * Calls back at once, while the SDK completes asynchronously.
     */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
        listener.onInitializationComplete(InitializationStatus())
}
