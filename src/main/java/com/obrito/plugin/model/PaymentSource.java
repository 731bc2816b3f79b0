/*
 * Holds one bank account used as a payment source: an account number, a routing number, a nickname
 * and a one-character account type code. The static build method fills a new instance and turns
 * the AccountType enum into that code. clear empties every field of an existing instance in place.
 */
package com.obrito.plugin.model;

public class PaymentSource
{
    private String accountNumber;
    private String nickname;
    private String routingNumber;
    private char type;

    public PaymentSource() { }

    public static PaymentSource build(String accountNumber, String routingNumber, String accountName,
                                      PaymentSource.AccountType accountType)
    {
        PaymentSource payInfoObj = new PaymentSource();

        payInfoObj.accountNumber = accountNumber;
        payInfoObj.routingNumber = routingNumber;
        payInfoObj.nickname = accountName;

        switch(accountType)
        {
            case CHECKING:
                payInfoObj.type = 'C';
                break;
            case SAVINGS:
                payInfoObj.type = 'S';
                break;
        }

        return payInfoObj;
    }

    public void clear()
    {
        this.type = '0';
        this.routingNumber = null;
        this.accountNumber = null;
        this.nickname = null;
    }

    public String getAccountNumber()
    {
        return accountNumber;
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getRoutingNumber()
    {
        return routingNumber;
    }

    public char getType()
    {
        return type;
    }

    public void setAccountNumber(String accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public void setRoutingNumber(String routingNumber)
    {
        this.routingNumber = routingNumber;
    }

    public void setType(char type)
    {
        this.type = type;
    }

    public enum AccountType
    {
        CHECKING,
        SAVINGS,
        NONE
    }
}
