/*
 * Assembles a DefaultAuthenticator from an Android context, an AuthConfig and caller-supplied
 * start and finish steps, and fills in the built-in pre-check, device descriptor and
 * authentication steps. The with-methods only store values on the builder. build() first rejects a
 * missing config, start step or finish step, and then may reconfigure the process-wide logger. It
 * then wires network utilities, a connectivity validator and an HTTP client provider into the init
 * step. The returned authenticator runs the steps in a fixed order, with a network reuse strategy
 * sized from the config.
 */
package com.torrinix.sdk.mobileauth;

import android.content.Context;

import com.torrinix.sdk.core.LogLevel;
import com.torrinix.sdk.core.LogWriter;
import com.torrinix.sdk.core.LoggerFactory;
import com.torrinix.sdk.mobileauth.internal.DefaultAuthenticator;
import com.torrinix.sdk.mobileauth.internal.DefaultDescriptorStep;
import com.torrinix.sdk.mobileauth.internal.DefaultHttpClientProvider;
import com.torrinix.sdk.mobileauth.internal.DefaultInitStep;
import com.torrinix.sdk.mobileauth.internal.WarmUpNetworkStrategy;
import com.torrinix.sdk.mobileauth.internal.auth.DefaultAuthenticationStep;
import com.torrinix.sdk.mobileauth.internal.http.ConnectivityValidator;
import com.torrinix.sdk.mobileauth.internal.http.DefaultConnectivityValidator;
import com.torrinix.sdk.mobileauth.internal.network.NetworkType;
import com.torrinix.sdk.mobileauth.internal.network.NetworkUtils;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptorStep;
import com.torrinix.sdk.mobileauth.process.FinishStep;
import com.torrinix.sdk.mobileauth.process.StartStep;

/**
 * Builds {@link Authenticator} instance
 */
public class AuthenticatorBuilder<T> {

    private final Context context;
    private final AuthConfig config;

    private LogWriter logWriter;
    /**
     * Three states: null leaves the global log level untouched, TRUE selects TRACE and FALSE
     * selects INFO.
     */
    private Boolean debug;
    private String ipDiscoveryUrl;
    private String connectionValidationUrl;

    private DeviceDescriptorStep deviceDescriptorStep;
    private StartStep startStep;
    private FinishStep<T> finishStep;

    /**
     * Overall time budget handed to the authenticator; the default 0 means steps are never cut off
     * by elapsed time.
     */
    private int timeoutInMillis;
    /**
     * Passed as the first argument of DefaultHttpClientProvider; true unless changed.
     */
    private boolean socketBasedHttpClient = true;
    /**
     * When true, build() installs a DefaultConnectivityValidator; when false, it uses
     * ConnectivityValidator.NO_VALIDATION.
     */
    private boolean validateConnection = true;

    private AuthenticatorBuilder(Context context, AuthConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * public entrypoint - creates AuthenticatorBuilder instance
     * @param context - android context
     * @param config - AuthConfig instance
     *
     * @return AuthenticatorBuilder instance
     */
    public static AuthenticatorBuilder<Object> builder(Context context, AuthConfig config) {
        // The builder starts typed as Object; withCustomFinishStep re-types this same instance to
        // the finish step's result type.
        return new AuthenticatorBuilder<>(context, config);
    }


    /**
     * Configures mandatory Start step
     *
     * @param startStep Start step
     * @return builder instance
     */
    public AuthenticatorBuilder<T> withCustomStartStep(StartStep startStep) {
        this.startStep = startStep;
        return this;
    }

    /**
     * Specifies mandatory Finish step.
     *
     * @param finishStep Finish step
     * @return builder instance
     */
    public <R> AuthenticatorBuilder<R> withCustomFinishStep(FinishStep<R> finishStep) {
        //noinspection unchecked
        this.finishStep = (FinishStep<T>) finishStep;
        //noinspection unchecked
        return (AuthenticatorBuilder<R>) this;
    }

    /**
     * Builds Authenticator instance.
     * @return Authenticator instance
     */
    public Authenticator<T> build() {

        // These checks run before any LoggerFactory setting is touched, so a rejected build leaves
        // the global logger state as it was.
        if (config == null) {
            throw new AssertionError("use withConfig");
        }
        if (startStep == null) {
            throw new AssertionError("startStep is required");
        }
        if (finishStep == null) {
            throw new AssertionError("finishStep is required");
        }

        // configure logger if needed
        if (debug != null) {
            // LoggerFactory settings are static, so they affect every logger in the process, not
            // only this authenticator.
            LoggerFactory.setLogLevel(Boolean.TRUE.equals(debug) ? LogLevel.TRACE : LogLevel.INFO);
        }
        if (logWriter != null) {
            LoggerFactory.setLogWriter(logWriter);
        }

        NetworkUtils networkUtils = new NetworkUtils(context);
        // In test mode WIFI is requested from the HTTP client provider; otherwise CELLULAR is.
        NetworkType networkType = config.isTestMode() ? NetworkType.WIFI : NetworkType.CELLULAR;

        // The validator gets the network (blocking) timeout from the config, not the connection
        // timeout.
        ConnectivityValidator connectivityValidator = this.validateConnection
                ? new DefaultConnectivityValidator(connectionValidationUrl, config.getTimeouts().getNetwork())
                : ConnectivityValidator.NO_VALIDATION;

        // getTimeouts() builds a new Timeouts object on every call, so the validator and the
        // provider each receive their own instance.
        DefaultInitStep initStep = new DefaultInitStep(new DefaultHttpClientProvider(this.socketBasedHttpClient, networkUtils, networkType, config.getTimeouts(), connectivityValidator));

        DefaultAuthenticationStep authenticationStep = new DefaultAuthenticationStep();

        // use default device descriptor step if custom was not provided
        if (deviceDescriptorStep == null) {
            // A default descriptor step is created only when none was set, and ipDiscoveryUrl is
            // passed exactly as stored.
            deviceDescriptorStep = new DefaultDescriptorStep(ipDiscoveryUrl);
        }

        // The strategy receives the config's keep-active time, which is 120000 ms unless changed.
        WarmUpNetworkStrategy reuseNetworkStrategy = new WarmUpNetworkStrategy(config.getKeepNetworkActiveTime());
        // Argument order fixes the pipeline: pre-check, device descriptor, start, authentication,
        // finish.
        DefaultAuthenticator<T> authenticator = new DefaultAuthenticator<>(reuseNetworkStrategy, initStep, deviceDescriptorStep, startStep, authenticationStep, finishStep);

        // A value of 0 disables the overall timeout, because DefaultAuthenticationContext only
        // enforces positive values.
        authenticator.setTimeout(timeoutInMillis);

        return authenticator;
    }

}
