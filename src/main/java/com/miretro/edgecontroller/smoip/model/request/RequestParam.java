package com.miretro.edgecontroller.smoip.model.request;

import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

/**
 * The params of a request. Unset (null) fields are left out of the JSON.
 */
public class RequestParam extends SMoIPMessage.Params {
}
