/*
 * Track metadata from a library, adding audio-format details to the title, artist, album and
 * duration that come from Track. The string fields stay null and the numeric and boolean fields
 * read 0 or false when a key is absent.
 */
package com.miretro.edgecontroller.smoip.model.metadata;

/**
 * A track from a library (md.track.library) with its audio format.
 */
public class LibraryMetadata extends Track {
    private String sampleFormat;
    private String encoding;
    /**
     * false both when the unit says lossy and when it says nothing.
     */
    private boolean lossless;
    private int sampleRate;
    /**
     * bitDepth and bitrate are primitive ints, so a missing value reads as 0.
     */
    private int bitDepth;
    private int bitrate;
    /**
     * Track has no codec field, so only library tracks carry one.
     */
    private String codec;

    public String getSampleFormat() { return sampleFormat; }

    public void setSampleFormat(String sampleFormat) { this.sampleFormat = sampleFormat; }

    public String getEncoding() { return encoding; }

    public void setEncoding(String encoding) { this.encoding = encoding; }

    public boolean isLossless() { return lossless; }

    public void setLossless(boolean lossless) { this.lossless = lossless; }

    public int getSampleRate() { return sampleRate; }

    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }

    public int getBitDepth() { return bitDepth; }

    public void setBitDepth(int bitDepth) { this.bitDepth = bitDepth; }

    public int getBitrate() { return bitrate; }

    public void setBitrate(int bitrate) { this.bitrate = bitrate; }

    public String getCodec() { return codec; }

    public void setCodec(String codec) { this.codec = codec; }
}
