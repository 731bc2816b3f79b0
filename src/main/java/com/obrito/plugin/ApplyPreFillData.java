/*
 * Holds an applicant's details for prefilling an application form, per-field display rules, and a
 * sorted map of extra key/value properties. The setters for form fields store the value and also
 * record a FieldRule in fieldRules keyed by FieldName. The one-argument versions record the rule
 * with masking and locking both off. Other setters store their value and record no rule. The copy
 * constructor replays a source's values through these setters, then replaces the rules with the
 * source's own and marks the copy as prefilled. toString renders the whole object as JSON through
 * Gson.
 */
package com.obrito.plugin;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplyPreFillData implements Serializable
{
    /**
     * Matches any single character that is not a digit, so replacing every match with "" leaves
     * only the digits.
     */
    public static final String NUMERICAL_REGEX = "[^\\d]";
    /**
     * Compiled for each instance and used only by setPrimaryPhone to strip a phone value down to
     * digits.
     */
    public final Pattern NUMERICAL = Pattern.compile(NUMERICAL_REGEX);
    /**
     * A TreeMap keyed by an enum sorts by the constants' declaration order and holds at most one
     * rule per field name, so a later setRule for the same name replaces the earlier rule.
     */
    private final TreeMap<FieldName, FieldRule> fieldRules;
    /**
     * Extra properties sorted by key. Putting an existing key overwrites its value.
     */
    private final TreeMap<String, String> sdpData;
    private boolean isMobilePhone;
    private boolean isNoPhoneDeaf;
    private boolean isPreApproved;
    private boolean isPrefilled;
    private String city;
    private String address2;
    private String address1;
    private String last_name;
    private String first_name;
    private String rewards_number;
    private String email;
    private String phone;
    private String zip;
    private String state;
    private String productType;
    private String productCode;
    private String preApprovedCreditLine;
    private String finderFileNo;
    private String customerId;
    private String member_since;
    private String member_type;
    private String member_number;
    private String test_cohort;
    private String site_code;
    private String session_id;
    private String cart_amount;
    private String loyalty_id;
    private String member_expiry_date;

    /**
     * Every string field starts as "" rather than null, isMobilePhone starts true, and no field
     * rules exist until a rule-recording setter runs.
     */
    public ApplyPreFillData()
    {
        this.fieldRules = new TreeMap<>();
        this.sdpData = new TreeMap<>();
        this.isMobilePhone = true;
        this.isNoPhoneDeaf = false;
        this.isPreApproved = false;
        this.isPrefilled = false;
        this.city = "";
        this.address2 = "";
        this.address1 = "";
        this.last_name = "";
        this.first_name = "";
        this.rewards_number = "";
        this.email = "";
        this.phone = "";
        this.zip = "";
        this.state = "";
        this.productType = "";
        this.productCode = "";
        this.preApprovedCreditLine = "";
        this.finderFileNo = "";
        this.customerId = "";
        this.member_since = "";
        this.member_type = "";
        this.member_number = "";
        this.test_cohort = "";
        this.site_code = "";
        this.session_id = "";
        this.cart_amount = "";
        this.loyalty_id = "";
        this.member_expiry_date = "";
    }

    /**
     * A duplicate key replaces the earlier value. With natural key ordering, a null key makes the
     * TreeMap throw NullPointerException.
     */
    public void addSdpProperty(String key, String value)
    {
        this.sdpData.put(key, value);
    }

    public String getAddress1()
    {
        return this.address1;
    }

    public String getAddress2()
    {
        return this.address2;
    }

    public String getCartAmount()
    {
        return this.cart_amount;
    }

    public String getCity()
    {
        return this.city;
    }

    public String getCustomerId()
    {
        return this.customerId;
    }

    public String getEmailAddress()
    {
        return this.email;
    }

    /**
     * Returns the rules in FieldName declaration order, or an empty array when none are recorded.
     * For example, after setCity then setFirstName the array is [FIRST_NAME rule, CITY rule],
     * because FIRST_NAME is declared first.
     */
    public ApplyPreFillData.FieldRule[] getFieldRules()
    {
        if (this.fieldRules.isEmpty())
        {
            return new ApplyPreFillData.FieldRule[0];
        }

        return this.fieldRules.values().toArray(new ApplyPreFillData.FieldRule[0]);
    }

    public String getFinderFileNo()
    {
        return this.finderFileNo;
    }

    public String getFirstName()
    {
        return this.first_name;
    }

    public String getLastName()
    {
        return this.last_name;
    }

    public String getLoyaltyID()
    {
        return this.loyalty_id;
    }

    public String getMemberExpiryDate()
    {
        return this.member_expiry_date;
    }

    public String getMemberNumber()
    {
        return this.member_number;
    }

    public String getMemberSince()
    {
        return this.member_since;
    }

    public String getMemberType()
    {
        return this.member_type;
    }

    public String getPreApprovedCreditLine()
    {
        return this.preApprovedCreditLine;
    }

    public String getPrimaryPhone()
    {
        return this.phone;
    }

    public String getProductCode()
    {
        return this.productCode;
    }

    public String getProductType()
    {
        return this.productType;
    }

    public String getRewardsNumber()
    {
        return this.rewards_number;
    }

    /**
     * Returns the live backing map rather than a copy, so a caller's changes alter this object's
     * data.
     */
    public Map<String, String> getSdpData()
    {
        return this.sdpData;
    }

    public String getSessionId()
    {
        return this.session_id;
    }

    public String getSiteCode()
    {
        return this.site_code;
    }

    public String getState()
    {
        return this.state;
    }

    public String getTestCohort()
    {
        return this.test_cohort;
    }

    public String getZipCode()
    {
        return this.zip;
    }

    public boolean isMobilePhone()
    {
        return this.isMobilePhone;
    }

    public boolean isNoPhoneDeaf()
    {
        return this.isNoPhoneDeaf;
    }

    public boolean isPreApproved()
    {
        return this.isPreApproved;
    }

    public boolean isPrefilled()
    {
        return this.isPrefilled;
    }

    /**
     * Like the other one-argument field setters, this passes false for both flags, so calling it
     * adds or resets the field's rule to unmasked and unlocked.
     */
    public void setAddress1(String value)
    {
        this.setAddress1(value, false, false);
    }

    public void setAddress2(String value)
    {
        this.setAddress2(value, false, false);
    }

    /**
     * Like the other plain setters, this stores the value as given and records no field rule.
     */
    public void setCartAmount(String cart_amount)
    {
        this.cart_amount = cart_amount;
    }

    public void setCity(String value)
    {
        this.setCity(value, false, false);
    }

    public void setCustomerId(String value)
    {
        this.setCustomerId(value, false, false);
    }

    public void setEmailAddress(String value)
    {
        this.setEmailAddress(value, false, false);
    }

    public void setFinderFileNo(String finderFileNo)
    {
        this.finderFileNo = finderFileNo;
    }

    public void setFirstName(String value)
    {
        this.setFirstName(value, false, false);
    }

    public void setIsMobilePhone(boolean isMobilePhone)
    {
        this.isMobilePhone = isMobilePhone;
    }

    public void setIsNoPhoneDeaf(boolean isNoPhoneDeaf)
    {
        this.isNoPhoneDeaf = isNoPhoneDeaf;
    }

    public void setIsPreApproved(boolean isPreApproved)
    {
        this.isPreApproved = isPreApproved;
    }

    public void setLastName(String value)
    {
        this.setLastName(value, false, false);
    }

    public void setLoyaltyID(String loyalty_id)
    {
        this.loyalty_id = loyalty_id;
    }

    public void setMemberExpiryDate(String member_expiry_date)
    {
        this.member_expiry_date = member_expiry_date;
    }

    public void setMemberNumber(String value)
    {
        this.setMemberNumber(value, false, false);
    }

    public void setMemberSince(String member_since)
    {
        this.member_since = member_since;
    }

    public void setMemberType(String member_type)
    {
        this.member_type = member_type;
    }

    /**
     * Stores the value unfiltered and records no rule, unlike setPrimaryPhone, which keeps only
     * digits and records a PHONE rule.
     */
    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setPreApprovedCreditLine(String preApprovedCreditLine)
    {
        this.preApprovedCreditLine = preApprovedCreditLine;
    }

    /**
     * Goes through digit filtering, so non-digit characters are dropped before the value is
     * stored.
     */
    public void setPrimaryPhone(String value)
    {
        this.setPrimaryPhone(value, false, false);
    }

    public void setProductCode(String productCode)
    {
        this.productCode = productCode;
    }

    public void setProductType(String productType)
    {
        this.productType = productType;
    }

    public void setRewardsNumber(String value)
    {
        this.setRewardsNumber(value, false, false);
    }

    /**
     * Creates a new immutable rule and replaces any earlier rule for the same name. A null name
     * makes the FieldRule constructor throw IllegalArgumentException before the map is touched.
     */
    public void setRule(ApplyPreFillData.FieldName name, boolean isMasked, boolean isLocked)
    {
        ApplyPreFillData.FieldRule rule = new ApplyPreFillData.FieldRule(name, isMasked, isLocked);
        this.fieldRules.put(name, rule);
    }

    public void setSessionId(String session_id)
    {
        this.session_id = session_id;
    }

    public void setSiteCode(String site_code)
    {
        this.site_code = site_code;
    }

    public void setState(String value)
    {
        this.setState(value, false, false);
    }

    public void setTestCohort(String test_cohort)
    {
        this.test_cohort = test_cohort;
    }

    public void setZipCode(String value)
    {
        this.setZipCode(value, false, false);
    }

    @Override
    public String toString()
    {
        String json;

        // Gson reads the fields by reflection, including fieldRules and sdpData. Any Throwable
        // during serialization falls back to Object's class-and-hash string, so this method does
        // not throw because of JSON conversion.
        try
        {
            Gson gson = new Gson();
            json = gson.toJson(this, ApplyPreFillData.class);
        }
        catch (Throwable e)
        {
            json = super.toString();
        }

        return json;
    }

    public void setAddress1(String address1, boolean isMasked, boolean isLocked)
    {
        this.address1 = address1;
        this.setRule(FieldName.ADDRESS1, isMasked, isLocked);
    }

    public void setAddress2(String address2, boolean isMasked, boolean isLocked)
    {
        this.address2 = address2;
        this.setRule(FieldName.ADDRESS2, isMasked, isLocked);
    }

    public void setCity(String city, boolean isMasked, boolean isLocked)
    {
        this.city = city;
        this.setRule(FieldName.CITY, isMasked, isLocked);
    }

    public void setCustomerId(String customerId, boolean isMasked, boolean isLocked)
    {
        this.customerId = customerId;
        this.setRule(FieldName.CUSTOMER_ID, isMasked, isLocked);
    }

    /**
     * One email value drives two form fields, so EMAIL and CONFIRM_EMAIL always get the same
     * masking and locking flags.
     */
    public void setEmailAddress(String email, boolean isMasked, boolean isLocked)
    {
        this.email = email;
        this.setRule(FieldName.EMAIL, isMasked, isLocked);
        this.setRule(FieldName.CONFIRM_EMAIL, isMasked, isLocked);
    }

    public void setFirstName(String first_name, boolean isMasked, boolean isLocked)
    {
        this.first_name = first_name;
        this.setRule(FieldName.FIRST_NAME, isMasked, isLocked);
    }

    public void setLastName(String last_name, boolean isMasked, boolean isLocked)
    {
        this.last_name = last_name;
        this.setRule(FieldName.LAST_NAME, isMasked, isLocked);
    }

    public void setMemberNumber(String member_number, boolean isMasked, boolean isLocked)
    {
        this.member_number = member_number;
        this.setRule(FieldName.MEMBER_NUMBER, isMasked, isLocked);
    }

    public void setPrimaryPhone(String value, boolean isMasked, boolean isLocked)
    {
        // If value is null, the matcher call throws NullPointerException and the catch swallows
        // it, so the stored phone and the PHONE rule stay as they were.
        try
        {
            Matcher matcher = NUMERICAL.matcher(value);
            // Deletes every non-digit, so "12-34 5" becomes "12345". A value with no digits
            // becomes "".
            this.phone = matcher.replaceAll("");
            this.setRule(FieldName.PHONE, isMasked, isLocked);
        }
        catch (Throwable e)
        {
            //ignore invalid phone field
        }
    }

    public void setRewardsNumber(String rewards_number, boolean isMasked, boolean isLocked)
    {
        this.rewards_number = rewards_number;
        this.setRule(FieldName.REWARDS_NUMBER, isMasked, isLocked);
    }

    public void setState(String state, boolean isMasked, boolean isLocked)
    {
        this.state = state;
        this.setRule(FieldName.STATE, isMasked, isLocked);
    }

    public void setZipCode(String zip, boolean isMasked, boolean isLocked)
    {
        this.zip = zip;
        this.setRule(FieldName.ZIP, isMasked, isLocked);
    }

    /**
     * The declaration order of these constants sets the order of the array that getFieldRules
     * returns.
     */
    public enum FieldName
    {
        FIRST_NAME,
        LAST_NAME,
        ADDRESS1,
        ADDRESS2,
        CITY,
        STATE,
        ZIP,
        PHONE,
        EMAIL,
        CONFIRM_EMAIL,
        REWARDS_NUMBER,
        CUSTOMER_ID,
        MEMBER_NUMBER
    }

    /**
     * Immutable display rule for one form field, telling whether its value is masked and whether
     * it is locked.
     */
    public static class FieldRule implements Serializable
    {
        public final ApplyPreFillData.FieldName fieldName;
        public final boolean isMasked;
        public final boolean isLocked;

        /**
         * Private, so rules can only be created through setRule, which always supplies a name.
         */
        private FieldRule(ApplyPreFillData.FieldName fieldName, boolean isMasked, boolean isLocked)
        {
            if (fieldName == null)
            {
                throw new IllegalArgumentException("");
            }

            this.fieldName = fieldName;
            this.isMasked = isMasked;
            this.isLocked = isLocked;
        }
    }

    public ApplyPreFillData(ApplyPreFillData data)
    {
        // this() first applies all the defaults, so a null source yields a default object with
        // isPrefilled still false.
        this();

        //early-exit from null objects
        if (data == null)
        {
            return;
        }

        // Set only when a source object is supplied, whatever the source's own isPrefilled value.
        this.isPrefilled = true;

        setIsMobilePhone(data.isMobilePhone());
        setIsPreApproved(data.isPreApproved());
        setIsNoPhoneDeaf(data.isNoPhoneDeaf());

        // These one-argument setters each add an unmasked, unlocked rule. The rules are cleared
        // and replaced from the source further down, so these interim rules do not survive.
        setFirstName(data.getFirstName());
        setLastName(data.getLastName());

        setAddress1(data.getAddress1());
        setAddress2(data.getAddress2());
        setCity(data.getCity());
        setState(data.getState());
        setZipCode(data.getZipCode());

        // The phone is filtered to digits again here, so a source phone stored through setPhone
        // with other characters arrives in the copy as digits only.
        setPrimaryPhone(data.getPrimaryPhone());
        setEmailAddress(data.getEmailAddress());
        setRewardsNumber(data.getRewardsNumber());
        setCustomerId(data.getCustomerId());
        setFinderFileNo(data.getFinderFileNo());
        setPreApprovedCreditLine(data.getPreApprovedCreditLine());

        setProductCode(data.getProductCode());
        setProductType(data.getProductType());
        setMemberNumber(data.getMemberNumber());
        setMemberType(data.getMemberType());
        setMemberSince(data.getMemberSince());
        setCartAmount(data.getCartAmount());

        setSessionId(data.getSessionId());
        setSiteCode(data.getSiteCode());
        setTestCohort(data.getTestCohort());

        setMemberExpiryDate(data.getMemberExpiryDate());
        setLoyaltyID(data.getLoyaltyID());

        // Clearing removes the interim rules added above, so the copy ends with exactly the
        // source's rules, even for fields the source never ruled. The FieldRule objects are shared
        // with the source, which is harmless because they are immutable.
        this.fieldRules.clear();
        this.fieldRules.putAll(data.fieldRules);

        // Entries are copied into this object's own fresh map, so later puts on either object do
        // not affect the other's map.
        this.sdpData.putAll(data.sdpData);
    }
}
