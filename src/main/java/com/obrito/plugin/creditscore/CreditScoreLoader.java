/*
 * Fetches the user's credit score over the network and keeps the result, the list of score reasons
 * and a load state that readers poll under this object's lock. load runs the request outside the
 * lock, parses the score and reasons, publishes both, then dispatches a CREDIT_SCORE event.
 * markLoaded, refresh and reset adjust the stored state afterwards. loadIfNeeded runs load on the
 * session's background thread when the credit score feature flag is on.
 */
package com.obrito.plugin.creditscore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.ApiRequest;
import com.obrito.plugin.WalletApiResult;
import com.obrito.plugin.PlugInCore;
import com.obrito.plugin.FeatureFlag;
import com.obrito.plugin.LoadState;
import com.obrito.plugin.EventListener;

import java.util.ArrayList;
import java.util.List;

public class CreditScoreLoader {

    public final PlugInCore session;

    public LoadState loadState = LoadState.NOT_STARTED;
    public CreditScoreInfo loadedScore;

    public final List<CreditScoreInfo.ScoreReason> reasons = new ArrayList<>();

    public CreditScoreLoader(PlugInCore session) {
        this.session = session;
    }

    public final void load() {
        synchronized (this) {
            loadState = LoadState.LOADING;
            loadedScore = null;
        }

        // The request runs between the two synchronized blocks, so locked readers are not held up
        // while it is in flight. Meanwhile they see LOADING and a null score.
        CreditScoreInfo result = null;
        WalletApiResult response = WalletApiResult.fromRequest(new ApiRequest("credit_health_get"));
        JsonObject creditScoreJson = response.getRawJson();
        // A score is built when JSON arrived with code "200" in any letter case, or whenever the
        // code is "300". For example, code "500" leaves result null and the state ends as
        // LOAD_FAILED.
        if ((creditScoreJson != null && "200".equalsIgnoreCase(response.getCode())) || response.getCode().equals("300")) {
            result = new CreditScoreInfo(creditScoreJson);
        }
        // Reasons are parsed even when no score was built. parseReasons sets LOAD_SUCCEED itself,
        // and the block below then overwrites that with the score's outcome.
        parseReasons(creditScoreJson);
        synchronized (this) {
            loadedScore = result;
            loadState = loadedScore != null ? LoadState.LOAD_SUCCEED : LoadState.LOAD_FAILED;
        }

        session.dispatchEvent(EventListener.EventType2.CREDIT_SCORE);
    }

    /**
     * Leaves no score but a succeeded state, so hasScore is false while isLoaded is true.
     */
    public synchronized void markLoaded() {
        loadedScore = null;
        loadState = LoadState.LOAD_SUCCEED;
        session.dispatchEvent(EventListener.EventType2.CREDIT_SCORE);
    }

    /**
     * Because refresh is synchronized, the whole load, request included, runs under this object's
     * lock. After a successful load the score is marked enrolled and a second CREDIT_SCORE event
     * follows the one load sent; on failure only load's event goes out.
     */
    public synchronized void refresh() {
        load();
        if (loadedScore == null) {
            return;
        }
        loadedScore.setEnrolled(true);
        loadState = LoadState.LOAD_SUCCEED;
        session.dispatchEvent(EventListener.EventType2.CREDIT_SCORE);
    }

    public void loadIfNeeded() {
        // Only the feature flag is checked, not the current load state, so a call during LOADING
        // starts another load.
        if (canLoad()) {
            session.postBackground(this::load);
        }
    }

    public CreditScoreProgressView.ScoreData newProgressViewModel() {
        // Reads loadedScore without the lock and passes it on as is; it is null before any load
        // and after a failed one.
        return new CreditScoreProgressView.ScoreData(loadedScore);
    }

    public synchronized List<CreditScoreInfo.ScoreReason> getReasons() {
        return new ArrayList<>(reasons);
    }

    public synchronized LoadState getLoadState() {
        return loadState;
    }

    public synchronized boolean hasScore() {
        return loadedScore != null && loadedScore.isEnrolled();
    }

    public final boolean canLoad() {
        return FeatureFlag.CreditScore.isEnabled(session.getNetworkClient());
    }
    public boolean isLoaded() {
        return LoadState.LOAD_SUCCEED== getLoadState();
    }

    public void clear() {
        reset();
    }

    /**
     * Only the state and score are cleared; the reasons list keeps its last contents.
     */
    public synchronized void reset() {
        loadState = LoadState.NOT_STARTED;
        loadedScore = null;
    }

    public void parseReasons(JsonObject creditScoreJson) {
        final JsonArray empty = new JsonArray();

        JsonObject score = JsonTool.getJsonObject(creditScoreJson, "score");
        final JsonArray reasonsJson = JsonTool.getJsonArray(score, "reasons", empty);
        final List<CreditScoreInfo.ScoreReason> reasons = new ArrayList<>();

        for (JsonElement reasonJson : reasonsJson) {
            if (reasonJson != null && reasonJson.isJsonObject()) {
                reasons.add(new CreditScoreInfo.ScoreReason(reasonJson.getAsJsonObject()));
            }
        }

        synchronized (this) {
            loadState = LoadState.LOAD_SUCCEED;
            this.reasons.clear();
            this.reasons.addAll(reasons);
        }
    }

}
