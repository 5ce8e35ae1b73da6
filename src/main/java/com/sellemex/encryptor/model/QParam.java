/*
 * Carries the outcome of a Handler decryption: an error flag plus the decoded text fields. The
 * flag starts true and every string starts empty, so a result returned after a failed decryption
 * has isError true and empty fields rather than nulls.
 */
package com.sellemex.encryptor.model;

public class QParam {
	public String getStr() {
		return text;
	}
	public void setStr(String text) {
		this.text = text;
	}
	public boolean isError() {
		return isError;
	}
	public void setError(boolean isError) {
		this.isError = isError;
	}
	public String getB() {
		return intValue;
	}
	public void setB(String intValue) {
		this.intValue = intValue;
	}
	public String getL() {
		return longValue;
	}
	public void setL(String longValue) {
		this.longValue = longValue;
	}
	public String getDs() {
		return data;
	}
	public void setDs(String data) {
		this.data = data;
	}
	private boolean isError = true;
	private String intValue="";
	private String longValue="";
	private String data="";
	private String text="";
	@Override
	public String toString() {
		return "QParam [isError=" + isError + ", b=" + intValue + ", l=" + longValue + ", ds=" + data + ", str="
				+ text + "]";
	}

}
