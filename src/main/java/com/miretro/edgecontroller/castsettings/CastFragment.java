/*
 * Dialog fragment showing the cast settings list and acting as the view for CastPresenter.
 * onCreateView builds a fixed list of rows: a share-usage switch followed by link and app-launcher
 * rows. It hands the list to a CastAdapter that calls back into this fragment. Switch changes go
 * from the adapter through a PublishSubject to the presenter, and the presenter pushes the stored
 * share-usage state back through setShareUsageChecked. The presenter is registered in onResume and
 * unregistered in onPause, so it is only connected while the fragment is resumed.
 */
package com.miretro.edgecontroller.castsettings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.activity.WebviewActivity;
import com.miretro.edgecontroller.castsettings.model.AppLauncherItem;
import com.miretro.edgecontroller.castsettings.model.CastItem;
import com.miretro.edgecontroller.castsettings.model.CastItemID;
import com.miretro.edgecontroller.castsettings.model.SwitchItem;
import com.miretro.edgecontroller.castsettings.model.WebLinkItem;
import com.miretro.edgecontroller.utils.Log;
import com.miretro.edgecontroller.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CastFragment extends DialogFragment implements CastListener, CastPresenter.View {
    private static final String TAG = "CASTF";

    private RecyclerView recyclerView;
    private CastAdapter adapter;

    private CastPresenter presenter;
    private List<Object> items = new ArrayList<>();
    /**
     * A PublishSubject only delivers to current subscribers, so switch changes made while the
     * presenter is unregistered are not replayed to it later.
     */
    private PublishSubject<Pair<Integer, Boolean>> switchCheckedPublishSubject = PublishSubject.create();

    private SwitchItem shareUsageItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_cast, container, false);

        recyclerView = view.findViewById(R.id.cast_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(getResources().getDrawable(R.drawable.list_divider));
        recyclerView.addItemDecoration(itemDecorator);

        // For example, Locale.UK gives "en_GB", which is passed as a format argument into each
        // localized URL string below. The multi-room group URL takes no locale.
        String locale = Locale.getDefault().toString();

        shareUsageItem = new SwitchItem(CastItemID.SHARE_USAGE_DATA, R.string.cast_share_usage_data);
        // A view made again for the same fragment starts its rows anew.
        items.clear();
        // Must stay at index 0, because CastPresenter treats a switch change at position 0 as the
        // share-usage setting.
        items.add(shareUsageItem);
        items.add(new WebLinkItem(CastItemID.FIND_OUT_ABOUT_CAST_PRIVACY, R.string.cast_learn_about_privacy, getString(R.string.cast_learn_about_privacy_url, locale)));
        items.add(new WebLinkItem(CastItemID.FIND_OUT_HOW_TO_CAST, R.string.cast_find_out_how_to_cast, getString(R.string.cast_learn_how_to_cast_url, locale)));
        items.add(new WebLinkItem(CastItemID.FIND_OUT_ABOUT_CAST_GROUPS, R.string.cast_find_out_about_cast_groups, getString(R.string.cast_learn_about_cast_multi_room_groups_url, locale)));
        items.add(new AppLauncherItem(CastItemID.CREATE_MULTIROOM_GROUP, R.string.cast_create_a_multi_room_group, getString(R.string.cast_create_a_multi_room_group_url), getString(R.string.cast_create_a_multi_room_group_package_name)));
        items.add(new WebLinkItem(CastItemID.CAST_ENABLED_APPS, R.string.cast_enabled_apps, getString(R.string.cast_enabled_apps_url, locale)));
        items.add(new WebLinkItem(CastItemID.GOOGLE_TERMS_OF_SERVICE, R.string.cast_google_terms_of_service, getString(R.string.cast_terms_of_service_url, locale)));
        items.add(new WebLinkItem(CastItemID.GOOGLE_PRIVACY_POLICY, R.string.cast_google_privacy_policy, getString(R.string.cast_privacy_policy_url, locale)));
        items.add(new WebLinkItem(CastItemID.OPEN_SOURCE_LICENSES, R.string.cast_open_source_licenses, getString(R.string.cast_open_source_licenses_url, locale)));

        // The adapter keeps this same list, so changes to items or shareUsageItem show up after
        // the adapter is notified.
        adapter = new CastAdapter(items, this);
        recyclerView.setAdapter(adapter);

        // A new presenter comes with each created view. It is registered only once onResume runs.
        presenter = new CastPresenter();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers the presenter again, and it picks up the current share-usage state
        // from ControlPoint.
        presenter.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unregister();
    }

    @Override
    public void onItemClick(int pos) {

        // The number from the adapter is used directly as an index into items, so it must be a
        // valid position holding a CastItem.
        CastItem item = (CastItem) items.get(pos);
        Log.d(TAG, "onItemClick pos=" + pos + " title=" + getString(item.getTitleResId()));

        if (item instanceof AppLauncherItem) {

            AppLauncherItem appLauncherItem = (AppLauncherItem) item;

            PackageManager packageManager = getContext().getPackageManager();
            Log.d(TAG, "getLaunchAppIntent url=" + appLauncherItem.getUrl() + "packageName=" + appLauncherItem.getPackageName());
            // The intent is built from the item's URL and package name, and then started straight
            // away.
            Intent intent = Utils.getLaunchAppIntent(packageManager, appLauncherItem.getUrl(), appLauncherItem.getPackageName());
            startActivity(intent);

        } else if (item instanceof WebLinkItem) {

            WebLinkItem webLinkItem = (WebLinkItem) item;
            startWebActivity(webLinkItem.getUrl());
        }

    }

    @Override
    public void onCheckedChanged(int pos, boolean isChecked) {
        Log.d(TAG, "onCheckedChanged type=" + pos + " checked=" + isChecked);
        // Wrapped as a (position, checked) pair, which is the form the presenter switches on.
        switchCheckedPublishSubject.onNext(new Pair<>(pos, isChecked));
    }

    /**
     * Behaviour defined by View in MVP, which has to have an Observable implementation to provide to Presenter.
     * @return Observable from PublishSubject
     */
    @Override
    public Observable<Pair<Integer, Boolean>> switchCheckedObservable() {
        return switchCheckedPublishSubject;
    }

    /**
     * Called by the Presenter with the current state of this setting from ControlPoint.
     * @param isChecked - boolean
     */
    @Override
    public void setShareUsageChecked(boolean isChecked) {
        shareUsageItem.setSwitchChecked(isChecked);
        // Rebinds every row. The adapter's fromUser flag keeps the setChecked during rebinding
        // from echoing back to the presenter.
        adapter.notifyDataSetChanged();
    }

    private void startWebActivity(String url) {
        Log.d(TAG, "startWebActivity url=" + url);
        Intent intent = new Intent(getContext(), WebviewActivity.class);
        // The URL is passed under the extra key "bkURL".
        intent.putExtra("bkURL", url);
        startActivity(intent);
    }

}
