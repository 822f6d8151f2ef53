package com.bririlin.appstudio.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of an HTTP download: the status code and message, the response headers and the
 * data read from the body. A request that got no response has status code 0 and the error as its
 * message.
 */
public class DownloadResults<T> {

	private T mData;

	private int mStatusCode;

	private String mStatusMessage;

	private final Map<String, String> mHeaders = new HashMap<String, String>();

	public T getData() {
		return mData;
	}

	public void setData(T data) {
		mData = data;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}

	public String getStatusMessage() {
		return mStatusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		mStatusMessage = statusMessage;
	}

	/**
	 * The value of a response header (case-insensitive name), or null.
	 */
	public String getHeader(String name) {
		return mHeaders.get(name.toLowerCase());
	}

	void setHeader(String name, String value) {
		mHeaders.put(name.toLowerCase(), value);
	}
}
