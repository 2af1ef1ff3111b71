// Stand-in for Firestore's listener contract.
package com.google.firebase.firestore.util

fun interface Listener<T> {
    fun onValue(p0: T?)
}
