package serialization

/**
 * Describes a serializable type and its elements.
 */
interface TypeDescriptor {
    /** names of the elements, by index */
    val elementNames: List<String>

    fun getElementDescriptor(index: Int): TypeDescriptor

    fun typeName(): String
}
