/*
 * Models a card account's automatic-payment enrollment. It holds whether enrollment is on, the
 * next due date, the payment amount, the chosen payment option and the paying bank account.
 * Instances come from a JSON object, from a copy of another instance, or from setters. The JSON
 * constructor fills the payment fields and bank account only when enrollment is true; otherwise
 * they keep Java defaults, that is null references and a zero amount. One MM/dd/yyyy formatter per
 * instance is shared by due-date parsing and getNextDueDateText, so both use the same pattern.
 */
package com.obrito.plugin.model;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.BankAccount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AutoPay
{
	/**
	 * Payment choices; each constant carries a lowercase description that from() accepts alongside
	 * the constant name.
	 */
	public enum Option
	{
		/**
		 * Unrecognized value.
		 */
		NONE(""),
		OTHER_AMOUNT("other amount"),
		STATEMENT_BALANCE("statement balance"),
		MINIMUM_PAYMENT_DUE("minimum payment due");

		private final String description;

		Option(String description) { this.description = description; }

		public String description() { return this.description; }

		/**
		 * Matches case-insensitively against each constant's name or description, so
		 * "STATEMENT_BALANCE", "statement_balance" and "Statement Balance" all give
		 * STATEMENT_BALANCE. Anything else, null included (equalsIgnoreCase returns false for
		 * null), falls through to NONE, which is only ever the fallback and is not tested itself.
		 */
		public static Option from(String optionValue)
		{
			final Option option;

			if (OTHER_AMOUNT.name().equalsIgnoreCase(optionValue)
				|| OTHER_AMOUNT.description.equalsIgnoreCase(optionValue))
			{
				option = OTHER_AMOUNT;
			}
			else if (STATEMENT_BALANCE.name().equalsIgnoreCase(optionValue)
					|| STATEMENT_BALANCE.description.equalsIgnoreCase(optionValue))
			{
				option = STATEMENT_BALANCE;
			}
			else if (MINIMUM_PAYMENT_DUE.name().equalsIgnoreCase(optionValue)
					|| MINIMUM_PAYMENT_DUE.description.equalsIgnoreCase(optionValue))
			{
				option = MINIMUM_PAYMENT_DUE;
			}
			else
			{
				option = NONE;
			}

			return option;
		}
	}

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
	private BankAccount bankAccount;
	private boolean isEnrolled;
	private Date nextDueDate;
	private int paymentAmount;
	private Option paymentOption;
	private String paymentOptionDesc;

	/**
	 * Turns due-date text into a Date using the shared formatter; empty or unparseable text yields
	 * the current time rather than null or an exception.
	 */
	private Date parseDuetDate(String dateText) {
		try {	return dateFormat.parse(dateText); } catch(ParseException pe) { return new Date(); }
	}

	public BankAccount getBankAccount()
	{
		return this.bankAccount;
	}

	public Date getNextDueDate()
	{
		return this.nextDueDate;
	}

	/**
	 * Formats with the same pattern the parser reads, so a parsed date prints back as
	 * month/day/four-digit-year.
	 */
	public String getNextDueDateText() {
		return dateFormat.format(this.nextDueDate);
	}

	public int getPaymentAmount()
	{
		return this.paymentAmount;
	}

	public Option getPaymentOption()
	{
		return this.paymentOption;
	}

	public String getPaymentOptionDesc()
	{
	    return this.paymentOptionDesc;
	}

	public boolean isEnrolled()
	{
		return this.isEnrolled;
	}
    
    public void setBankAccount( BankAccount bankAccount )
    {
        this.bankAccount = bankAccount;
    }
    
    public void setEnrolled( boolean bEnrolled )
    {
        this.isEnrolled = bEnrolled;
    }
    
    public void setNextDueDate( Date nextDue )
    {
        this.nextDueDate = nextDue;
    }
    
    public void setPaymentAmount( int amount )
    {
        this.paymentAmount = amount;
    }
    
    /**
     * Parses a raw option string through Option.from; unlike the JSON constructor, it leaves
     * paymentOptionDesc unchanged.
     */
    public void setPaymentOption( String option )
    {
        this.paymentOption = Option.from( option );
    }

    public void setPaymentOptionDesc( String optionDesc) { this.paymentOptionDesc = optionDesc; }

    public void setPaymentOption( Option option ) { this.paymentOption = option; }

	public AutoPay()
	{
	}

	/**
	 * Copies field by field. The due date is cloned so later changes to other's Date don't reach
	 * this one, and a null due date becomes the current time. A null other leaves this instance at
	 * its defaults.
	 */
	public AutoPay( AutoPay other )
	{
	    if ( other == null ) return;
	    
		this.isEnrolled = other.isEnrolled;
		this.paymentAmount = other.paymentAmount;
		this.paymentOption = other.paymentOption;
		this.paymentOptionDesc = other.paymentOptionDesc;
		if ( other.nextDueDate != null )
		{
		    this.nextDueDate = new Date( other.nextDueDate.getTime() );
		}
		else
		{
		    this.nextDueDate = new Date();
		}
		// Wraps the bank account in a new AutoPayBankAccount through the BankAccount copy
		// constructor, so the copy gets the equals defined below.
		this.bankAccount = new AutoPayBankAccount( other.bankAccount );
	}
	
	/**
	 * Construct an AutoPay opt in object with the provided JsonObject
	 * @param jsonData - JsonObject to initialize into an AutoPay object.
	 */
	public AutoPay( JsonObject jsonData )
	{
	    //Boolean indicates if user is enrolled for Auto Pay
	    this.isEnrolled = JsonTool.getBoolean( jsonData, "enrollment", Boolean.FALSE );
		if( this.isEnrolled )
		{
			// A missing or malformed next_due_date turns into the current time here.
			this.nextDueDate = parseDuetDate( JsonTool.getStringOrEmpty( jsonData, "next_due_date" ) );
			this.paymentAmount = JsonTool.getIntOrZero( jsonData, "payment_amount" );
			this.paymentOption = Option.from( JsonTool.getStringOrEmpty( jsonData, "payment_option" ) );
			// Keeps the raw payment_option text even when Option.from maps it to NONE.
			this.paymentOptionDesc = JsonTool.getStringOrEmpty(jsonData, "payment_option");
			// The bank fields sit at the top level of the same JSON object, not in a nested one.
			this.bankAccount = new AutoPayBankAccount( jsonData );
		}
	}

	/**
	 * Bank account whose fields come from the bank_* keys of an auto-pay JSON object.
	 */
	public static class AutoPayBankAccount extends BankAccount
	{

		public AutoPayBankAccount( JsonObject jsonObject )
		{
			super( JsonTool.getStringOrEmpty( jsonObject, "bank_name" )
					,JsonTool.getStringOrEmpty( jsonObject, "bank_id" )
					,JsonTool.getStringOrEmpty( jsonObject, "bank_account_type" )
					,JsonTool.getStringOrEmpty( jsonObject, "bank_account_number" )
					,JsonTool.getStringOrEmpty( jsonObject, "bank_routing_number" )
					,JsonTool.getStringOrEmpty( jsonObject, "bank_nickname" ) );
		}

        public AutoPayBankAccount( BankAccount other )
        {
            super( other );
        }
        @Override
		public boolean equals(Object obj) {
			if(obj == this) {
				return true;
			}

			if(obj instanceof BankAccount) {
				BankAccount bankAcctUnderTest = (BankAccount) obj;
				return  this.getAccountType().equals(bankAcctUnderTest.getAccountType()) &&
						this.getRoutingNumber().equals(bankAcctUnderTest.getRoutingNumber()) &&
						this.getBank().equals(bankAcctUnderTest.getBank()) &&
						this.getNickNameWithLast4AccountNumbers().equals(bankAcctUnderTest.getNickNameWithLast4AccountNumbers());
			}
			return false;
		}
	}

}
