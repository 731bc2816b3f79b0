/*
 * Holds one bank account as a Serializable value. It can be built from another account, from a
 * JSON object with snake_case keys, or from six strings. The string constructor, which the JSON
 * one delegates to, replaces an empty nickname with the bank name and precomputes a label made of
 * the nickname plus the last four account digits. Equality compares the toString text, which joins
 * bank, nickname, type, number and routing number.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;

import java.io.Serializable;

public class BankAccount implements Serializable
{
    private String bank;
    private String bankId;
    private String accountType;
    private String accountNumber;
    private String routingNumber;
    /**
     * The string constructor falls back to the bank name when this is empty.
     */
    private String accountNickname; // to display
    /**
     * A cached label. The nickname and number setters do not recompute it; only setNickWithLast4
     * changes it after construction.
     */
    private String nickWithLast4;

    public BankAccount(BankAccount b)
    {
        // A null source leaves every field null. A non-null source is copied field by field,
        // cached label included, with nothing recomputed.
        if(b != null) {
            this.bank = b.bank;
            this.bankId = b.bankId;
            this.accountType = b.accountType;
            this.accountNumber = b.accountNumber;
            this.routingNumber = b.routingNumber;
            this.accountNickname = b.accountNickname;
            this.nickWithLast4 = b.nickWithLast4;
        }
    }

    public BankAccount(JsonObject jsonObject)
    {
        // "bank_account_type" becomes accountType and "account_nickname" becomes the nickname,
        // which then goes through the same empty-name fallback.
        this(JsonTool.getStringOrEmpty(jsonObject, "bank"),
                JsonTool.getStringOrEmpty(jsonObject, "bank_id"),
                JsonTool.getStringOrEmpty(jsonObject, "bank_account_type"),
                JsonTool.getStringOrEmpty(jsonObject, "account_number"),
                JsonTool.getStringOrEmpty(jsonObject, "routing_number"),
                JsonTool.getStringOrEmpty(jsonObject, "account_nickname"));
    }

    public BankAccount(String bank, String bankId, String accountType, String accountNumber, String routingNumber, String nickName)
    {
        this.bank = bank;
        this.bankId = bankId;
        this.accountType = accountType;
        this.accountNumber = accountNumber;
        this.routingNumber = routingNumber;
        // For example, bank "First" with nickName "" gives accountNickname "First".
        this.accountNickname = TextUtils.isEmpty(nickName) ? this.bank : nickName;
        this.nickWithLast4 = makeNickNameWithLast4AcctNumbers(this.accountNickname, this.accountNumber);
    }

    /**
     * Examples: "Checking" with "123456789" gives "Checking 6789", and "Checking" with "12" keeps
     * the whole number, giving "Checking 12". An empty nickname with "5555" gives " 5555" with a
     * leading space, and an empty number gives just the nickname. acctNumber must not be null,
     * because length() is called on it.
     */
    public static String makeNickNameWithLast4AcctNumbers(String nickName, String acctNumber)
    {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(nickName)) {
            sb.append(nickName);
        }
        int len = acctNumber.length();
        if (len > 0) {
            sb.append(" ");
            sb.append(len > 4 ? acctNumber.substring(len - 4) : acctNumber);
        }
        return sb.toString();
    }

    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (o instanceof BankAccount)
        {
            // bankId and the cached label are not part of toString, so two accounts that differ
            // only there compare equal. A null field prints as "null" on both sides.
            return this.toString().equals(o.toString());
        }
        return false;
    }

    public String getAccountNickname()
    {
        return this.accountNickname;
    }

    public String getAccountNumber()
    {
        return this.accountNumber;
    }

    public String getAccountType()
    {
        return this.accountType;
    }

    public String getBank()
    {
        return this.bank;
    }

    public String getBankId()
    {
        return this.bankId;
    }

    public String getNickNameWithLast4AccountNumbers()
    {
        return this.nickWithLast4;
    }

    public String getRoutingNumber()
    {
        return this.routingNumber;
    }

    public void setAccountNickname(String accountNickname)
    {
        this.accountNickname = accountNickname;
    }

    public void setAccountNumber(String accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    public void setAccountType(String accountType)
    {
        this.accountType = accountType;
    }

    public void setBank(String bank)
    {
        this.bank = bank;
    }

    public void setBankId(String bankId)
    {
        this.bankId = bankId;
    }

    public void setNickWithLast4(String nickWithLast4)
    {
        this.nickWithLast4 = nickWithLast4;
    }

    public void setRoutingNumber(String routingNumber)
    {
        this.routingNumber = routingNumber;
    }

    public String toString()
    {
        return String.format("%s, %s, %s, %s, %s", new Object[] { this.bank, this.accountNickname, this.accountType, this.accountNumber, this.routingNumber });
    }
}
