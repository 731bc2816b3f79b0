/*
 * Keeps the signed-in customer's account data in memory: a login state, a list of card accounts
 * rebuilt from a JSON array, a multi-account list, single-account fields filled from an account
 * message, and a snapshot JSON with a ready flag. The login state is read and written under the
 * separate lock object, while most other accessors synchronize on the instance itself.
 * loadMultiAccounts and applyAccountInfo dispatch an ACCOUNT_INFO event through PlugInCore after
 * updating, so listeners read the new values. reset clears account data and login state, whereas
 * clearSnapshot clears only the snapshot JSON and the ready flag.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.model.Gen5Account;

import java.util.ArrayList;
import java.util.List;

public class AccountState {

  public enum LoginState {
    LOGGED_OUT,
    CHALLENGE,
    LOGGED_IN,
    SNAPSHOT,
    SNAPSHOT_PROMPT,
    ;

    /**
     * Builds a new array on each call, in declaration order, so a caller may change it without
     * affecting other callers.
     */
    public static LoginState[] allStates() {
      return new LoginState[]{LOGGED_OUT, CHALLENGE,
          LOGGED_IN, SNAPSHOT, SNAPSHOT_PROMPT};
    }
  }

  /**
   * One card account as filled in by parseAccounts; its setters and most getters synchronize on
   * the account object, while the index and external status accessors do not.
   */
  public static class CardAccount {
    public String accountId;
    public String balance;
    public String cardName;
    public String cardArtLabel;
    public String selectedAccount;
    public String accountType;
    public String clientId;
    public String last4;
    public JsonObject accountAmounts;
    /**
     * Boxed so it can hold null, as set from JsonTool.getIntOrNull.
     */
    public Integer index;
    public String external_status;


    public synchronized void setClientId(String cid) { clientId = cid; }

    public synchronized void setAccountType(String selectedAccountType) {
      accountType = selectedAccountType;
    }

    public synchronized void setAccountId(String aid) { accountId = aid; }

    public synchronized void setBalance(String b) { balance = b; }

    public synchronized void setSelectedAccount(String selected) { selectedAccount = selected; }

    public synchronized void setCardName(String name) { cardName = name; }

    public synchronized void setCardArtLabel(String artLabel) { cardArtLabel = artLabel; }

    public synchronized String getLast4() { return last4; }

    public synchronized void setLast4(String last4) { this.last4 = last4; }

    public synchronized String getBalance() { return balance; }

    public synchronized String getCardName() { return cardName; }

    public synchronized String getCardArtLabel() { return cardArtLabel; }

    public synchronized void setAccountAmounts(JsonObject amounts) { accountAmounts = amounts; }

    public Integer getIndex() { return index; }

    public void setIndex(Integer index) { this.index = index; }

    public void setExternalStatus(String external_status) { this.external_status = external_status; }
  }

  /**
   * Final, so the same list instance is kept and parseAccounts only replaces its contents.
   */
  public final List<CardAccount> accounts = new ArrayList<>();
  /**
   * Raw list holding whatever Gen5Account.parseMultiAccounts returns; refilled by
   * loadMultiAccounts.
   */
  public final List multiAccounts = new ArrayList<>();
  public JsonObject accountJson;
  /**
   * Monitor for loginState in setLoginState, getLoginState and isLoggedIn, separate from the
   * instance monitor used by the other synchronized methods.
   */
  public final Object lock = new Object();
  public LoginState loginState = LoginState.LOGGED_OUT;
  public Gen5Account gen5Account;
  public String cardType = "";
  public String accountId = "";
  public String secondaryText = "";
  public String statusText = "";
  public String imageData = "";
  public boolean ready = false;

  public void setLoginState(LoginState state) { synchronized (lock) { loginState = state; } }

  public synchronized String getAccountId() { return accountId; }

  public LoginState getLoginState() { synchronized (lock) { return loginState; } }

  public synchronized JsonObject getAccountJson() { return accountJson; }

  public boolean isLoggedIn() { synchronized (lock) { return loginState == LoginState.LOGGED_IN; } }

  /**
   * Returns to a signed-out state; accountJson and ready are left as they are, since clearSnapshot
   * handles those.
   */
  public synchronized void reset() {
    accounts.clear();
    multiAccounts.clear();
    cardType = "";
    accountId = "";
    secondaryText = "";
    statusText = "";
    imageData = "";
    loginState = LoginState.LOGGED_OUT;
    gen5Account = null;
  }

  public synchronized void clearSnapshot() {
    ready = false;
    accountJson = null;
  }

  public synchronized void setAccountJson(JsonObject value) { this.accountJson = value; }

  /**
   * The list is refilled under the instance monitor and the event fires after the monitor is
   * released; any Throwable is swallowed, so if parsing throws, the list stays empty and no event
   * is sent.
   */
  public void loadMultiAccounts(JsonObject accountMessage) {
    try {
      synchronized (this) {
        multiAccounts.clear();
        multiAccounts.addAll(Gen5Account.parseMultiAccounts(accountMessage));
      }
      // fire notification
      PlugInCore.getInstance().dispatchEvent(EventListener.EventType2.ACCOUNT_INFO);
    } catch (Throwable ignored) {
    }
  }

  /**
   * Returns the live backing list rather than a copy, so a later parseAccounts call changes what
   * the caller holds.
   */
  public synchronized List<CardAccount> getAccounts()  { return accounts; }

  public List<CardAccount> getAll() { return getAccounts(); }

  public synchronized void parseAccounts(JsonArray accountsJson) {
    // Null or empty input returns before clearing, so the previous accounts survive; a non-empty
    // array holding no objects leaves the list empty.
    if (accountsJson == null || accountsJson.size() == 0) {
      return;
    }
    accounts.clear();
    for (JsonElement jsonElement : accountsJson) {
      // Entries that are not JSON objects, such as strings or JSON nulls, are skipped without
      // error.
      if (!jsonElement.isJsonObject()) {
        continue;
      }

      JsonObject json = jsonElement.getAsJsonObject();
      CardAccount acct = new CardAccount();
      acct.setClientId(JsonTool.getStringOrEmpty(json, "client_id"));
      acct.setAccountType(JsonTool.getStringOrEmpty(json, "selected_accountType"));
      acct.setAccountId(JsonTool.getStringOrEmpty(json, "accountID"));
      acct.setBalance(JsonTool.getStringOrEmpty(json, "current_balance"));
      acct.setSelectedAccount(JsonTool.getStringOrEmpty(json, "selected_account"));
      acct.setCardName(JsonTool.getStringOrEmpty(json, "card_name"));
      acct.setCardArtLabel(JsonTool.getStringOrEmpty(json, "card_art_label"));
      // Gson returns null here when account_amounts is absent.
      acct.setAccountAmounts(json.getAsJsonObject("account_amounts"));
      acct.setLast4(JsonTool.getStringOrEmpty(json, "last_4"));
      acct.setIndex(JsonTool.getIntOrNull(json, "index"));
      acct.setExternalStatus(JsonTool.getStringOrEmpty(json, "external_status"));

      accounts.add(acct);
    }
  }

  /**
   * Merges one account message into the single-account fields; null input returns without firing
   * the event.
   */
  public synchronized void applyAccountInfo(PlugInCore plugInCore, JsonObject accountData) {
    if (accountData == null) {
      return;
    }

    // When the message has no card_type, the card type from the network client serves as the
    // default.
    String cardType1 = JsonTool.getString(
            accountData,
            "card_type",
            plugInCore.getNetworkClient().getCardType()
    );
    // Each field is overwritten only by a non-empty value: a stored accountId "A1" with an empty
    // accountID in the message stays "A1".
    if (!TextUtils.isEmpty(cardType1)) {
      this.cardType = cardType1;
    }

    String accountId1 = JsonTool.getStringOrEmpty(accountData, "accountID");
    if (!TextUtils.isEmpty(accountId1)) {
      this.accountId = accountId1;
    }

    String imageData1 = JsonTool.getStringOrEmpty(accountData, "image_data");
    if (!TextUtils.isEmpty(imageData1)) {
      this.imageData = imageData1;
    }

    // gen5Account is likewise replaced only when parsing returns non-null.
    Gen5Account gen5 = Gen5Account.parseAccount(accountData);
    if (gen5 != null) {
      this.gen5Account = gen5;
    }

    // Fired for every non-null message, even when no field changed.
    PlugInCore.getInstance().dispatchEvent(EventListener.EventType2.ACCOUNT_INFO);
  }

  /**
   * Linear scan returning the index of the first account whose last4 equals the argument, or -1
   * when none matches; accounts with last4 "1234" (index 0) and "5678" (index 1) give 1 for
   * "5678".
   */
  public int indexOfAccount(String lastFourDigits) {
    for (CardAccount acct : accounts) {
      if (acct.last4.equals(lastFourDigits))
        return acct.index;
    }
    return -1;
  }

}
