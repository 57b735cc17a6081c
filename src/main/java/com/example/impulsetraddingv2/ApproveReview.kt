/*
 * Approves a review by calling the accReviewTransaction cloud function with the session token, the
 * Firestore document's id and approve set to true, showing a long toast if the call fails.
 */
package com.example.impulsetraddingv2

import android.content.Context
import android.widget.Toast

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.functions.FirebaseFunctions

import kotlinx.coroutines.tasks.await

private suspend fun approveReview(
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
                    "approve" to true
                )
            ).await()
    } catch (e: Throwable) {
        // Throwable is caught here and not rethrown, so the caller learns of a failure only
        // through this toast.
        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
