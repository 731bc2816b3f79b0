/*
 * Holds the partner id and JWT read from a wallet API result's raw JSON, plus its message when the
 * call failed. isSuccess counts an empty error as success, so a failed result with an empty
 * message also passes.
 */
package com.obrito.plugin.model;

import android.text.TextUtils;

import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.WalletApiResult;

public class PartnerData
{
	public String partnerId = "";
	public String jwt = "";
	public String error = "";

	public PartnerData()
	{
	}

	public boolean isSuccess()
	{
		return TextUtils.isEmpty(error);
	}

	public PartnerData(WalletApiResult response) {
		partnerId = JsonTool.getStringOrEmpty(response.getRawJson(), "partner_id");
		jwt = JsonTool.getStringOrEmpty(response.getRawJson(), "jwt");
		error = response.isFailed() ? response.getMessage() : "";
	}
}
