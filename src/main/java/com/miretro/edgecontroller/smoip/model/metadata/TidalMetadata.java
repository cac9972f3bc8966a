/*
 * Adds no fields or methods to LibraryMetadata and only provides a separate type.
 */
package com.miretro.edgecontroller.smoip.model.metadata;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class TidalMetadata extends LibraryMetadata
{
    // Empty
}
