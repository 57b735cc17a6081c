/*
 * Passes the session token and the current and new passwords to AccountRepository, then maps the
 * Result onto Compose state: success is set on success and the exception message on failure.
 */
package com.example.impulsetraddingv2

import androidx.compose.runtime.MutableState

import com.example.impulsetraddingv2.data.AccountRepository

private suspend fun changePassword(
    sessionToken: String,
    current: MutableState<String>,
    newPassword: MutableState<String>,
    success: MutableState<Boolean>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    val changeResult = AccountRepository.changePassword(
        sessionToken,
        current.value,
        newPassword.value
    )
    if (changeResult.isSuccess) {
        success.value = true
    }
    changeResult.exceptionOrNull()?.let { ex ->
        error.value = ex.message
    }
    // Runs after either outcome has been recorded, so loading ends only once success or error is
    // set.
    loading.value = false
}
