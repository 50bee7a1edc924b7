// Stand-in for the social sign-in SDK's SocializeException: the error passed to
// UMAuthListener.onError.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
	public SocializeException(String message) {
		super(message);
	}
}
