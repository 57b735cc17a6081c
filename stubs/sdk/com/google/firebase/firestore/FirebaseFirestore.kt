// Stand-in for com.google.firebase:firebase-firestore (not served here): documents are read from
// backend.CloudFunctions' in-memory store; get() returns an already-completed Task.
package com.google.firebase.firestore

import backend.CloudFunctions
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {
    fun collection(path: String) = CollectionReference(path)

    companion object {
        private val instance = FirebaseFirestore()
        @JvmStatic fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val path: String) {
    fun document(id: String) = DocumentReference(path, id)
}

class DocumentReference internal constructor(private val collection: String, val id: String) {
    /**
     * The Task is done at once from memory, while Firestore's get completes later.
     */
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(id, CloudFunctions.document("$collection/$id")))
}
