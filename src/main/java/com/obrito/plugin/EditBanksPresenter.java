/*
 * Runs the screen where the user adds and deletes bank accounts. createView builds a new tab view,
 * detaches any earlier one and binds it to the shared bankState. saveBank reads the form and sends
 * the add request in the background. On success it reloads the bank list, selects the new bank id,
 * then either opens the payment screen or goes back. Deletion is split across classes:
 * onDeleteRequested shows a DeleteBankDialogFactory dialog, its buttons post DeleteBankEvent
 * values on EventBus, and onEvent (registered in the constructor) runs deleteBank. deleteBank
 * deletes, reloads the list and refreshes the delete view on the UI thread.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;

public class EditBanksPresenter implements ViewFactory2, CardBinder, EventBus.EventListener, Dismissible {
  public final PlugInCore app;
  /**
   * Held weakly so the presenter does not keep a discarded view alive; every method that reads it
   * skips its work when the view is gone.
   */
  public WeakReference viewRef = new WeakReference((Object)null);
  /**
   * Bank list plus the selected bank id; created empty in createView when null and rewritten by
   * the background tasks of saveBank and deleteBank.
   */
  public BillingAccount bankState;
  public String accountNumber;
  public String routingNumber;
  public String nickName;
  public int flags;
  public String errorMessage;
  /**
   * When true, a successful add opens PaymentPresenter with the updated bankState instead of going
   * back one screen.
   */
  public boolean pendingRedirect;

  public EditBanksPresenter(PlugInCore app, BillingAccount bankState, int flags) {
    this.app = app;
    this.bankState = bankState;
    this.flags = flags;
    // Registration is what lets onEvent receive the delete dialog's button events and
    // DIALOG_CANCEL.
    EventBus.register(this);
  }

  @Override
  public EditBanksTabView createView(Context context) {
    // The earlier view is detached from this presenter so its buttons can no longer call back here
    // once the new view takes over.
    final EditBanksTabView prev = (EditBanksTabView)this.viewRef.get();
    if (prev != null) {
      prev.setListener((EditBanksPresenter)null);
    }

    if (this.bankState == null) {
      this.bankState = new BillingAccount();
    }

    EditBanksTabView view = this.newView(context);
    this.viewRef = new WeakReference(view);
    ConfigManager2 nc = this.app.getNetworkClient();
    view.setListener(this);
    view.showBank(this.bankState, this.flags);
    view.applyStrings(nc);
    this.app.getPluginConfig().newScreenView("edit banks").newEvent();
    // The error dialog appears only on the first view creation; rebuilding the view while an
    // earlier one is still referenced does not show it again.
    if (prev == null){
      showError();
    }
    return view;
  }

  public EditBanksTabView newView(Context context) {
    return new EditBanksTabView(context);
  }

  @Override
  public boolean isFullScreen() {
    return false;
  }

  @Override
  public void dismiss() {
    // The back step that calls this pops the screen; going back again here re-entered it without end.
  }

  public void saveBank() {
    // With no live view nothing happens, not even the analytics event.
    final EditBanksTabView v = (EditBanksTabView)this.viewRef.get();
    if (v != null) {
      BankAccountFormView aBank = v.getPaymentAddBankView();
      this.app.getPluginConfig()
          .newEventWithLabels("payments", "edit banks", "tap done")
          .newEvent();
      this.accountNumber = aBank.getAccountNumber();
      this.routingNumber = aBank.getRoutingNumber();
      this.nickName = aBank.getNickName();
      // Token is read once on the calling thread and reused by both requests in the background
      // task.
      final String sessionId = this.app.getSessionManager().getSessionToken();
      ApiRequest addBankReq = PaymentRequests.addBankAccount(sessionId, this.accountNumber, this.routingNumber, "C", this.nickName);
      this.app.getNavigator().showLoading();
      // Both requests run one after the other on the background task, and the loading indicator
      // shown above is hidden at the end of either branch.
      this.app.postBackground(() -> {
        WalletApiResult addBankResp = WalletApiResult.fromRequest(addBankReq);
        // Only code "200" (case ignored) counts as success; any other code shows the response
        // message in a dialog and records an error alert for "edit banks".
        if (addBankResp.getCode().equalsIgnoreCase("200")) {
          String bankId = JsonTool.getStringOrEmpty(addBankResp.getRawJson(), "bank_id");
          WalletApiResult billingResp = WalletApiResult.fromRequest(PaymentRequests.getBankAccounts(sessionId));
          // The list is reloaded first so the new account is present when setBankId selects it by
          // the id from the add response.
          bankState.parseBankAccounts(billingResp.getRawJson());
          bankState.setBankId(bankId);
          // If the user left the nickname empty, the field takes the stored nickname of the
          // selected bank.
          if (TextUtils.isEmpty(nickName) && bankState.findSelectedBank().getAccountNickname() != null) {
            nickName = bankState.findSelectedBank().getAccountNickname();
          }
          if (pendingRedirect) {
            // navigate to payment
            app.getNavigator().navigate(new PaymentPresenter(app, bankState));
          } else {
            // Otherwise a single back step pops the current top screen.
            OperationList.OperationListBuilder navigation = new OperationList.OperationListBuilder();
            navigation.addBack(app.getNavigator().getTopScreen());
            app.getNavigator().navigate(navigation.build());
          }
          BankAccount selected = bankState.findSelectedBank();
          // Every literal "bank_name" in the content text is replaced with the selected bank's
          // nickname and last four account digits.
          String message = addSuccessMessage(app.getNetworkClient(), selected.getNickNameWithLast4AccountNumbers());
          app.getNavigator().showMessage(new MessageBar.MessageState(2, message, "payments", "bank added successfully"));
        } else {
          MessageDialogs.showMessageWithAnalytics(this.app.getPluginConfig(), "edit banks", addBankResp.getMessage());
        }

        this.app.getNavigator().hideLoading();
      });
    }

  }

  public void trackSelectAddBank() {
      this.app.getPluginConfig()
              .newEventWithLabels("payments", "select add bank", "tap")
              .newEvent();
  }

  public void onAddNewBank() {
    EditBanksTabView v = (EditBanksTabView)this.viewRef.get();
    if (v != null) {
      this.app.getPluginConfig()
              .newEventWithLabels("payments", "add new bank", "tap")
              .newEvent();
      v.selectFirstTab();
    }

  }

  public void trackCancelDelete() {
      this.app.getPluginConfig()
              .newEventWithLabels("payments", "confirm delete bank alert", "tap cancel")
              .newEvent();
  }

  public void trackSelectDelete() {
      this.app.getPluginConfig()
              .newEventWithLabels("payments", "select delete bank", "tap")
              .newEvent();
  }

  public final void refreshAfterDelete() {
    EditBanksTabView v = (EditBanksTabView)this.viewRef.get();
    if (v != null) {
      DeleteBankView deleteView = v.getDeleteBankView();
      deleteView.updateBanks(this.bankState);
    }

  }

  @Override
  public void onEvent(Object event, Object[] data) {
    if (event instanceof DeleteBankEvent) {
      switch ((DeleteBankEvent)event) {
        case DELETE_BANK_SUCCESS:
          // Only a non-null BankAccount in the first slot triggers deletion; any other payload is
          // ignored.
          if (data != null && data[0] != null && data[0] instanceof BankAccount) {
            BankAccount bank = (BankAccount)data[0];
            this.deleteBank(bank);
          }
          break;
        // The remaining value, DELETE_BANK_CANCEL, only records the cancel tap.
        default:
          this.trackCancelDelete();
      }
    } else if (event == EventBus.Event.DIALOG_CANCEL) {
      this.app.getNavigator().closeDialog();
    }

  }

  @Override
  public void bindView(ToolbarController v) {
    v.setTitle(this.app.getNetworkClient().getContent("payment","editBanks","screenTitle").getText());
  }

  public final void showDeleteConfirmation(BankAccount bankAccount) {
    // String.replace swaps every "bank_name" in the content text; for example "Delete bank_name?"
    // becomes "Delete " plus the bank's nickname-and-last-4 text plus "?".
    String message = this.app.getNetworkClient().getContent("payment", "editBanks", "deleteBank", "confirmationDialogMessage").getText().replace("bank_name", bankAccount.getNickNameWithLast4AccountNumbers());
    String title = this.app.getNetworkClient().getContent("payment", "editBanks", "deleteBank", "confirmationDialogTitle").getText();
    MessageDialogs.showDialog(new DeleteBankDialogFactory(message, title, bankAccount));
  }

  public void onDeleteRequested(BankAccount selectedBank) {
    EditBanksTabView v = (EditBanksTabView)this.viewRef.get();
    // The confirmation is shown only while a view is attached; the two analytics events are
    // recorded after the dialog is queued.
    if (v != null) {
      this.showDeleteConfirmation(selectedBank);
      this.app.getPluginConfig()
              .newEventWithLabels("payments", "delete bank", "tap")
              .newEvent();
      this.app.getPluginConfig()
              .newScreenView("delete bank alert")
              .newEvent();
    }
  }

  public String deleteSuccessMessage(ConfigManager2 cm, String last4Digits) {
    return cm.getContent("payment", "editBanks", "deleteBank", "successMessage").getText().replace("bank_name", last4Digits);
  }

  public void deleteBank(final BankAccount bankAccount) {
    this.app.getPluginConfig()
            .newEventWithLabels("payments","confirm delete bank alert","tap delete")
            .newEvent();
    // The id is captured before the background work so the check after the reload compares against
    // the deleted account.
    String deletedBankId = bankAccount.getBankId();
    ApiRequest deleteBankReq = PaymentRequests.deleteBankAccount(deletedBankId);
    this.app.getNavigator().showLoading();
    this.app.postBackground(() -> {
      WalletApiResult deleteBankResp = WalletApiResult.fromRequest(deleteBankReq);
      if (deleteBankResp.getCode().equalsIgnoreCase("200")) {
        WalletApiResult billingResp = WalletApiResult.fromRequest(PaymentRequests.getBankAccounts(""));
        bankState.parseBankAccounts(billingResp.getRawJson());
        // The selection is cleared to "" when no accounts remain or when the deleted account was
        // the selected one; otherwise the selection stays.
        if (bankState.getBankAccounts().isEmpty() || deletedBankId.equalsIgnoreCase(bankState.getBankId())) {
          bankState.setBankId("");
        }

        // This lambda runs in the background, so the view refresh is posted to the UI thread;
        // refreshAfterDelete does nothing if the view is gone by then.
        UiThreadUtil.post(this::refreshAfterDelete);
        String message = deleteSuccessMessage(app.getNetworkClient(), bankAccount.getNickNameWithLast4AccountNumbers());
        app.getNavigator().showMessage(new MessageBar.MessageState(2, message, "payments", "bank deleted successfully"));
        this.app.getNavigator().hideLoading();
      } else {
        MessageDialogs.showMessageWithAnalytics(this.app.getPluginConfig(), "edit banks", deleteBankResp.getMessage());
        this.app.getNavigator().hideLoading();
      }
    });
  }

  public String addSuccessMessage(ConfigManager2 cm, String bankName) {
    return cm.getContent("payment","editBanks","addBank","successMessage").getText().replace("bank_name", bankName);
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public void setPendingRedirect(boolean pendingRedirect) {
    this.pendingRedirect = pendingRedirect;
  }

  /**
   * Shows only when setErrorMessage supplied non-empty text; null or "" shows nothing.
   */
  public final void showError() {
    if (!TextUtils.isEmpty(this.errorMessage)) {
      MessageDialogs.showDialog(this.errorMessage, "Cancel", "Ok");
    }
  }

  /**
   * Posted by DeleteBankDialogFactory's two buttons and handled in onEvent.
   */
  public static enum DeleteBankEvent {
    DELETE_BANK_SUCCESS,
    DELETE_BANK_CANCEL;

    private DeleteBankEvent() {
    }
  }

  public static class DeleteBankDialogFactory implements EventBus.DialogProvider {
    public final CharSequence message;
    public final CharSequence title;
    /**
     * Kept so the positive button can hand the chosen account back through EventBus.
     */
    public final BankAccount bank;


    public DeleteBankDialogFactory(CharSequence message, CharSequence title, BankAccount bank) {
      this.message = message;
      this.title = title;
      this.bank = bank;
    }

    @Override
    public Dialog createDialog(Context context) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      // Not cancelable, so back press and outside touches do not close it; the user must pick a
      // button, and each button posts an event.
      builder.setCancelable(false)
            .setMessage(this.message)
            .setNegativeButton(R.string.sypi_cancel, (dialog, which) -> {
              EventBus.post(DeleteBankEvent.DELETE_BANK_CANCEL, null);
            })
            .setPositiveButton(R.string.sypi_delete, (dialog, which) -> {
              EventBus.post(DeleteBankEvent.DELETE_BANK_SUCCESS, this.bank);
            });

      // The title is set only when non-empty; otherwise the dialog shows just the message.
      if (!TextUtils.isEmpty(this.title)) {
        builder.setTitle(this.title);
      }

      return builder.create();
    }
  }
}
