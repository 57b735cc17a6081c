/*
 * Rejects a review through the same accReviewTransaction cloud function that approval uses,
 * sending the session token, the document id and approve set to false.
 */
package com.example.impulsetraddingv2

import android.content.Context
import android.widget.Toast

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.functions.FirebaseFunctions

import kotlinx.coroutines.tasks.await

private suspend fun rejectReview(
    sessionToken: String,
    doc: DocumentSnapshot,
    context: Context
) {
    try {
        FirebaseFunctions.getInstance()
            .getHttpsCallable("accReviewTransaction")
            .call(
                hashMapOf(
                    "sessionToken" to sessionToken,
                    "docId" to doc.id,
                    "approve" to false
                )
            ).await()
    } catch (e: Throwable) {
        // The exception is not rethrown, so this toast is the only sign of failure the caller
        // gets.
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
