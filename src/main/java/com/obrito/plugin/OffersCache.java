package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.model.Store;
import com.obrito.plugin.utility.SypiLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Load and cache offers for the plug-in.
 */
public class OffersCache {
    /**
     * loadLock guards loading and loadState during a load. offersLock guards the four collections
     * below.
     */
    public final Object loadLock = new Object();
    public final Object offersLock = new Object();
    public final PlugInCore host;
    public boolean loading = false;
    public final List<Offer> offers = new ArrayList<>();
    public final Map<Long, Store> storesById = new TreeMap<>();
    public final List<Offer> legacyOffers = new ArrayList<>();
    public final Map<Long, Store> legacyStoresById = new TreeMap<>();
    public LoadState loadState = LoadState.NOT_STARTED;

    public OffersCache(PlugInCore host) {
        this.host = host;
    }

    /**
     * Initiate a load operation for offers if offers is enabled based on global
     * parameters configuration.
     */
    public void scheduleLoadOffers() {
        if (isOffersV2Enabled()) {
            // The load runs on the host's background poster, and only when the offersV2 feature
            // flag is true.
            host.postBackground(this::loadOffers);
        }
    }

    /**
     * Load offers and track the load state, then dispatch the offers event.
     * Does nothing while another load is running.
     */
    public final void loadOffers() {
        // Check-and-set happens under the lock, so only one fetch runs at a time. A caller that
        // returns early gets no OFFERS event of its own.
        synchronized (loadLock) {
            if (loading) {
                return;
            }
            loading = true;
            loadState = LoadState.LOADING;
        }

        boolean failed = false;
        try {
            fetchOffers();
        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
            failed = true;
        } finally {
            synchronized (loadLock) {
                loading = false;
                loadState = failed ? LoadState.LOAD_FAILED : LoadState.LOAD_SUCCEED;
            }
        }

        // The event fires after both success and failure. Listeners need getLoadState to tell them
        // apart.
        host.dispatchEvent(EventListener.EventType2.OFFERS);
    }

    /**
     * Fetches the list of available offers. Without known coordinates the request
     * is sent with a zero location and the response is parsed as legacy offers.
     *
     * @throws FetchException for issues related to connecting to or processing server responses.
     */
    public void fetchOffers() throws FetchException {
        final ApiRequest request = getOffersRequest();
        // This one flag picks both the request location and the parser. A response fills either
        // the geo lists or the legacy lists, never both.
        boolean geoEnabled = LocationService.hasLastCoordinates();
        if (!geoEnabled) {
            request.setLocation(0.0, 0.0);
        }

        final JsonObject response = request.execute();

        if (geoEnabled) {
            parseOffers(response);
        } else {
            parseLegacyResponse(response);
        }
    }

    /** A known location and offers on: the offers near it can be fetched. */
    public boolean shouldSendLocation() {
        return isOffersV2Enabled() && LocationService.hasLastCoordinates();
    }

    public void sendLocation() {
        loadOffersIfEnabled();
    }

    /**
     * If enabled based on global parameters then load offers.
     */
    public void loadOffersIfEnabled() {
        if (isOffersV2Enabled()) {
            loadOffers();
        }
    }

    /**
     * Return true if offers are enabled based on loaded global parameters.
     */
    public boolean isOffersV2Enabled() {
        return host.getNetworkClient().getFeatures().getBoolean("offersV2", false);
    }

    /**
     * Return details about current offer load state.
     */
    public LoadState getLoadState() {
        return loadState;
    }

    /**
     * Return a copy of the currently loaded offers. If no offers have been loaded with
     * geo-location yet, then fallback to legacy offers.
     */
    public List<Offer> getOffers() {
        // A new list is returned, so callers can iterate it while a parse clears and refills the
        // fields. Legacy offers are used whenever offers is empty, including after a geo response
        // with no promotions.
        synchronized (offersLock) {
            final List<Offer> availableOffers = new ArrayList<>();

            if (offers.isEmpty()) {
                availableOffers.addAll(legacyOffers);
            } else {
                availableOffers.addAll(offers);
            }

            return availableOffers;
        }
    }

