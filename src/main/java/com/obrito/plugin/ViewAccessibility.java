/*
 * Static helpers for the plug-in's UI. Keyboard, email, dial and URL methods act through the
 * activity returned by PlugInCore.getActivityReference(). Those methods return early when it is
 * null, or catch and log whatever fails. Number and currency helpers strip characters, parse, and
 * format with the shared currencyPattern. Cent values are divided by 100, while whole-dollar
 * values are formatted as they are. Other helpers parse and format dates, replace views'
 * accessibility delegates to report button or collection roles, and check network, Google Play
 * Services and tablet layout.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obrito.plugin.utility.SypiLog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ViewAccessibility {
    /**
     * Matches any single character other than a minus sign, a dot or a digit.
     */
    public static Pattern nonDigitPattern = Pattern.compile("[^-.\\d]");
    /**
     * DecimalFormat pattern: a "$" prefix, comma grouping and exactly two decimals. The second
     * part sets the negative prefix, so 1234.5 gives "$1,234.50" and -3 gives "-$3.00".
     */
    public static String currencyPattern = "$###,###,##0.00;-$###,###,###0.00";

    /**
     * Always true, so canUseGooglePlay depends only on isGooglePlayAvailable.
     */
    public static boolean isFeatureEnabled() {
        return true;
    }

    /**
     * Toggles the soft keyboard, so it hides it if it is already showing.
     */
    public static void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * With a null fallback, the keyboard is hidden only if the activity has a focused view.
     */
    public static void hideKeyboard() {
        hideKeyboardFor(null);
    }

    /**
     * Same effect as hideKeyboard, through hideKeyboardFrom with a null fallback.
     */
    public static void hideCurrentKeyboard() {
        hideKeyboardFrom(null);
    }

    public static boolean canUseGooglePlay(Context context) {
        return isFeatureEnabled() && isGooglePlayAvailable(context);
    }

    public static void showKeyboard(View view) {
        Activity activity = PlugInCore.getActivityReference();
        // Without an activity reference nothing is shown.
        if (activity == null) return;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null || imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * The view only sets when the toggle runs: after work already queued on its handler. The
     * keyboard is toggled, not forced open.
     */
    public static void showKeyboardDelayed(View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                toggleCurrentKeyboard();
            }
        });
    }

    public static int parseDigits(String string) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        ((DecimalFormat) nf).applyPattern(currencyPattern);

        if (string == null) {
            return 0;
        }

        // Every non-digit is dropped, including the sign and decimal point, so "-$1,234.56"
        // becomes 123456 and "12a3" becomes 123.
        String onlyDigits = string.replaceAll("\\D", "");

        if (TextUtils.isEmpty(onlyDigits)) {
            return 0;
        }

        // More digits than an int holds (past 2147483647) throw, get logged, and give 0.
        try {
            return Integer.parseInt(onlyDigits);
        } catch (Exception e) {
            SypiLog.logStackTrace(e);
        }
        return 0;
    }

    /**
     * Opens a mail composer addressed to the given address through a mailto URI. A null activity
     * reference, or no app to handle the intent, ends in the catch and is logged.
     */
    public static void sendEmail(String emailAddress) {
        if (TextUtils.isEmpty(emailAddress))
            return;
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
            Activity activity = PlugInCore.getActivityReference();
            activity.startActivity(emailIntent);
        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
        }
    }

    /**
     * Null or empty gives null. A sign is accepted ("-5" gives -5); decimals, spaces or overflow
     * ("5.0", " 5") give null.
     */
    public static Integer parseIntOrNull(String string) {
        if (TextUtils.isEmpty(string))
            return null;
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer parseIntOrZero(String string) {
        Integer result = ViewAccessibility.parseIntOrNull(string);
        return result == null? 0 : result;
    }

    /**
     * The focused view's window token wins. The fallback view is used only when nothing has focus,
     * and with neither the call does nothing.
     */
    public static void hideKeyboardFor(View fallbackView) {
        Activity activity = PlugInCore.getActivityReference();
        if (activity == null) return;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentView = activity.getCurrentFocus();

        if (currentView != null) {
            imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
        else if (fallbackView != null) {
            imm.hideSoftInputFromWindow(fallbackView.getWindowToken(), 0);
        }
    }

    /**
     * Same logic as hideKeyboardFor: the focused view first, then the fallback.
     */
    public static void hideKeyboardFrom(View fallbackView) {
        Activity activity = PlugInCore.getActivityReference();
        if (activity == null) return;

        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
        else if (fallbackView != null) {
            inputManager.hideSoftInputFromWindow(fallbackView.getWindowToken(), 0);
        }
    }

    /**
     * Lowercases the whole string, then uppercases only its first character: "hELLO wORLD" gives
     * "Hello world". Case changes use the default locale.
     */
    public static String capitalizeFirst(String string) {
        if (string == null) {
            return null;
        }

        if (string.isEmpty()) {
            return "";
        }
        string = string.toLowerCase();
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    /**
     * Splits on single spaces, so runs of spaces give empty words that add only a space. "jOHN
     * doe" gives "John  Doe". Single-letter words are uppercased, and trim removes the trailing
     * space added after the last word.
     */
    public static String titleCase(String string) {
        if (string == null || string.isEmpty()) {
            return "";
        }

        if (string.length() == 1) {
            return string.toUpperCase();
        }

        StringBuffer capitalizedWord = new StringBuffer(string.length());
        String[] words = string.split(" ");

        for (String word : words) {
            if (word.length() > 1) {
                capitalizedWord.append(word.substring(0, 1).toUpperCase());
                capitalizedWord.append(word.substring(1).toLowerCase());
            } else {
                capitalizedWord.append(word.toUpperCase());
            }
            capitalizedWord.append(" ");
        }

        return capitalizedWord.toString().trim();
    }

    /**
     * Returns the first four consecutive digits, or "" if there are none. In "12345" that is
     * "1234".
     */
    public static String extractFourDigits(String text) {
        Pattern pattern = Pattern.compile("\\d{4}");
        Matcher matcher = pattern.matcher(text);
        String match = "";
        if (matcher.find()) {
            match = matcher.group();
        }

        return match;
    }

    /**
     * Focus is requested right away, and the keyboard toggle follows on the view's queue.
     */
    public static void focusAndShowKeyboard(View view) {
        view.requestFocus();
        ViewAccessibility.showKeyboardDelayed(view);
    }

    /**
     * Only ConnectionResult.SUCCESS counts. Any other status, such as an update being required,
     * gives false.
     */
    public static boolean isGooglePlayAvailable(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
     * Failures, including a null activity, are logged.
     */
    public static void dialPhone(String phone) {
        if (TextUtils.isEmpty(phone))
            return;
        try {
            String number = "tel:" + phone;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(number));
            Activity activity = PlugInCore.getActivityReference();
            activity.startActivity(intent);
        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
        }
    }

    /**
     * Behaves like toggleKeyboard, but finds the activity through PlugInCore.
     */
    public static void toggleCurrentKeyboard() {
        Activity activity = PlugInCore.getActivityReference();
        if (activity == null) return;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * False when there is no active network, or when it is present but not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Treats the digits as whole dollars, so the decimal point is lost: "12.50" gives "$1,250". No
     * digits, overflow or null input log the failure and return "".
     */
    public static String formatDigitsAsCurrency(String amount) {
        try {
            String digits = amount.replaceAll("\\D+", "");
            int wholeNumber = Integer.parseInt(digits);

            return formatWholeDollars(wholeNumber);
        }
        catch (Exception exc) {
            SypiLog.logStackTrace(exc);
            return "";
        }
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW for it. Failures are logged.
     */
    public static void openUrl(String url) {
        if (TextUtils.isEmpty(url))
            return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse(url));
            Activity activity = PlugInCore.getActivityReference();
            activity.startActivity(intent);
        } catch (Throwable e) {
            SypiLog.logStackTrace(e);
        }
    }

    /**
     * Divides by 100.0 and formats with currencyPattern, so 123456 gives "$1,234.56" and -50 gives
     * "-$0.50". The "%s" format returns that text unchanged.
     */
    public static String formatCents(int cents) {
        DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        nf.setCurrency(Currency.getInstance(Locale.US));
        nf.applyPattern(currencyPattern);

        return String.format(Locale.US, "%s", nf.format(cents / 100.0));
    }

    /**
     * Removes "$", "," and "." and reads the rest as cents, then reformats it. "$1,234.56" stays
     * "$1,234.56", but "$900" is read as 900 cents and gives "$9.00". Empty input, or input that
     * strips to nothing, gives "". Other leftover characters log the error and give null.
     */
    public static String normalizeCurrency(String string) {
        if (TextUtils.isEmpty(string))
            return "";

        String onlyDigits = string.replaceAll("[$,.]", "");

        if (TextUtils.isEmpty(onlyDigits))
            return "";

        try {
            long cents = Long.parseLong(onlyDigits);
            return formatCentsLong(cents);
        } catch (Exception e) {
            SypiLog.logStackTrace(e);
        }
        return null;
    }

    /**
     * Reads the sypi_is_tablet boolean resource, which depends on the device's resource
     * qualifiers.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.sypi_is_tablet);
    }

    /**
     * The long version of formatCents, for cent values beyond the int range.
     */
    public static String formatCentsLong(long cents) {
        DecimalFormat nf = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        nf.setCurrency(Currency.getInstance(Locale.US));
        nf.applyPattern(currencyPattern);

        return String.format(Locale.US, "%s", nf.format(cents / 100.0));
    }

    /**
     * Replaces any accessibility delegate the view had. The node reports the Button class, so
     * screen readers announce the view as a button.
     */
    public static void setButtonAccessibility(View view) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
    }

    /**
     * Parses with one pattern and formats with the other, both in the default locale. Any failure,
     * such as a bad pattern or input that does not match, is logged and gives "".
     */
    public static String reformatDate(String fromFormat, String toFormat, String date) {
        try {
            SimpleDateFormat sdfSource = new SimpleDateFormat(fromFormat, Locale.getDefault());
            Date dateResult = sdfSource.parse(date);

            SimpleDateFormat sdfDestination = new SimpleDateFormat(toFormat, Locale.getDefault());
            return sdfDestination.format(dateResult);
        } catch (Exception e) {
            SypiLog.logStackTrace(e);
        }
        return "";
    }

    /**
     * The "$" is a literal prefix, and grouping follows the default locale: 1234567 gives
     * "$1,234,567" under US settings.
     */
    public static String formatWholeDollars(int value) {
        return String.format(Locale.getDefault(), "$%s", NumberFormat.getNumberInstance().format(value));
    }

    /**
     * Returns "" if the pattern is invalid or formatting fails.
     */
    public static String formatDate(String format, Date date) {
        String formatted = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
            formatted = formatter.format(date);
        }
        catch (Exception exc) {
            SypiLog.logStackTrace(exc);
        }
        return formatted;
    }

    /**
     * Uses the default locale and lenient parsing, and text after a successful leading match is
     * ignored. A ParseException is logged and gives null.
     */
    public static Date parseDate(String date, String datePattern) {
        DateFormat format = new SimpleDateFormat(datePattern);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            SypiLog.e("", "Date parsing error. " + "Input date: " + date + " Input pattern: " + datePattern);
            return null;
        }
    }

    /**
     * Same as parseDate, but month and day names are read in the given locale.
     */
    public static Date parseDateWithLocale(String date, String datePattern, Locale locale) {
        DateFormat format = new SimpleDateFormat(datePattern, locale);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            SypiLog.e("", "Date parsing error. " + "Input date: " + date + " Input pattern: " + datePattern +
                    "Input locale: " + locale.toString());
            return null;
        }
    }

    /**
     * Overwrites any delegate the view had, including one set by setButtonAccessibility or
     * setCollectionItemInfo. The collection is reported as flat, not hierarchical.
     */
    public static void setCollectionInfo(View view, final int rowCount, final int columnCount) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                final AccessibilityNodeInfoCompat infoCompat = AccessibilityNodeInfoCompat.wrap(info);
                infoCompat.setCollectionInfo(AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(rowCount,
                        columnCount, false));
            }
        });
    }

    /**
     * Each item spans one row and one column and is not marked as a heading. This also replaces
     * any previous delegate.
     */
    public static void setCollectionItemInfo(View view, final int rowIndex, final int columnIndex) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                final AccessibilityNodeInfoCompat infoCompat = AccessibilityNodeInfoCompat.wrap(info);
                infoCompat.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                        rowIndex, 1, columnIndex, 1, false));
            }
        });
    }

    /**
     * True when the two dates are equal or the second is later, so true when date is not after
     * leaseEndDate. A null in either argument gives false.
     */
    public static boolean isOnOrAfter(Date date, Date leaseEndDate) {
        if (date == null || leaseEndDate == null)
            return false;
        return date.equals(leaseEndDate) || leaseEndDate.after(date);
    }

    /**
     * Compiles the regex on each call and returns the first match, or null if there is none.
     */
    public static String extractRegexMatch(String source, String regex) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(source);
        if (!m.find()) {
            return null;
        }
        return m.group(0);
    }

    /**
     * Reads raw pixels from the system display metrics and returns a Pair of boxed ints: width
     * first, then height.
     */
    public static Pair<Integer, Integer> getScreenSize() {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        return new Pair<>(screenWidth, screenHeight);
    }

    public static String resolveLabel(PlugInCore context) {
        // The label is looked up by the name held in the loading state.
        String loginPartnerName = context.getLoadingState().getName();
        return context.getNetworkClient().getLabel(loginPartnerName).getText();
    }

    /** The product name of the signed-in account's card. */
    public static String getProductName(PlugInCore app) {
        return app.getNetworkClient().getProductName(app.getLoadingState().getAccountType());
    }

    /** An amount of the account in cents, as normalizeCurrency reads it: "$900.00" (or "90000") gives 90000. */
    public static Integer stringToInt(String string) {
        // The same characters as normalizeCurrency are stripped, but the result is an Integer:
        // "$900" gives 900. Null, non-numeric text or more than 2147483647 gives null.
        return parseIntOrNull(string == null ? null : string.replaceAll("[$,.]", ""));
    }

    /** Cents as dollars, e.g. 123456 as "$1,234.56". */
    public static String formatCurrency(int cents) {
        return formatCents(cents);
    }

    /**
     * Only applies the button accessibility delegate, which replaces any earlier one.
     */
    public static void apply(View view) {
        setButtonAccessibility(view);
    }
}
