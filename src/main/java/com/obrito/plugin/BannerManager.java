package com.obrito.plugin;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.model.Account;
import com.obrito.plugin.model.SypiBanner;
import com.obrito.plugin.utility.SypiLog;

import java.util.Random;

/**
 * A manager for fetching and grouping marketing banners.
 * <p>
 * This class manages the logic for retrieving promotional banners from
 * a remote source, organizing them by their display category, and
 * providing access to specific banners like card art. It also handles
 * the UI logic for assigning banners to ImageViews and managing
 * click actions associated with them.
 */
public class BannerManager {
    public final PlugInCore controller;
    /**
     * Guards groupedBanners, rawBanners and isFetching. Both banner fields are always replaced
     * together under it, so a reader never pairs data from two different fetches.
     */
    public final Object lock = new Object();
    public JsonObject groupedBanners;
    public JsonObject rawBanners;
    public UserSession bannerHelper;
    public boolean isFetching = false;

    /**
     * Constructs a new BannerManager.
     *
     * @param controller The controller managing the SDK's plugin lifecycle.
     */
    public BannerManager(PlugInCore controller) {
        this.controller = controller;
    }

    /**
     * Acquires the session manager from the controller.
     */
    public void attach() {
        bannerHelper = controller.getSessionManager();
    }

    /**
     * Fetches the banners unless a fetch is already running, then notifies
     * the controller that the banners changed.
     */
    public void refreshBanners() {
        // The flag is checked and set in one locked step, so only one caller fetches at a time.
        // Concurrent callers return at once and dispatch no event.
        synchronized (lock) {
            if (isFetching) {
                return;
            }
            isFetching = true;
        }
        try {
            // The request runs outside the lock, so readers are not blocked during the network
            // call.
            fetchBanners();
        } finally {
            // Runs even if fetchBanners throws. The flag is always cleared, so a failure cannot
            // block later refreshes, and BANNERS is still dispatched.
            synchronized (lock) {
                isFetching = false;
            }
            controller.dispatchEvent(EventListener.EventType2.BANNERS);
        }
    }

    /**
     * Clears all locally cached banner data, grouped and raw.
     */
    public void clearBanners() {
        // Afterwards hasBanners returns false, and needsFetch returns true unless a fetch is
        // running.
        synchronized (lock) {
            groupedBanners = null;
            rawBanners = null;
        }
    }

    /**
     * Fetches the banners from the SYPI banners endpoint and organizes
     * them into a grouped JSON object stored locally.
     */
    public final void fetchBanners() {
        SypiLog.d("", "Fetching Banners");
        SyfRequest2 req = new SyfRequest2("banners");
        req.setMethod("get");
        JsonObject data;
        try {
            // A failed request is logged and treated as an empty response. The cache then holds an
            // empty grouping rather than null, so needsFetch stays false until clearBanners.
            data = req.execute();
        } catch (FetchException e) {
            SypiLog.logStackTrace(e);
            data = new JsonObject();
        }

        JsonObject grouped = new JsonObject();

        JsonArray banners = JsonTool.getJsonArray(data, "banners");
        // With no banners or no image records, an empty grouping is still stored, marking the
        // fetch as done.
        if (banners == null || banners.size() <= 0) {
            synchronized (lock) {
                groupedBanners = grouped;
                rawBanners = data;
            }
            return;
        }

        JsonArray imageRecs = JsonTool.getJsonArray(data, "image_recs");
        if (imageRecs == null || imageRecs.size() <= 0) {
            synchronized (lock) {
                groupedBanners = grouped;
                rawBanners = data;
            }
            return;
        }

        // Banners and image_recs are paired by index: banner i takes the "image" of record i.
        // Banners beyond the last image record have no image and are left out of the grouping.
        int count = Math.min(banners.size(), imageRecs.size());

        for (int i = 0; i < count; i++) {
            JsonObject el = (JsonObject) banners.get(i);
            // This edits the element inside data, so rawBanners also carries the copied image.
            el.add("image", ((JsonObject) imageRecs.get(i)).get("image"));

            String key = JsonTool.getStringOrEmpty(el, "position_name");
            JsonArray group = JsonTool.getJsonArray(grouped, key);
            if (group == null) {
                group = new JsonArray();
                grouped.add(key, group);
            }

            // Within each group, order follows the response order.
            group.add(el);
        }

        synchronized (lock) {
            groupedBanners = grouped;
            rawBanners = data;
        }
    }

