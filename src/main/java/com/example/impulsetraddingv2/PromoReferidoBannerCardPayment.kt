/*
 * Starts a VIP card checkout for the session token. On success it opens the returned checkout URL.
 * On failure it shows the error message, or a fallback text if the message is null.
 */
package com.example.impulsetraddingv2

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import com.example.impulsetraddingv2.data.AccountRepository

internal suspend fun promoReferidoBannerCardPayment(
    context: Context,
    isStartingCardPayment: MutableState<Boolean>,
    uriHandler: UriHandler,
    sessionToken: String,
) {
    // Both branches clear isStartingCardPayment before acting, so the starting flag resets on
    // either result.
    AccountRepository.createVipCheckout(sessionToken).fold(
        onSuccess = { checkoutUrl ->
            isStartingCardPayment.value = false
            uriHandler.openUri(checkoutUrl)
        },
        onFailure = { error ->
            isStartingCardPayment.value = false
            Toast.makeText(context, error.message ?: "No se pudo iniciar el pago", Toast.LENGTH_LONG).show()
        }
    )
}
