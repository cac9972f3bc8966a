package com.miretro.edgecontroller.selectunit;

import com.miretro.edgecontroller.selectunit.model.Lookup;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;

/**
 * The path is relative to the Retrofit base URL. The response is a JSON array of Lookup entries.
 */
public interface UnitLookupApi {

    /**
     * Retrieve a list of units on the network
     * @return List of units from the host server
     */
    @GET("lookup-ip?format=json")
    Single<List<Lookup>> getLookupIP();
}
