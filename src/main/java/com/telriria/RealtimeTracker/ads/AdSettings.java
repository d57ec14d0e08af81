/*
 * Holds the app-wide ad switches, slot positions and interstitial delays as static fields, which
 * applySettings fills from a compact string with one character per setting. Indexes 0–5 are on/off
 * flags, 6–11 and 16–19 are positions read through parsePosition, and 12–15 are delays in
 * milliseconds built from a single digit. The fields keep their values between calls, so each call
 * only overwrites the indexes its string covers.
 */
package com.telriria.RealtimeTracker.ads;

import com.telriria.RealtimeTracker.AppLogger;

public class AdSettings {

    /**
     * Only flag that starts enabled; the other five flags stay false until a '1' is seen at their
     * index.
     */
    public static boolean leaveAppInterstitialsEnabled = true;

    public static boolean bannerEnabled;
    public static boolean interstitialEnabled;
    public static boolean nativeEnabled;
    public static boolean resumeInterstitialsEnabled;
    public static boolean returnFromSubViewInterstitialsEnabled;

    /**
     * Only the primary slot defaults to a visible position; every other slot, including the extra
     * ones, starts as NONE.
     */
    public static AdPosition primaryPosition = AdPosition.DEFAULT;
    public static AdPosition secondaryPosition = AdPosition.NONE;
    public static AdPosition tertiaryPosition = AdPosition.NONE;
    public static AdPosition quaternaryPosition = AdPosition.NONE;
    public static AdPosition quinaryPosition = AdPosition.NONE;
    public static AdPosition senaryPosition = AdPosition.NONE;

    /**
     * -1 marks an unset delay; a '0' at indexes 12–15 also writes -1, while '1' gives 0 ms, so
     * zero is a real delay here.
     */
    public static int openBubbleInterstitialsDelayMs = -1;
    public static int closeBubbleInterstitialsDelayMs = -1;
    public static int changeBubbleInterstitialsDelayMs = -1;
    public static int openBubbleFirstTimeInterstitialsDelayMs = -1;

    public static AdPosition primaryExtraPosition = AdPosition.NONE;
    public static AdPosition secondaryExtraPosition = AdPosition.NONE;
    public static AdPosition tertiaryExtraPosition = AdPosition.NONE;
    public static AdPosition quaternaryExtraPosition = AdPosition.NONE;

