/*
 * Plain holder with one field for each metadata type, each with a getter and a setter. Nothing
 * ties the fields together: each may be set on its own while the others stay null. The
 * service-specific track types sit beside the general Track and do not replace it, so code that
 * reads one field learns nothing about the rest. No field is serialized under a custom name here,
 * so any key mapping comes from the Gson instance that reads it.
 */
package com.miretro.edgecontroller.smoip.model;

import com.miretro.edgecontroller.smoip.model.metadata.AdvertPandora;
import com.miretro.edgecontroller.smoip.model.metadata.Bluetooth;
import com.miretro.edgecontroller.smoip.model.metadata.Input;
import com.miretro.edgecontroller.smoip.model.metadata.LibraryMetadata;
import com.miretro.edgecontroller.smoip.model.metadata.PandoraMetadata;
import com.miretro.edgecontroller.smoip.model.metadata.Radio;
import com.miretro.edgecontroller.smoip.model.metadata.SpotifyMetadata;
import com.miretro.edgecontroller.smoip.model.metadata.Track;

/**
 * Holds an example of each metadata type.
 */
public class MetadataExamples {
    private Track track;
    private LibraryMetadata trackLibrary;
    private PandoraMetadata trackPandora;
    private SpotifyMetadata trackSpotify;
    private AdvertPandora advertPandora;
    private Input input;
    private Bluetooth bluetooth;
    private Radio radio;

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public LibraryMetadata getTrackLibrary() {
        return trackLibrary;
    }

    public void setTrackLibrary(LibraryMetadata trackLibrary) {
        this.trackLibrary = trackLibrary;
    }

    public PandoraMetadata getTrackPandora() {
        return trackPandora;
    }

    public void setTrackPandora(PandoraMetadata trackPandora) {
        this.trackPandora = trackPandora;
    }

    public SpotifyMetadata getTrackSpotify() {
        return trackSpotify;
    }

    public void setTrackSpotify(SpotifyMetadata trackSpotify) {
        this.trackSpotify = trackSpotify;
    }

    public AdvertPandora getAdvertPandora() {
        return advertPandora;
    }

    public void setAdvertPandora(AdvertPandora advertPandora) {
        this.advertPandora = advertPandora;
    }

    public Input getInput() {
        return input;
    }

    public void setInput(Input input) {
        this.input = input;
    }

    public Bluetooth getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(Bluetooth bluetooth) {
        this.bluetooth = bluetooth;
    }

    public Radio getRadio() {
        return radio;
    }

    public void setRadio(Radio radio) {
        this.radio = radio;
    }


}
