/*
 * Binds the main screen's views into MainActivity through Butter Knife. The constructor finds each
 * required view under source, stores it in the activity's field, and sends clicks on 17 image
 * buttons to target.onClick. It also fills 14 level indicator image views: three each for seat,
 * water and wind temperature, and five for water pressure. Each clickable view is also kept in a
 * field here so unbind can detach its listener. unbind may run only once, and afterwards every
 * bound activity field is null.
 */
package com.dalbevex.bluetooth;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which clears it first; a null value is how a second
   * unbind is detected.
   */
  public MainActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; the indicator views have no
   * listener and no such field.
   */
  public View viewFlushWater;

  public View viewOpenCover;

  public View viewOpenLoop;

  public View viewNightLight;

  public View viewHaunchClean;

  public View viewFemaleClean;

  public View viewDrying;

  public View viewMassage;

  public View viewBluetooth;

  public View viewReduce;

  public View viewAdd;

  public View viewSeatTemperature;

  public View viewWaterTemperature;

  public View viewWindTemperature;

  public View viewWaterPressure;

  public View viewCheck;

  public View viewStop;

  /**
   * Each required view must exist under source and have the declared type, or the lookup throws;
   * binding then stops at that view and later fields stay unset.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The description string only names the field and method in the exception thrown when this id
    // is missing.
    view = Utils.findRequiredView(source, R.id.btn_flush_water, "field 'btnFlushWater' and method 'onClick'");
    // castView checks that the view is an ImageButton and throws with the field description
    // otherwise.
    target.btnFlushWater = Utils.castView(view, R.id.btn_flush_water, "field 'btnFlushWater'", ImageButton.class);
    viewFlushWater = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous click's reset has
    // run on the main thread, so a fast double tap calls onClick once. Its flag is shared by every
    // such listener, so taps on two different buttons before that reset also count as one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every button calls the same target.onClick, so the activity must tell buttons apart by
        // the view v, such as by its id.
        target.onClick(v);
      }
    });
    // Each remaining button follows the same steps: look up, cast into the activity field, keep
    // the view, attach the shared debounced handler.
    view = Utils.findRequiredView(source, R.id.btn_open_cover, "field 'btnOpenCover' and method 'onClick'");
    target.btnOpenCover = Utils.castView(view, R.id.btn_open_cover, "field 'btnOpenCover'", ImageButton.class);
    viewOpenCover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_open_loop, "field 'btnOpenLoop' and method 'onClick'");
    target.btnOpenLoop = Utils.castView(view, R.id.btn_open_loop, "field 'btnOpenLoop'", ImageButton.class);
    viewOpenLoop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_night_light, "field 'btnNightLight' and method 'onClick'");
    target.btnNightLight = Utils.castView(view, R.id.btn_night_light, "field 'btnNightLight'", ImageButton.class);
    viewNightLight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_haunch_clean, "field 'btnHaunchClean' and method 'onClick'");
    target.btnHaunchClean = Utils.castView(view, R.id.btn_haunch_clean, "field 'btnHaunchClean'", ImageButton.class);
    viewHaunchClean = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_female_clean, "field 'btnFemaleClean' and method 'onClick'");
    target.btnFemaleClean = Utils.castView(view, R.id.btn_female_clean, "field 'btnFemaleClean'", ImageButton.class);
    viewFemaleClean = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_drying, "field 'btnDrying' and method 'onClick'");
    target.btnDrying = Utils.castView(view, R.id.btn_drying, "field 'btnDrying'", ImageButton.class);
    viewDrying = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_massage, "field 'btnMassage' and method 'onClick'");
    target.btnMassage = Utils.castView(view, R.id.btn_massage, "field 'btnMassage'", ImageButton.class);
    viewMassage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bluetooth, "field 'btnBluetooth' and method 'onClick'");
    target.btnBluetooth = Utils.castView(view, R.id.btn_bluetooth, "field 'btnBluetooth'", ImageButton.class);
    viewBluetooth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // btn_reduce and btn_add reach the same onClick as the rest; nothing here ties them to a
    // particular level row.
    view = Utils.findRequiredView(source, R.id.btn_reduce, "field 'btnReduce' and method 'onClick'");
    target.btnReduce = Utils.castView(view, R.id.btn_reduce, "field 'btnReduce'", ImageButton.class);
    viewReduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onClick'");
    target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", ImageButton.class);
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_seat_temperature, "field 'btnSeatTemperature' and method 'onClick'");
    target.btnSeatTemperature = Utils.castView(view, R.id.btn_seat_temperature, "field 'btnSeatTemperature'", ImageButton.class);
    viewSeatTemperature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Indicators are only found and type-checked: they get no listener and are not kept here, so
    // unbind only nulls the activity fields.
    target.imgSeatTemperatureLevel1 = Utils.findRequiredViewAsType(source, R.id.img_seat_temperature_level_1, "field 'imgSeatTemperatureLevel1'", ImageView.class);
    target.imgSeatTemperatureLevel2 = Utils.findRequiredViewAsType(source, R.id.img_seat_temperature_level_2, "field 'imgSeatTemperatureLevel2'", ImageView.class);
    target.imgSeatTemperatureLevel3 = Utils.findRequiredViewAsType(source, R.id.img_seat_temperature_level_3, "field 'imgSeatTemperatureLevel3'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_water_temperature, "field 'btnWaterTemperature' and method 'onClick'");
    target.btnWaterTemperature = Utils.castView(view, R.id.btn_water_temperature, "field 'btnWaterTemperature'", ImageButton.class);
    viewWaterTemperature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The water temperature row follows the same three-indicator pattern, with no listener.
    target.imgWaterTemperatureLevel1 = Utils.findRequiredViewAsType(source, R.id.img_water_temperature_level_1, "field 'imgWaterTemperatureLevel1'", ImageView.class);
    target.imgWaterTemperatureLevel2 = Utils.findRequiredViewAsType(source, R.id.img_water_temperature_level_2, "field 'imgWaterTemperatureLevel2'", ImageView.class);
    target.imgWaterTemperatureLevel3 = Utils.findRequiredViewAsType(source, R.id.img_water_temperature_level_3, "field 'imgWaterTemperatureLevel3'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_wind_temperature, "field 'btnWindTemperature' and method 'onClick'");
    target.btnWindTemperature = Utils.castView(view, R.id.btn_wind_temperature, "field 'btnWindTemperature'", ImageButton.class);
    viewWindTemperature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The wind temperature row follows the same three-indicator pattern.
    target.imgWindTemperatureLevel1 = Utils.findRequiredViewAsType(source, R.id.img_wind_temperature_level_1, "field 'imgWindTemperatureLevel1'", ImageView.class);
    target.imgWindTemperatureLevel2 = Utils.findRequiredViewAsType(source, R.id.img_wind_temperature_level_2, "field 'imgWindTemperatureLevel2'", ImageView.class);
    target.imgWindTemperatureLevel3 = Utils.findRequiredViewAsType(source, R.id.img_wind_temperature_level_3, "field 'imgWindTemperatureLevel3'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_water_pressure, "field 'btnWaterPressure' and method 'onClick'");
    target.btnWaterPressure = Utils.castView(view, R.id.btn_water_pressure, "field 'btnWaterPressure'", ImageButton.class);
    viewWaterPressure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Water pressure has five indicators, where the other three rows have three each.
    target.imgWaterPressureLevel1 = Utils.findRequiredViewAsType(source, R.id.img_water_pressure_level_1, "field 'imgWaterPressureLevel1'", ImageView.class);
    target.imgWaterPressureLevel2 = Utils.findRequiredViewAsType(source, R.id.img_water_pressure_level_2, "field 'imgWaterPressureLevel2'", ImageView.class);
    target.imgWaterPressureLevel3 = Utils.findRequiredViewAsType(source, R.id.img_water_pressure_level_3, "field 'imgWaterPressureLevel3'", ImageView.class);
    target.imgWaterPressureLevel4 = Utils.findRequiredViewAsType(source, R.id.img_water_pressure_level_4, "field 'imgWaterPressureLevel4'", ImageView.class);
    target.imgWaterPressureLevel5 = Utils.findRequiredViewAsType(source, R.id.img_water_pressure_level_5, "field 'imgWaterPressureLevel5'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_check, "field 'btnCheck' and method 'onClick'");
    target.btnCheck = Utils.castView(view, R.id.btn_check, "field 'btnCheck'", ImageButton.class);
    viewCheck = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // btn_stop is bound last; if any lookup above throws, this assignment and its listener never
    // happen.
    view = Utils.findRequiredView(source, R.id.btn_stop, "field 'btnStop' and method 'onClick'");
    target.btnStop = Utils.castView(view, R.id.btn_stop, "field 'btnStop'", ImageButton.class);
    viewStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears the activity reference first, then the activity's 31 view fields, then detaches and
   * drops the 17 click listeners, so neither the activity nor this binding keeps the views.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    // target is null only after an earlier unbind, so a second call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Also nulls the 14 indicator fields, which have no stored view in this binding.
    target.btnFlushWater = null;
    target.btnOpenCover = null;
    target.btnOpenLoop = null;
    target.btnNightLight = null;
    target.btnHaunchClean = null;
    target.btnFemaleClean = null;
    target.btnDrying = null;
    target.btnMassage = null;
    target.btnBluetooth = null;
    target.btnReduce = null;
    target.btnAdd = null;
    target.btnSeatTemperature = null;
    target.imgSeatTemperatureLevel1 = null;
    target.imgSeatTemperatureLevel2 = null;
    target.imgSeatTemperatureLevel3 = null;
    target.btnWaterTemperature = null;
    target.imgWaterTemperatureLevel1 = null;
    target.imgWaterTemperatureLevel2 = null;
    target.imgWaterTemperatureLevel3 = null;
    target.btnWindTemperature = null;
    target.imgWindTemperatureLevel1 = null;
    target.imgWindTemperatureLevel2 = null;
    target.imgWindTemperatureLevel3 = null;
    target.btnWaterPressure = null;
    target.imgWaterPressureLevel1 = null;
    target.imgWaterPressureLevel2 = null;
    target.imgWaterPressureLevel3 = null;
    target.imgWaterPressureLevel4 = null;
    target.imgWaterPressureLevel5 = null;
    target.btnCheck = null;
    target.btnStop = null;

    // Each anonymous listener holds target, so removing it means a view that outlives this call no
    // longer reaches the activity.
    viewFlushWater.setOnClickListener(null);
    viewFlushWater = null;
    viewOpenCover.setOnClickListener(null);
    viewOpenCover = null;
    viewOpenLoop.setOnClickListener(null);
    viewOpenLoop = null;
    viewNightLight.setOnClickListener(null);
    viewNightLight = null;
    viewHaunchClean.setOnClickListener(null);
    viewHaunchClean = null;
    viewFemaleClean.setOnClickListener(null);
    viewFemaleClean = null;
    viewDrying.setOnClickListener(null);
    viewDrying = null;
    viewMassage.setOnClickListener(null);
    viewMassage = null;
    viewBluetooth.setOnClickListener(null);
    viewBluetooth = null;
    viewReduce.setOnClickListener(null);
    viewReduce = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewSeatTemperature.setOnClickListener(null);
    viewSeatTemperature = null;
    viewWaterTemperature.setOnClickListener(null);
    viewWaterTemperature = null;
    viewWindTemperature.setOnClickListener(null);
    viewWindTemperature = null;
    viewWaterPressure.setOnClickListener(null);
    viewWaterPressure = null;
    viewCheck.setOnClickListener(null);
    viewCheck = null;
    // After the last of the 17 listeners is removed, this binding holds no views.
    viewStop.setOnClickListener(null);
    viewStop = null;
  }
}
