package com.miretro.edgecontroller.smoip.model;

/**
 * The type Trim type spec. i.e. input / output trim.
 *
 */
public class TrimTypeSpec extends IntTypeSpec {

    /**
     * Boxed, so null when the spec carries no current value.
     */
    private Integer current;

    public Integer getCurrent() {
        return current;
    }

    public void setCurrent(Integer current) {
        this.current = current;
    }

}
