/*
 * Binary search over a sorted int range, and its use to find which segment of a
 * SegmentedByteString holds a given byte index.
 */
package app.util2

import app.codec.SegmentedByteString

object BinarySearchUtil {
    fun binarySearch(a: IntArray, key: Int, fromIndex: Int, toIndex: Int): Int {
        var low = fromIndex
        var high = toIndex - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midVal = a[mid]
            if (midVal < key) {
                low = mid + 1
            } else if (midVal > key) {
                high = mid - 1
            } else {
                return mid
            }
        }
        // A miss returns -(insertion point + 1), which is always negative; for example, key 5 in
        // [3, 7, 10] ends with low = 1 and returns -2.
        return -(low + 1)
    }

    /**
     * Searches for index + 1 among the first getSegments().size directory entries; for example,
     * with directory [3, 7, 10] and index 2, key 3 is found at slot 0, so the result is segment 0.
     */
    fun segmentForIndex(segment: SegmentedByteString, index: Int): Int {
        // A miss is mapped back to its insertion point
        val binarySearch = binarySearch(segment.getDirectory(), index + 1, 0, segment.getSegments().size)
        return if (binarySearch < 0) binarySearch.inv() else binarySearch
    }
}
