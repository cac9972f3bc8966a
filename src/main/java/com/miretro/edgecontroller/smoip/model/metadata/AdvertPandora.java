package com.miretro.edgecontroller.smoip.model.metadata;

/**
 * An advert: md.advert.pandora.
 */
public class AdvertPandora extends Metadata {
}
