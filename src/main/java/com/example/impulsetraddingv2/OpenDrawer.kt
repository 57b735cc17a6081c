/*
 * Opens the given drawer, suspending until its open animation finishes.
 */
package com.example.impulsetraddingv2

import androidx.compose.material3.DrawerState

private suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
