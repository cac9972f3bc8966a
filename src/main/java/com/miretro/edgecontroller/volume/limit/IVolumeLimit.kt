/*
 * Declares the view model contract for subscribing to limit updates, handling slider moves and
 * saving.
 */
package com.miretro.edgecontroller.volume.limit

/**
 * Interface for volume limit logic
 */
interface IVolumeLimit {

    interface ViewModel {
        fun subscribeToVolumeLimitPercentUpdates()
        fun onVolumeLimitSliderChanged(progress: Int
        )
        fun setVolumeLimit()
    }
}
