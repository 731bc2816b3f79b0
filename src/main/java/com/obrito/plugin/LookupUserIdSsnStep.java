package com.obrito.plugin;

/**
 * The user-id lookup check by the last digits of the SSN: the same verification step as the CVV
 * one, sending the entered digits as the validation code.
 */
public class LookupUserIdSsnStep extends LookupUserIdStep {

	public LookupUserIdSsnStep(PlugInCore plugin, UserIdLookupController controller) {
		super(plugin, controller);
	}

	@Override
	public String getName() {
		return "lookup userid verify ssn";
	}
}
