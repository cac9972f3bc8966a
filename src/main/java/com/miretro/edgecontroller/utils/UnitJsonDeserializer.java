/*
 * Turns any JSON read for the Unit type into an SMoIPUnit through Gson's context. The concrete
 * class is therefore fixed, whatever fields the JSON holds.
 */
package com.miretro.edgecontroller.utils;

import com.miretro.edgecontroller.model.SMoIPUnit;
import com.miretro.edgecontroller.model.Unit;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UnitJsonDeserializer implements JsonDeserializer<Unit> {

    @Override
    public Unit deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return context.deserialize(json, SMoIPUnit.class);
    }
}
