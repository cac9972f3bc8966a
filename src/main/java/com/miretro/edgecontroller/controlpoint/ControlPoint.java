/*
 * Holds one process-wide control point behind static calls; getInstance returns null before create
 * or after destroy.
 */
package com.miretro.edgecontroller.controlpoint;

import com.miretro.edgecontroller.model.Unit;

public class ControlPoint
{
    private static CambridgeAudioControlPoint instance;

    public static void create(Unit unit)
    {
        // Tears down the previous instance before replacing it.
        if (instance != null)
        {
            instance.destroyControlPoint();
        }
        instance = unit.createCACP();
    }

    public static void destroy()
    {
        if (instance != null)
        {
            instance.destroyControlPoint();
            instance = null;
        }
    }

    public static CambridgeAudioControlPoint getInstance()
    {
        return instance;
    }
}
