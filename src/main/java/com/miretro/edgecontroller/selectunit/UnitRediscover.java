/*
 * Finds units by querying addresses over HTTP directly, instead of by network discovery, and
 * pushes each found unit into a BehaviorSubject. The constructor does all the work. It builds a
 * Retrofit client for the lookup service, probes the last saved address when the saved prefs
 * describe a usable unit, and then probes every other address the service lists. checkForUnit
 * keeps only units that pass nqOnlyFilter and passes them to connectToUnit. connectToUnit reads
 * the CAST source state to set the cast-capable and configured flags before it emits. Results
 * arrive on the main thread.
 */
package com.miretro.edgecontroller.selectunit;

import com.miretro.edgecontroller.EdgeApplication;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.model.SMoIPUnit;
import com.miretro.edgecontroller.model.Unit;
import com.miretro.edgecontroller.selectunit.model.Lookup;
import com.miretro.edgecontroller.smoip.model.CAST;
import com.miretro.edgecontroller.smoip.model.Info;
import com.miretro.edgecontroller.utils.Log;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UnitRediscover {
    /**
     * The lookup service's base URL; the setting edge.lookupUrl points it elsewhere.
     */
    private static final String UNIT_LOOKUP_URL = System.getProperty("edge.lookupUrl", "https://upgrades.example/cgi-bin/");
    private static final String TAG = "UNITRED";

    /**
     * Only the latest unit is kept, so a subscriber that attaches after several finds gets the
     * last one and every later one, but not the earlier ones.
     */
    private BehaviorSubject<Unit> unitFoundBehaviorSubject= BehaviorSubject.create();
    private List<Lookup> lookupList=null;

    public UnitRediscover() {
        Log.d(TAG,"UnitRediscover()");

        // The naming policy only affects fields without @SerializedName, and every Lookup field
        // has one.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();

        final OkHttpClient client = new OkHttpClient.Builder()
                .build();




        final UnitLookupApi unitLookup = new Retrofit.Builder()
                .baseUrl(UNIT_LOOKUP_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(UnitLookupApi.class);

        // All three prefs values must be non-null, because length() and equals are called on them.
        String currentIP=EdgeApplication.prefs.getIpAddress();
        String unitID=EdgeApplication.prefs.getPreviousUnitID();
        String type=EdgeApplication.prefs.getUnitType();
        Log.d(TAG,"Last Unit: ipAddress="+currentIP+" unitID="+unitID+" unitType="+type);


        //first we try the previously known address
        final boolean lastUnitChecked=(currentIP.length()>0)&&(unitID.length()>0)&&type.equals(SMoIPUnit.TYPE);
        if(lastUnitChecked){
            Log.d(TAG,"Checking for last unit at ip="+currentIP);
            checkForUnit(currentIP);
        }

        //secondly we check for all units listed on the server, ignoring if they match a previous address
        unitLookup.getLookupIP()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((list)->{
                    // The request runs on the io scheduler and this callback runs on the main
                    // thread.
                    Log.d(TAG,"Checking for "+list.size()+" units");
                    for (int i = 0; i <list.size(); i++) {
                        // Skips the address when it was already checked above. Duplicate entries in
                        // the list are each checked.
                        if(!lastUnitChecked||!list.get(i).getInternalip().equals(currentIP)){
                            // Each probe is separate and runs its own request, so the order of
                            // results is not fixed.
                            checkForUnit(list.get(i).getInternalip());
                        }
                    }
                },error->{
                    // A failed lookup is only logged, and the probe of the last address still goes
                    // ahead.
                    Log.d(TAG,"getLookupIP ERROR");
                });

    }

    /**
     * The Single is turned into an Observable so that filter can drop a unit that fails
     * nqOnlyFilter; in that case nothing is emitted at all.
     */
    private void checkForUnit(String ipAddress) {

        SMoIPControlPoint controlPoint = new SMoIPControlPoint.Builder(ipAddress).get();
        controlPoint.httpGetSystemInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .filter(UnitDiscover::nqOnlyFilter)
                .subscribe((info) -> {
                    Log.d(TAG, "Unit at "+ipAddress+": *FOUND* (name=" + info.getName() + " model=" + info.getModel() + " unitID="+info.getUnitId());

                    InetAddress address=null;
                    try {
                        // A failed conversion is logged and the unit is dropped.
                        address=InetAddress.getByName(ipAddress);
                    } catch (UnknownHostException e) {
                        Log.d(TAG,"Unknown Host: "+ipAddress);
                    }

                    if(address!=null){
                        connectToUnit(address,info);
                    }

                }, (throwable) -> {
                    // A failed or unreachable probe is only logged, and it is not retried.
                    Log.d(TAG, "Unit at "+ipAddress+": not found");
                });
    }

    /**
     * Builds the unit from the system info, then reads its CAST sources. On success the unit is
     * cast capable and configured unless the state is NOT_SET_UP. On error the unit counts as not
     * cast capable but configured, so it shows no setup mark. Either way the unit is emitted once.
     * Duplicate lookup entries can emit the same unit again, and addNonrepeated drops such repeats
     * by unit id.
     */
    private void connectToUnit(InetAddress address, Info info) {
        SMoIPUnit unit = new SMoIPUnit(address);
        unit.setName(info.getName());
        unit.setModel(info.getModel());
        unit.setUnitId(info.getUnitId());

        SMoIPControlPoint controlPoint = new SMoIPControlPoint.Builder(unit.getAddress().getHostAddress()).get();
        controlPoint.httpGetSystemSourcesCAST()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cast -> {
                    unit.setCastCapable(true);
                    unit.setConfigured(cast.getCastSetupState() != CAST.State.NOT_SET_UP);
                    unitFoundBehaviorSubject.onNext(unit);
                }, exception ->
                {
                    Log.logThrowable(exception);
                    unit.setCastCapable(false);
                    unit.setConfigured(true);
                    unitFoundBehaviorSubject.onNext(unit);
                });
    }

    /**
     * This returns the subject itself, so callers can subscribe to it and can also push into it.
     */
    public BehaviorSubject<Unit> getUnitFoundBehaviorSubject() {
        return unitFoundBehaviorSubject;
    }
}
