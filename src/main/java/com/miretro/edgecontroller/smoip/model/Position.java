package com.miretro.edgecontroller.smoip.model;

/**
 * The play position in seconds, from /zone/play_state/position.
 */
public class Position {
    private int position;

    public int getPosition() { return position; }

    public void setPosition(int position) { this.position = position; }
}