    /**
     * Parse list of offers with store data.
     *
     * @param response json response object
     */
    public void parseLegacyResponse(JsonObject response) {
        synchronized (offersLock) {
            // The map is cleared before refilling, so ids missing from this response do not
            // survive. A missing or empty array leaves it empty.
            legacyStoresById.clear();

            JsonArray jsonArray = JsonTool.getJsonArray(response, "stores");
            if (jsonArray != null && jsonArray.size() > 0) {
                for (JsonElement element : jsonArray) {
                    if (element.isJsonObject()) {
                        JsonObject jsonObject = (JsonObject) element;
                        // A store without store_id is keyed 0. With duplicate ids, the later store
                        // replaces the earlier one.
                        Long storeId = JsonTool.getLong(jsonObject, "store_id", 0L);
                        assert storeId != null;
                        legacyStoresById.put(storeId, new Store(jsonObject));
                    }
                }
            }

            legacyOffers.clear();

            JsonArray jsonPromotionArray = JsonTool.getJsonArray(response, "promotions");
            if (jsonPromotionArray != null && jsonPromotionArray.size() > 0) {
                for (JsonElement element : jsonPromotionArray) {
                    if (element.isJsonObject()) {
                        // Parse promotions
                        legacyOffers.add(new Offer((JsonObject) element));
                    }
                }
            }
        }
    }

    /**
     * Parse list of offers with store data.
     *
     * @param response json response object
     */
    public void parseOffers(JsonObject response) {
        synchronized (offersLock) {
            // The empty array is passed as the default, so a missing key iterates nothing.
            final JsonArray emptyArray = new JsonArray();

            storesById.clear();

            for (JsonElement element : JsonTool.getJsonArray(response, "stores", emptyArray)) {
                if (element.isJsonObject()) {
                    JsonObject jsonObject = (JsonObject) element;
                    Long storeId = JsonTool.getLong(jsonObject, "store_id", 0L);
                    assert storeId != null;
                    storesById.put(storeId, new Store(jsonObject));
                }
            }

            offers.clear();

            for (JsonElement element : JsonTool.getJsonArray(response, "promotions", emptyArray)) {
                if (element.isJsonObject()) {
                    offers.add(new Offer((JsonObject) element));
                }
            }
        }
    }

    /**
     * Create and return request for fetching offers.
     *
     * @return new request
     */
    public final ApiRequest getOffersRequest() {
        return host.createRequest("promotions");
    }

    /**
     * Reset loaded details for offers.
     */
    public void clear() {
        reset();
    }

    public void reset() {
        synchronized (offersLock) {
            storesById.clear();
            offers.clear();
            legacyStoresById.clear();
            legacyOffers.clear();
            loadState = LoadState.NOT_STARTED;
        }
    }

    /**
     * Find an offer that matches the group id, otherwise returns <code>null</code>.
     *
     * @param accountId the offer group id to match
     * @return only returns <code>null</code> when no such offer was found
     */
    public Offer findOfferByGroupId(long accountId) {

        synchronized (offersLock) {
            Offer offerMatch = null;
            // The loop does not stop at the first match, so the last matching offer wins. Legacy
            // offers are searched only when no geo offer matches.
            for (Offer offerItem : offers) {
                if (offerItem.getGrpid() == accountId) {
                    offerMatch = offerItem;
                }
            }
            if (offerMatch != null) {
                return offerMatch;
            }
            else {
                for (Offer offerItem : legacyOffers) {
                    if (offerItem.getGrpid() == accountId) {
                        offerMatch = offerItem;
                    }
                }
                return offerMatch;
            }
        }
    }

    /**
     * Gives the signed-in user's offers and their stores: those loaded when refresh allows, else a
     * fresh load (reported on the UI thread). Without a signed-in user it fails.
     */
    public void onOffersCallback(SynchronyPlugIn.OffersCallback callback, boolean refresh) {
        if (!host.getSessionManager().isLoggedIn()) {
            callback.onFailure(new java.io.IOException("No user is signed in"));
            return;
        }
        host.postBackground(() -> {
            if (!refresh || loadState != LoadState.LOAD_SUCCEED) {
                loadOffers();
            }
            host.runOnUiThread(() -> {
                if (loadState != LoadState.LOAD_SUCCEED) {
                    callback.onFailure(new java.io.IOException("Offers fetch failed"));
                    return;
                }
                synchronized (offersLock) {
                    callback.onSuccess(getOffers(), new TreeMap<>(offers.isEmpty() ? legacyStoresById : storesById));
                }
            });
        });
    }
}
