/*
 * Params of /queue/list: ids, or a window given by start and count, all nullable.
 */
package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /queue/list.
 */
public class QueueListRequest extends RequestParam {
    public Integer[] ids;
    public Integer start;
    public Integer count;
}
