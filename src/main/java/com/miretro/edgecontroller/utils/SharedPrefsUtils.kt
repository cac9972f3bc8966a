/*
 * Wraps one private SharedPreferences file in typed getters and setters, with one key constant for
 * each stored value. Every setter writes through edit().apply(), which updates the in-memory
 * preferences at once and saves to disk in the background. Unset strings read back as "", the
 * banner time as 0, the volume limit as 100 and the two flags as false. The unit is kept as JSON
 * text and goes through a Gson instance that has UnitJsonDeserializer registered for Unit.
 */
package com.miretro.edgecontroller.utils

import android.content.Context
import android.content.SharedPreferences

import com.miretro.edgecontroller.model.Unit
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class SharedPrefsUtils(context: Context) {

    private val TAG = "SPU"

    /*****************************************************************
     *  Local values
     ****************************************************************/

    val PREFS_FILENAME = "com.miretro.edgecontroller"

    val UNIT_NAME = "unitName"
    val UNIT_TYPE = "unitType"
    val VOLUME_LIMIT_PERCENT = "volume_limit_percent"
    val IP_ADDRESS = "ip_address"
    val UPGRADE_BANNER_TIME = "upgrade_banner_time"
    val UPGRADE_BANNER_UNIT_ID = "upgrade_banner_unit_id"
    val PREVIOUS_SERVICE_PACK = "previous_service_pack"
    val PREVIOUS_UNIT_ID = "previous_unit_id"

    val UNIT = "unit"

    val DEBUG_MODE = "debugMode"

    val GET_STREAM_MAGIC_APP_SEEN = "get_stream_magic_app_seen"

    /**
     * Registering UnitJsonDeserializer for Unit routes the unit getter's parsing through that
     * adapter rather than Gson's default reflection.
     */
    private val gson: Gson = GsonBuilder().registerTypeAdapter(Unit::class.java, UnitJsonDeserializer()).create()

    /**
     * MODE_PRIVATE limits the file to this app, and every instance opened with PREFS_FILENAME
     * reads and writes the same stored values.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    /*****************************************************************
     *  Setters / Getters
     ****************************************************************/

    fun getIpAddress(): String? {
        return prefs.getString(IP_ADDRESS, "")
    }

    fun setIpAddress(ip: String?) {
        // Passing null to putString removes the key, so later reads return the default again.
        prefs.edit().putString(IP_ADDRESS, ip).apply()
    }

    var unitName: String?
        get() = prefs.getString(UNIT_NAME, "")
        set(name) = prefs.edit().putString(UNIT_NAME, name).apply()

    fun setUnitType(type: String?) {
        prefs.edit().putString(UNIT_TYPE, type).apply()
    }

    fun getUnitType(): String? {
        return prefs.getString(UNIT_TYPE, "")
    }


    /**
     * 100 when never set.
     */
    var volumeLimitPercent: Int
        get() = prefs.getInt(VOLUME_LIMIT_PERCENT, 100)
        set(percent) = prefs.edit().putInt(VOLUME_LIMIT_PERCENT, percent).apply()

    fun setUpgradeBannerTime(time: Long) {
        prefs.edit().putLong(UPGRADE_BANNER_TIME, time).apply()
    }

    fun getUpgradeBannerTime(): Long {
        return prefs.getLong(UPGRADE_BANNER_TIME, 0)
    }

    fun setUpgradeBannerUnitID(unitID: String?) {
        prefs.edit().putString(UPGRADE_BANNER_UNIT_ID, unitID).apply()
    }

    fun getUpgradeBannerUnitID(): String? {
        return prefs.getString(UPGRADE_BANNER_UNIT_ID, "")
    }

    fun setPreviousServicePack(version: String?) {
        prefs.edit().putString(PREVIOUS_SERVICE_PACK, version).apply()
    }

    fun getPreviousServicePack(): String? {
        return prefs.getString(PREVIOUS_SERVICE_PACK, "")
    }

    fun setPreviousUnitID(unitID: String?) {
        prefs.edit().putString(PREVIOUS_UNIT_ID, unitID).apply()
    }

    fun getPreviousUnitID(): String? {
        return prefs.getString(PREVIOUS_UNIT_ID, "")
    }

    /**
     * Each read parses the stored JSON again, so the getter returns a new Unit object rather than
     * the instance that was set.
     */
    var unit: Unit?
        get() = gson.fromJson(prefs.getString(UNIT, ""), Unit::class.java)
        set(unit) = prefs.edit().putString(UNIT, gson.toJson(unit)).apply()

    var debugMode: Boolean
        get() = prefs.getBoolean(DEBUG_MODE, false)
        set(enable) = prefs.edit().putBoolean(DEBUG_MODE, enable).apply()

    var getStreamMagicAppSeen: Boolean
        get() = prefs.getBoolean(GET_STREAM_MAGIC_APP_SEEN, false)
        set(seen) = prefs.edit().putBoolean(GET_STREAM_MAGIC_APP_SEEN, seen).apply()
}
