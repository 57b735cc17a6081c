// Stand-in for com.google.firebase:firebase-functions' HttpsCallableResult: the callable's response.
package com.google.firebase.functions

class HttpsCallableResult internal constructor(val data: Any?)
