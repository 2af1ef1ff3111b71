// Stand-in for the Firebase database's sorted map: only its builder's key translation.
package com.google.firebase.database.collection

class ImmutableSortedMap {
    class Builder {
        /** Translates a key of type [A] into one of type [B]. */
        fun interface KeyTranslator<A, B> {
            fun translate(p0: A): B
        }

        companion object {
            /** The identity translation: a key as itself. */
            @JvmStatic
            fun a(key: Any?): Any? = key
        }
    }
}
