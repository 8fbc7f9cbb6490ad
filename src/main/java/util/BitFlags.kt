/*
 * has and hasFlag delegate to isSet; e.g. value 5 and mask 6 share bit 4, giving true.
 */
package util

/**
 * Tests on bit masks: true when the value has any of the mask's bits.
 */
object BitFlags {

    fun isSet(value: Int, mask: Int): Boolean = value and mask != 0

    fun has(value: Int, mask: Int): Boolean = isSet(value, mask)

    fun hasFlag(value: Int, mask: Int): Boolean = isSet(value, mask)
}
