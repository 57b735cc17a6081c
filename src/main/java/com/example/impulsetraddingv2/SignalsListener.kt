/*
 * Listens to a Firebase Realtime Database node and rebuilds signalsList from its list child on
 * each data change. The loading state ends on every change and on cancellation.
 */
package com.example.impulsetraddingv2

import androidx.compose.runtime.MutableState
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

internal class SignalsListener(
    private val signalsList: MutableState<List<Map<String, Any>>>,
    private val isLoading: MutableState<Boolean>
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
            val loadedSignals = mutableListOf<Map<String, Any>>()
            // Each child becomes a fixed five-key map. Missing fields default to an empty String
            // or 0L, so every key is always present with a String or Long value.
            snapshot.child("list").children.forEach { signalSnapshot ->
                val signalMap = mapOf(
                    "time" to (signalSnapshot.child("time").getValue(String::class.java) ?: ""),
                    "direction" to (signalSnapshot.child("direction").getValue(String::class.java) ?: ""),
                    "order" to (signalSnapshot.child("order").getValue(Long::class.java) ?: 0L),
                    "likes" to (signalSnapshot.child("likes").getValue(Long::class.java) ?: 0L),
                    "dislikes" to (signalSnapshot.child("dislikes").getValue(Long::class.java) ?: 0L)
                )
                loadedSignals.add(signalMap)
            }
            // Sorting compares time as text, so "09:30" comes before "10:05". A node that does not
            // exist leaves the previous list unchanged.
            signalsList.value = loadedSignals.sortedBy { it["time"] as? String ?: "" }
        }
        isLoading.value = false
    }

    override fun onCancelled(error: DatabaseError) {
        isLoading.value = false
    }
}
