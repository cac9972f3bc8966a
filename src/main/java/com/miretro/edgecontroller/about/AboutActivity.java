/*
 * Shows the About screen: a three-row list of app details and a hidden debug-mode panel that
 * slides up once debug mode is on. Row taps and switch changes are pushed into two
 * PublishSubjects. The AboutPresenter subscribes to them while the activity is resumed, since it
 * registers in onResume and unregisters in onPause. The presenter answers through the View methods
 * here, asking for toasts and for the debug panel to be shown or hidden. The hosted
 * DebugModeFragment calls back through DebugModeCallback, and its enableDebugMode feeds the second
 * subject.
 */
package com.miretro.edgecontroller.about;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.EdgeAppCompatActivity;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AboutActivity extends EdgeAppCompatActivity implements DebugModeCallback, AboutPresenter.View, OnClickListener {
    private static final String TAG = "ABACT";
    /**
     * Index of the version row, which is added first in onCreate; if the item order changes, this
     * must change with it or taps will count on the wrong row.
     */
    private static final int VERSION_ITEM_POSITION = 0;
    private List<AboutItem> items = new ArrayList<>();
    private AboutAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * A PublishSubject keeps no values, so taps emitted while no subscriber is attached are
     * dropped rather than delivered later.
     */
    private PublishSubject<Boolean> versionClickedPublishSubject = PublishSubject.create();
    private PublishSubject<Boolean> debugModePublishSubject = PublishSubject.create();
    private AboutPresenter presenter;
    private DebugModeFragment debugModeFragment;
    /**
     * Set on the first request to show the panel; until then, requests to hide it are ignored.
     */
    private boolean debugModeFragmentInitialised = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar appToolbar = findViewById(R.id.about_app_bar);
        setSupportActionBar(appToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.about_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_divider));

        recyclerView.addItemDecoration(itemDecoration);

        items.add(new AboutItem(getString(R.string.settings_about_app_version), "1.5.4"));
        items.add(new AboutItem(getString(R.string.settings_about_locale), Locale.getDefault().toLanguageTag()));
        items.add(new AboutItem(getString(R.string.settings_about_privacy_policy), "https://vendor.example/privacy/app"));
        // The adapter holds this same list and reports row clicks back to this activity through
        // onItemClick.
        adapter = new AboutAdapter(items, this);
        recyclerView.setAdapter(adapter);

        // Put in here, in place of one restored from saved state; its container stays hidden until
        // showDebugModeItem first makes it visible.
        debugModeFragment = new DebugModeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.about_debug_mode_fragment, debugModeFragment).commit();

        presenter = new AboutPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        presenter.unregister();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void enableDebugMode(boolean isChecked) {
        debugModePublishSubject.onNext(isChecked);
    }

    @Override
    public void showDebugModeItem(boolean visible) {
        Log.d(TAG, "showDebugModeItem " + visible);

        if (!debugModeFragmentInitialised && visible) {
            findViewById(R.id.about_debug_mode_fragment).setVisibility(View.VISIBLE);
            // Starts the panel one full height below its place, so the animation below slides it
            // up into view instead of it appearing at once.
            debugModeFragment.getView().setTranslationY(debugModeFragment.getView().getHeight());
            debugModeFragmentInitialised = true;
        }

        if (!debugModeFragmentInitialised) {
            return;
        }
        if (visible) {
            // Keeps the switch on whenever the panel is shown; the fragment forwards only
            // switch-off changes, so this does not echo back to the presenter.
            debugModeFragment.setChecked(true);
        }

        // Shown means no offset and hidden means pushed down by its own height; the container
        // itself stays visible after the first reveal.
        float translationY = visible ? 0.0F : debugModeFragment.getView().getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(debugModeFragment.getView(), "translationY", translationY);
        animator.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    @Override
    public Observable onVersionClicked() {
        return versionClickedPublishSubject;
    }

    @Override
    public Observable<Boolean> onDebugModeChanged() {
        return debugModePublishSubject;
    }

    @Override
    public void showCountdown(Integer countdown) {
        Toast.makeText(this, getString(R.string.enable_debug_mode_in, countdown), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showStatusToast(int msgId) {
        Toast.makeText(this, getString(msgId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.d(TAG, "onItemClick " + position);

        if (position == VERSION_ITEM_POSITION) {
            versionClickedPublishSubject.onNext(true);
        }
    }
}
