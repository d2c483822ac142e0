package com.kyo.codec.exception;

/**
 * Stand-in for the TLV codec library's request failure. The error code is the HTTP status for an
 * answer other than 200, {@link #IO_ERROR} when the server could not be reached or read, and
 * {@link #CODEC_ERROR} when a message could not be encoded or decoded.
 */
public class RequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int IO_ERROR = -1;
	public static final int CODEC_ERROR = -2;

	private final int errorCode;

	public RequestException(int errorCode, String message) {
		this(errorCode, message, null);
	}

	public RequestException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
