/*
 * Deletes one educational item through the repository, then passes the same token and state
 * holders to reloadEducationalItems.
 */
package com.example.impulsetraddingv2.ui

import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.EducationalItem
import com.example.impulsetraddingv2.data.EducationalRepository

suspend fun deleteEducationalItem(
    item: EducationalItem,
    sessionToken: String?,
    loadingState: MutableState<Boolean>,
    itemsState: MutableState<List<EducationalItem>>
) {
    EducationalRepository.delete(item, sessionToken)
    // The reload starts only after the delete call returns.
    reloadEducationalItems(sessionToken, loadingState, itemsState)
}
