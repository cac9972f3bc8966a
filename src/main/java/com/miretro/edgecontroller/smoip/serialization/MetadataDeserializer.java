/*
 * Chooses the concrete Metadata subclass for a JSON object from the string in its "class" field,
 * then has the Gson context parse the whole object as that subclass. Matching is an exact string
 * comparison, so the dotted names do not form a hierarchy: "md.track.spotify.extra" does not
 * become a Spotify track. Any class string not listed here, and a missing "class" field, both end
 * at Track.
 */
package com.miretro.edgecontroller.smoip.serialization;

import com.miretro.edgecontroller.smoip.model.metadata.AdvertPandora;
import com.miretro.edgecontroller.smoip.model.metadata.Bluetooth;
import com.miretro.edgecontroller.smoip.model.metadata.CastMetadata;
import com.miretro.edgecontroller.smoip.model.metadata.Input;
import com.miretro.edgecontroller.smoip.model.metadata.LibraryMetadata;
import com.miretro.edgecontroller.smoip.model.metadata.Metadata;
import com.miretro.edgecontroller.smoip.model.metadata.PandoraMetadata;
import com.miretro.edgecontroller.smoip.model.metadata.Radio;
import com.miretro.edgecontroller.smoip.model.metadata.SpotifyMetadata;
import com.miretro.edgecontroller.smoip.model.metadata.TidalMetadata;
import com.miretro.edgecontroller.smoip.model.metadata.Track;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class MetadataDeserializer implements JsonDeserializer<Metadata>
{
    private static final String CLASS = "class";

    /**
     * Values of the class field, each compared verbatim with the string read from the JSON.
     */
    private static final String MD_INPUT = "md.input";
    private static final String MD_BLUETOOTH = "md.bluetooth";
    private static final String MD_TRACK = "md.track";
    private static final String MD_TRACK_LIBRARY = "md.track.library";
    private static final String MD_TRACK_SPOTIFY = "md.track.spotify";
    private static final String MD_TRACK_TIDAL = "md.track.tidal";
    private static final String MD_TRACK_TIDAL_CONNECT = "md.track.tidalconnect";
    private static final String MD_TRACK_PANDORA = "md.track.pandora";
    private static final String MD_TRACK_CAST = "md.track.cast";
    private static final String MD_RADIO ="md.radio";
    private static final String MD_RADIO_AIRABLE = "md.radio.airable";
    private static final String MD_ADVERT_PANDORA = "md.advert.pandora";

    @Override
    public Metadata deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        // A missing class field becomes the empty string, so the switch falls to its default case
        // instead of failing. The element must be a JSON object, or getAsJsonObject throws.
        String metadataClass = json.getAsJsonObject().has(CLASS) ? json.getAsJsonObject().get(CLASS).getAsString() : "";

        switch(metadataClass)
        {
            case MD_INPUT:
                return context.deserialize(json, Input.class);

            case MD_BLUETOOTH:
                return context.deserialize(json, Bluetooth.class);

            case MD_ADVERT_PANDORA:
                return context.deserialize(json, AdvertPandora.class);

            // Both the plain radio name and the airable radio name parse into Radio.
            case MD_RADIO:
            case MD_RADIO_AIRABLE:
                return context.deserialize(json, Radio.class);

            case MD_TRACK_TIDAL:
                return context.deserialize(json, TidalMetadata.class);

            case MD_TRACK_LIBRARY:
                return context.deserialize(json, LibraryMetadata.class);

            case MD_TRACK_SPOTIFY:
                return context.deserialize(json, SpotifyMetadata.class);

            case MD_TRACK_PANDORA:
                return context.deserialize(json, PandoraMetadata.class);

            case MD_TRACK_CAST:
                return context.deserialize(json, CastMetadata.class);

            // tidalconnect is grouped with md.track and with unknown values, so it becomes a plain
            // Track rather than TidalMetadata. For example, {"class":"md.track.tidalconnect"} and
            // {} both give a Track.
            case MD_TRACK:
            case MD_TRACK_TIDAL_CONNECT:
            default:
                return context.deserialize(json, Track.class);
        }
    }
}
