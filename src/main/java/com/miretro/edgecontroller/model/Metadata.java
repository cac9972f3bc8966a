/*
 * Holder for what is playing, with no logic of its own. Values arrive through the setters and
 * leave through the getters unchanged. Unset objects read as null, and unset primitives read as
 * false or 0.
 */
package com.miretro.edgecontroller.model;

/**
 * What is playing, as the control point hands it on.
 */
public class Metadata {
    private String source;
    private String artUrl;
    /**
     * A primitive, so it is false until it is set.
     */
    private boolean track;
    private String artist;
    private String title;
    private String album;
    /**
     * A primitive int: 0 when it was never set, which cannot be told apart from a real zero.
     */
    private int duration;
    private String name;

    public String getSource() { return source; }

    public void setSource(String source) { this.source = source; }

    public String getArtUrl() { return artUrl; }

    public void setArtUrl(String artUrl) { this.artUrl = artUrl; }

    public boolean isTrack() { return track; }

    public void setTrack(boolean track) { this.track = track; }

    public String getArtist() { return artist; }

    public void setArtist(String artist) { this.artist = artist; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getAlbum() { return album; }

    public void setAlbum(String album) { this.album = album; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }
}
