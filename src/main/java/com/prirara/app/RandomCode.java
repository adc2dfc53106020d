package com.prirara.app;

import java.security.SecureRandom;

/**
 * The security code that the SMS check sends and then compares with what the user types.
 */
public class RandomCode {
	private static final SecureRandom random = new SecureRandom();

	/** A fresh six-digit code. */
	public static String getSecurityCode() {
		return String.valueOf(100000 + random.nextInt(900000));
	}
}
