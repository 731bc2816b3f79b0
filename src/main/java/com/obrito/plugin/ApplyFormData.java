/*
 * Holds what an applicant enters in the apply flow on top of the inherited pre-fill fields, and
 * reports which flow they came through. The copy constructor takes either acceptance details,
 * deriving the payfone and quickscreen flags from whether an acceptance id exists, or another
 * ApplyFormData, copying every field declared here. The apply screens go through alias accessors
 * that map their names onto a few storage fields: SSN and ITIN onto digitsOnlyValue, income onto
 * memberNumber, associate id onto lastName, date of birth onto emailAddress, and e-bill choices
 * onto eligibilityFlag. mergeFrom layers another instance's non-blank values over this one's.
 */
package com.obrito.plugin;

import com.google.android.gms.common.util.Strings;

public class ApplyFormData extends ApplyPreFillData implements PluginMarker
{
    /**
     * These four private fields are separate from whatever the inherited getFirstName,
     * getLastName, getEmailAddress and getMemberNumber return. They are reached only through the
     * *2 and *Value accessors, setPhoneDigits and the aliases below.
     */
    private String memberNumber = "";
    private String emailAddress = "";
    private String firstName = "";
    private String lastName = "";
    public String digitsOnlyValue = "";
    public boolean payfoneFlag = false;
    public boolean optOutFlag = false;
    public boolean prequalFlag = false;
    public boolean prequalOptOutFlag = false;
    /**
     * Null means no answer has been given yet; the copy constructor carries a null over unchanged.
     */
    public Boolean eligibilityFlag = null;
    public boolean consentFlag = false;
    public boolean reviewedFlag = false;
    /**
     * Has no initializer, so it starts as false like the other flags.
     */
    public boolean quickscreenFlag;

    public ApplyFormData()
    {
    }

    public ApplyFormData(ApplyPreFillData copyFrom)
    {
        super(copyFrom);

        // AcceptanceDetails is checked first. A source of any other type, other than
        // ApplyFormData, copies only the inherited fields and leaves every field here at its
        // default.
        if (copyFrom instanceof AcceptanceDetails)
        {
            AcceptanceDetails acceptanceData = (AcceptanceDetails) copyFrom;
            payfoneFlag = acceptanceData.hasAcceptanceId();
            // Quickscreen mirrors payfone at this point, so an acceptance id makes getFlowType
            // report a quickscreen flow.
            quickscreenFlag = payfoneFlag;
        }
        else if (copyFrom instanceof ApplyFormData)
        {
            ApplyFormData data = (ApplyFormData) copyFrom;
            this.digitsOnlyValue = data.digitsOnlyValue;
            this.emailAddress = data.emailAddress;
            this.firstName = data.firstName;
            this.lastName = data.lastName;
            this.memberNumber = data.memberNumber;
            this.payfoneFlag = data.payfoneFlag;
            this.optOutFlag = data.optOutFlag;
            this.prequalFlag = data.prequalFlag;
            this.prequalOptOutFlag = data.prequalOptOutFlag;
            this.eligibilityFlag = data.eligibilityFlag;
            this.consentFlag = data.consentFlag;
            this.reviewedFlag = data.reviewedFlag;
            this.quickscreenFlag = data.quickscreenFlag;
        }
    }

    public String getFlowType()
    {
        // Checks the flags in priority order quickscreen, payfone, prequal, then manual. For
        // example, quickscreen false, payfone true and optOutFlag true gives "payfone opt out".
        // Prequal true with optOutFlag true but prequalOptOutFlag false gives plain "prequal",
        // because only prequalOptOutFlag governs that branch.
        if (quickscreenFlag)
        {
            return optOutFlag ? "quickscreen opt out" : "quickscreen";
        }
        else if (payfoneFlag)
        {
            return optOutFlag ? "payfone opt out" : "payfone";
        }
        else if (prequalFlag)
        {
            return prequalOptOutFlag ? "prequal opt out" : "prequal";
        }
        else
        {
            return "manual";
        }
    }

    public void setPhoneDigits(String s)
    {
        // Stores into the private emailAddress field, the same field that setDob, getDob and
        // getDateOfBirth use.
        emailAddress = s;
    }

    public String getPhoneDigits()
    {
        return emailAddress;
    }

    public void setMemberNumber2(String s)
    {
        // Strips every match of the inherited NUMERICAL pattern. A null argument makes matcher
        // throw a NullPointerException, which is swallowed here, so the previous value stays.
        try
        {
            memberNumber = NUMERICAL.matcher(s).replaceAll("");
        }
        catch (Throwable ex)
        {
            // unexpected
        }
    }

