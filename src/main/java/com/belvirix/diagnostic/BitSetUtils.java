package com.belvirix.diagnostic;

import java.util.BitSet;

/**
 * Converts between a BitSet and a boolean array or a long, keeping each index: bit i is set
 * exactly when entry i is true, and a long holds bits 0 to 63.
 */
public class BitSetUtils {
	public static BitSet convertFromArray(boolean[] values) {
		BitSet bits = new BitSet(values.length);
		for (int i = 0; i < values.length; i++) {
			bits.set(i, values[i]);
		}
		return bits;
	}

	/**
	 * The first length bits of the set as an array.
	 */
	public static boolean[] convertToArray(BitSet bits, int length) {
		boolean[] values = new boolean[length];
		for (int i = 0; i < length; i++) {
			values[i] = bits.get(i);
		}
		return values;
	}

	/**
	 * Bits from 64 on are dropped.
	 */
	public static long convertToLong(BitSet bits) {
		long value = 0;
		for (int i = bits.nextSetBit(0); i >= 0 && i < Long.SIZE; i = bits.nextSetBit(i + 1)) {
			value |= 1L << i;
		}
		return value;
	}

	public static BitSet convertFromLong(long value) {
		BitSet bits = new BitSet(Long.SIZE);
		for (int i = 0; i < Long.SIZE; i++) {
			bits.set(i, (value & (1L << i)) != 0);
		}
		return bits;
	}
}
