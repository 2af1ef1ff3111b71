// Stand-in for Firestore's function contracts: two arguments to one result.
package com.google.firebase.firestore.util

fun interface BiFunction<A, B, C> {
    fun apply(p0: A, p1: B): C
}
