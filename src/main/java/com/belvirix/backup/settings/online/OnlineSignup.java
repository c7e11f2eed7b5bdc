/*
 * Holds two sign-up result codes: fail as 0, success as 1.
 */
package com.belvirix.backup.settings.online;

public class OnlineSignup
{
	public final static int SIGNUP_FAIL = 0;
	public final static int SIGNUP_SUCCESS = 1;
}
