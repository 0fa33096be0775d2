/*
 * Handles the positive button of the logout confirmation: it logs the session out and sets the
 * owning preference screen's summary back to Login.
 */
package com.taldevio.activities;

import android.content.DialogInterface;

import com.taldevio.lib.StringResources;

import app.upload2.CloudManager;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
	final LoginPreferenceClickListener owner;
	final CloudManager session;
	LogoutConfirmListener(LoginPreferenceClickListener gb, CloudManager h_){
		owner = gb;
		session = h_;
	}
	@Override
	public void onClick (DialogInterface arg0, int arg1) {
		session.logout();
		owner.screen.setSummary( StringResources.Login );
	}	
}
