/*
 * Stateless static helpers for the UI: capitalising and reading view text, email validation,
 * turning date strings into display text or epoch milliseconds, SIM presence and amount
 * formatting. Only the shared decimalFormat and the compiled email pattern persist between calls.
 * Most parsing helpers catch their own exceptions and fall back to an empty string, 0 or the raw
 * value, so those results also signal failure.
 */
package meldarel.smartmeter.apputils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import meldarel.smartmeter.R;

public class AppUtils {
    /**
     * Drops trailing zeros, keeps at most two decimals and has no grouping; in an English locale
     * 12.0 gives "12", 12.5 gives "12.5" and 3.456 gives "3.46".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#########0.##");
    private static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"+"(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    public static String capitalizeFirstLetter(String original) {
        if (original == null || original.length() == 0) {
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }
    /**
     * Three-way result: -1 for null or empty, 1 for a match, 0 otherwise.
     */
    public static int checkEmail(String email) {
        if (email == null || email.isEmpty()) {
            return -1;
        }
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches() ? 1 : 0;
    }
    /**
     * The trailing Z is matched as a literal, so the time is read in the device's default zone
     * rather than UTC. Unparseable text yields an empty string, and only ParseException is caught.
     */
    public static String convertDate(String strDate) {
        String PAYPAL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PAYPAL_DATE_FORMAT);
        String newFormat = "";
        try {
            Date date = simpleDateFormat.parse(strDate);
            newFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newFormat;
    }

    /**
     * Only ABSENT and UNKNOWN count as missing; locked, not-ready and other states return true.
     */
    public static boolean isSimAvailable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_UNKNOWN:
                return false;
        }
        return true;
    }
    /**
     * Whitespace-only text also comes back as "" because of the trim.
     */
    public static String getStringEditTextValue(EditText editText) {
        if (editText != null && editText.length() > 0)
            return editText.getText().toString().trim();
        else return "";
    }

    public static String getStringTextViewValue(TextView textView) {
        if (textView != null && textView.length() > 0)
            return textView.getText().toString().trim();
        else return "";
    }

    public static String formatDouble(double amount) {
        try {
            return decimalFormat.format(amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback when formatting throws: the plain Java rendering, e.g. "12.0" rather than "12".
        return String.valueOf(amount);
    }

    public static String formatFloat(float amount) {
        try {
            return decimalFormat.format(amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(amount);
    }

    /**
     * Strips every leading dash, not just one: "--5" gives "5" and "---" gives ""; inner dashes
     * stay.
     */
    public static String removeLeadingDash(String str) {
        if (str == null) return null;
        int i, count;
        char[] c = str.toCharArray();
        count = str.length();
        for (i = 0; i < count && c[i] == '-'; i++) ;
        if (i != 0)
            return str.substring(i);
        return str;
    }

    public static long getCurrentTimeStamp() {
        // The clock is read twice, so the logged value can differ slightly from the returned one.
        LogUtils.infoMsg(String.valueOf(System.currentTimeMillis()));
        return System.currentTimeMillis();
    }

    public static long dateIntoTimeStamp(String timeStampString){
        String DATE_FORMAT = "MMM dd yyyy hh:mm aa";
        // Parsed in the default locale, so month and AM/PM words must be in the device language;
        // failure returns 0.
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT,Locale.getDefault());
        long timestamp = 0;
        try {
            Date lastDate = df.parse(timeStampString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(lastDate);
            timestamp = cal.getTimeInMillis();

        } catch (ParseException e) { e.printStackTrace(); }
        return timestamp;
    }
    public static long newDateIntoTimeStamp(String timeStampString){
        // Same as dateIntoTimeStamp, but the text must start with a full weekday name and a comma.
        String DATE_FORMAT = "EEEE, MMM dd yyyy hh:mm aa";
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT,Locale.getDefault());
        long timestamp = 0;
        try {
            Date lastDate = df.parse(timeStampString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(lastDate);
            timestamp = cal.getTimeInMillis();

        } catch (ParseException e) { e.printStackTrace(); }
        return timestamp;
    }
    /**
     * currencyType 0, 1 and 3 pick the patterns. Amounts with a dot are rounded to two places and
     * formatted with pattern, and whole amounts with amPattern. For type 0, "1234.5" gives
     * "1,234.50" and "1234" gives "1,234"; type 1 turns "1234" into "1,234.00". Any exception
     * leaves the amount empty, so only the suffix or "" is returned.
     */
    public static SpannableString formatAmountRound(String amount, Context context, int currencyType, boolean showRupees) {
        String pattern = "";
        String amPattern = "";
        String formattedAmount = "";
        try {
            switch (currencyType) {
                case 0:
                    pattern = "###,###,###,##0.00";
                    amPattern = "#,###,###,###";
                    break;
                case 1:
                    pattern = "#,###,###,##0.00";
                    amPattern = "#,###,###,##0.00";
                    break;
                case 3:
                    pattern = "###,###,###,##0";
                    amPattern = "#,###,###,###";
                    break;
                default:
                    break;
            }
            // Only a closing ".00" is removed, so "12.00" becomes "12" while "12.0" and "12.005"
            // keep their dot and take the rounding branch.
            if (amount.contains(".00") || amount.contains(".0")) {
                amount = amount.replaceAll("\\.00$", "");
            }
            if (amount.contains(".")) {
                BigDecimal number = new BigDecimal(amount);
                // Half-even on the exact decimal: "2.345" becomes 2.34 and "2.355" becomes 2.36.
                number = number.setScale(2, BigDecimal.ROUND_HALF_EVEN);
                double amountDouble = Double.parseDouble(number.toString());
                NumberFormat numberFormat = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
                formattedAmount = numberFormat.format(amountDouble);
            } else {
                double amountDouble = Double.parseDouble(amount);
                // Rounds to a whole number with commas, e.g. 1234 gives "1,234"; the commas are
                // stripped below because Long.parseLong rejects them.
                NumberFormat numberFormat = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.ENGLISH));
                String strFormatNumber = numberFormat.format(amountDouble);
                if (strFormatNumber.contains(".00")) {
                    strFormatNumber = strFormatNumber.replace(".00", "");
                }
                Long longValue;
                if (strFormatNumber.contains(",")) {
                    String str = strFormatNumber.replaceAll(",", "");
                    longValue = Long.parseLong(str);
                } else {
                    longValue = Long.parseLong(strFormatNumber);
                }
                // Locale.US fixes comma grouping and dot decimals whatever the device locale.
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                formatter.applyPattern(amPattern);
                formattedAmount = formatter.format(longValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (showRupees) {
            return new SpannableString(formattedAmount.trim() + " " + context.getResources().getString(R.string.rupees));
        } else {
            return new SpannableString(formattedAmount.trim());
        }
    }
}