    public String getMemberNumberValue()
    {
        return memberNumber;
    }
    public void setLastName2(String s)
    {
        lastName = s;
    }
    public String getLastName2()
    {
        return lastName;
    }
    public void setFirstName2(String s)
    {
        firstName = s;
    }
    public String getFirstName2()
    {
        return firstName;
    }

    public void setDigitsValue(String s)
    {
        try
        {
            // Same stripping and null handling as setMemberNumber2; getSsn and getSsnItin both
            // read this value.
            this.digitsOnlyValue = NUMERICAL.matcher(s).replaceAll("");
        }
        catch (Throwable ex)
        {
            // unexpected
        }
    }
    public String getDigitsValue()
    {
        return digitsOnlyValue;
    }

    public void setReviewed(boolean b)
    {
        reviewedFlag = b;
    }

    public void mergeFrom(ApplyFormData source)
    {
        // A null source leaves this object untouched.
        if (source == null) return;

        // For each inherited field, the source's value wins unless it is null, empty or whitespace
        // only. For example, a source city of "  " keeps this object's city, while "Austin"
        // replaces it.
        setFirstName(Strings.isEmptyOrWhitespace(source.getFirstName()) ? getFirstName() : source.getFirstName());
        setLastName(Strings.isEmptyOrWhitespace(source.getLastName()) ? getLastName() : source.getLastName());
        setAddress1(Strings.isEmptyOrWhitespace(source.getAddress1()) ? getAddress1() : source.getAddress1());
        setAddress2(Strings.isEmptyOrWhitespace(source.getAddress2()) ? getAddress2() : source.getAddress2());
        setCity(Strings.isEmptyOrWhitespace(source.getCity()) ? getCity() : source.getCity());
        setState(Strings.isEmptyOrWhitespace(source.getState()) ? getState() : source.getState());
        setZipCode(Strings.isEmptyOrWhitespace(source.getZipCode()) ? getZipCode() : source.getZipCode());
        setPrimaryPhone(Strings.isEmptyOrWhitespace(source.getPrimaryPhone()) ? getPrimaryPhone() : source.getPrimaryPhone());
        // Goes through setDigitsValue, so the value taken from the source is stripped by NUMERICAL
        // again.
        setDigitsValue(Strings.isEmptyOrWhitespace(source.getDigitsValue()) ? getDigitsValue() : source.getDigitsValue());
        // With an inherited member number present, a blank source email keeps this object's email.
        // Without one, a blank source email clears it to "".
        if(((getMemberNumber() != null) && (!getMemberNumber().equalsIgnoreCase(""))) )
        {
            setEmailAddress(Strings.isEmptyOrWhitespace(source.getEmailAddress()) ? getEmailAddress() : source.getEmailAddress());
        }
        else
        {
            setEmailAddress(Strings.isEmptyOrWhitespace(source.getEmailAddress()) ? "" : source.getEmailAddress());
        }

        // Always overwrites the private firstName: a blank source value sets it to "" rather than
        // keeping the current one.
        setFirstName2(!Strings.isEmptyOrWhitespace(source.getFirstName2()) ? source.getFirstName2() : "");
    }

    public void setEligibility(Boolean flag)
    {
        eligibilityFlag = flag;
    }

    public Boolean getEligibility()
    {
        return eligibilityFlag;
    }

    // The names the apply screens use for the fields above.

    public String getSsn()
    {
        // SSN and ITIN share the single digitsOnlyValue field, so setting one changes both.
        return getDigitsValue();
    }

    public String getSsnItin()
    {
        return getDigitsValue();
    }

    public String getAssociateId()
    {
        return getLastName2();
    }

    public String getAnnualNetIncome()
    {
        // Income is stored in the private memberNumber field, so setIncome also strips it with
        // NUMERICAL.
        return getMemberNumberValue();
    }

    public String getIncome()
    {
        return getMemberNumberValue();
    }

    public String getDateOfBirth()
    {
        return getPhoneDigits();
    }

    public String getDob()
    {
        return getPhoneDigits();
    }

    public Boolean getEBillEnrollment()
    {
        // Both e-bill names read the nullable eligibilityFlag, so callers must allow for a null
        // result.
        return getEligibility();
    }

    public Boolean getElectronicStatements()
    {
        return getEligibility();
    }

    public void setIncome(String income)
    {
        setMemberNumber2(income);
    }

    public void setAssociateId(String associateId)
    {
        setLastName2(associateId);
    }

    public void setDob(String dob)
    {
        setPhoneDigits(dob);
    }

    public void setElectronicStatements(Boolean electronic)
    {
        setEligibility(electronic);
    }

    public String getFlow()
    {
        // getFlow, getAnalyticsDimension and getAppType all return the same getFlowType string.
        return getFlowType();
    }

    public String getAnalyticsDimension()
    {
        return getFlowType();
    }

    public String getAppType()
    {
        return getFlowType();
    }
}
