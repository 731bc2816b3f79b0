/*
 * Describes the renting customer: account type, age, affiliate number and country of residence,
 * with a placeholder and an age-based validity check.
 */
package co.ixleza.sdk.rental.base;

public class RentalAccount {

    AccountType accountType;
    String affiliateNumber;
    Integer age;
    String countryOfResidence;

    public RentalAccount(AccountType accountType, Integer age, String affiliateNumber, String countryOfResidence) {
        this.accountType = accountType;
        this.age = age;
        this.affiliateNumber = affiliateNumber;
        this.countryOfResidence = countryOfResidence;
    }

    public static RentalAccount empty() {
        // An age of 0 makes this placeholder fail isValid().
        return new RentalAccount(AccountType.BUSINESS, 0, "", "");
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public String getAffiliateNumber() {
        return affiliateNumber;
    }

    public Integer getAge() {
        return age;
    }

    public String getCountryOfResidence() {
        return countryOfResidence;
    }

    /**
     * True only for an age above zero, so 25 passes while 0 or -1 fails; a null age throws
     * NullPointerException.
     */
    public Boolean isValid() {
        return age.compareTo(0) > 0;
    }
}
