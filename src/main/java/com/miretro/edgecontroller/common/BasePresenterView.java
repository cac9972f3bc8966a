package com.miretro.edgecontroller.common;

/**
 * Interface base class.
 *
 * Presenters  typically will interact with
 * views implementing this interface.
 */

public interface BasePresenterView {
}