    /**
     * Searches for a banner in a specific position with a fallback mechanism.
     * <p>
     * This method first searches for a banner with an exact case-insensitive match
     * on the provided label. If no such banner is found, it performs a second search
     * for the first banner with an image within that same position, regardless of its label.
     * <p>
     * If the label is empty or no match can be found for the position at all, null is returned.
     *
     * @param position The identifier for the banner placement slot.
     * @param label The label of the specific banner design to find.
     * @return A {@link SypiBanner} object, or {@code null} if no suitable banner is found.
     */
    public SypiBanner findBannerWithFallback(String position, String label) {

        // An empty or null label returns null at once, skipping even the position-wide fallback.
        if (TextUtils.isEmpty(label)) {
            return null;
        }

        SypiBanner result = searchBanners(position, label, false);

        if (result == null) {
            // If no specific label was found, fall back to any banner in the position
            result = searchBanners(position, null, true);
        }
        return result;
    }

    public SypiBanner getDigitalCardBanner() {
        AccountHolder loadingState = controller.getLoadingState();
        Account account = loadingState.getAccountCopy();
        // With no account the label is empty, so the digital card banner is null.
        String cardArtLabel = account == null ? "" : account.getCardArtLabel();
        return findBannerWithFallback("digital_card_art", cardArtLabel);
    }

    public boolean hasBanners() {
        synchronized (lock) {
            // True after any completed fetch, even one that found no banners.
            return groupedBanners != null;
        }
    }

    public boolean needsFetch() {
        synchronized (lock) {
            // False while a fetch is running, so callers do not start a second one.
            return !isFetching && groupedBanners == null;
        }
    }

    /**
     * Gets the most appropriate banner for the main account page card art.
     * <p>
     * The selection logic follows these priorities:
     * <ol>
     *     <li>A banner matching the account's specific {@code artlabel}.</li>
     *     <li>For PLCC/DUALCARD accounts, falling back to a {@code _default} or {@code _regular} label.</li>
     *     <li>Any banner with an image from the same position as a final fallback.</li>
     * </ol>
     *
     * @return A {@link SypiBanner} object, or {@code null} if no suitable banner is found.
     */
    public SypiBanner getAccountPageBanner() {
        AccountHolder loadingState = controller.getLoadingState();
        Account account = loadingState.getAccountCopy();
        if (account == null) {
            return null;
        }
        String cardArtLabel = account.getCardArtLabel();
        SypiBanner bannerData = findBannerByLabel("account_page_card_art", cardArtLabel);

        if (bannerData == null || TextUtils.isEmpty(bannerData.getImageUrl())) {
            // Product defaults are tried only for PLCC and dual card accounts. Other accounts go
            // straight to any banner in the position.
            if (account.isPlccCard()) {
                bannerData = findBannerByLabel("account_page_card_art", "plcc_default");
                if (bannerData == null) {
                    bannerData = findBannerByLabel("account_page_card_art", "plcc_regular");
                }
            } else if (account.isDualCard()) {
                bannerData = findBannerByLabel("account_page_card_art", "dualcard_default");
                if (bannerData == null) {
                    bannerData = findBannerByLabel("account_page_card_art", "dualcard_regular");
                }
            }
        }
        if (bannerData == null) {
            bannerData = searchBanners("account_page_card_art", null, true);
        }

        return bannerData;
    }

    public final boolean isScriptEnabled(JsonObject el) {
        String scriptType = JsonTool.getString(el, "script_type", "NA");
        // A missing script_type reads as "NA" and therefore counts as disabled.
        return !"NA".equals(scriptType);
    }

    /**
     * Searches for a banner in a specific position by label, without using fallback logic.
     * <p>
     * This method is a wrapper around searchBanners, providing a check for
     * an empty label and ensuring a strictly literal search.
     *
     * @param position The identifier for the banner placement slot.
     * @param label The specific label of the banner design to find.
     * @return A {@link SypiBanner} object, or {@code null} if a strict match is not found.
     */
    public SypiBanner findBannerByLabel(String position, String label) {
        if (TextUtils.isEmpty(label)) {
            return null;
        }

        return searchBanners(position, label, false);
    }

    /**
     * Retrieves the URL for a specific card art banner from the "account_page_card_art" position.
     * <p>
     * This method attempts to find a banner with the given {@code label}. If a specific banner
     * is not found, it falls back to any banner with an image in the same position.
     *
     * @param label The identifier for the desired card art design.
     * @return The URL string of the card art image, or {@code null} if no suitable
     * banner can be found.
     */
    public String getCardArtUrl(String label) {

        SypiBanner banner = findBannerByLabel("account_page_card_art", label);
        if (banner == null) {
            banner = searchBanners("account_page_card_art", null, true);
        }
        return (banner != null) ? banner.getImageUrl() : null;
    }

