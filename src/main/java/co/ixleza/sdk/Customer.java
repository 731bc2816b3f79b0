/*
 * Holds an email, an optional phone and an isHashed flag, built only through the static factories
 * because the constructor is private. The createCustomer variants set the flag false and the
 * createHashedCustomer variants set it true. The Long variant first formats the number through
 * PhoneFormatter.
 */
package co.ixleza.sdk;

public class Customer {

    String email;
    String phone;
    Boolean isHashed;

    private Customer(String email, String phone, Boolean isHashed) {
        this.email = email;
        this.phone = phone;
        this.isHashed = isHashed;
    }

    public static Customer createCustomer(String email) {
        return new Customer(email, null, false);
    }

    public static Customer createCustomer(String email, Long phoneNumber) {
        String phone = PhoneFormatter.of(phoneNumber).format();

        return new Customer(email, phone, false);
    }

    public static Customer createHashedCustomer(String email, String phone) {
        return new Customer(email, phone, true);
    }

    public static Customer createHashedCustomer(String email) {
        return new Customer(email, null, true);
    }

    public String getEmail() {
        return this.email;
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * A blank default that JsonSerializer.newInstance hands out before fields are filled from
     * JSON.
     */
    public static Customer empty() {
        return Customer.createCustomer("");
    }

    public Boolean getIsHashed() {
        return isHashed;
    }
}
