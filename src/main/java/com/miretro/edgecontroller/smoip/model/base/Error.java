package com.miretro.edgecontroller.smoip.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * The params of a reply whose result is not 200, and the body of an HTTP error.
 */
public class Error extends SMoIPMessage.Params
{
    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
