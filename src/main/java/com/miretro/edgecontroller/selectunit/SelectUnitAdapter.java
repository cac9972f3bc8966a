/*
 * Shows each Unit of a list as one page of a pager. Each page is a card with the unit's name, its
 * model, an icon picked from the model, and a setup-required mark when the unit is not configured.
 * Tapping a card publishes that page's Unit through a PublishSubject for callers to react to. The
 * list is kept by reference, and units are added through addNonrepeated or addItem.
 */
package com.miretro.edgecontroller.selectunit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.model.Unit;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class SelectUnitAdapter extends PagerAdapter {


    private List<Unit> unitList;
    /**
     * A PublishSubject does not replay anything, so a subscriber only sees taps made after it
     * subscribes.
     */
    private PublishSubject<Unit> unitSelectedPublishSubject=PublishSubject.create();

    public PublishSubject<Unit> getUnitSelectedPublishSubject() {
        return unitSelectedPublishSubject;
    }

    /**
     * The list is not copied, so the add methods below change the caller's list as well.
     */
    public SelectUnitAdapter(List<Unit> unitList) {
        this.unitList = unitList;
    }

    @Override
    public int getCount() {
        return unitList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own view, because instantiateItem returns the inflated view
        // itself.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // attachToRoot is false because the view is added by hand further down; attaching it here
        // as well would add it twice.
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_select_unit, container, false);

        TextView name = itemView.findViewById(R.id.name);
        TextView model = itemView.findViewById(R.id.model);
        ImageView unitIcon =  itemView.findViewById(R.id.unitIcon);

        View unitLayout = itemView.findViewById(R.id.unit_layout);

        final Unit unit = unitList.get(position);

        // Each page emits the unit captured for its own position, not whatever unit sits at that
        // position later.
        RxView.clicks(unitLayout).subscribe((next)->unitSelectedPublishSubject.onNext(unit));
        name.setText(unit.getName());
        model.setText(unit.getModel());

        // The model must not be null, since a switch on a null String throws. "CXN" and "CXNv2"
        // share one icon, and any unknown model falls back to the Edge NQ icon.
        switch (unit.getModel())
        {
            case "Edge NQ": unitIcon.setImageResource(R.drawable.ic_unitselect_edge_nq);break;
            case "CXN": unitIcon.setImageResource(R.drawable.ic_unitselect_cxnv2);break;
            case "CXNv2": unitIcon.setImageResource(R.drawable.ic_unitselect_cxnv2);break;
            case "851N": unitIcon.setImageResource(R.drawable.ic_unitselect_851n);break;
            case "CXR200": unitIcon.setImageResource(R.drawable.ic_unitselect_cxr);break;
            default: unitIcon.setImageResource(R.drawable.ic_unitselect_edge_nq);break;
        }

        // The relative start slot puts the setup-required drawable on the leading side in both LTR
        // and RTL layouts.
        if (!unit.isConfigured()) {
            name.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_setup_required, 0, 0, 0);
        } else {
            name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        container.addView(itemView);
        return itemView;
    }

    /**
     * Scans for a matching unit id using equals, then appends only if none is found. For example,
     * with ids [A, B], adding B keeps the count at 2 and adding C makes it 3. getItemPosition is
     * not overridden, so pages already built are kept and only the page count grows.
     */
    public void addNonrepeated(Unit unit) {
        boolean inList=false;
        for (int i = 0; i < getCount(); i++) {
            if(unitList.get(i).getUnitId().equals(unit.getUnitId())){
                inList=true;
                break;
            }
        }

        if(!inList){
            unitList.add(unit);
            notifyDataSetChanged();
        }
    }

    /*
     * Adds an item to this adapter
     */
    public void addItem(Unit unit) {
        // Appends without checking ids, so the same unit can show up twice.
        unitList.add(unit);
        notifyDataSetChanged();
    }

}
