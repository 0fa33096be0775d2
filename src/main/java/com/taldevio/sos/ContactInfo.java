/*
 * Plain holder for the name, e-mail address and phone number of one picked contact. Any field that
 * is not set stays null, and ContactsList treats a null phone or e-mail value as missing.
 */
package com.taldevio.sos;

public class ContactInfo {
	    private String mDisplayName;
	    private String mEmailAddr;
	    private String mPhoneNumber;
	    
	    public String getDisplayName() {
	        return mDisplayName;
	    }
	    public String getEmailAddr() {
	        return mEmailAddr;
	    }
	    public String getPhoneNumber() {
	        return mPhoneNumber;
	    }
	    
	    public void setDisplayName(String displayName) {
	        mDisplayName = displayName;
	    }
	    public void setEmailAddr(String emailAddr) {
	        mEmailAddr = emailAddr;
	    }
	    public void setPhoneNumber(String phoneNumber) {
	        mPhoneNumber = phoneNumber;
	    }
	}