    /**
     * The internal helper method that performs the actual search for a banner.
     * <p>
     * It parses the raw banner data to find the first banner with an image that matches
     * the given {@code position} and, unless {@code useFallback} is set, the given {@code label}.
     *
     * @param position    The identifier for the banner placement slot.
     * @param label       The specific label of the banner design to find. This is ignored
     * if {@code useFallback} is true.
     * @param useFallback If true, any banner with an image in the correct position is returned. If false
     * only a banner with a case-insensitive matching label is returned.
     * @return A {@link SypiBanner} object, or {@code null} if no banner is found.
     */
    public SypiBanner searchBanners(String position, String label, boolean useFallback) {
        JsonArray banners;
        JsonArray imageRecs;
        // Only the array references are taken under the lock. A later fetch or clear replaces
        // these arrays rather than editing them, so the loop can run unlocked.
        synchronized (lock) {
            if (rawBanners == null) {
                return null;
            }
            if (TextUtils.isEmpty(position)) {
                return null;
            }
            imageRecs = JsonTool.getJsonArray(rawBanners, "image_recs");
            banners = JsonTool.getJsonArray(rawBanners, "banners");
        }
        if (banners == null) {
            return null;
        }

        for (JsonElement element : banners) {
            JsonObject el = element.getAsJsonObject();
            String pos = "";
            // A JSON null position_name is treated as empty and so matches no non-empty position.
            if (!el.get("position_name").isJsonNull()) {
                pos = el.get("position_name").getAsString();
            }
            if (!position.equalsIgnoreCase(pos)) {
                continue;
            }
            SypiBanner result = new SypiBanner(controller, el, imageRecs);
            // && binds tighter than ||. A banner is skipped when its label differs (only when
            // useFallback is false), or when it has no image URL (in both modes). label must be
            // non-null when useFallback is false.
            if (!useFallback && !label.equalsIgnoreCase(result.getLabel())
                    || TextUtils.isEmpty(result.getImageUrl())) {
                continue;
            }
            // The first match in response order wins.
            return result;
        }
        return null;
    }

    /**
     * Finds a banner for the given position and assigns it to an ImageView.
     * <p>
     * This method selects a random banner from the specified position group. If no
     * banner is found for the {@code position}, it falls back to the
     * {@code fallbackPosition}. It also sets the content description for
     * accessibility and attaches a click listener that executes a script based
     * on the banner's data.
     *
     * @param image The {@link ImageView} where the banner will be displayed.
     * @param position The primary position to search for a banner.
     * @param fallbackPosition The secondary position to use if the primary position is empty.
     */
    public void showBanner(ImageView image, String position, String fallbackPosition) {
        JsonArray banners;
        synchronized (lock) {
            banners = JsonTool.getJsonArray(groupedBanners, position);
            // The fallback position is used when the primary group is missing or empty.
            if (banners == null || banners.size() <= 0) {
                banners = JsonTool.getJsonArray(groupedBanners, fallbackPosition);
            }
        }
        if (banners != null && banners.size() > 0) {
            // Picks uniformly at random within the group, so repeated calls can show different
            // banners. For example, a group of 3 gives index 0, 1 or 2.
            JsonObject banner = (JsonObject) banners.get(new Random().nextInt(banners.size()));
            String imageSource = "https://static.images.example/img/md5/" + JsonTool.getStringOrEmpty(banner, "image");

            image.setContentDescription(getBannerDescription(banner));
            ImageLoader.loadImage(imageSource, image);

            // Only banners whose script_type is not "NA" get a click listener.
            if (isScriptEnabled(banner)) {
                image.setOnClickListener(new BannerClickListener(banner));
            }
        } else {

            SypiLog.i("", String.format("No Banner found: %s", position));
        }
    }

    public final String getBannerDescription(JsonObject banner) {
        JsonObject data = JsonTool.getJsonObject(banner, "supplemental_data");
        // The accessibility_label from supplemental_data wins. Otherwise the banner's own label is
        // used, or an empty string when it has none.
        String label = JsonTool.getStringOrNull(data, "accessibility_label");
        if (label == null) {
            label = JsonTool.getStringOrEmpty(banner, "label");
        }
        return label;
    }

    public static class BannerClickListener implements View.OnClickListener {
        public final JsonObject banner;

        public BannerClickListener(JsonObject banner) {
            this.banner = banner;
        }

        @Override
        public void onClick(View v) {
            // script carries the script_type value and scriptType carries the script_value.
            // runScript receives them in that order.
            String script = JsonTool.getString(banner, "script_type", "NA");
            String scriptType = JsonTool.getString(banner, "script_value", "");
            // Uses the shared instance instead of a stored controller, so the listener holds only
            // the banner JSON.
            PlugInCore.getOrCreateInstance().getNavigator().runScript(script, scriptType);
        }
    }

    public SypiBanner getBanner(String position, String label, boolean useFallback) {
        return searchBanners(position, label, useFallback);
    }
}
