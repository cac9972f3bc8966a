/*
 * Contract the trim screen uses to reset every source's trim and to set one source's trim from a
 * slider position.
 */
package com.miretro.edgecontroller.volume.trim;

import com.miretro.edgecontroller.model.InputSource;

import io.reactivex.Observable;

import java.util.List;

public interface IVolumeTrim
{
    interface ViewModel
    {
        Observable<InputSource> resetAllTrim(List<InputSource> inputSourceList);
        
        void setSourceTrim(int trimVal, InputSource inputSource);
    }
}
