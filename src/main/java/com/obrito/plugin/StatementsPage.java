/*
 * Page factory and event listener for the activity and statements tabs: it creates the tab view,
 * keeps a weak reference to the newest one, and drives that view from the statements loader's
 * state. createView detaches any older view, refreshes the new one, and then either starts a load
 * or shows what is already loaded. Events that arrive while this page is the current screen redraw
 * the view, open a downloaded PDF or show a PDF error. Choosing a billing cycle through the
 * callbacks fetches that cycle's statement, and selecting the statements tab defers its screen
 * event until the next updateView.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Requests and updates statements activity page.
 */
public class StatementsPage
    implements ViewFactory2, EventListener, CardBinder, Dismissible
{
    public final PlugInCore app;

    public final ActivityPresenter viewFactory;

    public final EStatementController accountInfo;

    public List statements;

    public final ConfigManager2 localizer;

    public final PdfStatementsLoader statementsRepo;

    /**
     * Set when the statements tab is selected and cleared by showAlertDialog, which updateView
     * calls, so the statements screen event is sent once per selection, after the data state is
     * known.
     */
    public boolean pendingAlert = false;

    /**
     * Each method that uses this returns early once the view has been collected.
     */
    public WeakReference<StatementsTabView> statementsViewRef = new WeakReference<>( null );

    public int selectedTab;


    /**
     * Starts as a cycle built from an empty JSON object until the callbacks deliver a chosen one;
     * downloadPdf reports the value of whichever cycle is current.
     */
    public BillingCycle statement = new BillingCycle( new JsonObject( ) );

    public ToolbarController host;

    /**
     * onValue stores the chosen cycle, hides the loading indicator, fetches that cycle and sends a
     * tap event whose dimension 2 marks change-in-terms cycles; onPaperlessClick opens enrollment
     * only for accounts that still get paper.
     */
    public ValueListener callbacks = new ValueListener() {
        @Override
        public void onValue( BillingCycle newValue ) {
            statement = newValue;
            app.getNavigator().hideLoading();
            loadStatementsForCycle( statement.getValue() );

            if ( newValue.isChangeInTerms() ) {
                app.getPluginConfig().setEvent( "statements", "view statement", "tap" ).setDimension1( "billing cycle date " + statement.getValue() ).setDimension2( "change of terms" ).send();
            } else {
                app.getPluginConfig().setEvent( "statements", "view statement", "tap" ).setDimension1( "billing cycle date " + statement.getValue() ).send();
            }
        }

        @Override
        public void onPaperlessClick() {
            if ( accountInfo.hasPaper() ) {
                app.getPluginConfig().setEvent( "statements", "go paperless", "tap" ).send();
                app.getNavigator().navigateTo( NavigationTarget.ACCOUNT, new EStatementEnrollmentPresenter( app ) );
            }
        }
    };

    public StatementDeliveryPreference deliveryPreference;

    public StatementsPage( PlugInCore app, int tab ) {
        this.app = app;
        this.statementsRepo = app.getEventTracker();
        app.dispatchEvent( this );

        this.localizer = app.getNetworkClient();
        this.selectedTab = tab;
        this.accountInfo = app.getFlowController();
        this.viewFactory = new ActivityPresenter( app );
    }


    @Override
    public boolean isCacheable() {
        return true;
    }


    @Override
    public StatementsTabView createView( Context context ) {
        TransactionsView view = viewFactory.createView( context );
        StatementsTabView activityView = new StatementsTabView( context, app, view, selectedTab );

        // Remove binding for older instances of this implementation.
        StatementsTabView stillButton = statementsViewRef.get();
        // Detaching the older view first keeps two views from acting on this page.
        if ( stillButton != null ) {
            stillButton.detachListener();
        }

        statementsViewRef = new WeakReference<>( activityView );
        activityView.setListener( this );

        // The view is refreshed before loadIfEmpty either fills it or puts it in its loading
        // state.
        resetView();
        loadIfEmpty();
        return activityView;
    }


    public final void loadIfEmpty() {
        StatementsTabView activityView = statementsViewRef.get();
        if ( activityView == null ) {
            return;
        }

        StatementsView statementsView = activityView.getStatementsView();

        PdfStatementsLoader repo = app.getEventTracker();
        // A load starts only when no statements are held and none is running, so creating views
        // again during a load does not start a second one; otherwise the current data or state is
        // shown.
        if ( repo.getStatements().isEmpty() && repo.getLoadState() != LoadState.LOADING ) {
            repo.load();
            activityView.transactionsView.showLoading();
            statementsView.showProgress();
        }
        else {
            updateView();
        }
    }


    public final void downloadPdf() {
        app.getPluginConfig().setScreenName( "statement_pdf" ).setDimension1( "billing cycle date " + statement.getValue() ).send();
        // Opens the PDF at the loader's URI; the tracked cycle date is the last one chosen through
        // the callbacks.
        new PdfStatementHelper(app).open(statementsRepo.getPdfUri());
    }


    public final void showPdfError() {
        app.getNavigator().hideLoading();

        final String message = app.getNetworkClient().getContent("activity", "pdfStatement", "pdfErrorBody").getText();
        final String title = app.getNetworkClient().getContent("activity", "pdfStatement", "pdfErrorTitle").getText();
        MessageDialogs.showDialog( message, title );

        app.getPluginConfig().setScreenName( "statement error alert" ).setDimension7( message ).send();
    }

    public final void resetView() {
        StatementsTabView activityView = statementsViewRef.get();
        if ( activityView == null ) {
            return;
        }
        activityView.refresh();
    }


    public final void updateView() {
        StatementsTabView activityView = statementsViewRef.get();
        if ( activityView == null ) {
            return;
        }

        StatementsView statementsView = activityView.getStatementsView();

        EStatementController accountInfo = app.getFlowController();
        TransactionManager controller = app.getUiController();
        PdfStatementsLoader repo = app.getEventTracker();

        // Kept on the page because showAlertDialog reads them after this method.
        statements = repo.getStatements();
        deliveryPreference = accountInfo.getEnrollmentStatusType();

        // A successful load fills the list and filter, a running load shows the spinner, and any
        // other state shows the loader's error message and stops the progress indicator.
        if ( repo.getLoadState() == LoadState.LOAD_SUCCEED ) {
            statementsView.setStatements( statements );
            activityView.transactionsView.hideInfo();
            activityView.transactionsView.showActivityList();
            activityView.statementsView.hideProgress();
            activityView.transactionsView.setFilterButtonText();
            activityView.transactionsView.setFilterLabel( repo.getFirstValidStatement() );
            // The message row is shown only when the controller has a non-empty current id.
            activityView.transactionsView.setMessageVisibility(!TextUtils.isEmpty(controller.getCurrentId()));
        } else if ( repo.getLoadState() == LoadState.LOADING ) {
            activityView.transactionsView.showLoading();
        } else {
            statementsView.setMessageText(repo.getErrorMessage());
            activityView.statementsView.hideProgress();
        }

        if ( pendingAlert ) {
            showAlertDialog();
        }
    }


    @Override
    public void onEvent2( EventType2 type ) {
        // Ignored unless this page is the navigator's current screen, so a cached page in the
        // background does not react.
        if ( app.getNavigator().getCurrentScreen() != this ) {
            return;
        }

        switch ( type ) {
        case PDF_ERROR:
            showPdfError();
            break;

        // Both a finished fetch and a permissions event lead to opening the PDF.
        case PDF_STATEMENTS_FETCH_FINISHED:
        case PDF_PERMISSIONS:
            downloadPdf();
            break;

        case PDF_STATEMENTS_SERVICE:
            resetView();
            updateView();
            break;
        }
    }


    @Override
    public void dismiss()
    {
    }

    @Override
    public void bindView( ToolbarController toolbar ) {
        Toolbar control = toolbar.getToolbar();
        ContentItem title = localizer.getContent( "activity", "screenTitle" );
        title.applyTo( control );

        host = toolbar;
    }


    public void loadStatementsForCycle( String billingCycle ) {
        // The toolbar title changes only after bindView has supplied a toolbar; the fetch runs
        // either way.
        if ( host != null ) {
            ContentItem title = localizer.getContent( "activity", "pdfStatement", "statementsTitle" );
            host.setTitle( title.getText() );
        }

        app.getEventTracker().fetch( billingCycle );
    }


    public void selectTab( int tab ) {
        // For tracking, tab 0 is activity and any other tab is statements; a tap event is sent
        // only when the tab actually changes.
        String tabName = tab == 0 ? "activity" : "statements";

        if ( selectedTab != tab ) {
            app.getPluginConfig().setEvent( "activity", tabName, "tap" ).send();
        }

        // Any tab other than 1 shows the activity status; tab 1 only sets pendingAlert for the
        // next updateView.
        if ( tab != 1 ) {
            viewFactory.showActivityStatus();
        }
        else {
            pendingAlert = true;
        }

        selectedTab = tab;
    }


    public void showAlertDialog()
    {
        StatementsTabView activityView = statementsViewRef.get();
        if ( activityView == null ) {
            return;
        }

        TrackingEvent event = app.getPluginConfig().setScreenName("statements");
        String errorMessage = null;

        // A failed load sends the error alert screen with the view's message; an empty list for an
        // account not on paper delivery sends the statements screen with that message; otherwise
        // dimension 7 is left unset.
        if ( app.getEventTracker().getLoadState() == LoadState.LOAD_FAILED ) {
            event = app.getPluginConfig().setScreenName("statements error alert");
            errorMessage = activityView.getStatementsView().getStatementMessageText();
        } else if ( statements.isEmpty() && StatementDeliveryPreference.PAPER != deliveryPreference ) {
            errorMessage = activityView.getStatementsView().getStatementMessageText();
        }

        if ( errorMessage != null ) {
            event.setDimension7( errorMessage );
        }
        event.send();

        // Cleared after sending so the event is not repeated on later updates.
        pendingAlert = false;
    }
}
