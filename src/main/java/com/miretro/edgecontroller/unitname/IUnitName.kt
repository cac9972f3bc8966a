/*
 * Contract for a view model exposing the current unit name and setter.
 */
package com.miretro.edgecontroller.unitname

import io.reactivex.subjects.BehaviorSubject

interface IUnitName {

    interface ViewModel {
        val unitNameBehaviorSubject: BehaviorSubject<String>
        fun setUnitName(name: String)
    }

}
