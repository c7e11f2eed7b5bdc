package com.belvirix.backup.location.boxnet;

/**
 * Gives the Box.net auth token of the signed-in session to the download helpers.
 */
public interface IAuthTokenProvider {
	String getAuthToken();
}
