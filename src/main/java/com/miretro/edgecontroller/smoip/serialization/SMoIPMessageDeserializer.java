/*
 * Turns one incoming JSON message into an Update, Increment or Response object that carries a
 * typed params payload. It reads path, type and result, then parses params as a class chosen by
 * path when result is 200, or as Error otherwise. Next it removes params from the JSON, parses the
 * rest by message type and attaches the payload with setParams. Messages without a path, or with
 * an unknown type, give null, and the JSON object passed in is changed in place.
 */
package com.miretro.edgecontroller.smoip.serialization;

import com.miretro.edgecontroller.smoip.model.MetadataExamples;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;
import com.miretro.edgecontroller.smoip.model.response.DisplayLayoutResponse;
import com.miretro.edgecontroller.smoip.model.response.PresetListResponse;
import com.miretro.edgecontroller.smoip.model.response.PresetsSpecResponse;
import com.miretro.edgecontroller.smoip.model.response.QueueAddResponse;
import com.miretro.edgecontroller.smoip.model.response.QueueDeleteResponse;
import com.miretro.edgecontroller.smoip.model.response.QueueInfoResponse;
import com.miretro.edgecontroller.smoip.model.response.QueueListResponse;
import com.miretro.edgecontroller.smoip.model.response.SessionResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemDisplayResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemDisplaySpecResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemInfoResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemNetworkResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemNetworkWirelessResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemNetworkWirelessSignalResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemPowerResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemPowerSpecResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemServicesResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemSourcesCASTResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemSourcesResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemUpdateResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemZonesResponse;
import com.miretro.edgecontroller.smoip.model.response.USB_AUDIOPropertiesResponse;
import com.miretro.edgecontroller.smoip.model.response.ZoneAudioPropertiesResponse;
import com.miretro.edgecontroller.smoip.model.response.ZoneAudioPropertiesSpecResponse;
import com.miretro.edgecontroller.smoip.model.response.ZonePlayControlSpecResponse;
import com.miretro.edgecontroller.smoip.model.response.ZonePlayStatePositionResponse;
import com.miretro.edgecontroller.smoip.model.response.ZonePlayStateResponse;
import com.miretro.edgecontroller.smoip.model.response.ZoneStateResponse;
import com.miretro.edgecontroller.smoip.model.response.ZoneStateSpecResponse;
import com.miretro.edgecontroller.utils.Log;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SMoIPMessageDeserializer implements JsonDeserializer<SMoIPMessage>
{
    /**
     * Accepted values of the type field; any other value makes getMsgType return null.
     */
    private static final String UPDATE = "update";
    private static final String INCREMENT = "increment";
    private static final String RESPONSE = "response";

    private static final String TAG = "SMoIP";
    private static final String TYPE = "type";
    private static final String PATH = "path";
    private static final String RESULT = "result";
    private static final String PARAMS = "params";

    /**
     * Only a result equal to this value takes the path-specific branch; any other number, 201
     * included, is parsed as an Error payload.
     */
    private static final int HTTP_OK = 200;

    public SMoIPMessageDeserializer()
    {

    }

    @Override
    public SMoIPMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        // Logs the raw message before any checks, so messages that are later rejected still appear
        // in the debug output.
        Log.d(TAG, json.toString());

        JsonObject jsonObject = json.getAsJsonObject();

        // A message with no path cannot be matched to a payload class, so it is dropped as null
        // before type or result are read.
        if(jsonObject.get(PATH) == null)
        {
            return null;
        }

        // Once a path exists, type and result are required: get returns null for an absent key,
        // and the getAs call that follows throws.
        String type = jsonObject.get(TYPE).getAsString();
        String path = jsonObject.get(PATH).getAsString();

        // getAsJsonObject returns null when params is absent, and a params value that is not an
        // object raises a ClassCastException.
        JsonObject jsonParams = jsonObject.getAsJsonObject(PARAMS);
        int result = jsonObject.get(RESULT).getAsInt();

        SMoIPMessage.Params params;

        if(result==HTTP_OK)
        {
            // For example, path "/zone/state" with result 200 parses params as ZoneStateResponse,
            // while the same path with result 500 gives an Error, whatever the path.
            params = context.deserialize(jsonParams, getParamsType(path));
        }
        else
        {
            params = context.deserialize(jsonParams, com.miretro.edgecontroller.smoip.model.base.Error.class);
        }

        // This must come after the params are parsed: with params removed, the message parse below
        // never reads them, and the typed object is attached afterwards. The caller's JsonElement
        // is the same object, so it loses params too.
        jsonObject.remove(PARAMS);

        //message should not have params push forward with the params class to get whole class
        Type msgType = getMsgType(type);

        // An unknown type returns null even though params were already parsed and removed from the
        // JSON.
        if(msgType!=null)
        {
            // The message's other fields come from the JSON, and setParams then supplies the
            // payload chosen by path and result.
            SMoIPMessage message = context.deserialize(json, msgType);
            message.setParams(params);
            return message;
        }

        return null;
    }

    /**
     * Maps the type string to a message class by exact, case-sensitive matching, so "Update" with
     * a capital letter returns null.
     */
    private Type getMsgType(String type)
    {
        switch(type)
        {
            case UPDATE:
                return SMoIPMessage.Update.class;
            case INCREMENT:
                return SMoIPMessage.Increment.class;
            case RESPONSE:
                return SMoIPMessage.Response.class;
            default:
                return null;
        }
    }

    /**
     * Maps a path to its payload class by exact string match; several paths share one class, and
     * an unlisted or differently spelled path gets the base Params class.
     */
    private Type getParamsType(String path)
    {
        switch(path)
        {
            // All three session paths produce a SessionResponse.
            case "/session/begin":
            case "/session/matching":
            case "/session/locale":
                return SessionResponse.class;
            case "/system/info":
                return SystemInfoResponse.class;
            case "/system/network":
                return SystemNetworkResponse.class;
            case "/system/network/wireless":
                return SystemNetworkWirelessResponse.class;
            case "/system/network/wireless/signal":
                return SystemNetworkWirelessSignalResponse.class;
            case "/system/zones":
                return SystemZonesResponse.class;
            case "/system/sources":
                return SystemSourcesResponse.class;
            case "/system/sources/CAST":
                return SystemSourcesCASTResponse.class;
            // Matching is exact and case-sensitive, so "/system/sources/usb_audio", or a path with
            // a trailing slash, falls to the default case.
            case "/system/sources/USB_AUDIO":
                return USB_AUDIOPropertiesResponse.class;
            case "/system/services":
                return SystemServicesResponse.class;
            case "/system/power":
                return SystemPowerResponse.class;
            case "/system/power/spec":
                return SystemPowerSpecResponse.class;
            case "/system/display":
                return SystemDisplayResponse.class;
            case "/system/display/spec":
                return SystemDisplaySpecResponse.class;
            case "/system/update":
                return SystemUpdateResponse.class;
            case "/zone/state":
                return ZoneStateResponse.class;
            case "/zone/state/spec":
                return ZoneStateSpecResponse.class;
            case "/zone/audio":
                return ZoneAudioPropertiesResponse.class;
            case "/zone/audio/spec":
                return ZoneAudioPropertiesSpecResponse.class;
            case "/zone/play_state":
                return ZonePlayStateResponse.class;
            case "/zone/play_state/position":
                return ZonePlayStatePositionResponse.class;
            case "/zone/play_control/spec":
                return ZonePlayControlSpecResponse.class;
            // Saving a preset and listing presets share the PresetListResponse payload.
            case "/zone/save_preset":
            case "/presets/list":
                return PresetListResponse.class;
            case "/presets/spec":
                return PresetsSpecResponse.class;
            case "/metadata/display_layout":
                return DisplayLayoutResponse.class;
            case "/queue/add":
                return QueueAddResponse.class;
            case "/queue/list":
                return QueueListResponse.class;
            case "/queue/delete":
                return QueueDeleteResponse.class;
            case "/queue/info":
                return QueueInfoResponse.class;
            // This path returns the MetadataExamples model class itself rather than a class from
            // the response package.
            case "/metadata/examples":
                return MetadataExamples.class;
            // Unlisted paths still deserialize, but only into the base Params type, so any
            // path-specific fields in params are left unmapped.
            default:
                return SMoIPMessage.Params.class;

        }
    }
}
