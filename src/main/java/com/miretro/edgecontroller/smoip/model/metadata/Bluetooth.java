/*
 * Metadata for a Bluetooth source. It carries its own title, artist and album fields, because the
 * base Metadata has none, along with the link state, codec and sample rate.
 */
package com.miretro.edgecontroller.smoip.model.metadata;

/**
 * A Bluetooth source: md.bluetooth.
 */
public class Bluetooth extends Metadata {
    /**
     * Kept as the raw string the unit sends.
     */
    private String state;
    private String codec;
    private String title;
    private String artist;
    private String album;
    /**
     * A primitive int, so 0 when the key is absent.
     */
    private int sampleRate;

    public String getState() { return state; }

    public void setState(String state) { this.state = state; }

    public String getCodec() { return codec; }

    public void setCodec(String codec) { this.codec = codec; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getArtist() { return artist; }

    public void setArtist(String artist) { this.artist = artist; }

    public String getAlbum() { return album; }

    public void setAlbum(String album) { this.album = album; }

    public int getSampleRate() { return sampleRate; }

    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
}
