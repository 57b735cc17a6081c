// Stand-in for play-services-ads' InitializationStatus (no adapters here).
package com.google.android.gms.ads.initialization

/**
 * It has no adapter statuses, unlike the SDK's.
 */
class InitializationStatus
