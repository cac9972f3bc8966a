/*
 * Gson model of a single int read from the usb_audio_class key; a missing key leaves it 0.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the USB audio class setting.
 */
public class USB_AUDIO {
    @SerializedName("usb_audio_class")
    private int usbAudioClass;

    public int getUsbAudioClass() {
        return usbAudioClass;
    }

    public void setUsbAudioClass(int usbAudioClass) {
        this.usbAudioClass = usbAudioClass;
    }
}
