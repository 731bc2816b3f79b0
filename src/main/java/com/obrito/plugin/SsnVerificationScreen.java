package com.obrito.plugin;

/**
 * The password reset check by the last digits of the SSN: the same verification step as the CVV
 * one, sending the entered digits as the validation code.
 */
public class SsnVerificationScreen extends ResetPasswordStep {

	public SsnVerificationScreen(PlugInCore core, PasswordResetFlow lookup) {
		super(core, lookup);
	}

	@Override
	public String getName() {
		return "reset password verify ssn";
	}
}
