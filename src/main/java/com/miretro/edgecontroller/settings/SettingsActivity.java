/*
 * Shows the unit's settings as a RecyclerView list and serves as the SettingsPresenter's view.
 * Adapter callbacks for clicks, switches and spinners become subject streams, which the presenter
 * subscribes to between onResume and onPause. The presenter calls back to set item values, open
 * dialogs, start other screens, and add or remove the firmware, pre-amp and volume-limit items.
 * Those optional items go in at fixed indices that assume the base order built in onCreate, so the
 * insert methods shift the index by which optional items are already present.
 */
package com.miretro.edgecontroller.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.EdgeActivityHelper;
import com.miretro.edgecontroller.activity.WebviewActivity;
import com.miretro.edgecontroller.castsettings.CastSettingsActivity;
import com.miretro.edgecontroller.settings.model.HeaderItem;
import com.miretro.edgecontroller.settings.model.InformationItem;
import com.miretro.edgecontroller.settings.model.Item;
import com.miretro.edgecontroller.settings.model.SettingsItemID;
import com.miretro.edgecontroller.settings.model.StandbyModeItem;
import com.miretro.edgecontroller.settings.model.SwitchItem;
import com.miretro.edgecontroller.settings.model.TitleItem;
import com.miretro.edgecontroller.settings.model.ValueItem;
import com.miretro.edgecontroller.setup.SetupNetworkActivity;
import com.miretro.edgecontroller.setup.UnitSetupActivity;
import com.miretro.edgecontroller.setup.UnitSetupPresenter;
import com.miretro.edgecontroller.sources.SourcesActivity;
import com.miretro.edgecontroller.unitname.UnitNameDialog;
import com.miretro.edgecontroller.utils.Log;
import com.miretro.edgecontroller.volume.limit.VolumeLimitDialog;
import com.miretro.edgecontroller.volume.trim.VolumeTrimActivity;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class SettingsActivity extends EdgeActivityHelper implements SettingsListener, SettingsPresenter.View {

    private static final String TAG = "SACT";

    private RecyclerView recyclerView;
    private SettingsAdapter adapter;

    private SettingsPresenter presenter;

    /**
     * These are plain PublishSubjects, so events raised while the presenter is unregistered are
     * not kept.
     */
    private PublishSubject<Integer> itemClickedPublishSubject = PublishSubject.create();
    private PublishSubject<Pair<Integer, Boolean>> switchCheckedPublishSubject = PublishSubject.create();
    private PublishSubject<Integer> spinnerSelectionPublishSubject = PublishSubject.create();

    /**
     * The base order from onCreate is: 0 standby, 1 auto power down, 2 unit name, 3 brightness, 4
     * sources, 5 volume trim, 6 timezone, 7 network setup, 8 Chromecast, 9 register, 10 the
     * information header, then the information rows. Reordering it changes where the optional
     * items land.
     */
    private List<Item> items = new ArrayList<>();
    private ValueItem networkSetupItem;
    private ValueItem volumeLimitItem;
    private TitleItem firmwareItem;
    private SwitchItem preAmpModeItem;
    private ValueItem timezoneItem;
    private SwitchItem apdItem;
    private StandbyModeItem standbyModeItem;
    private ValueItem brightnessItem;
    private ValueItem unitNameItem;

    /**
     * This request code goes with startActivityForResult for network setup, so that result can be
     * told apart.
     */
    private static final int REQUEST_CODE_NETWORK = 2112;

    /**
     * These are the indices of the optional items in the base list. Pre-amp mode goes just before
     * volume trim, and volume limit goes right after pre-amp mode.
     */
    private static final int FIRMWARE_ITEM_INDEX = 0;
    private static final int PRE_AMP_MODE_ITEM_INDEX = 5;
    private static final int VOLUME_LIMIT_ITEM_INDEX = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar(findViewById(R.id.settings_app_bar));
        recyclerView = findViewById(R.id.settings_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.list_divider));
        recyclerView.addItemDecoration(divider);
        firmwareItem = new TitleItem(SettingsItemID.FIRMWARE_AVAILABLE, R.drawable.ic_settings_firmware, R.string.settings_new_firmware_available, R.color.highlight_blue);
        preAmpModeItem = new SwitchItem(SettingsItemID.PRE_AMP_MODE, R.drawable.ic_settings_pre_amp_mode, R.string.settings_pre_amp_mode);
        apdItem = new SwitchItem(SettingsItemID.AUTO_POWER_DOWN, R.drawable.ic_settings_apd, R.string.settings_auto_power_down);
        standbyModeItem = new StandbyModeItem(SettingsItemID.NETWORK_STANDBY, R.drawable.ic_settings_standby, R.string.settings_network_standby);
        timezoneItem = new ValueItem(SettingsItemID.TIMEZONE, R.drawable.ic_settings_timezone, R.string.settings_timezone);

        networkSetupItem = new ValueItem(SettingsItemID.NETWORK_SETUP, R.drawable.ic_settings_network_setup, R.string.settings_network_setup);
        volumeLimitItem = new ValueItem(SettingsItemID.VOLUME_LIMIT, R.drawable.ic_settings_volume_limit, R.string.settings_volume_limit);
        brightnessItem = new ValueItem(SettingsItemID.DISPLAY_BRIGHTNESS, R.drawable.ic_settings_brightness, R.string.settings_display_brightness);
        unitNameItem = new ValueItem(SettingsItemID.UNIT_NAME, R.drawable.ic_settings_unit_name, R.string.settings_unit_name);
        items.add(standbyModeItem);
        items.add(apdItem);
        items.add(unitNameItem);
        items.add(brightnessItem);
        items.add(new TitleItem(SettingsItemID.SOURCES, R.drawable.ic_settings_sources, R.string.settings_sources));
        items.add(new TitleItem(SettingsItemID.VOLUME_TRIM, R.drawable.ic_settings_volume_trim, R.string.settings_volume_trim));
        items.add(timezoneItem);
        items.add(networkSetupItem);
        items.add(new TitleItem(SettingsItemID.CHROMECAST, R.drawable.ic_settings_chromecast, R.string.cast_chromecast_built_in));
        items.add(new TitleItem(SettingsItemID.REGISTER_PRODUCT, R.drawable.ic_register_menu, R.string.settings_register_product));
        items.add(new HeaderItem(R.string.settings_information_header));
        adapter = new SettingsAdapter(items, this);
        recyclerView.setAdapter(adapter);

        // The presenter is created here but registered only in onResume, after the list and
        // adapter exist, because its callbacks update the items.
        presenter = new SettingsPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause stops presenter callbacks while the screen is hidden, and
        // resuming registers it again.
        presenter.unregister();
    }

    @Override
    public void onItemClick(int id) {
        // The id is forwarded as it is, and the presenter decides what it opens.
        itemClickedPublishSubject.onNext(id);
    }

    @Override
    public void onCheckedChanged(int id, boolean isChecked) {
        // The id and the new state are packed into one Pair so a single stream carries every
        // switch.
        switchCheckedPublishSubject.onNext(new Pair<>(id, isChecked));
    }

    @Override
    public void onSpinnerSelection(int id, int position) {
        // Only the position is forwarded and the id is dropped, so subscribers cannot tell which
        // spinner fired.
        spinnerSelectionPublishSubject.onNext(position);
    }

    @Override
    public void showPreAmpModeItem(boolean show) {
        Log.d(TAG, "showPreAmpModeItem " + show);
        if (show) {
            // Without the firmware item, index 5 puts pre-amp mode after sources. The firmware
            // item at index 0 shifts everything down one, which gives 6.
            int position = PRE_AMP_MODE_ITEM_INDEX;
            if (items.contains(firmwareItem)) {
                // Firmware update item is currently displayed, insert at VOLUME_LIMIT_ITEM_INDEX
                position = VOLUME_LIMIT_ITEM_INDEX;
            }
            if (!items.contains(preAmpModeItem)) {
                // Check preAmpMode isn't already in array (just to be on the safe side)
                items.add(position, preAmpModeItem);
            }
        } else {
            // Remove pre amp mode
            items.remove(preAmpModeItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showVolumeLimitItem(boolean show) {
        if (show) {
            // Worked cases: with neither optional item the index is 6 - 1 = 5; with pre-amp only
            // it is 6; with firmware only it is 7 - 1 = 6; with both it is 7. Each time volume
            // limit lands just after pre-amp mode when that is shown, and just after sources
            // otherwise.
            int position = VOLUME_LIMIT_ITEM_INDEX;
            if (items.contains(firmwareItem)) {
                // Firmware update item is currently displayed, insert one position further down
                position = VOLUME_LIMIT_ITEM_INDEX + 1;
            }
            if (!items.contains(preAmpModeItem)) {
                // Pre amp mode item is not displayed, insert one position further up
                position--;
            }
            if (!items.contains(volumeLimitItem)) {
                // Check volumeLimit isn't already in array (just to be on the safe side)
                items.add(position, volumeLimitItem);
            }
        } else {
            // List.remove leaves the list unchanged when the item is absent, so a repeated hide
            // does nothing.
            items.remove(volumeLimitItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public Observable<Integer> itemClickedObservable() {
        return itemClickedPublishSubject;
    }

    @Override
    public Observable<Pair<Integer, Boolean>> switchCheckedObservable() {
        return switchCheckedPublishSubject;
    }

    @Override
    public Observable<Integer> spinnerSelectionObservable() {
        return spinnerSelectionPublishSubject;
    }

    @Override
    public void startUnitSetupActivity() {
        Intent intent = new Intent(this, UnitSetupActivity.class);
        // Passes the current unit under "edgeUnit" and asks setup to begin at its CAST state.
        intent.putExtra("edgeUnit", this.getUnit());
        intent.putExtra("initialSetupState", UnitSetupPresenter.SetupState.CAST);
        startActivity(intent);
    }

    @Override
    public void showProductRegistration() {
        Intent intent = new Intent(this, WebviewActivity.class);
        // The page to load is passed under the "bkURL" extra.
        intent.putExtra("bkURL", "https://www.audio-maker.example/register");
        startActivity(intent);
    }

    @Override
    public void startCastSettingsActivity() {
        Intent intent = new Intent(this, CastSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void startSetupNetworkActivity() {
        Intent intent = new Intent(this, SetupNetworkActivity.class);
        startActivityForResult(intent, REQUEST_CODE_NETWORK);
    }

    @Override
    public void startSourcesActivity() {
        Intent intent = new Intent(this, SourcesActivity.class);
        startActivity(intent);
    }

    @Override
    public void startVolumeTrimActivity() {
        Intent intent = new Intent(this, VolumeTrimActivity.class);
        startActivity(intent);
    }

    @Override
    public void showDisplayBrightnessDialog() {
        BrightnessDialogFragment brightnessDialog = new BrightnessDialogFragment();
        // Each call shows a new dialog. The dialog builds its own presenter, so it needs nothing
        // from this activity.
        brightnessDialog.show(getSupportFragmentManager(), "BrightnessDialogFragment");
    }

    @Override
    public void showSimpleDialog(int title, int message, boolean cancelable, boolean showNegativeButton) {
        SimpleDialog.show(this, getString(title), getString(message), cancelable, showNegativeButton);
    }

    @Override
    public void dismissSimpleDialog() {
        SimpleDialog.dismiss();
    }

    @Override
    public void setNetworkSetupCurrentValue(int networkType) {
        // Takes a string resource id, resolves it to text and hands it to the String overload.
        setNetworkSetupCurrentValue(getString(networkType));
    }

    @Override
    public void setNetworkSetupCurrentValue(String networkType) {
        networkSetupItem.setCurrentValue(networkType);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setVolumeLimitPercent(int percent) {
        // Formats the percentage into the label resource, so a value of 80 fills its placeholder
        // with 80.
        volumeLimitItem.setCurrentValue(getString(R.string.settings_volume_limit_percent, percent));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setBrightnessLevel(int level) {
        // level is a string resource id for the label, not a numeric level.
        brightnessItem.setCurrentValue(getString(level));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUnitName(String unitName) {
        unitNameItem.setCurrentValue(unitName);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTimezoneValue(String timezoneId) {
        timezoneItem.setCurrentValue(timezoneId);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showUnitNameDialog() {
        UnitNameDialog unitNameDialog = new UnitNameDialog();
        unitNameDialog.show(getSupportFragmentManager(), "UnitNameDialog");
    }

    @Override
    public void showVolumeLimitDialog() {
        VolumeLimitDialog volumeLimitDialog = new VolumeLimitDialog();
        volumeLimitDialog.show(getSupportFragmentManager(), "VolumeLimitDialog");
    }

    @Override
    public void showTimezoneDialog() {
        TimezoneDialogFragment timezoneDialog = new TimezoneDialogFragment();
        timezoneDialog.show(getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void showFirmwareAvailableItem(boolean show) {
        if (show) {
            // Only add to item list if it doesn't already exist
            if (!items.contains(firmwareItem)) {
                // Index 0 puts the item at the top. A pre-amp or volume-limit item already present
                // shifts down one along with everything else, which matches the +1 offsets used
                // when those are inserted later.
                items.add(FIRMWARE_ITEM_INDEX, firmwareItem);
            }
        } else {
            items.remove(firmwareItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setPreAmpModeChecked(boolean checked) {
        preAmpModeItem.setSwitchChecked(checked);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void setAutoPowerDownChecked(boolean checked) {
        apdItem.setSwitchChecked(checked);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addInfoItem(int key, String value) {
        // Rows are appended after the header and after earlier information rows, in call order. No
        // redraw is requested here, so the row appears on the next adapter notification.
        items.add((new InformationItem(key, value)));
    }

    @Override
    public Observable<Unit> dialogPositiveButtonObservable() {
        // RxBinding emits one Kotlin Unit per click on the button that SimpleDialog returns at the
        // moment of this call.
        return RxView.clicks(SimpleDialog.positiveButton());
    }

    @Override
    public Observable<Unit> dialogNegativeButtonObservable() {
        return RxView.clicks(SimpleDialog.negativeButton());
    }

    @Override
    public void setStandbyModePosition(int position) {
        // The spinner position comes from the presenter, and the adapter is notified so the
        // standby row redraws with it.
        standbyModeItem.setSpinnerPos(position);
        adapter.notifyDataSetChanged();
    }
}
