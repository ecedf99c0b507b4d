/*
 * Base for iterators over a MapBuilder: index walks positions below map.h and skips those whose e
 * value is negative, while lastReturnedIndex records the position remove() deletes.
 */
package unnamed

abstract class MapBuilderIterator(val map: MapBuilder<*, *>) {
  var index: Int = 0
  var lastReturnedIndex: Int = -1

  /**
   * Positioning at the first valid entry here keeps hasNext() correct before any element is read.
   */
  init {
    advanceToValid()
  }

  /** Moves index to the next valid entry. */
  fun advanceToValid() {
    while (index < map.h) {
      if (map.e[index] >= 0) break
      index++
    }
  }

  operator fun hasNext(): Boolean = index < map.h

  fun remove() {
    // Because remove() resets lastReturnedIndex to -1, calling it twice without an element read in
    // between throws IllegalStateException.
    check(lastReturnedIndex != -1) { "Call next() before removing element from the iterator." }
    map.b()
    map.i(lastReturnedIndex)
    lastReturnedIndex = -1
  }
}
