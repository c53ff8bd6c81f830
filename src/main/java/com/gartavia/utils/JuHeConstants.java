/*
 * Values for doJuHeSubmitGameData's type argument, choosing which role upload the channel
 * receives.
 */
package com.gartavia.utils;

public class JuHeConstants {
	public static final int JUHE_DATA_CREATE_ROLE = 1;
	public static final int JUHE_DATA_ROLE_LOGIN = 2;
	public static final int JUHE_DATA_ROLE_LEVELUP = 3;
}
