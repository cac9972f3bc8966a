package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

/**
 * Params body for the /session/* paths.
 */
public class SessionResponse extends SMoIPMessage.Params {
}
