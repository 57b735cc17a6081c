package com.example.impulsetraddingv2.ui

/** Steps of the update process. */
private enum class UpdateStep { PROMPT, NEEDS_PERMISSION, DOWNLOADING, ERROR }
