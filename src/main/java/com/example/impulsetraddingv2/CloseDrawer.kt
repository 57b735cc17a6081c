/*
 * Closes the given drawer, suspending until its close animation finishes.
 */
package com.example.impulsetraddingv2

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
