/*
 * Holds registration flow state (profile name, expedited flag, pending redirect, component list)
 * and starts the flow's screens through the app navigator. startRegistration checks the
 * registration feature flag: when it is on, it pushes the eligibility step on the login target and
 * sends a screen event; otherwise it shows a dialog that offers an external registration page.
 * createProfile pushes the registration presenter and tags its screen event by the expedited flag,
 * so setExpedited must be called before it to take effect. The nested dialog factory reads its URL
 * and message from config when it is constructed.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.obrito.plugin.utility.SypiLog;

import java.util.ArrayList;
import java.util.List;

public class RegistrationController
{
    public final PlugInCore app;

    public String profileName = "";

    public boolean expedited = false;

    public String pendingRedirect = "";

    /**
     * Raw list returned as is by getComponents and replaced whole by setComponents; registration
     * steps read it through getStepList.
     */
    public List components = new ArrayList();


    public RegistrationController( PlugInCore app ) {
        this.app = app;
    }


    public void openLoginFlow() {
        // Pops back to the root of the login target rather than pushing a new screen.
        OperationList.OperationListBuilder builder = new OperationList.OperationListBuilder().addPopToRoot( NavigationTarget.LOGIN );
        app.getNavigator().navigate( builder.build() );
    }


    public void closeFlow() {
        app.getNavigator().popToRoot();
    }


    public String getProfileName() {
        return profileName;
    }


    public List getComponents() {
        return components;
    }


    public void startCreateProfile() {
        // Starting without an application result passes null to the presenter's card setter.
        createProfile( null );
    }


    public void startRegistration() {
        ConfigManager2 content = app.getNetworkClient();

        boolean isRegistrationSupported = content.getFeatures().isFeatureEnabled( "registration", false );

        if ( isRegistrationSupported ) {
            app.getNavigator().navigateTo(NavigationTarget.LOGIN, new RegistrationEligibilityStep( app ) );

            TrackingEvent ev = app.getPluginConfig().setScreenName("register us");
            // Promo ref 1 marks the eligibility screen; createProfile uses 3 for a non-expedited
            // profile.
            ev.setPromoRef( "1" );
            ev.send();
        } else {
            MessageDialogs.showDialog( new RegistrationDialogFactory( app ) );
        }
    }


    public void start() {
        startCreateProfile();
    }

    public void openRegistration() {
        startRegistration();
    }

    public void open() {
        openLoginFlow();
    }

    /**
     * Only stores the argument as the profile name; no navigation happens.
     */
    public void open( String flowName ) {
        setProfileName( flowName );
    }

    /**
     * Returns the same field as getProfileName.
     */
    public String getSavedUserName() {
        return profileName;
    }

    public String getPendingRedirect() {
        return pendingRedirect;
    }

    public void setPendingRedirect( String pendingRedirect ) {
        this.pendingRedirect = pendingRedirect;
    }

    public boolean isExpedited() {
        return expedited;
    }

    public void setComponents( List components ) {
        this.components = components;
    }


    public void createProfile( ApplicationResult applicationResult ) {
        RegistrationPresenter registrationPresenter = new RegistrationPresenter( app );

        registrationPresenter.setSpayCard( applicationResult );

        app.getNavigator().navigateTo(NavigationTarget.LOGIN, registrationPresenter );

        TrackingEvent ev = app.getPluginConfig().setScreenName("create profile");

        // Expedited profiles are tagged through dimension 2 instead of a promo ref.
        if ( isExpedited() ) {
            ev.setDimension2( "expedited registration" );
        } else  {
            ev.setPromoRef( "3" );
        }

        ev.send();
    }


    public void setProfileName( String profileName ) {
        this.profileName = profileName;
    }


    public void setExpedited( boolean expedited ) {
        this.expedited = expedited;
    }


    public static class RegistrationDialogFactory
        implements EventBus.DialogProvider
    {
        public final String registrationUrl;

        public final String registrationMessage;


        public RegistrationDialogFactory( PlugInCore app ) {
            ConfigManager2 content = app.getNetworkClient();

            // Both values are read once, when the factory is built, so later config changes do not
            // reach a factory that already exists.
            this.registrationUrl = content.getBusinessRules().getConstant( "userRegistration" );
            registrationMessage = content.getContent( "login", "registerMessage" ).getText();
        }


        @Override
        public Dialog createDialog( Context context ) {
            return new AlertDialog.Builder( context )
                .setMessage( registrationMessage )
                .setPositiveButton( R.string.sypi_ok, ( dialog, whichButton ) -> {
                        // A URL that no installed app can open is logged and otherwise ignored;
                        // the dialog closes either way.
                        try {
                            Uri uri = Uri.parse(registrationUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                        }
                        catch (ActivityNotFoundException e) {
                            SypiLog.logStackTrace( e );
                        }
                    }
                )
                .setNegativeButton( R.string.sypi_cancel, null )
                .create();
        }
    }
}
