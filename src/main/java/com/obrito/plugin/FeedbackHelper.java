/*
 * Decides whether to show an app feedback prompt and records when the prompt was dismissed.
 * shouldShowFeedback reads a sample rate, a login-count limit and a reprompt interval in months
 * from the business-rule list "feedbackOptions". All of these must pass together with the
 * "appFeedback" feature flag. saveDismissDate stores today's date in shared preferences as
 * dd-MM-yyyy, and getDismissDate parses it back for isRepromptDue. The file also holds an
 * error-dialog helper and a column-width helper.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public abstract class FeedbackHelper {
	
	public static String getSurveyId(PlugInCore app) {
		return app.getNetworkClient()
						.getBusinessRules()
						.getString("constants", "surveyId");
	}
	
	public static boolean shouldShowFeedback(PlugInCore app) {
		int sampleRate, limit, repromptTime;
		sampleRate = limit = repromptTime = 0;
		
		ScreenJson rules = app.getNetworkClient()
						.getBusinessRules();
		
		List<String> options = rules.getStringList("constants", "feedbackOptions");
		// With fewer than three options all values stay 0, and a sample rate of 0 makes
		// rollSampling return false, so feedback is never shown.
		if(options.size() >= 3) {
			sampleRate = ViewAccessibility.parseIntOrZero(options.get(0));
			limit      = ViewAccessibility.parseIntOrZero(options.get(1));
			repromptTime = ViewAccessibility.parseIntOrZero(options.get(2));
		}
		
		// Every check is evaluated before the results are combined
		boolean enabled = isAppFeedbackEnabled(app);
		// Each call draws a fresh Random, so two calls with the same rate can disagree.
		boolean sampled = rollSampling(sampleRate);
		boolean withinLimit = isWithinLimit(app, limit);
		boolean repromptDue = isRepromptDue(repromptTime);
		
		return enabled
				&& sampled
				&& withinLimit
				&& repromptDue;
	}
	
	
	public static boolean isAppFeedbackEnabled(PlugInCore app) {
		if(app.getNetworkClient().getFeatures() == null) return false;
		
		return app.getNetworkClient()
				.getFeatures()
				.getBoolean("appFeedback", false);
	}
	
	
	public static boolean isWithinLimit(PlugInCore app, int limit) {
		// Passes once the login count reaches the limit; for example, a limit of 3 with 2 logins
		// fails, and a limit of 0 always passes.
		return limit <= app.getPmSessionState().getLoginCount();
	}
	
	
	public static boolean rollSampling(int sampleRate) {
			// Valid sampleRate values: 1 <= sampleRate <= 100
		
            int min = 0, max = 99;
            // Shifting to 0..99 lets nextInt(100) pass with probability sampleRate/100. For
            // example, a rate of 25 becomes 24, and the draws 0..24 are 25 of 100 values; a rate
            // of 100 always passes, while 0 or 101 never does.
            sampleRate--;
            
            if(sampleRate < min || sampleRate > max) {
                    return false;
            } else {
                    int randomRate = new Random().nextInt(max+1);
                    return(randomRate <= sampleRate);
            }
	}

	
	public static Date getDismissDate() {
		Date dismissDate;
		
		// Both a missing value (empty default) and an unparsable one give null, which
		// isRepromptDue treats as due.
		String value = PrefsStore.get().getString(PrefsStore.KEY_FB_DISMISS_DATE, "");
		if (TextUtils.isEmpty(value)) {
			dismissDate = null;
		} else {
			// Uses the same pattern as saveDismissDate, so stored values parse back.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
			try {
				dismissDate = sdf.parse(value);
			} catch(Exception ex) {
				dismissDate = null;
			}
		}
		
		return dismissDate;
	} 
	
	

	/**
	 * Counts whole months from dateOne to dateTwo, dropping one month when dateTwo's day of month
	 * has not reached dateOne's. For example, the 15th of January to the 14th of March gives 3 - 1
	 * = 2, then 1. The +1 on MONTH cancels out in the subtraction, and the result is negative when
	 * dateTwo is earlier.
	 */
	public static int monthsBetween(Date dateOne, Date dateTwo) {
		Calendar calendar = new GregorianCalendar();

		//  Get years and months for the first date
		calendar.setTime(dateOne);
		int monthsOne = calendar.get(Calendar.YEAR) * 12 + (calendar.get(Calendar.MONTH)+1);
		int daysOne = calendar.get(Calendar.DAY_OF_MONTH);

		//  Get years and months for the second date
		calendar.setTime(dateTwo);
		int monthsTwo = calendar.get(Calendar.YEAR) * 12 + (calendar.get(Calendar.MONTH)+1);
		int daysTwo = calendar.get(Calendar.DAY_OF_MONTH);

		//  Get difference between years and months
		int difference = monthsTwo - monthsOne;
		if (daysTwo < daysOne) {
			difference -= 1;
		}
		return(difference);
	}
	
	
	/**
	 * Determines if it is time to show the feedback prompt again
	 */
	public static boolean isRepromptDue(int repromptTime) {
		Date dismissDate = getDismissDate();		
		if (dismissDate == null)
			return true;

		// reprompt is an int which represents the number of months to wait between feedback prompts
		return (repromptTime <= monthsBetween(dismissDate, new Date()));
	}
	
	
	
	public static void showError(PlugInCore app, String error) {
		// A null or empty message falls back to the default text.
		if (TextUtils.isEmpty(error)) {
			error = "There was an error processing your request";
		}

		MessageDialogFragment.MessageDialogBuilder builder = new MessageDialogFragment.MessageDialogBuilder(error, "OK");
		builder.setTitle("Error");
		app.getDataCleaner().show(builder.build(), "");
	}
	
	
	public static void saveDismissDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		String date = sdf.format(new Date());
		// SharedPreferences.apply writes asynchronously, so the change is visible in memory at
		// once but reaches disk later.
		PrefsStore.edit2().putString(PrefsStore.KEY_FB_DISMISS_DATE, date).apply();
	}

	/**
	 * Fewer than one column returns 0 instead of dividing by zero; integer division truncates, so
	 * a width of 1000 over 3 columns gives 333.
	 */
	public static int getColumnWidth(ViewGroup parent, int columns) {
		int colWidth = 0;
		if (columns >= 1)
			colWidth = parent.getWidth() / columns;
		return colWidth;
	}
}
