/*
 * Sends the selected chart images, the start and end times and the five-minute flag, all read from
 * Compose state, to callGeminiTradingAI, stores the returned text and then clears the analyzing
 * flag.
 */
package com.example.impulsetraddingv2

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

private suspend fun analyzeTrading(
    context: Context,
    startTime: String,
    endTime: String,
    selectedImages: MutableState<List<Uri>>,
    isFiveMin: MutableState<Boolean>,
    aiResponse: MutableState<String>,
    isAnalyzing: MutableState<Boolean>
) {
    aiResponse.value = callGeminiTradingAI(
        context,
        selectedImages.value,
        startTime,
        endTime,
        isFiveMin.value
    )
    isAnalyzing.value = false
}
