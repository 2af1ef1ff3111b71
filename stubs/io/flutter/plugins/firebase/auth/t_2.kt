// Stand-in for a Firebase plugin's result callback: keeps the error or the reply list it is given.
package io.flutter.plugins.firebase.auth

import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.FlutterError

class t_2(@JvmField val c: ReplyKeeper = ReplyKeeper()) {
    /** the error given to [a] */
    @JvmField
    var error: FlutterError? = null

    fun a(error: FlutterError) {
        this.error = error
    }

    /** Keeps the reply list given to [i]. */
    class ReplyKeeper {
        @JvmField
        var reply: ArrayList<Any?>? = null

        fun i(reply: ArrayList<Any?>) {
            this.reply = reply
        }
    }
}
