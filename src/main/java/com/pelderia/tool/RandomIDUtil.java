package com.pelderia.tool;

import java.util.Random;

public class RandomIDUtil {
	private static Random random = new Random();

	/**
	 * A random non-negative id, so notifications and their PendingIntents do not replace each other.
	 */
	public static int getRandom() {
		// The bound is exclusive, so ids run from 0 to Integer.MAX_VALUE - 1. Repeats are unlikely
		// but possible.
		return random.nextInt(Integer.MAX_VALUE);
	}
}
