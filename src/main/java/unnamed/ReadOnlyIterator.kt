/*
 * Read-only iterator over either an AbstractList or an array, with the constructor choosing which.
 * index is the next position to read, and next() throws NoSuchElementException once every element
 * has been returned.
 */
package unnamed

import java.util.NoSuchElementException
import kotlin.collections.AbstractList

// iteratorType 0 walks an AbstractList, 1 walks an array
class ReadOnlyIterator : Iterator<Any?> {
    private val data: Any
    private val iteratorType: Int
    var index = 0

    override fun hasNext(): Boolean {
        return when (iteratorType) {
            0 -> index < (data as AbstractList<*>).size
            else -> index < (data as Array<*>).size
        }
    }

    override fun next(): Any? {
        return when (iteratorType) {
            0 -> {
                // Checking first means index never moves past the list size.
                if (!hasNext()) throw NoSuchElementException()
                (data as AbstractList<*>).get(index++)
            }
            else -> try {
                (data as Array<*>)[index++]
            } catch (ex: ArrayIndexOutOfBoundsException) {
                // index++ has already advanced before the array access fails, so stepping back
                // keeps index equal to the array size after repeated calls past the end.
                index--
                throw NoSuchElementException(ex.message)
            }
        }
    }

    constructor(value: Array<*>) {
        iteratorType = 1
        this.data = value
    }

    constructor(list: AbstractList<*>) {
        iteratorType = 0
        data = list
    }
}