    // Each character of the config string sets the flag, position or delay at its index.
    public static void applySettings(String config) {
        // A null config changes nothing. A shorter string leaves later fields as they were, and
        // characters past index 19 are ignored. Example: "110001" enables banner and interstitial,
        // disables native and the resume and return-from-sub-view interstitials, and keeps the
        // leave-app interstitial on.
        if (config != null) {
            // The loop stops at the string's end, so an empty string changes nothing at all.
            for (int i = 0; i < config.length(); i++) {
                // Only '1' counts as true; '0', letters and any other character all clear the
                // flag.
                boolean v = config.charAt(i) == '1';
                switch (i) {
                    case 0:
                        bannerEnabled = v;
                        break;
                    case 1:
                        interstitialEnabled = v;
                        break;
                    case 2:
                        nativeEnabled = v;
                        break;
                    case 3:
                        resumeInterstitialsEnabled = v;
                        break;
                    case 4:
                        returnFromSubViewInterstitialsEnabled = v;
                        break;
                    case 5:
                        leaveAppInterstitialsEnabled = v;
                        break;
                    case 6:
                        // Indexes 6–11 fill the six main slots in order, e.g. '2' at index 6 puts
                        // the primary slot at CENTER_BOTTOM.
                        primaryPosition = parsePosition(config.charAt(i));
                        break;
                    case 7:
                        secondaryPosition = parsePosition(config.charAt(i));
                        break;
                    case 8:
                        tertiaryPosition = parsePosition(config.charAt(i));
                        break;
                    case 9:
                        quaternaryPosition = parsePosition(config.charAt(i));
                        break;
                    case 10:
                        quinaryPosition = parsePosition(config.charAt(i));
                        break;
                    case 11:
                        senaryPosition = parsePosition(config.charAt(i));
                        break;
                    case 12:
                        try {
                            // A digit d above zero becomes (d-1)*1000 ms: '3' gives 2000, '1'
                            // gives 0 and '9' gives 8000; '0' yields -1.
                            int value = Integer.parseInt(String.valueOf(config.charAt(i)));
                            if (value > 0) {
                                value = (value - 1) * 1000;
                                openBubbleInterstitialsDelayMs = value;
                            } else {
                                openBubbleInterstitialsDelayMs = -1;
                            }
                        } catch (Exception ex) {
                            // A non-digit such as 'x' throws NumberFormatException, which is
                            // logged here and leaves the previous delay unchanged.
                            AppLogger.logError("Exception parse openBubbleInterstitialsDelaySeconds", ex);
                        }
                        break;
                    case 13:
                        try {
                            // Same digit rule as index 12, applied to the close delay.
                            int value = Integer.parseInt(String.valueOf(config.charAt(i)));
                            if (value > 0) {
                                value = (value - 1) * 1000;
                                closeBubbleInterstitialsDelayMs = value;
                            } else {
                                closeBubbleInterstitialsDelayMs = -1;
                            }
                        } catch (Exception ex) {
                            AppLogger.logError("Exception parse closeBubbleInterstitialsDelaySeconds", ex);
                        }
                        break;
                    case 14:
                        try {
                            // Same rule for the change delay: e.g. '5' gives 4000 ms.
                            int value = Integer.parseInt(String.valueOf(config.charAt(i)));
                            if (value > 0) {
                                value = (value - 1) * 1000;
                                changeBubbleInterstitialsDelayMs = value;
                            } else {
                                changeBubbleInterstitialsDelayMs = -1;
                            }
                        } catch (Exception ex) {
                            AppLogger.logError("Exception parse changeBubbleInterstitialsDelayMs", ex);
                        }
                        break;
                    case 15:
                        try {
                            // Same rule for the first-open delay, kept separate from the ordinary
                            // open delay at index 12.
                            int value = Integer.parseInt(String.valueOf(config.charAt(i)));
                            if (value > 0) {
                                value = (value - 1) * 1000;
                                openBubbleFirstTimeInterstitialsDelayMs = value;
                            } else {
                                openBubbleFirstTimeInterstitialsDelayMs = -1;
                            }
                        } catch (Exception ex) {
                            AppLogger.logError("Exception parse openBubbleFirstTimeInterstitialsDelayMs", ex);
                        }
                        break;
                    case 16:
                        // Indexes 16–19 fill the four extra slots with the same digit mapping as
                        // the main slots.
                        primaryExtraPosition = parsePosition(config.charAt(i));
                        break;
                    case 17:
                        secondaryExtraPosition = parsePosition(config.charAt(i));
                        break;
                    case 18:
                        tertiaryExtraPosition = parsePosition(config.charAt(i));
                        break;
                    case 19:
                        quaternaryExtraPosition = parsePosition(config.charAt(i));
                        break;
                }
            }
        }
    }

    /**
     * Maps '1' to DEFAULT, '2' to CENTER_BOTTOM, '3' to CENTER_TOP and '4' to RANDOM; any other
     * character, including '0', gives NONE rather than failing.
     */
    private static AdPosition parsePosition(char ch) {
        AdPosition pos;
        switch (ch) {
            case '1':
                pos = AdPosition.DEFAULT;
                break;
            case '2':
                pos = AdPosition.CENTER_BOTTOM;
                break;
            case '3':
                pos = AdPosition.CENTER_TOP;
                break;
            case '4':
                pos = AdPosition.RANDOM;
                break;
            default:
                pos = AdPosition.NONE;
                break;
        }
        return pos;
    }

}
