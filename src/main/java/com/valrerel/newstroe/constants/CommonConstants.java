/*
 * Holds the server base URL that each request path is appended to.
 */
package com.valrerel.newstroe.constants;

public class CommonConstants {

	public static final String SERVER_URL = "http://portal.example";

}
