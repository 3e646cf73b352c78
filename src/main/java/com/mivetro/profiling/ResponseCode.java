/*
 * Holds shared result codes; ERROR is -2.
 */
package com.mivetro.profiling;

public class ResponseCode {

	public static final int ERROR = -2;

}
