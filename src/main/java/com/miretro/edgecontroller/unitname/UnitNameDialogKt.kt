package com.miretro.edgecontroller.unitname

/**
 * Log tag for this package; the view model declares its own private TAG.
 */
internal const val TAG = "UNAD"
