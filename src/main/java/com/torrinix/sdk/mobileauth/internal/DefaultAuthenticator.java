/*
 * Runs the authentication pipeline in a fixed order: pre-check (init), device descriptor, start,
 * authentication and finish. Each step returns a future that is awaited before the next step
 * begins. Results accumulate in one AggregatedStepInput shared by all steps, so a step can only
 * read values produced before it. Every failure surfaces as an AuthProcessException tagged with
 * its step code. A ReuseNetworkStrategy is told about the HTTP client from pre-check and about the
 * success or failure of the later steps.
 */
package com.torrinix.sdk.mobileauth.internal;

import com.torrinix.sdk.core.Logger;
import com.torrinix.sdk.core.LoggerFactory;
import com.torrinix.sdk.mobileauth.AuthProcessException;
import com.torrinix.sdk.mobileauth.Authenticator;
import com.torrinix.sdk.mobileauth.ErrorCode;
import com.torrinix.sdk.mobileauth.StepCode;
import com.torrinix.sdk.mobileauth.process.AuthenticationContext;
import com.torrinix.sdk.mobileauth.process.AuthenticationStep;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptor;
import com.torrinix.sdk.mobileauth.process.DeviceDescriptorStep;
import com.torrinix.sdk.mobileauth.process.FinishStep;
import com.torrinix.sdk.mobileauth.process.HttpClient;
import com.torrinix.sdk.mobileauth.process.InitStep;
import com.torrinix.sdk.mobileauth.process.StartStep;
import com.torrinix.sdk.mobileauth.process.Step;

import java.util.concurrent.ExecutionException;

/**
 * Implementation of the Authenticator interface.
 * @param <R> authentication result type
 */
public final class DefaultAuthenticator<R> implements Authenticator<R> {

    private static final Logger logger = LoggerFactory.getLogger("auth");

    private final ReuseNetworkStrategy reuseNetworkStrategy;
    private final InitStep initStep;
    private final DeviceDescriptorStep deviceDescriptorStep;
    private final StartStep startStep;
    private final AuthenticationStep authenticationStep;
    private final FinishStep<R> finishStep;

    /**
     * Milliseconds for a whole run; 0 means no limit. Each call builds a new context, so the clock
     * restarts on every call.
     */
    private int timeout = 0;

    public DefaultAuthenticator(ReuseNetworkStrategy reuseNetworkStrategy,
                                InitStep initStep,
                                DeviceDescriptorStep deviceDescriptorStep,
                                StartStep startStep,
                                AuthenticationStep authenticationStep,
                                FinishStep<R> finishStep) {
        this.reuseNetworkStrategy = reuseNetworkStrategy;
        this.initStep = initStep;
        this.deviceDescriptorStep = deviceDescriptorStep;
        this.startStep = startStep;
        this.authenticationStep = authenticationStep;
        this.finishStep = finishStep;
    }

