/*
 * Collects the labels, error messages and validation rules for an add-bank-account form once, at
 * construction, from ConfigManager2. Text comes from the payment.editBanks.addBank content tree,
 * and regexes and length limits come from the business rules under validation. Every field is
 * final, so the values are a snapshot of the config when the object was built, and a later config
 * change is not reflected. The getters only hand back those fields.
 */
package com.obrito.plugin;

public class AddBankStrings
{
    public final String routingNumberDescription;
    public final String accountNumberDescription;
    public final String confirmAccountNumberDescription;
    public final String nicknameDescription;
    public final String accountNumberError;
    public final String nicknameError;
    public final String routingNumberError;
    public final String confirmAccountNumberError;
    public final String routingNumberRegex;
    public final String accountNumberRegex;
    public final String bankAccountRegex;
    public final int accountMaxCharacters;
    public final int routingMaxCharacters;

    /**
     * Each text value is the getValue() of a content item looked up by a four-key path. The rule
     * values come from a single getBusinessRules() call that is reused for all four lookups.
     */
    public AddBankStrings(ConfigManager2 config)
    {
         routingNumberDescription = config.getContent("payment" ,"editBanks", "addBank", "routingNumberDescription").getValue();
         accountNumberDescription = config.getContent("payment" ,"editBanks", "addBank", "accountNumberDescription").getValue();
         confirmAccountNumberDescription = config.getContent("payment" ,"editBanks", "addBank", "confirmAccountNumberDescription").getValue();
         nicknameDescription= config.getContent("payment" ,"editBanks", "addBank", "nicknameDescription").getValue();
         nicknameError = config.getContent("payment", "editBanks", "addBank", "nicknameError").getValue();
         routingNumberError = config.getContent("payment", "editBanks", "addBank", "routingNumberError").getValue();
         accountNumberError = config.getContent("payment", "editBanks", "addBank", "accountNumberError").getValue();
         confirmAccountNumberError = config.getContent("payment", "editBanks", "addBank", "confirmAccountNumberError").getValue();
         final ScreenJson businessRules = config.getBusinessRules();
         routingNumberRegex = businessRules.getString("validation", "routingNumber", "regex");
         bankAccountRegex = businessRules.getString("validation", "bankAccount", "regex");
         // The account number has no rule of its own: it shares the bankAccount regex, so
         // accountNumberRegex and bankAccountRegex always hold the same string.
         accountNumberRegex = bankAccountRegex;
         // Both limits are read as ints from the maxCharacters keys: the routing one under
         // routingNumber and the account one under bankAccount.
         routingMaxCharacters = businessRules.getInt("validation", "routingNumber", "maxCharacters");
         accountMaxCharacters = businessRules.getInt("validation", "bankAccount", "maxCharacters");
    }

    public String getAccountNumberError()
    {
        return accountNumberError;
    }

    public String getBankAccountRegex()
    {
        return bankAccountRegex;
    }

    public String getAccountNumberDescription()
    {
        return accountNumberDescription;
    }

    public int getAccountMaxCharacters()
    {
        return accountMaxCharacters;
    }

    public String getConfirmAccountNumberError()
    {
        return confirmAccountNumberError;
    }

    public String getAccountNumberRegex()
    {
        return accountNumberRegex;
    }

    public String getConfirmAccountNumberDescription()
    {
        return confirmAccountNumberDescription;
    }

    public String getNicknameError()
    {
        return nicknameError;
    }

    public String getNicknameDescription()
    {
        return nicknameDescription;
    }

    public String getRoutingNumberError()
    {
        return routingNumberError;
    }

    public String getRoutingNumberRegex()
    {
        return routingNumberRegex;
    }

    public String getRoutingNumberDescription()
    {
        return routingNumberDescription;
    }

    public int getRoutingMaxCharacters()
    {
        return routingMaxCharacters;
    }
}
