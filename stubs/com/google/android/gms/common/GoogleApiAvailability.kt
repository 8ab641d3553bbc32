// Stands in for Google Play services' availability check.
package com.google.android.gms.common

import android.content.Context

object ConnectionResult {
  const val SUCCESS = 0
  const val SERVICE_MISSING = 1
}

object GoogleApiAvailability {
  fun getInstance() = this

  /**
   * Any installed package counts here; the real check also requires a recent enough version.
   */
  fun isGooglePlayServicesAvailable(context: Context) =
    if (runCatching { context.packageManager.getPackageInfo("com.google.android.gms", 0) }.isSuccess) ConnectionResult.SUCCESS
    else ConnectionResult.SERVICE_MISSING
}
