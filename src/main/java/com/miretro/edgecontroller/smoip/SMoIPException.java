/*
 * Checked exception that SMoIPClient passes to streams when the connection fails.
 */
package com.miretro.edgecontroller.smoip;

public class SMoIPException extends Exception {
}
