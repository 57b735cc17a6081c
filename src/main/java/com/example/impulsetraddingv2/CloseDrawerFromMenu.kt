/*
 * Closes the given drawer, suspending the caller until it settles closed.
 */
package com.example.impulsetraddingv2

import androidx.compose.material3.DrawerState

private suspend fun closeDrawerFromMenu(drawerState: DrawerState) {
    drawerState.close()
}
