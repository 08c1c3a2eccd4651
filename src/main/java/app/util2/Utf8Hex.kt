/*
 * Provides UTF-8 and hex helpers: a scan that turns a code-point position in UTF-8 bytes into a
 * UTF-16 char count, a hex digit parser, a lowercase hex digit table, and a write of a byte
 * string's range into a buffer. The public functions are thin wrappers over private ones, and no
 * state is kept beyond the constant table.
 */
package app.util2

import app.codec.Buffer
import app.codec.ByteString

object Utf8Hex {
    /**
     * The digits are in value order, so HEX_DIGITS[v] is the char for nibble v; for example, 'a'
     * sits at index 10.
     */
    private val HEX_DIGITS: CharArray =
        charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    fun byteToCharIndex(bs: ByteArray, index: Int): Int
        = utf8ByteToCharIndex(bs, index)

    fun hexDigitValue(c: Char): Int
        = hexToInt(c)

    /**
     * Returns the table itself rather than a copy, so any write to the result changes it for every
     * caller.
     */
    fun getHexDigits(): CharArray
        = HEX_DIGITS

    // region Utf8

    /**
     * Returns the number of UTF-16 chars before the code point at [index] in the UTF-8 bytes [bs],
     * or the total char count if there are fewer code points. Returns -1 if a control character
     * (other than '\n' and '\r') or a malformed sequence comes before that code point.
     */
    private fun utf8ByteToCharIndex(bs: ByteArray, index: Int): Int {
        val limit = bs.size
        // i walks the bytes, j counts the UTF-16 chars passed so far, and codePointIndex counts
        // code points; the result is j at the moment codePointIndex reaches index.
        var i = 0
        var j = 0
        var codePointIndex = 0

        loop@ while (i < limit) {
            val b0 = bs[i].toInt()
            // A non-negative signed byte is a single-byte code point (0x00 to 0x7F).
            if (b0 >= 0) {
                // Single-byte code point, followed by any further single-byte code points
                if (codePointIndex++ == index) return j
                // Rejects C0 and C1 control characters other than LF (10) and CR (13). The check
                // comes after the index test, so a control character exactly at index still yields
                // its position.
                if (b0 != 10 && b0 != 13 && (b0 >= 0 && 31 >= b0 || 127 <= b0 && 159 >= b0) || b0 == 65533) return -1
                j += if (b0 < 65536) 1 else 2
                i++
                while (true) {
                    if (i < limit && bs[i] >= 0) {
                        val b1 = bs[i++].toInt()
                        if (codePointIndex++ == index) return j
                        if (b1 != 10 && b1 != 13 && (b1 >= 0 && 31 >= b1 || 127 <= b1 && 159 >= b1) || b1 == 65533) return -1
                        j += if (b1 < 65536) 1 else 2
                    } else {
                        continue@loop
                    }
                }
            } else {
                when {
                    // A lead byte of 110xxxxx starts a two-byte sequence; b1 rereads the lead byte
                    // because i still points at it.
                    b0 shr 5 == -2 -> {
                        if (limit > i + 1) {
                            val b1 = bs[i++].toInt()
                            val b2 = bs[i++].toInt()

                            // The continuation byte must match 10xxxxxx; otherwise the scan stops,
                            // giving j only when the broken sequence is the requested one.
                            if ((b2 and 192) != 128) return if (codePointIndex == index) j else -1

                            // Example: bytes C3 A9 read as -61 and -87; (-61 shl 6) xor -87 is
                            // 0xF69, and xor 3968 gives 0xE9, so the sign and marker bits cancel
                            // and one char is counted.
                            val codePoint = (b1 shl 6) xor b2 xor 3968
                            when {
                                // Values below 128 are overlong encodings and are treated as
                                // malformed.
                                codePoint < 128 -> {
                                    return if (codePointIndex == index) j else -1
                                }
                                codePointIndex++ == index -> {
                                    return j
                                }
                                codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533 -> {
                                    return -1
                                }
                                codePoint < 65536 -> {
                                    j++
                                }
                                else -> {
                                    j += 2
                                }
                            }
                        } else {
                            // Too few bytes remain for the sequence, so the scan ends here and
                            // gives j only if this truncated point is the requested one.
                            if (codePointIndex != index) return -1
                            return j
                        }
                    }
                    // A lead byte of 1110xxxx starts a three-byte sequence; results below 2048 are
                    // overlong, and values in the UTF-16 surrogate range are treated as malformed.
                    b0 shr 4 == -2 -> {
                        if (limit > i + 2) {
                            val b1 = bs[i++].toInt()
                            val b2 = bs[i++].toInt()
                            if ((b2 and 192) != 128) return if (codePointIndex == index) j else -1
                            val b3 = bs[i++].toInt()
                            if ((b3 and 192) != 128) return if (codePointIndex == index) j else -1

                            val codePoint = (b1 shl 12) xor (b2 shl 6) xor -123008 xor b3
                            when {
                                codePoint < 2048 -> {
                                    return if (codePointIndex == index) j else -1
                                }
                                0xD800 <= codePoint && 0xDFFF >= codePoint -> {
                                    return if (codePointIndex == index) j else -1
                                }
                                codePointIndex++ == index -> {
                                    return j
                                }
                                codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533 -> {
                                    return -1
                                }
                                codePoint < 65536 -> {
                                    j++
                                }
                                else -> {
                                    j += 2
                                }
                            }
                        } else {
                            if (codePointIndex != index) return -1
                            return j
                        }
                    }
                    // A lead byte of 11110xxx starts a four-byte sequence; values above 0x10FFFF,
                    // surrogate values and values below 65536 count as malformed, so an accepted
                    // sequence always adds two chars.
                    b0 shr 3 == -2 -> {
                        if (limit > i + 3) {
                            val b1 = bs[i++].toInt()
                            val b2 = bs[i++].toInt()
                            if ((b2 and 192) != 128) return if (codePointIndex == index) j else -1
                            val b3 = bs[i++].toInt()
                            if ((b3 and 192) != 128) return if (codePointIndex == index) j else -1
                            val b4 = bs[i++].toInt()
                            if ((b4 and 192) != 128) return if (codePointIndex == index) j else -1

                            val codePoint = (b1 shl 18) xor (b2 shl 12) xor (b3 shl 6) xor 3678080 xor b4
                            when {
                                codePoint > 1114111 -> {
                                    return if (codePointIndex == index) j else -1
                                }
                                0xD800 <= codePoint && 0xDFFF >= codePoint -> {
                                    return if (codePointIndex == index) j else -1
                                }
                                codePoint < 65536 -> {
                                    return if (codePointIndex == index) j else -1
                                }
                                codePointIndex++ == index -> {
                                    return j
                                }
                                codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533 -> {
                                    return -1
                                }
                                codePoint < 65536 -> {
                                    j++
                                }
                                else -> {
                                    j += 2
                                }
                            }
                        } else {
                            if (codePointIndex != index) return -1
                            return j
                        }
                    }
                    else -> {
                        // Any other lead byte, either a stray 10xxxxxx or 11111xxx, ends the scan:
                        // the result is j if it is the requested point, otherwise -1.
                        if (codePointIndex++ == index) return j
                        return -1
                    }
                }
            }
        }

        // Reaching the end means index is at or past the number of code points, so the total char
        // count is returned; empty input gives 0.
        return j
    }

    /**
     * Passes the byte string's internal array, with offset and byteCount, straight to writeFrom;
     * this function does no range checks of its own.
     */
    fun commonWrite(byteString: ByteString, buffer: Buffer, offset: Int, byteCount: Int) {
        buffer.writeFrom(byteString.internalArray(), offset, byteCount)
    }

    // endregion

    private fun hexToInt(c: Char): Int {
        val charInt: Int = c.code
        val digit: Int
        // Accepts digits and both letter cases; for example, 'C' (67) gives 67 - 65 + 10 = 12, and
        // any other char, such as 'g', throws IllegalArgumentException.
        when {
            48 <= charInt && 57 >= charInt -> { // '0'..'9'
                digit = charInt - 48
            }
            97 <= charInt && 102 >= charInt -> { // 'a'..'f'
                digit = charInt - 97 + 10
            }
            65 <= charInt && 70 >= charInt -> { // 'A'..'F'
                digit = charInt - 65 + 10
            }
            else -> {
                throw IllegalArgumentException("Unexpected hex digit: $c")
            }
        }
        return digit
    }
}
