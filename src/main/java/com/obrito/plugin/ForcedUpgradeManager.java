/*
 * Decides whether to show a forced-upgrade dialog, and opens the download link when the user
 * accepts it. showDialog reloads settings from the PlugInCore network client through loadConfig.
 * It then shows a MessageDialogFragment only when the forcedUpgradeAndroid flag is on, the
 * effective-date check passes and the built-in version is below the configured minimum. The
 * constructor registers with EventBus so that onEvent receives the dialog's button events. The
 * message and the minimum version are static so the nested ForcedUpgradeTracker can report them in
 * its metrics.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obrito.plugin.utility.SypiLog;

import java.util.Date;

public class ForcedUpgradeManager implements EventBus.EventListener 
{
	public static final String TAG = "w8";
	/**
	 * Static so that ForcedUpgradeTracker, which holds no manager reference, can read them;
	 * loadConfig overwrites them, and the values are shared by every manager instance.
	 */
	public static String minSupportedVersion = "";
	public static String forcedUpgradeMessage = "";
	/**
	 * Event ids handed to the dialog builder. onEvent compares the incoming event with
	 * positiveActionId using ==, so the event object must be this same String instance.
	 */
	public String positiveActionId = "FORCED_UPGRADE_DIALOG_POSITIVE";
	public String negativeActionId = "FORCED_UPGRADE_DIALOG_NEGATIVE";
	public boolean upgradeRequired = false;
	public boolean cancelAllowed = false;
	public String effectiveDate = "";
	public String downloadLink = "";
	public String dialogTitle = "";
	public String upgradeButtonText = "";
	public String cancelButtonText = "";
	public Activity activity = null;
	public PlugInCore appContext;

	public ForcedUpgradeManager(Activity activity) 
	{
		this.activity = activity;
		appContext = PlugInCore.getOrCreateInstance();
		// Registering lets onEvent receive the dialog's positive event.
		EventBus.register(this);
	}

	public void loadConfig(ConfigManager2 contentManager)
	{
		// An unloaded configuration leaves every field at its previous value.
		if ( ! contentManager.isLoaded() ) {
			return;
		}

		// The flag is read from appContext's client, not from the contentManager argument;
		// showDialog passes that same client.
		upgradeRequired = isForcedUpgradeEnabled();

		cancelAllowed = contentManager.getFeatures().isEnabled("forcedUpgradeCancelButton", false);

		minSupportedVersion = contentManager.getBusinessRules().getString(
			"constants",
			"forcedUpgrade",
			"android",
			"minimumSupportedVersion"
		);

		// Effective date string, which showDialog parses with the pattern yyyy-MM-dd'T'HH:mm:ssZ.
		effectiveDate = contentManager.getBusinessRules().getString(
			"constants",
			"forcedUpgrade",
			"android",
			"effectiveForcedUpgradeDate"
		);

		downloadLink = contentManager.getBusinessRules().getString(
			"constants",
			"link",
			"forcedUpgrade",
			"android"
		);

		forcedUpgradeMessage = contentManager.getContent(
			"forcedUpgrade",
			"message"
		).getText();

		dialogTitle = contentManager.getContent(
			"forcedUpgrade",
			"title"
		).getText();

		upgradeButtonText = contentManager.getContent(
			"forcedUpgrade",
			"upgradeButton"
		).getText();

		cancelButtonText = contentManager.getContent(
			"forcedUpgrade",
			"cancelButton"
		).getText();
	}

	public boolean showDialog()
	{
		ConfigManager2 contentManager = appContext.getNetworkClient();
		loadConfig(contentManager);

		if (!upgradeRequired) {
			return false;
		}

		// The dialog goes ahead only when ViewAccessibility.isOnOrAfter accepts the parsed
		// effective date against the current time and the built-in version is below the minimum.
		Date now = new Date();
		Date effectiveForcedUpgradeDate = ViewAccessibility.parseDate(effectiveDate, "yyyy-MM-dd'T'HH:mm:ssZ");
		if (ViewAccessibility.isOnOrAfter(effectiveForcedUpgradeDate, now))
		{
			if (isBelowMinVersion(minSupportedVersion)) {
				MessageDialogFragment.MessageDialogBuilder builder = new MessageDialogFragment.MessageDialogBuilder(forcedUpgradeMessage, upgradeButtonText);
				builder.setTitle(dialogTitle);
				builder.setPositiveEvent(positiveActionId);
				// Without the cancel flag, the dialog has only the upgrade button.
				if (cancelAllowed) {
					builder.setNegativeButton(cancelButtonText);
					builder.setNegativeEvent(negativeActionId);
				}

				// The tracker class's simple name serves as the dialog tag.
				appContext.getDataCleaner().show(builder.bindArguments(new ForcedUpgradeTracker()), ForcedUpgradeTracker.class.getSimpleName());
				return true;
			}
		}
		return false;
	}

	public static class ForcedUpgradeTracker extends MessageDialogFragment
	{
		@Override
		public void trackShown(MetricsTracker event)
		{
			event.newScreenView("forced upgrade alert")
				.withVersion(ForcedUpgradeManager.minSupportedVersion)
				.withMessage(ForcedUpgradeManager.forcedUpgradeMessage)
				.newEvent();
		}

		@Override
		public void trackPositive(MetricsTracker event)
		{
			event.newEventWithLabels("forced upgrade", "continue upgrade", "tap")
				.newEvent();
		}

		@Override
		public void trackNegative(MetricsTracker event)
		{
			event.newEventWithLabels("forced upgrade", "cancel upgrade", "tap")
				.newEvent();
		}
	}

	@Override
	public void onEvent(Object what, Object[] params) {
		// Only the positive event opens the download link; every other event, the negative one
		// included, is ignored.
		if (what == positiveActionId) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
			activity.startActivity(intent);
		}
	}

	public boolean isForcedUpgradeEnabled()
	{
		if (appContext != null) {
			if (appContext.getNetworkClient() != null &&
				appContext.getNetworkClient().isLoaded()) {
				return appContext.getNetworkClient().getFeatures().isEnabled("forcedUpgradeAndroid", false);
			}
		}

		return false;
	}

	/**
	 * Static form of the forcedUpgradeAndroid check for a given ConfigManager2; it returns false
	 * when the manager is null or not loaded.
	 */
	public static boolean isAndroidUpgradeFlagSet(ConfigManager2 contentManager)
	{
		if (contentManager != null && contentManager.isLoaded())
			return contentManager.getFeatures().isEnabled("forcedUpgradeAndroid", false);

		return false;
	}

	public static boolean isBelowMinVersion(String minSupportVersion)
	{
		// The current version is the fixed string "5.4.21". Both versions pass through
		// extractRegexMatch with a dotted three-number pattern, and a null result from either
		// means the versions cannot be compared.
		String currentVersion = ViewAccessibility.extractRegexMatch("5.4.21", "\\d+\\.\\d+\\.\\d+");
		minSupportVersion = ViewAccessibility.extractRegexMatch(minSupportVersion, "\\d+\\.\\d+\\.\\d+");
		if (currentVersion == null || minSupportVersion == null) {
			SypiLog.e(TAG, "Can't parse versions to compare, it should look like \"33.22.11\". currentVersion: "
				+ currentVersion + " minSupportVersion: " + minSupportVersion);
			return false;
		}

		String[] currentArray = currentVersion.split("\\.");
		String[] minTargetArray = minSupportVersion.split("\\.");

		// If the part counts differ, or either version fails to parse, the method logs and returns
		// false, so no dialog is shown.
		if (currentArray.length != minTargetArray.length) {
			SypiLog.e(TAG, "Couldn't parse versions to compare, it should look like \"11.22.33\". currentVersion: "
				+ currentVersion + " minSupportVersion: " + minSupportVersion);
			return false;
		}

		// Parts are compared as numbers from left to right, and the first part that differs
		// decides. A minimum of "5.10.0" gives 4 < 10 at the second part, so true; a minimum of
		// "5.4.3" gives 21 > 3 at the third part, so false.
		for (int i = 0; i < currentArray.length; i++) {

			int current = Integer.parseInt(currentArray[i]);
			int version = Integer.parseInt(minTargetArray[i]);

			if (current != version) {
				return (current < version);
			}
		}

		// version == minVersion
		return false;
	}
}
