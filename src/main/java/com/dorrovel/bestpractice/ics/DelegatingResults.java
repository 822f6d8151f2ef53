/*
 * Copies the data, status code and message out of a DownloadResults once, at construction, so the
 * copy is Serializable and can be put into an Android Bundle for event delivery.
 */
package com.dorrovel.bestpractice.ics;

import com.bririlin.appstudio.util.DownloadResults;

import java.io.Serializable;

public class DelegatingResults implements Serializable {
	
	String data;
	/**
	 * The 200 default is overwritten by the constructor's copy of the real status.
	 */
	int statusCode = 200;
	String statusMessage;
	
	public DelegatingResults(DownloadResults<String> results) {
		this.data = results.getData();
		this.statusCode = results.getStatusCode();
		this.statusMessage = results.getStatusMessage();
	}
	
	public String getData() {
		return this.data;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public String getStatusMessage() {
		return statusMessage;
	}
	
}
