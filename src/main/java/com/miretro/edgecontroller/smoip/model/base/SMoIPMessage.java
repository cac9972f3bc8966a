package com.miretro.edgecontroller.smoip.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * The SMoIP envelope. The unit sends {"type","path","result","params"}; the app sends a Request,
 * {"path","params"}.
 */
public abstract class SMoIPMessage
{
    @SerializedName("path")
    private String path;

    @SerializedName("params")
    private Params params;

    public String getPath() { return path; }

    public Params getParams() { return params; }

    public void setParams(Params params) { this.params = params; }

    /**
     * A request to the unit. Only path and params are written.
     */
    public static class Request<T extends Params>
    {
        @SerializedName("path")
        private final String path;

        @SerializedName("params")
        private final T params;

        public Request(String path, T params)
        {
            this.path = path;
            this.params = params;
        }

        public String getPath() { return path; }

        public T getParams() { return params; }
    }

    /**
     * The base of every envelope the unit sends: the result code besides path and params.
     */
    public abstract static class Reply extends SMoIPMessage
    {
        @SerializedName("type")
        private String type;

        @SerializedName("result")
        private int result;

        public String getType() { return type; }

        public int getResult() { return result; }
    }

    /** The reply to a request. */
    public static class Response extends Reply { }

    /** A change pushed on a subscribed path. */
    public static class Update extends Reply { }

    /** A change pushed on a subscribed path, handled as an update. */
    public static class Increment extends Reply { }

    /**
     * The params of a message. A one-shot request carries a tag, which the unit echoes in its reply.
     */
    public static class Params
    {
        @SerializedName("tag")
        private String tag;

        public String getTag() { return tag; }

        public void setTag(String tag) { this.tag = tag; }
    }
}
