/*
 * Maps a source identifier to the label shown for it. Legacy long names, short codes and the digit
 * strings "1" to "9" each fold onto one label, and any other string comes back as it was.
 */
package com.miretro.edgecontroller.utils;

/**
 * Used to return the original name for the source - for the known legacy source names
 * this will return the appropriate display value, any other name is returned unchanged
 */

public class OriginalSourceName {

    /**
     * Matching is exact and case-sensitive, so "Spotify" or "ir" fall through unchanged. The
     * argument must not be null, since a switch on a null String throws NullPointerException.
     */
    public static String getName(String shortSrcName) {
        switch (shortSrcName) {
            case "IR":
                return "Internet Radio";
            case "AIRPLAY":
                return "AirPlay";
            case "SPOTIFY":
                return "Spotify";
            case "MEDIA_PLAYER":
                return "Media Library";
            case "CAST":
                return "Chromecast built-in";
            case "ANALOGUE1":
            case "A1":
            // Digit codes run across the groups in order: 1 to 3 give A1 to A3, 4 to 6 give D1 to
            // D3, 7 gives D4, 8 gives D5 and 9 gives Bluetooth; A4 has no digit.
            case "1":
                return "A1";
            case "ANALOGUE2":
            case "A2":
            case "2":
                return "A2";
            case "ANALOGUE3":
            case "A3":
            case "3":
                return "A3";
            case "ANALOGUE4":
            case "A4":
                return "A4";


            case "SPDIF_TOSLINK":
            case "D1":
            case "4":
                return "D1";
            case "SPDIF_TOSLINK2":
            case "D2":
            case "5":
                return "D2";
            case "SPDIF_COAX":
            case "D3":
            case "6":
                return "D3";


            // HDMI1 and ARC both land on D4.
            case "HDMI1":
            case "ARC":
            case "7":
                return "D4";

            case "USB_AUDIO":
            case "USB Audio":
            case "8":
                return "D5";


            case "9":
            case "BLUETOOTH":
            case "BlueTooth":
                return "Bluetooth";
        }
        // No returned label maps to a different label, so calling this again on its own result
        // changes nothing; for example "D4" passes through unmatched.
        return shortSrcName;
    }
}
