/*
 * Refreshes the educational item list, keeping loadingState true while EducationalRepository
 * fetches. A null sessionToken is passed on unchanged.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.EducationalItem
import com.example.impulsetraddingv2.data.EducationalRepository

suspend fun reloadEducationalItems(
    sessionToken: String?,
    loadingState: MutableState<Boolean>,
    itemsState: MutableState<List<EducationalItem>>
) {
    loadingState.value = true
    itemsState.value = EducationalRepository.list(sessionToken).items
    loadingState.value = false
}
