/*
 * Copies an array's elements, in order, into a new mutable ArrayList.
 */
package net.selrevio.data

object ArrayUtil {
    fun <T> toArrayList(array: Array<T>): ArrayList<T> {
        return arrayListOf(*array)
    }
}
