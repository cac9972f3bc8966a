/*
 * Contract for a view model that steps the volume up or down.
 */
package com.miretro.edgecontroller.volume.adjust

interface IVolumeAdjust {

    interface ViewModel {
        fun volumeAdjust(up: Boolean)
    }
}
