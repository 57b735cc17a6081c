// Stand-in for com.google.firebase:firebase-database's DatabaseError: why a read was cancelled.
package com.google.firebase.database

/**
 * It holds only a message, while the library's also carries a code.
 */
class DatabaseError(val message: String)
