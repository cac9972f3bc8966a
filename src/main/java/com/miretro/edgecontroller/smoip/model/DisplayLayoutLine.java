package com.miretro.edgecontroller.smoip.model;

/**
 * Package-private. It is reached through DisplayLayout.getLines().
 */
class DisplayLayoutLine {

    private String path;

    private boolean showBlank;

    /**
     * 
     * @return
     *     The path
     */
    public String getPath() {
        return path;
    }

    /**
     * 
     * @param path
     *     The path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 
     * @return
     *     The showBlank
     */
    public boolean isShowBlank() {
        return showBlank;
    }

    /**
     * 
     * @param showBlank
     *     The showBlank
     */
    public void setShowBlank(boolean showBlank) {
        this.showBlank = showBlank;
    }

}
