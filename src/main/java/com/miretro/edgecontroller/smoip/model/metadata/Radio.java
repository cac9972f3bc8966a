/*
 * Metadata for a radio station. It holds the station and slogan, the current title, artist and
 * album, and the stream's codec and bitrate.
 */
package com.miretro.edgecontroller.smoip.model.metadata;

/**
 * A radio station: md.radio, md.radio.airable.
 */
public class Radio extends Metadata {
    private String station;
    private String title;
    private String artist;
    private String album;
    private String slogan;
    private String codec;
    /**
     * A primitive int, so 0 when the key is absent.
     */
    private int bitrate;

    public String getStation() { return station; }

    public void setStation(String station) { this.station = station; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getArtist() { return artist; }

    public void setArtist(String artist) { this.artist = artist; }

    public String getAlbum() { return album; }

    public void setAlbum(String album) { this.album = album; }

    public String getSlogan() { return slogan; }

    public void setSlogan(String slogan) { this.slogan = slogan; }

    public String getCodec() { return codec; }

    public void setCodec(String codec) { this.codec = codec; }

    public int getBitrate() { return bitrate; }

    public void setBitrate(int bitrate) { this.bitrate = bitrate; }
}
