/*
 * Declares the IR presets contract as a nested ViewModel interface for loading, selecting,
 * deleting and adding presets by number.
 */
package com.miretro.edgecontroller.main.presets;

import com.miretro.edgecontroller.main.presets.model.data.Preset;

import io.reactivex.Single;

/**
 * Defines the interface for IR presets.
 */

public interface IPresets {
    interface ViewModel {
        void getLatestPresets();

        void selectPreset(Preset preset);

        void deletePreset(Preset preset);

        Single addPreset(Integer presetNumber);
    }
}
