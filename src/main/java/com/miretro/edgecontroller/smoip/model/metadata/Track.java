/*
 * Metadata for a track, holding the title, artist, album and duration; LibraryMetadata extends it
 * with format details.
 */
package com.miretro.edgecontroller.smoip.model.metadata;

/**
 * A track: md.track and its kinds. The duration is in seconds.
 */
public class Track extends Metadata {
    private String title;
    private String artist;
    private String album;
    /**
     * In seconds; a primitive, so 0 when the key is absent.
     */
    private int duration;

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getArtist() { return artist; }

    public void setArtist(String artist) { this.artist = artist; }

    public String getAlbum() { return album; }

    public void setAlbum(String album) { this.album = album; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }
}
