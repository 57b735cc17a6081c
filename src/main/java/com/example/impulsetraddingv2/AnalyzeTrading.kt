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
    // Reads both states once, so later edits don't change this request.
    val images = selectedImages.value
    val is5 = isFiveMin.value
    val message = callGeminiTradingAI(
        context,
        images,
        startTime,
        endTime,
        is5
    )
    aiResponse.value = message
    // Not reached if the call throws.
    isAnalyzing.value = false
}
