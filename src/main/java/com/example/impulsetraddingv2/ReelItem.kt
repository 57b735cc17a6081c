/*
 * Renders one reel as a circle; tapping it stores that reel's list position in viewerIndex.
 */
package com.example.impulsetraddingv2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.impulsetraddingv2.data.Reel

@Composable
private fun LazyItemScope.ReelItem(index: Int, items: List<Reel>, viewerIndex: MutableState<Int?>) {
    val reel = items[index]
    ReelCircle(reel.username, reel.imageUrl) {
        viewerIndex.value = index
    }
}
