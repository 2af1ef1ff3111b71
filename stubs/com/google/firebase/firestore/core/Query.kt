// Stand-in for Firestore's query: only its array factory.
package com.google.firebase.firestore.core

class Query {
    companion object {
        /** A new array of [i] queries. */
        @JvmStatic
        fun a(i: Int): Array<Query?> = arrayOfNulls(i)
    }
}