    /**
     * Step failures arrive wrapped in ExecutionException from get(); unwrapping makes the step's
     * own exception the reported cause.
     */
    private static Throwable translateCause(Throwable e) {
        if (e instanceof ExecutionException) {
            return e.getCause();
        } else {
            return e;
        }
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Every status is logged at info level. It reaches a callback only if the context implements
     * StatusCallback, and the contexts created in this class have a null callback, so here only
     * the log receives it.
     */
    private static void onStatus(AuthenticationContext context, String status) {
        logger.i(status);
        if (context instanceof StatusCallback) {
            ((StatusCallback) context).onStatus(status);
        }
    }

    private static <I, O> O executeStep(StepCode code, Step<I, O> step, I input, AuthenticationContext authContext)
            throws AuthProcessException {
        try {
            // Time is checked only before a step starts; once started, the step is awaited by
            // get() with no time limit.
            if (authContext.hasTimedOut()) {
                // Caught just below and wrapped, so a timeout before the start step reads
                // "step=START; errorCode=GENERIC_TIMEOUT".
                throw new AuthLocalException(ErrorCode.GENERIC_TIMEOUT);
            }
            onStatus(authContext, "execute step: " + code);
            return step.execute(input, authContext).get();
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag; setting it again
            // lets callers further up still see the interruption.
            Thread.currentThread().interrupt();
            throw new AuthProcessException(code, translateCause(e));
        } catch (Exception e) {
            throw new AuthProcessException(code, translateCause(e));
        }
    }

    /**
     * Proceeds with readiness check of the mobile auth API infra.
     *
     * @throws AuthProcessException thrown in case of any error
     */
    @Override
    public void isAuthenticationPossible() throws AuthProcessException {
        // Runs only the pre-check with no cached client and no descriptor, then hands the
        // resulting client to the strategy through afterAuthenticationPossible.
        AuthenticationContext authContext = new DefaultAuthenticationContext(this.timeout, null);
        HttpClient httpClient = executeStep(
                StepCode.PRE_CHECK,
                initStep,
                new AggregatedStepInput(null, null),
                authContext
        );
        reuseNetworkStrategy.afterAuthenticationPossible(httpClient);
    }

    /**
     * Initiates authentication process.
     *
     * @return authentication result
     * @throws AuthProcessException thrown in case of any error
     */
    @Override
    public R authenticate() throws AuthProcessException {
        // Passes null, so getProvidedDeviceDescriptor() returns null to every step.
        return authenticate(null);
    }

    /**
     * Initiates authentication process.
     *
     * @param descriptor predefined device descriptor
     * @return authentication result
     * @throws AuthProcessException thrown in case of any error
     */
    public R authenticate(DeviceDescriptor descriptor) throws AuthProcessException {
        // Whatever client the strategy currently holds is offered to the init step through
        // getCachedHttpClient().
        AggregatedStepInput stepInput = new AggregatedStepInput(reuseNetworkStrategy.getHttpClient(), descriptor);

        final AuthenticationContext authContext = new DefaultAuthenticationContext(this.timeout, null);

        onStatus(authContext, "authentication started (SDK v2.6.14)");

        // Pre-check lies outside the try below, so its failure propagates directly without calling
        // onAuthenticationFailure.
        HttpClient httpClient = executeStep(
                        StepCode.PRE_CHECK,
                        initStep,
                        stepInput,
                        authContext
        );
        reuseNetworkStrategy.afterPreCheckStep(httpClient);
        // Must be set before the descriptor step, since getCellularHttpClient() throws
        // IllegalStateException while it is unset.
        stepInput.setCellularHttpClient(httpClient);
        onStatus(authContext, "connection obtained");

        try {
            DeviceDescriptor deviceDescriptor = executeStep(
                    StepCode.DEVICE_DESCRIPTOR, deviceDescriptorStep, stepInput, authContext);
            // Each result is stored before the next step runs, because the matching getter throws
            // IllegalStateException when read early.
            stepInput.setDeviceDescriptor(deviceDescriptor);
            onStatus(authContext, "device descriptor=" + deviceDescriptor);

            String authUrl = executeStep(
                    StepCode.START, startStep, stepInput, authContext);
            stepInput.setAuthUrl(authUrl);
            onStatus(authContext, "auth url=" + authUrl);

            String vfp = executeStep(
                    StepCode.AUTHENTICATION, authenticationStep, stepInput, authContext);
            stepInput.setVfp(vfp);
            onStatus(authContext, "vfp=" + vfp);

            R result = executeStep(
                    StepCode.FINISH, finishStep, stepInput, authContext);

            onStatus(authContext, "authentication completed");

            // Reached only after finish succeeds; any failure from the descriptor step onward goes
            // to onAuthenticationFailure and is rethrown unchanged.
            reuseNetworkStrategy.onAuthenticationSuccess();

            return result;
        } catch (AuthProcessException e) {
            reuseNetworkStrategy.onAuthenticationFailure(e);
            throw e;
        }
    }

    /**
     * One mutable object implementing every step's input interface. Required values throw
     * IllegalStateException until they are set, while the cached client and the provided
     * descriptor may be null.
     */
    private static class AggregatedStepInput implements InitStep.Input, DeviceDescriptorStep.Input, StartStep.Input,
            AuthenticationStep.Input, FinishStep.Input {
        private final HttpClient cachedHttpClient;
        private String authUrl;
        private String vfp;
        private DeviceDescriptor deviceDescriptor;
        private HttpClient cellularHttpClient;
        private DeviceDescriptor predefinedDeviceDescriptor;

        private AggregatedStepInput(HttpClient cachedHttpClient, DeviceDescriptor predefinedDeviceDescriptor) {
            this.cachedHttpClient = cachedHttpClient;
            this.predefinedDeviceDescriptor = predefinedDeviceDescriptor;
        }

        @Override
        public String getAuthUrl() {
            if (authUrl == null) {
                throw new IllegalStateException("authUrl not set");
            }
            return authUrl;
        }

        @Override
        public HttpClient getCellularHttpClient() {
            if (cellularHttpClient == null) {
                throw new IllegalStateException("cellularHttpClient not set");
            }
            return cellularHttpClient;
        }

        @Override
        public DeviceDescriptor getProvidedDeviceDescriptor() {
            return predefinedDeviceDescriptor;
        }

        @Override
        public String getVfp() {
            if (vfp == null) {
                throw new IllegalStateException("vfp not set");
            }
            return vfp;
        }

        @Override
        public DeviceDescriptor getDeviceDescriptor() {
            if (deviceDescriptor == null) {
                throw new IllegalStateException("deviceDescriptor not set");
            }
            return deviceDescriptor;
        }

        public void setAuthUrl(String authUrl) {
            this.authUrl = authUrl;
        }

        public void setVfp(String vfp) {
            this.vfp = vfp;
        }

        public void setDeviceDescriptor(DeviceDescriptor deviceDescriptor) {
            this.deviceDescriptor = deviceDescriptor;
        }

        public void setCellularHttpClient(HttpClient cellularHttpClient) {
            this.cellularHttpClient = cellularHttpClient;
        }

        @Override
        public HttpClient getCachedHttpClient() {
            return cachedHttpClient;
        }

    }
}
