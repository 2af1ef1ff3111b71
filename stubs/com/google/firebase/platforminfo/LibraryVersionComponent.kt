// Stand-in for Firebase's platform-info component: only the version extractor contract.
package com.google.firebase.platforminfo

class LibraryVersionComponent {
    /** Reads a library version string from [T]. */
    fun interface VersionExtractor<T> {
        fun extract(t: T): String
    }
}
