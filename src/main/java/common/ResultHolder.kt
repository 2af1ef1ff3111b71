package common

/**
 * Holds a value until it is read.
 */
class ResultHolder {
    @JvmField
    var value: Any? = null
}
