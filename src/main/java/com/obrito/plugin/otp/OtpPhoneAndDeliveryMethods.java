/*
 * Carries the reply that lists the phone numbers and delivery methods a one-time code can be sent
 * to, along with status and error text. No field is assigned in this class; the fields are only
 * read through the getters. MethodOrOption pairs an id with a display label.
 */
package com.obrito.plugin.otp;

import java.io.Serializable;

public class OtpPhoneAndDeliveryMethods implements Serializable
{
    private String errors, error_status, next_step, user_message;
    /**
     * success is a boxed Boolean, so isSuccess returns null when the field was never set. Unboxing
     * that null into a boolean throws.
     */
    private Boolean success;
    private MethodOrOption[] phone_options;
    private MethodOrOption[] delivery_methods;

    // Getters
    public MethodOrOption[] getPhoneNumbers()
    {
        return phone_options;
    }
    public MethodOrOption[] getDeliveryMethods()
    {
        return delivery_methods;
    }
    public String getErrors()
    {
        return errors;
    }
    public String getErrorStatus()
    {
        return error_status;
    }
    public String getNextStep()
    {
        return next_step;
    }
    public String getUserMessage()
    {
        return user_message;
    }
    public Boolean isSuccess() {
        return success;
    }

    public static class MethodOrOption implements Serializable
    {
        String label, id;

        public MethodOrOption() { }

        public MethodOrOption(String id, String label)
        {
            this.id = id;
            this.label = label;
        }

        /**
         * Two options are equal only when both the id and the label are non-null and match. Two
         * different instances with a null id are never equal, even to each other.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) { return true; }
            if (o == null || getClass() != o.getClass()) { return false; }

            MethodOrOption that = (MethodOrOption) o;

            return this.id != null && this.id.equals(that.id) &&
                    this.label != null && this.label.equals(that.label);
        }

        public String getLabel()
        {
            return label;
        }

        public String getMethodId()
        {
            return id;
        }
    }
}
