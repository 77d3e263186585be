/*
 * Plain holder for a status code, a message and a privilege flag, with getters and setters;
 * VerifyImsQuery sets this class as its parser's deserializer target.
 */
package com.jalbenia.im.auth.model;

public class HasImsEntity {

	private int codeStatus;
	
	
	private String message;
	
	private boolean privilege;

	
	
	
	public void setCodeStatus(int codeStatus) {
		this.codeStatus = codeStatus;
	}

	public int getCodeStatus() {
		return codeStatus;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isPrivilege() {
		return privilege;
	}

	public void setPrivilege(boolean privilege) {
		this.privilege = privilege;
	}

	
	
	
	
}
