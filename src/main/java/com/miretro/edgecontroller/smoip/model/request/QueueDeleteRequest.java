package com.miretro.edgecontroller.smoip.model.request;

/**
 * Params of /queue/delete: the ids, or delete_all.
 */
public class QueueDeleteRequest extends RequestParam {
    public Integer[] ids;
    public Boolean deleteAll;
}
