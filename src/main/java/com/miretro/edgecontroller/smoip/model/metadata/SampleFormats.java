/*
 * Names the two sample formats as string constants for comparing format strings.
 */
package com.miretro.edgecontroller.smoip.model.metadata;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class SampleFormats
{
    public static final String PCM = "PCM";

    public static final String DSD = "DSD";
}
