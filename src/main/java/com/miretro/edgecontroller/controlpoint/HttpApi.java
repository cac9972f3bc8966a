/*
 * Declares the unit's HTTP endpoints for Retrofit; each method issues one GET to a path relative
 * to the client's base URL, and its Single emits the decoded response once or fails.
 */
package com.miretro.edgecontroller.controlpoint;

import com.miretro.edgecontroller.smoip.model.response.SystemInfoResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemInfoSpecResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemNetworkWirelessResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemServicesResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemSourcesCASTResponse;
import com.miretro.edgecontroller.smoip.model.response.SystemUpdateResponse;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Interface specifying the HTTP endpoints
 *
 */
public interface HttpApi
{
    @GET("system/info")
    Single<SystemInfoResponse> getSystemInfo();

    @GET("system/info/spec")
    Single<SystemInfoSpecResponse> getSystemInfoSpec();

    /**
     * Shares the path of getSystemUpdate; the only difference is the fixed action=UPDATE query in
     * the URL.
     */
    @GET("system/update?action=UPDATE")
    Single<SystemUpdateResponse> updateSystem();

    @GET("system/update")
    Single<SystemUpdateResponse> getSystemUpdate();

    @GET("system/sources/CAST")
    Single<SystemSourcesCASTResponse>getSystemSourcesCAST();

    @GET("system/services")
    Single<SystemServicesResponse> getSystemServices();

    @GET("system/network/wireless?scan=true")
    Single<SystemNetworkWirelessResponse> getWifiList();

    /**
     * Retrofit appends zone and preset as query parameters and leaves out either one passed as
     * null; the reply is decoded as SystemServicesResponse.
     */
    @GET("zone/save_preset")
    Single<SystemServicesResponse> zoneSavePreset(@Query("zone") String zone, @Query("preset") Integer preset);
}
