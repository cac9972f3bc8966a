package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /queue/info.
 */
public class QueueInfoRequest extends UpdatableRequestParam {
}
