package com.pelviza.packagemanager.core;

/**
 * Stand-in for the vendor's licence-key check, whose algorithm can't be had: it refuses every
 * key, so no key can be added through it. Keys reach the keys file only as the product's
 * defaults written at start-up.
 */
public class Keyverify {

	/**
	 * Checks a key against a product type, called as verify(4, {"-t", type, "-s", key}).
	 * @return 1 when the key is valid for that type; this stand-in always answers 0.
	 */
	public static int verify(int argc, String[] argv){
		return 0;
	}

	/**
	 * The feature of a product type; only asked for after a key was found valid.
	 */
	public static String get_feature(int type){
		return null;
	}

	/**
	 * The shortcut of a product type; only asked for after a key was found valid.
	 */
	public static String get_shortcut(int type){
		return null;
	}
}
