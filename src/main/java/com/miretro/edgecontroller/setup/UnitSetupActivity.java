/*
 * Runs a unit's first-time setup as a series of fragments driven by UnitSetupPresenter. States
 * flow through a PublishSubject exposed as the view's observable. onResume pushes the starting
 * state, taken from an intent extra or WELCOME by default, when no step is shown yet. Each
 * fragment's result then pushes the next state by its fragmentName: welcome to BASIC, basic to
 * CAST, cast to DONE. The presenter turns each state into a show call here and finally opens
 * ConnectUnitActivity or, after starting the upgrade service, UpgradeUnitActivity.
 */
package com.miretro.edgecontroller.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.EdgeActivityHelper;
import com.miretro.edgecontroller.activity.UpgradeUnitActivity;
import com.miretro.edgecontroller.service.SMoIPUpgradeService;
import com.miretro.edgecontroller.connection.ConnectUnitActivity;
import com.miretro.edgecontroller.model.Unit;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class UnitSetupActivity extends EdgeActivityHelper implements UnitSetupPresenter.View, SetupFragment.OnFragmentInteractionListener {

    public static final String TAG = "USA";

    /**
     * Intent extra key whose value is a SetupState, letting a caller start part way through the
     * flow.
     */
    public static final String INITIAL_SETUP_STATE_KEY = "initialSetupState";

    /**
     * Fragment tags that also serve as the fragmentName values in result bundles;
     * GoogleTOSSetupFragment reports FRAG_CAST this way, and onFragmentResultListener switches on
     * them.
     */
    static final String FRAG_WELCOME = "setup_welcome";
    static final String FRAG_BASIC = "setup_basic";
    static final String FRAG_CAST = "setup_cast";

    private UnitSetupPresenter.SetupState initialSetupState;

    private Bundle result;
    /**
     * Has no replay: a state pushed while nothing is subscribed is dropped, so the initial state
     * is sent in onResume only after register.
     */
    private PublishSubject<UnitSetupPresenter.SetupState> setupStatePublishSubject = PublishSubject.create();

    private FragmentManager fragmentManager;
    /**
     * Set by each show method; onResume checks it to tell whether the flow has already started in
     * this instance.
     */
    private SetupFragment currentFragment;
    /**
     * Progress view that the presenter turns on while it checks for updates.
     */
    private View loadingView;

    private UnitSetupPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        Toolbar toolbar = findViewById(R.id.setup_app_bar);
        setSupportActionBar(toolbar);

        loadingView = findViewById(R.id.setup_loading_progressbar);
        fragmentManager = getSupportFragmentManager();

        //Get the unit from the intent
        Unit unit = getIntent().getParcelableExtra("edgeUnit");

        // Get initial setup state, or default to WELCOME
        initialSetupState = (UnitSetupPresenter.SetupState) getIntent().getSerializableExtra(INITIAL_SETUP_STATE_KEY);
        if (initialSetupState == null) {
            initialSetupState = UnitSetupPresenter.SetupState.WELCOME;
        }
        Log.d(TAG, "initialSetupState=" + initialSetupState);

        // Built here, but it subscribes to the state stream only when registered in onResume.
        presenter = new UnitSetupPresenter(unit);

    }

    @Override
    public void showWelcomeFragment(Unit unit) {

        //Load the welcome fragment
        currentFragment = WelcomeSetupFragment.newInstance(unit);
        // replace removes whichever step was in the container, so only one step fragment is
        // attached at a time.
        fragmentManager.beginTransaction().replace(R.id.setup_content_framelayout, currentFragment, FRAG_WELCOME).commit();
    }

    @Override
    public void showBasicSetupFragment(Unit unit) {

        currentFragment = BasicSetupFragment.Companion.newInstance(unit);
        fragmentManager.beginTransaction().replace(R.id.setup_content_framelayout, currentFragment, FRAG_BASIC).commit();

    }

    @Override
    public void showGoogleTOSSetupFragment() {

        currentFragment = GoogleTOSSetupFragment.newInstance();
        fragmentManager.beginTransaction().replace(R.id.setup_content_framelayout, currentFragment, FRAG_CAST).commit();
    }

    @Override
    public void showMainActivity(Unit unit) {
        //Finish this and open the ConnectUnitActivity

        Intent intent = new Intent(this, ConnectUnitActivity.class);
        intent.putExtra("edgeUnit", unit);
        intent.putExtra("hideConnectUnitImage", true);
        startActivity(intent);
        // Finishing removes setup from the back stack once the flow has moved on.
        finish();
    }

    @Override
    public void showUpdateActivity(Unit unit) {

        // The upgrade screen follows the upgrade service, so it is started too.
        Intent service = new Intent(this, SMoIPUpgradeService.class);
        service.putExtra("edgeUnit", unit);
        startService(service);
        Intent intent = new Intent(this, UpgradeUnitActivity.class);
        intent.putExtra("edgeUnit", unit);
        startActivity(intent);
        finish();
    }

    @Override
    public void showLoading(boolean visible) {

        // GONE rather than INVISIBLE, so the hidden progress view takes no layout space.
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public Observable<UnitSetupPresenter.SetupState> getSetupStateObservable() {

        // Returns the subject itself; the presenter subscribes to it in register.
        return setupStatePublishSubject;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true with no items inflated.
        return true;
    }

    @Override
    public void onFragmentResultListener(Bundle result) {

        this.result = result;

        // The empty default keeps the switch from receiving a null string, which would throw, when
        // the bundle lacks fragmentName; an unknown name matches no case and pushes nothing.
        switch (result.getString("fragmentName", "")) {
            case FRAG_WELCOME:
                setupStatePublishSubject.onNext(UnitSetupPresenter.SetupState.BASIC);
                break;
            case FRAG_BASIC:
                setupStatePublishSubject.onNext(UnitSetupPresenter.SetupState.CAST);
                break;
            case FRAG_CAST:
                setupStatePublishSubject.onNext(UnitSetupPresenter.SetupState.DONE);
                break;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Must come before the initial push below, because the subject has no replay and the state
        // would otherwise be lost.
        presenter.register(this);

        // currentFragment stays null until a show method runs in this instance, so later resumes
        // do not restart the flow; nor does a recreated instance, whose step's fragment is
        // restored in its container.
        if (currentFragment == null && fragmentManager.findFragmentById(R.id.setup_content_framelayout) == null) {
            // Trigger the initial setup state
            setupStatePublishSubject.onNext(initialSetupState);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        presenter.unregister();
    }

}
