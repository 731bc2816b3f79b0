/*
 * Holds one response listing phone options and delivery methods as arrays of id/label pairs, plus
 * status, next-step, error and message fields. Every field is public and also has a getter, and
 * both this type and its nested pair type are Serializable.
 */
package com.obrito.plugin.digitalcard.models;

import java.io.Serializable;

/**
 * OTP Get Phone Numbers and Delivery Methods Model
 */

public class OtpPhoneAndDeliveryMethods implements Serializable {

    public MethodOrOption[] phone_options;
    public MethodOrOption[] delivery_methods;
    public String error_status;
    public String next_step;
    public String errors;
    public Boolean success;
    public String user_message;

    public MethodOrOption[] getPhoneNumbers() {
        return phone_options;
    }

    public MethodOrOption[] getDeliveryMethods() {
        return delivery_methods;
    }

    public String getErrorStatus() {
        return error_status;
    }

    public String getNextStep() {
        return next_step;
    }

    public String getErrors() {
        return errors;
    }

    /**
     * Returns the boxed value as stored, so it is null when the field was never set, and unboxing
     * it directly would then throw.
     */
    public Boolean isSuccess() {
        return success;
    }

    public String getUserMessage() {
        return user_message;
    }

    public static class MethodOrOption implements Serializable {
        public String id;
        public String label;

        public MethodOrOption(String id, String label) {
            this.id = id;
            this.label = label;
        }

        /**
         * The no-argument constructor leaves id and label null until they are assigned.
         */
        public MethodOrOption() {

        }

        public String getLabel() {
            return label;
        }

        /**
         * Returns the id field.
         */
        public String getMethodId() {return id;}

    }
}
