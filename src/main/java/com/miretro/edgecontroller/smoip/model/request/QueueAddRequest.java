/*
 * Params of /queue/add, which say what to add and how to add it. The fields are named with
 * underscores, as the request keys are, and any field left null is left out of the JSON. The two
 * enums carry SerializedName values, so Gson writes their lowercase forms.
 */
package com.miretro.edgecontroller.smoip.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Params of /queue/add.
 */
public class QueueAddRequest extends RequestParam {
    /**
     * Null leaves the action out of the request altogether.
     */
    private Action action;
    private Type type;
    private String play_from_id;
    private String didl;
    private String server_udn;
    private String id;
    private String access_token;

    public Action getAction() { return action; }

    public void setAction(Action action) { this.action = action; }

    public Type getType() { return type; }

    public void setType(Type type) { this.type = type; }

    public String getPlay_from_id() { return play_from_id; }

    public void setPlay_from_id(String play_from_id) { this.play_from_id = play_from_id; }

    public String getDidl() { return didl; }

    public void setDidl(String didl) { this.didl = didl; }

    public String getServer_udn() { return server_udn; }

    public void setServer_udn(String server_udn) { this.server_udn = server_udn; }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getAccess_token() { return access_token; }

    public void setAccess_token(String access_token) { this.access_token = access_token; }

    public enum Action {
        /**
         * Gson writes REPLACE as "replace", APPEND as "append" and INSERT as "insert", not as the
         * constant names.
         */
        @SerializedName("replace") REPLACE,
        @SerializedName("append") APPEND,
        @SerializedName("insert") INSERT
    }

    public enum Type {
        /**
         * Written as "track", "album" or "playlist".
         */
        @SerializedName("track") TRACK,
        @SerializedName("album") ALBUM,
        @SerializedName("playlist") PLAYLIST
    }

}
