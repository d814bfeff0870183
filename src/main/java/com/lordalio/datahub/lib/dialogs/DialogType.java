/*
 * Six constants naming the kinds of dialog, from registration to app update.
 */
package com.lordalio.datahub.lib.dialogs;

public enum DialogType {
	Register,
	
	ForgotPassword,
	
	ChangePassword,
	
	TermsOfUse,
	
	PrivacyPolicy,

	UpdateApp
}
