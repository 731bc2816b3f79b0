/*
 * Static factories that build SyfRequest2 payment requests. Each creates a request for its type,
 * adds defaults, and adds parameters under the wire keys declared as constants here. They cover
 * payment options, listing, adding and deleting bank accounts, making and cancelling a payment,
 * and setting autopay. A payment date is sent as separate year, two-digit month and two-digit day
 * parameters.
 */
package com.obrito.plugin;

import com.obrito.plugin.model.AutoPay;
import com.obrito.plugin.utility.SypiLog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class PaymentRequests {

	/**
	 * Request type names; the constructor receives them as the request's identity.
	 */
	static final String REQ_GET_PAYMENT_OPTIONS = "payment_options";
	public static final String REQ_GET_BANK_ACCOUNTS = "get_bank_accounts";
	public static final String REQ_DELETE_BANK_ACCOUNT = "delete_bank_account";
	static final String REQ_ADD_BANK_ACCOUNT = "add_bank_account";
	static final String REQ_MAKE_PAYMENT = "make_payment";
	static final String REQ_CANCEL_PAYMENT = "cancel_payment";
	
	/**
	 * Parameter keys as sent on the wire; PARAM_PAYMENT_OPTION and PARAM_PAYMENT_OPT share the key
	 * "payment_option".
	 */
	static final String PARAM_CANCEL_ID = "reference_id";
	
	static final String PARAM_ACCT_ID = "accountID";
	static final String PARAM_BANK_ID = "bank_id";
	static final String PARAM_PAYMENT_OPTION = "payment_option";
	static final String PARAM_PAYMENT_AMOUNT = "amount";
	static final String PARAM_BANK_ACCT_ID = "bank_accountID";
	static final String PARAM_YEAR = "payment_year";
	static final String PARAM_MONTH = "payment_month";
	static final String PARAM_DAY = "payment_date";
	static final String PARAM_BANK_NAME = "bank_name";
	static final String PARAM_BANK_NICK = "bank_nickname";
	static final String PARAM_BANK_ACCT = "bank_account_number";
	static final String PARAM_BANK_TYPE = "bank_account_type";
	static final String PARAM_ACCT_TYPE_ID = "account_type_id";
	static final String PARAM_ROUTING = "bank_routing_number";
	static final String PARAM_BANK_ACCOUNT_NICKNAME = "account_nickname";

	static final String PARAM_ENROLLMENT = "enrollment";
	static final String PARAM_PAYMENT_OPT = "payment_option";
	static final String PARAM_OTHER_AMT = "payment_amount";
	
	
	public static SyfRequest2 cancelPayment(String transId) {
		SyfRequest2 req = new SyfRequest2(REQ_CANCEL_PAYMENT);
		req.addDefaults();
		// Besides the request identity, the type is also sent as the "request_type" parameter.
		req.addParam("request_type", REQ_CANCEL_PAYMENT);
		req.addParam(PARAM_CANCEL_ID, transId);
		return req;
	}


	public static SyfRequest2 deleteBankAccount(String bankId) {
		SyfRequest2 req = new SyfRequest2(REQ_DELETE_BANK_ACCOUNT);
		// The bank id is added before addDefaults here, unlike the other builders.
		req.addParam(PARAM_BANK_ID, bankId);
		req.addDefaults();
		return req;
	}


	public static SyfRequest2 getBankAccounts(String accountId) {
		// A null account id becomes an empty string, so the accountID parameter is always present.
		if(accountId == null) {
			accountId = "";
		}

		SyfRequest2 req = new SyfRequest2(REQ_GET_BANK_ACCOUNTS);
		req.addDefaults();
		req.addParam(PARAM_ACCT_ID, accountId);
		return req;
	}
	
		
	public static SyfRequest2 getPaymentOptions(String acctId) {
		SyfRequest2 req = new SyfRequest2(REQ_GET_PAYMENT_OPTIONS);
		req.addDefaults();
		// The account id is passed through as given, with no null substitution.
		req.addParam(PARAM_ACCT_ID, acctId);
		return req;
	}
	
	
	public static SyfRequest2 makePayment(String accountID, int amount, Date date, 
			String paymentOption, String bankAccountId) {
		
		SyfRequest2 req = new SyfRequest2(REQ_MAKE_PAYMENT);
		req.addDefaults();
		req.addParam(PARAM_ACCT_ID, accountID);
		req.addParam(PARAM_PAYMENT_OPTION, paymentOption);
		req.addParam(PARAM_PAYMENT_AMOUNT, amount);
		req.addParam(PARAM_BANK_ACCT_ID, bankAccountId);
		
		// The date is optional; with null no year, month or day parameters are added.
		if (date != null)
			putPaymentDate(req, date);
		
		return req;
	}
	
	
	public static SyfRequest2 addBankAccount(String acctId, String toId, String toRoute,
			String toType, String nickName) {
		
		SyfRequest2 req = new SyfRequest2(REQ_ADD_BANK_ACCOUNT);
		req.addDefaults();
		req.addParam(PARAM_ACCT_ID, acctId);
		// Argument mapping: toType goes to account_type_id, toId to bank_account_number, toRoute
		// to bank_routing_number, and nickName to account_nickname.
		req.addParam(PARAM_ACCT_TYPE_ID, toType);
		req.addParam(PARAM_BANK_ACCT, toId);
		req.addParam(PARAM_ROUTING, toRoute);
		req.addParam(PARAM_BANK_ACCOUNT_NICKNAME, nickName);
		return req;
	}


	/**
	 * Calendar.MONTH is zero-based, hence the +1; a March date on day 5 gives month "03" (2 plus
	 * 1) and day "05". Locale.US keeps the digits ASCII. Any throwable is logged and swallowed,
	 * which can leave only some date parameters added.
	 */
	public static void putPaymentDate(SyfRequest2 req, Date date) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			req.addParam(PARAM_YEAR, String.valueOf(cal.get(Calendar.YEAR)));
			req.addParam(PARAM_MONTH, String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1));
			req.addParam(PARAM_DAY, String.format(Locale.US, "%02d", cal.get(Calendar.DAY_OF_MONTH)));
			
		} catch (Throwable err) {
			SypiLog.logStackTrace( err );
		}
	}
	
	
	/**
	 * Builds the request that sets the autopay options.
	 */
	public static SyfRequest2 setAutoPay(PlugInCore app, boolean autoPayEnrollment, AutoPay autoPay) {
		// Built through app.createRequest rather than the SyfRequest2 constructor used above.
		final SyfRequest2 req = app.createRequest("autopay_set");
		req.addDefaults();
		req.addParam(PARAM_ENROLLMENT, autoPayEnrollment);
		
		// Enrollment is always sent; with no AutoPay only enrollment and defaults are included.
		if(autoPay == null) return req;
		
		final AutoPay.Option option = autoPay.getPaymentOption();
		// The option goes out as its enum constant name.
		req.addParam(PARAM_PAYMENT_OPT, option.name());
		
		// The payment amount is added only for OTHER_AMOUNT.
		if(option == AutoPay.Option.OTHER_AMOUNT) {
			req.addParam(PARAM_OTHER_AMT, autoPay.getPaymentAmount());
		}
		
		final BankAccount bank = autoPay.getBankAccount();
		// An AutoPay passed here must carry a bank account, since its fields are read directly.
		req.addParam(PARAM_BANK_ID, bank.getBankId());
		req.addParam(PARAM_BANK_NAME, bank.getBank());
		req.addParam(PARAM_BANK_NICK, bank.getAccountNickname());
		req.addParam(PARAM_BANK_ACCT, bank.getAccountNumber());
		req.addParam(PARAM_ROUTING, bank.getRoutingNumber());
		req.addParam(PARAM_BANK_TYPE, bank.getAccountType());
		
		return req;
	}


}
