/*
 * Exercises the SMoIP control point directly, without any screen, against the unit that UnitRule
 * serves. Before each test a control point is created for the loopback address, and the test waits
 * until the application's state subject reads CONNECTED, so requests go out on a live socket.
 * Tests subscribe to the control point's observables and collect the results in atomics or lists.
 * They use waitFor because results arrive on other threads; the unit's received messages and
 * stored data then show what was sent.
 */
package com.miretro.edgecontroller;

import static com.miretro.edgecontroller.UnitRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miretro.edgecontroller.controlpoint.CambridgeAudioControlPoint.ControlPointState;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.model.PowerState;
import com.miretro.edgecontroller.model.SMoIPUnit;
import com.miretro.edgecontroller.smoip.SMoIPException;
import com.miretro.edgecontroller.smoip.model.WifiInfo;
import com.miretro.edgecontroller.smoip.model.base.Error;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.disposables.Disposable;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SMoIPLayerTest {
    @Rule
    public final UnitRule unitRule = new UnitRule();

    private SMoIPControlPoint controlPoint;

    @Before
    public void connect() throws Exception {
        ControlPoint.create(new SMoIPUnit(InetAddress.getByName("127.0.0.1")));
        // The cast holds because the control point was created for an SMoIPUnit.
        controlPoint = (SMoIPControlPoint) ControlPoint.getInstance();
        waitFor("CONNECTED", () -> EdgeApplication.Companion.getControlPointStateSubject().getValue() == ControlPointState.CONNECTED);
    }

    @Test
    public void oneShotRequestsGetTheirOwnReplies() {
        // Atomic references carry replies set on another thread to the thread that checks them in
        // waitFor.
        AtomicReference<Integer> volume = new AtomicReference<>();
        AtomicReference<PowerState> power = new AtomicReference<>();
        controlPoint.getVolume().subscribe(volume::set);
        controlPoint.getPowerState().subscribe(power::set);
        waitFor("both replies", () -> volume.get() != null && power.get() != null);
        // 30 and ON are the unit's starting volume and power, which the other tests here also rely
        // on.
        assertEquals(30, volume.get().intValue());
        assertEquals(PowerState.ON, power.get());
    }

    @Test
    public void settingTheVolumeReachesTheSubscribedStream() {
        List<Integer> volumes = new ArrayList<>();
        controlPoint.subscribeToVolume().subscribe(volumes::add);
        // The stream first delivers the current 30, which shows the subscription is live before
        // the volume is set to 55 through it.
        waitFor("the first volume", () -> volumes.contains(30));
        controlPoint.setVolumePercent(55).subscribe();
        waitFor("the new volume", () -> volumes.contains(55));
        // The unit's own state confirms the new volume, not only the stream.
        assertEquals(55, unitRule.unit.data("/zone/state").get("volume_percent").getAsInt());
    }

    @Test
    public void theLastSubscriberGoingUnsubscribesItsPath() {
        AtomicReference<Object> state = new AtomicReference<>();
        Disposable subscription = controlPoint.zoneStateObservable().subscribe(state::set);
        waitFor("the zone state", () -> state.get() != null);
        // Disposing the only subscriber must make the control point send the path again with
        // update 0, which the unit records in received().
        subscription.dispose();
        waitFor("update 0 for the zone state", () -> unitRule.unit.received().stream().anyMatch(message ->
                message.get("path").getAsString().equals("/zone/state") && message.getAsJsonObject("params").has("update")
                        && message.getAsJsonObject("params").get("update").getAsInt() == 0));
    }

    @Test
    public void aRefusedRequestArrivesAsAnError() {
        WifiInfo network = new WifiInfo();
        network.setName("Home Network");
        network.setSsid("HomeNetwork");
        network.setEncryption("wpa2");
        AtomicReference<Object> reply = new AtomicReference<>();
        // The unit refuses a password this short; the refusal comes through onNext as an Error
        // object with code 7, since only onNext is subscribed.
        controlPoint.setWifi(network, "short").subscribe(reply::set);
        waitFor("the reply", () -> reply.get() != null);
        assertTrue(reply.get() instanceof Error);
        assertEquals(7, ((Error) reply.get()).getCode());
    }

    @Test
    public void aDroppedSocketFailsTheStreamsAndDisconnects() throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        controlPoint.subscribeToVolume().subscribe(v -> { }, failure::set);
        // Waits until the unit has received something, so the subscription is on the socket before
        // the connection drops.
        waitFor("the subscription", () -> !unitRule.unit.received().isEmpty());
        unitRule.unit.dropConnections();
        waitFor("DISCONNECTED", () -> EdgeApplication.Companion.getControlPointStateSubject().getValue() == ControlPointState.DISCONNECTED);
        waitFor("the stream's failure", () -> failure.get() != null);
        assertTrue(failure.get() instanceof SMoIPException);
        // Offline, a new stream ends at once instead of waiting on the dead socket.
        AtomicBoolean ended = new AtomicBoolean();
        // Either an error or a completion counts, since the test only needs the new stream to end.
        controlPoint.subscribeToVolume().subscribe(v -> { }, e -> ended.set(true), () -> ended.set(true));
        waitFor("the new stream to end", ended::get);
    }
}
