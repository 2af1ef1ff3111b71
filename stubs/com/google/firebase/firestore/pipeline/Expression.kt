// Stand-in for Firestore's pipeline expressions: a named operation over its arguments.
package com.google.firebase.firestore.pipeline

import com.google.firebase.firestore.model.MutableDocument

open class Expression(@JvmField val name: String, @JvmField val args: List<Any?>) {
    /** An expression that always evaluates to [value]. */
    class Constant(@JvmField val value: Any?) : Expression("constant", listOf(value)) {
        companion object {
            /** The constant's value, whatever the document. */
            @JvmStatic
            fun a(constant: Constant, document: MutableDocument): Any? = constant.value
        }
    }

    companion object {
        @JvmStatic
        fun greaterThan(left: Expression, right: Any): Expression = Expression("greater_than", listOf(left, right))

        @JvmStatic
        fun lessThan(left: Expression, right: Any): Expression = Expression("less_than", listOf(left, right))
    }
}
