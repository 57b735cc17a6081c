// Stand-in for com.google.firebase:firebase-functions' FirebaseFunctionsException: a callable's
// error with the server's readable message.
package com.google.firebase.functions

import com.google.firebase.FirebaseException

/**
 * It has no code or details, unlike the library's.
 */
class FirebaseFunctionsException(message: String) : FirebaseException(message)
