/*
 * Params subclass that wraps a MetadataExamples payload in its data field, read and written
 * through its getter and setter.
 */
package com.miretro.edgecontroller.smoip.model.response;

import com.miretro.edgecontroller.smoip.model.MetadataExamples;
import com.miretro.edgecontroller.smoip.model.base.SMoIPMessage;

public class MetadataExampleResponse extends SMoIPMessage.Params
{
    private MetadataExamples data;

    public MetadataExamples getData() { return data; }

    public void setData(MetadataExamples data) { this.data = data; }
}
