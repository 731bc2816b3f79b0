package com.obrito.plugin;

/**
 * The Rewards Menu includes past rewards and program details as a menu of buttons and label styling.
 */
public enum RewardsMenuItem {

	/**
	 * labelKey names the content string for the label. The two ints are the button and label view
	 * ids.
	 */
	PAST_REWARDS("view past rewards", "pastRewardsButtonLabel", R.id.pastRewardsButton, R.id.tvPastRewardsLabel),
	PROGRAM_DETAILS("view rewards program details", "rewardsProgramDetailButtonLabel", R.id.rewardProgramDetailsButton, R.id.tvProgramDetailsLabel);

	public String description;
	public String labelKey;
	public int buttonId;
	public int labelId;

	RewardsMenuItem(String description, String labelKey, int buttonId, int labelId) {

		this.description = description;
		this.labelKey = labelKey;
		this.buttonId = buttonId;
		this.labelId = labelId;
	}

	/**
	 * Return all menu items.
	 *
	 * @return all menu items
	 */
	public static RewardsMenuItem[] allItems() {
		// A new array is returned on each call, in declaration order, so callers may modify it.
		return new RewardsMenuItem[] {
				PAST_REWARDS, PROGRAM_DETAILS
		};
	}

	public String getLabelKey() {
		return labelKey;
	}

	public int getButtonId() {
		return buttonId;
	}

	public String getDescription() {
		return description;
	}
}
