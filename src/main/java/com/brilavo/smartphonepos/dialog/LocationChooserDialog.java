/*
 * Shows a three-wheel picker. hoursView lists provinces, minuteView the cities of one province,
 * and secondView the districts of one city. onCreate inflates the layout, binds the buttons and
 * then builds adapters seeded from the first province and its first city. The cities and districts
 * lists are created once and handed to CityAdapter and DistrictAdapter. Listener classes in this
 * package change the lower wheels by clearing and refilling those shared lists and setting the
 * adapter again. The confirm and cancel buttons go to listener classes that receive this dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.model.CitysModel;
import com.brilavo.smartphonepos.model.DistrictsModel;
import com.brilavo.smartphonepos.model.ProvienceModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.widget.wheelview.AbstractWheelTextAdapter;
import com.brilavo.smartphonepos.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class LocationChooserDialog extends BaseDialog {

    /**
     * Province wheel; the wheels, lists and adapters are package-private so the listener classes
     * in this package can drive them.
     */
    WheelView hoursView;
    /**
     * City wheel, bound to cityAdapter.
     */
    WheelView minuteView;
    /**
     * District wheel, bound to districtAdapter.
     */
    WheelView secondView;
    private Button sureButton;
    private Button cancelButton;
    /**
     * Supplied by the caller and read by index; setupAdapters reads entry 0, so it must hold at
     * least one province.
     */
    List<ProvienceModel> provinces;
    /**
     * Backing lists owned by this dialog; the adapters keep these references, so they are changed
     * in place rather than reassigned.
     */
    List<CitysModel> cities;
    List<DistrictsModel> districts;
    private String title;
    int initialIndex;

    CityAdapter cityAdapter;

    DistrictAdapter districtAdapter;

    private ProvinceAdapter provinceAdapter;
    Handler handler;

    public LocationChooserDialog(Context context, int theme, int startIndex, List<ProvienceModel> provinceData, Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.initialIndex = startIndex;
        this.provinces = provinceData;
    }

    public LocationChooserDialog(Context context, int theme, int startIndex, List<ProvienceModel> provinceData, String title, Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.initialIndex = startIndex;
        this.provinces = provinceData;
        this.title = title;
    }

    /**
     * Must run after bindViews because it uses the wheel fields. Cities of the first province, and
     * districts of that province's first city, are copied in only when present and non-empty, so
     * either list may start empty.
     */
    private void setupAdapters() {
        provinceAdapter = new ProvinceAdapter(getContext(), provinces);

        this.hoursView.setViewAdapter(provinceAdapter);

        cities = new ArrayList<>();
        districts = new ArrayList<>();

        if (provinces.get(0).getCitys() != null && provinces.get(0).getCitys().size() > 0) {
            cities.addAll(provinces.get(0).getCitys());
            if (provinces.get(0).getCitys().get(0).getDistricts() != null && provinces.get(0).getCitys().get(0).getDistricts().size() > 0) {
                districts.addAll(provinces.get(0).getCitys().get(0).getDistricts());
            }
        }

        cityAdapter = new CityAdapter(getContext(), cities);
        minuteView.setViewAdapter(cityAdapter);

        // Each wheel gets scroll, change and click listeners; each listener is given this dialog
        // so it can refill the shared lists.
        this.hoursView.addScrollingListener(new ScrollResetListener(this));

        this.hoursView.addChangingListener(new ProvinceChangedListener(this));

        this.hoursView.addClickingListener(new ProvinceClickedListener(this));

        this.minuteView.addScrollingListener(new DistrictScrollListener(this));

        this.minuteView.addChangingListener(new CityChangedListener(this));

        minuteView.addClickingListener(new CityWheelListener(this));

        // Created after the lists are filled, so the district wheel starts on the first city's
        // districts.
        districtAdapter = new DistrictAdapter(getContext(), districts);
        secondView.setViewAdapter(districtAdapter);
        // Measures one province row with a zero measure spec (unspecified size in both
        // directions). The two divider lines are then offset by half that row's height; for
        // example, a 60px row gives a bottom margin of 30 on lineView1 and a top margin of 30 on
        // lineView2.
        View item = provinceAdapter.getItem(0,null,null);
        item.measure(0,0);
        View lineView1 = findViewById(R.id.lineView1);
        View lineView2 = findViewById(R.id.lineView2);
        ((ViewGroup.MarginLayoutParams)lineView1.getLayoutParams()).bottomMargin = item.getMeasuredHeight()/2;
        ((ViewGroup.MarginLayoutParams)lineView2.getLayoutParams()).topMargin = item.getMeasuredHeight()/2;

    }

    /**
     * Finds the wheels and buttons in choose_location_dialog. The title text is replaced only when
     * a non-empty title was passed; otherwise the layout's own text stays.
     */
    private void bindViews() {
        this.hoursView = (WheelView) this.findViewById(R.id.hoursView);
        this.minuteView = (WheelView) this.findViewById(R.id.minuteView);
        this.secondView = (WheelView) this.findViewById(R.id.secondView);
        this.sureButton = (Button) this.findViewById(R.id.sureButton);
        this.cancelButton = (Button) this.findViewById(R.id.canButton);
        TextView titleTextView = (TextView) this.findViewById(R.id.titleTextView);

        if (!TextUtils.isEmpty(this.title)) {
            titleTextView.setText(this.title);
        }
        this.sureButton.setOnClickListener(new PickerConfirmListener(this));
        this.cancelButton.setOnClickListener(new LocationChooserCloseListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must be set before bindViews looks up views, and bindViews
        // must run before setupAdapters uses the wheels.
        this.setContentView(R.layout.choose_location_dialog);
        this.bindViews();
        this.setupAdapters();
    }

    /**
     * Each adapter inflates month_item and writes the model's name into textView1 itself in
     * getItem, so getItemText returns an empty string.
     */
    private class ProvinceAdapter extends AbstractWheelTextAdapter {

        private List<ProvienceModel> provinces;

        protected ProvinceAdapter(Context context, List<ProvienceModel> provinces) {
            super(context, R.layout.month_item, 0);
            this.provinces = provinces;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            TextView pure = ((TextView) view.findViewById(R.id.textView1));

            pure.setText(this.provinces.get(index).getName());

            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }

        @Override
        public int getItemsCount() {
            // Returns the live list size, so the row count follows whatever list this adapter was
            // given.
            return provinces.size();
        }
    }

    /**
     * Package-private so listener classes can set it back on minuteView after refilling the shared
     * cities list.
     */
    class CityAdapter extends AbstractWheelTextAdapter {

        private List<CitysModel> cities;

        protected CityAdapter(Context context, List<CitysModel> cities) {
            super(context, R.layout.month_item, 0);
            this.cities = cities;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            TextView pure = ((TextView) view.findViewById(R.id.textView1));

            pure.setText(this.cities.get(index).getName());

            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }

        @Override
        public int getItemsCount() {
            // Counts the shared cities list, so clearing and refilling it changes the row count
            // once the adapter is set again.
            return cities.size();
        }
    }

    /**
     * Reads the shared districts list by reference; CityWheelListener refills that list and sets
     * this adapter on secondView again.
     */
    class DistrictAdapter extends AbstractWheelTextAdapter {

        private List<DistrictsModel> districts;

        protected DistrictAdapter(Context context, List<DistrictsModel> districts) {
            super(context, R.layout.month_item, 0);
            this.districts = districts;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            TextView pure = ((TextView) view.findViewById(R.id.textView1));

            pure.setText(this.districts.get(index).getName());

            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }

        @Override
        public int getItemsCount() {
            return districts.size();
        }
    }
}
