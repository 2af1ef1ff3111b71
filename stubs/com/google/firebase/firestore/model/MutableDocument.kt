// Stand-in for a Firestore document, named by its key.
package com.google.firebase.firestore.model

class MutableDocument(@JvmField val key: String)
