package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /queue/move.
 */
public class QueueMoveRequest extends RequestParam {
}
