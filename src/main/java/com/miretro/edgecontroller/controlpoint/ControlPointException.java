package com.miretro.edgecontroller.controlpoint;

/**
 * Exception thrown by the ControlPoint
 *
 */
public class ControlPointException extends Exception
{
    /**
     * The message is fixed, so this exception always reports an unimplemented method.
     */
    public ControlPointException()
    {
        super("Method not implemented");
    }
}
