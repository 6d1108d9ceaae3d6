/*
 * Returns a fixed comma-separated string; after splitting, index 0 holds digit 2's letters.
 */
package com.app.free.studio.libs;

public class Native {

	/**
	 * The phone keypad's letter groups for the digits 2 to 9.
	 */
	public static String getIntLet() {
		return "ABC,DEF,GHI,JKL,MNO,PQRS,TUV,WXYZ";
	}
}
