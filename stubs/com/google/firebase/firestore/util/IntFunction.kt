// Stand-in for Firestore's function contracts: an Int to a result.
package com.google.firebase.firestore.util

fun interface IntFunction<T> {
    fun apply(i: Int): T
}
