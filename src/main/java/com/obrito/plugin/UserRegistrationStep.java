/*
 * A registration step that sends its input text in a verification request and, when the service
 * answers with the registration_create action, starts profile creation through the shared
 * registration controller. Back and cancel are turned off; a cancel message is shown in a dialog
 * whose OK returns to the login flow. Any other action, or an exception during the request, shows
 * a generic error tagged with this step's name.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.util.List;

public class UserRegistrationStep
    extends BaseStepPresenter
{
    public final RegistrationController registrationController;


    public UserRegistrationStep( PlugInCore plugin ) {
        super( plugin );

        // The controller comes from the plugin, so its components and profile flow are shared with
        // the other registration screens.
        this.registrationController = plugin.getIntentRouter();
    }


    @Override
    public String getTrackingName() {
        return "register";
    }


    @Override
    public String getName() {
        return "register verify ssn";
    }

    @Override
    public boolean allowsBack() {
        return false;
    }

    @Override
    public boolean isCancellable() {
        return false;
    }


    @Override
    public void onCancel( String message ) {
        showDialog( message );
    }


    private void showDialog( String message ) {
        // OK leaves the step for the login flow, while Cancel only closes the dialog and keeps the
        // user on this step.
        EventBus.DialogProvider dialogFactory = context -> new AlertDialog.Builder( context )
            .setCancelable( true )
            .setMessage( message )
            .setPositiveButton( R.string.sypi_ok, ( dialog, whichButton ) -> {
                                    onDismiss2();
                                } )
            .setNegativeButton( R.string.sypi_cancel, ( dialog, whichButton ) -> {
                                                           dialog.dismiss();
                                                       } )
            .create();

        MessageDialogs.showDialog( dialogFactory );
    }

    @Override
    public void onVerificationDismiss() {
        onDismiss2();
    }


    @Override
    public void onDismiss2() {
        registrationController.openLoginFlow();
    }

    @Override
    public void onComplete() {
        // The request runs off the UI thread and its response is handed back to the UI thread for
        // handling; an exception is logged and a generic error is shown.
        BackgroundExecutor.execute(() -> {
            try {
                WalletApiResult response = WalletApiResult.fromRequest( RegistrationRequests.verificationRequest( getInputText() ) );
                UiThreadUtil.post(() -> {
                                      handleServiceResponse( response );
                                  } );
            }
            catch (Exception e) {
                SypiLog.logStackTrace( e );
                MessageDialogs.showGenericErrorWithAnalytics( plugin.getPluginConfig(), getName() );
            }
        } );
    }


    @Override
    public void handleSuccess( WalletApiResult response ) {
        // Any action other than registration_create counts as a failure, even on a successful
        // response.
        if ( !response.getAction().equals( "registration_create" ) ) {
            MessageDialogs.showGenericErrorWithAnalytics( plugin.getPluginConfig(), getName() );
        }
        else {
            registrationController.startCreateProfile();
        }
    }


    @Override
    public String getStepType() {
        return "userRegistration";
    }


    @Override
    public List getStepList() {
        // The fields for this step are the component list stored on the controller.
        return registrationController.getComponents();
    }


    @Override
    public ScreenView newView( Context context ) {
        return new FieldValidationStep( context );
    }
}
