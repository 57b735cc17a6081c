// Stand-in for com.google.firebase:firebase-functions (not served here): callables run in
// memory by backend.CloudFunctions; each call returns an already-completed Task.
package com.google.firebase.functions

import backend.CloudFunctions
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFunctions private constructor() {
    fun getHttpsCallable(name: String) = HttpsCallableReference(name)

    companion object {
        private val instance = FirebaseFunctions()
        @JvmStatic fun getInstance(): FirebaseFunctions = instance
    }
}

class HttpsCallableReference internal constructor(private val name: String) {
    /**
     * The callable runs synchronously, so the Task is already complete, while the library's
     * completes later.
     */
    fun call(data: Any?): Task<HttpsCallableResult> = try {
        Tasks.forResult(HttpsCallableResult(CloudFunctions.call(name, data)))
    } catch (e: FirebaseFunctionsException) {
        Tasks.forException(e)
    } catch (e: Exception) {
        Tasks.forException(FirebaseFunctionsException(e.message ?: "Error interno del servidor."))
    }
}
