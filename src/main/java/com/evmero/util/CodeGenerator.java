package com.evmero.util;

import java.util.UUID;

public class CodeGenerator {
	/**
	 * A random UUID of 32 hex digits.
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
