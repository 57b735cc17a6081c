/*
 * Reads the single promotion from the Firestore document promotions/current and writes it only
 * through the callable function accSavePromotion, never to Firestore directly. A read returns a
 * default, inactive Promotion when the document is missing or cannot be mapped. A write sends the
 * session token with the promotion's five stored fields flattened into a map.
 */
package com.example.impulsetraddingv2.data

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import kotlinx.coroutines.tasks.await

object PromotionRepository {
    /**
     * These getters fetch the Firebase instances on every access instead of holding them.
     */
    private val db get() = FirebaseFirestore.getInstance()
    private val functions get() = FirebaseFunctions.getInstance()

    private fun doc() = db.collection("promotions").document("current")

    suspend fun get(): Promotion {
        val snap = doc().get().await()
        if (!snap.exists()) return Promotion()
        return snap.toObject(Promotion::class.java) ?: Promotion()
    }

    /**
     * Suspends until the call finishes; a failed call is thrown from await, and the result is
     * ignored.
     */
    suspend fun save(sessionToken: String, promotion: Promotion) {
        functions.getHttpsCallable("accSavePromotion").call(
            mapOf(
                "sessionToken" to sessionToken,
                "promotion" to mapOf(
                    "active" to promotion.active,
                    "title" to promotion.title,
                    "message" to promotion.message,
                    "priceUsd" to promotion.priceUsd,
                    "expiresAt" to promotion.expiresAt
                )
            )
        ).await()
    }
}
