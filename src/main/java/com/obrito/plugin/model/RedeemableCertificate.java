/*
 * Models a reward certificate, built either from a JSON object or from an amount and an expiration
 * date. The JSON constructor copies the text fields, with empty strings for absent keys, and
 * parses the dollar amount into rewardAmount. The expiring flag is computed once at construction
 * by isExpiringSoon and stored. isExpired instead reads the status text each time it is called.
 */
package com.obrito.plugin.model;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.ViewAccessibility;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RedeemableCertificate implements Serializable
{
    /**
     * These initial values stay in place only when the no-argument constructor is used. Both value
     * constructors overwrite them.
     */
    private int rewardAmount = 10;
    private boolean isExpiring = true;

    private String code = null;
    private String expirationDate;
    private String issueDate;
    private String usedDate;
    private String value = null;
    private String status = null;

    /**
     * Because the field is transient, Java serialization skips it, and a deserialized instance has
     * it as null. It is only used while a constructor runs.
     */
    private final transient SimpleDateFormat EXPIRATION_DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

    public RedeemableCertificate() { }

    /**
     * The method parses the text in month-day-year form and loads it into a Calendar. It returns
     * false on the success path and on a ParseException, so both value constructors set isExpiring
     * to false.
     */
    private boolean isExpiringSoon(String expirationDate)
    {
        try
        {
            Date date = EXPIRATION_DATE_FORMAT.parse(expirationDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return false;
        }
        catch (ParseException e)
        {
            return false;
        }
    }

    public String getCode()
    {
        return code;
    }

    public String getExpirationDate()
    {
        return expirationDate;
    }

    public String getIssueDate()
    {
        return issueDate;
    }

    public int getRewardAmount()
    {
        return rewardAmount;
    }

    public String getStatus()
    {
        return status;
    }

    public String getValue()
    {
        return value;
    }

    public boolean isExpired()
    {
        // The literal is compared first, so a null status, as left by the no-argument and int
        // constructors, gives false instead of throwing.
        return "expired".equalsIgnoreCase(status);
    }

    public boolean isExpiring()
    {
        return isExpiring;
    }

    public RedeemableCertificate(JsonObject jsonObject)
    {
        this.expirationDate = JsonTool.getStringOrEmpty(jsonObject, "expiration_date");
        // The amount is read with a default of "0". A null result from the parse becomes 0, so
        // this path never leaves the field default of 10 in place.
        Integer parsedAmount = ViewAccessibility.parseIntOrNull(JsonTool.getString(jsonObject, "certificate_dollar_amount", "0"));
        this.rewardAmount = parsedAmount != null ? parsedAmount : 0;
        this.value = JsonTool.getStringOrEmpty(jsonObject, "certificate_value");
        this.code = JsonTool.getStringOrEmpty(jsonObject, "certificate_code");
        this.status = JsonTool.getStringOrEmpty(jsonObject, "status");
        this.isExpiring = isExpiringSoon(this.expirationDate);

        this.issueDate = JsonTool.getStringOrEmpty(jsonObject, "issue_date");
        this.usedDate = JsonTool.getStringOrEmpty(jsonObject, "used_date");
    }

    /**
     * Only the amount, the date and the expiring flag are set here. code, value, status, issueDate
     * and usedDate stay null.
     */
    public RedeemableCertificate(int rewardAmount, String expirationDate)
    {
        this.rewardAmount = rewardAmount;
        this.expirationDate = expirationDate;
        this.isExpiring = isExpiringSoon(expirationDate);
    }
}
