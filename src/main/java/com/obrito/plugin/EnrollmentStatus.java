/*
 * Reads an enrollment eligibility record from a JSON object. The three flags default to false when
 * missing, and the effective due date is parsed from MM/dd/yyyy text into a Date, or left null
 * when it cannot be parsed. Only eligibleToModify can change after construction.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EnrollmentStatus
{
    public final boolean enrollmentEligible;
    public boolean eligibleToModify;
    public final boolean currentCycle;
    public final Date dueDate;
    /**
     * Set by its field initializer before the constructor body calls parseDueDate; each instance
     * owns its own formatter.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

    public EnrollmentStatus(final JsonObject admin)
    {
        this.enrollmentEligible = JsonTool.getBoolean(admin, "enrollment_eligible", false);
        this.currentCycle = JsonTool.getBoolean(admin, "effective_current_cycle", false);
        this.dueDate = parseDueDate(JsonTool.getStringOrEmpty(admin, "effective_due_date"));
        this.eligibleToModify = JsonTool.getBoolean(admin, "eligible_to_modify", false);
    }

    public Date getDueDate()
    {
        return dueDate;
    }

    public boolean isEnrollmentEligible()
    {
        return enrollmentEligible;
    }

    public boolean isEligibleToModify()
    {
        return eligibleToModify;
    }

    public void setEligibleToModify(boolean eligibleToModify)
    {
        this.eligibleToModify = eligibleToModify;
    }

    public final Date parseDueDate(final String dueDateString)
    {
        try
        {
            // SimpleDateFormat is lenient by default, so out-of-range day or month values roll
            // over instead of failing; empty or malformed text throws ParseException, which
            // produces null.
            return dateFormat.parse(dueDateString);
        }
        catch(ParseException e)
        {
        }
        return null;
    }
}
