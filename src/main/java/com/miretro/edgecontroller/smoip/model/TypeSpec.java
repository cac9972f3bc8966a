/*
 * Package-private base of the setting specs, which BoolTypeSpec extends. It holds only the
 * readonly flag, which is null when the key is absent.
 */
package com.miretro.edgecontroller.smoip.model;

import com.google.gson.annotations.SerializedName;

abstract class TypeSpec {
    @SerializedName("readonly")
    private Boolean readonly;

    public Boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }
}
