/*
 * Hashes a byte array to an unsigned 32 bit value. Twelve bytes at a time are added into three
 * ints a, b and c and stirred by mix. Then the 0 to 11 leftover bytes and the length go in before
 * a last mix, whose c is the result.
 */
package com.calvatro.monitor.util;

/**
 * Bob Jenkins' hash of a byte array (his 1996 lookup2 function, "hash"), as an unsigned 32 bit
 * value in a long. CalAnalyse uses it for its longHash key.
 */
public class JenkinsHash {

	private static final int GOLDEN_RATIO = 0x9e3779b9;

	/**
	 * Hashes all the bytes with an initial value of 0.
	 * @param bytes the bytes to hash
	 * @return the hash, from 0 to 2^32-1
	 */
	public long hash(byte[] bytes) {
		// a and b both start from the same constant; c starts from 0, the initial value.
		int a = GOLDEN_RATIO;
		int b = GOLDEN_RATIO;
		int c = 0;
		int offset = 0;
		int remaining = bytes.length;
		while (remaining >= 12) {
			a += littleEndianInt(bytes, offset);
			b += littleEndianInt(bytes, offset + 4);
			c += littleEndianInt(bytes, offset + 8);
			int[] mixed = mix(a, b, c);
			a = mixed[0];
			b = mixed[1];
			c = mixed[2];
			offset += 12;
			remaining -= 12;
		}
		// Adding the length makes arrays that differ only in trailing zero bytes hash apart, e.g.
		// an empty array and a single 0 byte. An empty array still gets a final mix of the
		// starting values.
		c += bytes.length;
		// the last 11 bytes at most; the lowest byte of c is taken by the length.
		switch (remaining) {
		// Cases fall through. With 5 left, b takes the byte at offset+4, and a takes the bytes
		// from offset+3 down to offset, each shifted to its place as in littleEndianInt.
		case 11: c += (bytes[offset + 10] & 0xff) << 24;
		case 10: c += (bytes[offset + 9] & 0xff) << 16;
		case 9: c += (bytes[offset + 8] & 0xff) << 8;
		case 8: b += (bytes[offset + 7] & 0xff) << 24;
		case 7: b += (bytes[offset + 6] & 0xff) << 16;
		case 6: b += (bytes[offset + 5] & 0xff) << 8;
		case 5: b += (bytes[offset + 4] & 0xff);
		case 4: a += (bytes[offset + 3] & 0xff) << 24;
		case 3: a += (bytes[offset + 2] & 0xff) << 16;
		case 2: a += (bytes[offset + 1] & 0xff) << 8;
		case 1: a += (bytes[offset] & 0xff);
		default:
		}
		// Masking widens c without its sign; for example, an int of -1 becomes 4294967295.
		return mix(a, b, c)[2] & 0xffffffffL;
	}

	/**
	 * Reads four bytes as a little endian int.
	 * @param bytes the bytes
	 * @param offset where the four bytes start
	 * @return the int
	 */
	private static int littleEndianInt(byte[] bytes, int offset) {
		return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8 | (bytes[offset + 2] & 0xff) << 16
				| (bytes[offset + 3] & 0xff) << 24;
	}

	/**
	 * Mixes three 32 bit values reversibly.
	 * @return the mixed a, b and c
	 */
	private static int[] mix(int a, int b, int c) {
		a -= b; a -= c; a ^= (c >>> 13);
		b -= c; b -= a; b ^= (a << 8);
		c -= a; c -= b; c ^= (b >>> 13);
		a -= b; a -= c; a ^= (c >>> 12);
		b -= c; b -= a; b ^= (a << 16);
		c -= a; c -= b; c ^= (b >>> 5);
		a -= b; a -= c; a ^= (c >>> 3);
		b -= c; b -= a; b ^= (a << 10);
		c -= a; c -= b; c ^= (b >>> 15);
		return new int[] { a, b, c };
	}
}
