/*
 * Checks the control panel of MainActivity under Robolectric: the starting images, the press
 * feedback, the ButterKnife binding, and what each button writes to a new seat or an old one.
 * Frames are hex text in the Frames format: FF, length, 1E, a four-digit location, a value, the
 * checksum and FE. Most tests connect a new seat first and assert on lastWrite and the button
 * images.
 */
package com.dalbevex.bluetooth;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.dalbevex.bluetooth.stubs.Phone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import app.bluetooth.control.ControlButton;

import com.dalbevex.bluetooth.stubs.Phone;
import com.dalbevex.bluetooth.stubs.Seat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PanelTest extends SeatTestBase {

    /**
     * Sends a single touch event at (0, 0) with zero down and event times, which is enough to fire
     * the buttons' touch listeners.
     */
    private static void press(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void startShowsTheClosedPanelAndAsksForLocation() {
        activity = phone.start();
        for (ControlButton button : activity.topButtonMap.values()) {
            // Top-button entries that have no view are skipped.
            if (button.button != null) {
                assertEquals(button.location, button.closeImage, image(button.button));
            }
        }
        for (ControlButton button : activity.levelButtonMap.values()) {
            assertEquals(button.location, button.closeImage, image(button.button));
            // At start, only water pressure 0100 shows a lit level; every other level control
            // shows none.
            assertEquals(button.location.equals("0100") ? 1 : 0, levelsOn(button.levelViews));
        }
        assertEquals(R.mipmap.bluetooth_close, image(activity.btnBluetooth));
        // Starting the activity requests coarse and then fine location, in that order.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void buttonsShrinkWhilePressedAndShowTheirPressedImage() {
        activity = phone.start();
        press(activity.btnOpenCover, ACTION_DOWN);
        // While pressed, a button shrinks to 0.9 and shows its open image; on release it goes back
        // to scale 1 and its closed image.
        assertEquals(0.9f, activity.btnOpenCover.getScaleY(), 0f);
        assertEquals(R.mipmap.open_cover_open, image(activity.btnOpenCover));
        press(activity.btnOpenCover, ACTION_UP);
        assertEquals(1f, activity.btnOpenCover.getScaleY(), 0f);
        assertEquals(R.mipmap.open_cover_close, image(activity.btnOpenCover));
        // Washing and drying keep their image while pressed.
        press(activity.btnDrying, ACTION_DOWN);
        assertEquals(0.9f, activity.btnDrying.getScaleX(), 0f);
        assertEquals(R.mipmap.drying_close, image(activity.btnDrying));
        press(activity.btnBluetooth, ACTION_DOWN);
        assertEquals(R.mipmap.bluetooth_open, image(activity.btnBluetooth));
        press(activity.btnBluetooth, ACTION_UP);
        assertEquals(R.mipmap.bluetooth_close, image(activity.btnBluetooth));
        // Add and reduce rest mirrored.
        press(activity.btnAdd, ACTION_DOWN);
        // Add rests at scaleX -1, so pressing it scales to -0.9, keeping the mirror while it
        // shrinks.
        assertEquals(-0.9f, activity.btnAdd.getScaleX(), 0f);
        press(activity.btnAdd, ACTION_UP);
        assertEquals(-1f, activity.btnAdd.getScaleX(), 0f);
        press(activity.btnStop, ACTION_DOWN);
        assertEquals(0.9f, activity.btnStop.getScaleX(), 0f);
    }

    @Test
    public void bindingBindsEveryViewAndClickAndUnbindsOnce() throws Exception {
        activity = phone.start();
        // Creates a second binding over the already started activity so that its unbind can be
        // checked.
        MainActivity_ViewBinding binding = new MainActivity_ViewBinding(activity, activity.getWindow().getDecorView());
        // getFields returns only public fields, so only the public view fields are checked here.
        for (Field field : MainActivity.class.getFields()) {
            if (View.class.isAssignableFrom(field.getType())) {
                assertNotNull(field.getName(), field.get(activity));
            }
        }
        assertSame(activity.findViewById(R.id.img_water_pressure_level_5), activity.imgWaterPressureLevel5);
        // Keeps the button in a local, because unbind nulls the field.
        ImageButton check = activity.btnCheck;
        tap(check);
        // The toast shows that the bound click handler runs.
        assertTrue(toasted(R.string.not_connected));
        binding.unbind();
        for (Field field : MainActivity.class.getFields()) {
            if (View.class.isAssignableFrom(field.getType())) {
                assertNull(field.getName(), field.get(activity));
            }
        }
        assertFalse(check.hasOnClickListeners());
        // A second unbind must throw IllegalStateException.
        assertThrows(IllegalStateException.class, binding::unbind);
    }

    @Test
    public void topButtonsWriteTheirFrameAndToggle() {
        activity = phone.start();
        // Before connecting, a tap only toasts and writes nothing.
        tap(activity.btnFlushWater);
        assertTrue(toasted(R.string.not_connected));
        connectNewSeat();
        tap(activity.btnFlushWater);
        assertEquals("FF051E03000127FE", lastWrite());
        // Flushing is momentary. The image stays closed, and every tap writes the same frame with
        // value 01.
        assertEquals(R.mipmap.flush_water_close, image(activity.btnFlushWater));
        tap(activity.btnFlushWater);
        assertEquals("FF051E03000127FE", lastWrite());
        tap(activity.btnOpenCover);
        // Each cover tap flips the value, 01 and then 00. The checksum moves with it, from 0x28 to
        // 0x27, since 5+0x1E+0x03+0x01+0x01 = 0x28.
        assertEquals("FF051E03010128FE", lastWrite());
        assertEquals(R.mipmap.open_cover_open, image(activity.btnOpenCover));
        tap(activity.btnOpenCover);
        assertEquals("FF051E03010027FE", lastWrite());
        assertEquals(R.mipmap.open_cover_close, image(activity.btnOpenCover));
        tap(activity.btnNightLight);
        assertEquals("FF051E02030129FE", lastWrite());
        assertEquals(R.mipmap.night_light_open, image(activity.btnNightLight));
        tap(activity.btnOpenLoop);
        assertEquals("FF051E03020129FE", lastWrite());
        // The delayed reads of cover and ring come back from the seat.
        seat.values.put("0302", "00");
        // Waits 7 s for the delayed status reads. The seat answers 00 for 0302, so the open loop
        // shows closed.
        Phone.idle(7000);
        assertEquals(R.mipmap.open_loop_close, image(activity.btnOpenLoop));
    }

    @Test
    public void washesAndDryingExcludeEachOtherAndMassageNeedsAWash() {
        connectNewSeat();
        tap(activity.btnMassage);
        // Massage without a running wash shows a toast and writes nothing, so the last write is
        // still the handshake frame.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("需要在臀部清洗"));
        assertEquals("FF033E0041FE", lastWrite());
        tap(activity.btnHaunchClean);
        assertEquals("FF051E0303012AFE", lastWrite());
        tap(activity.btnMassage);
        assertEquals("FF051E02020128FE", lastWrite());
        assertEquals(R.mipmap.massage_open, image(activity.btnMassage));
        tap(activity.btnFemaleClean);
        assertEquals("FF051E0304012BFE", lastWrite());
        assertEquals(R.mipmap.female_clean_open, image(activity.btnFemaleClean));
        assertEquals(R.mipmap.haunch_clean_close, image(activity.btnHaunchClean));
        // A running wash is ended through 0204; the seat's answer to the read closes it.
        tap(activity.btnFemaleClean);
        assertEquals("FF051E0204012AFE", lastWrite());
        // Ending the wash closes massage at once, while the wash image waits for the read.
        assertEquals(R.mipmap.massage_close, image(activity.btnMassage));
        Phone.idle(3000);
        assertEquals(R.mipmap.female_clean_close, image(activity.btnFemaleClean));
        tap(activity.btnDrying);
        assertEquals("FF051E0305012CFE", lastWrite());
        assertEquals(R.mipmap.drying_open, image(activity.btnDrying));
        // Drying stays shown open until the read says it stopped.
        tap(activity.btnDrying);
        assertEquals("FF051E0305002BFE", lastWrite());
        assertEquals(R.mipmap.drying_open, image(activity.btnDrying));
        Phone.idle(3000);
        assertEquals(R.mipmap.drying_close, image(activity.btnDrying));
    }

    @Test
    public void oneLevelControlIsSelectedAtATime() {
        connectNewSeat();
        tap(activity.btnSeatTemperature);
        assertEquals(R.mipmap.seat_temperature_open, image(activity.btnSeatTemperature));
        tap(activity.btnWaterTemperature);
        assertEquals(R.mipmap.seat_temperature_close, image(activity.btnSeatTemperature));
        assertEquals(R.mipmap.water_open, image(activity.btnWaterTemperature));
        tap(activity.btnWaterTemperature);
        assertEquals(R.mipmap.water_close, image(activity.btnWaterTemperature));
        assertNull(activity.currentLevelButton);
    }

    @Test
    public void addAndReduceStepTheSelectedLevelWithinItsBounds() {
        connectNewSeat();
        ControlButton seatTemperature = activity.levelButtonMap.get("0001");
        tap(activity.btnAdd);
        // No control was tapped and no wash is running, so add steps seat temperature 0001 from 0
        // to 1: 5+0x1E+0x00+0x01+0x01 = 0x25.
        assertEquals("FF051E00010125FE", lastWrite());
        assertEquals(1, levelsOn(seatTemperature.levelViews));
        tap(activity.btnReduce);
        assertEquals("FF051E00010024FE", lastWrite());
        assertEquals(0, levelsOn(seatTemperature.levelViews));
        tap(activity.btnReduce);
        assertEquals("已经在最小的档位了", ShadowToast.getTextOfLatestToast());
        // At level 0, reduce toasts and writes nothing, so the last write is unchanged.
        assertEquals("FF051E00010024FE", lastWrite());

        tap(activity.btnWaterPressure);
        ControlButton pressure = activity.levelButtonMap.get("0100");
        tap(activity.btnReduce);
        assertEquals("已经在最小的档位了", ShadowToast.getTextOfLatestToast());
        tap(activity.btnAdd);
        // Water pressure starts with one level lit, and add writes 02 and lights two.
        assertEquals("FF051E01000226FE", lastWrite());
        assertEquals(2, levelsOn(pressure.levelViews));
        tap(activity.btnAdd);
        tap(activity.btnAdd);
        tap(activity.btnAdd);
        // Water pressure steps by two, going 02, 04, 06 and then 08, the maximum, with five levels
        // lit. The checksum is 5+0x1E+0x01+0x00+0x08 = 0x2C.
        assertEquals("FF051E0100082CFE", lastWrite());
        tap(activity.btnAdd);
        assertEquals("已经在最大的档位了", ShadowToast.getTextOfLatestToast());
        assertEquals(5, levelsOn(pressure.levelViews));

        // With nothing selected, a running wash steps the water temperature.
        tap(activity.btnWaterPressure);
        tap(activity.btnHaunchClean);
        tap(activity.btnAdd);
        assertEquals("FF051E00020126FE", lastWrite());
    }

    @Test
    public void stopWritesTheStopFrameAndClosesWashDryingAndMassage() {
        connectNewSeat();
        tap(activity.btnHaunchClean);
        tap(activity.btnMassage);
        tap(activity.btnStop);
        // Stop writes value 01 to 0306 and closes the wash and massage at once.
        assertEquals("FF051E0306012DFE", lastWrite());
        assertEquals(R.mipmap.haunch_clean_close, image(activity.btnHaunchClean));
        assertEquals(R.mipmap.massage_close, image(activity.btnMassage));
    }

    @Test
    public void checkSaysTheSeatIsFineWhenReady() {
        connectNewSeat();
        tap(activity.btnCheck);
        assertTrue(toasted(R.string.check_ok));
    }

    @Test
    public void oldSeatIsReadyAfterTheCountdownAndGetsTheFixedCodes() {
        // An old seat is not ready until its countdown ends. Taps before then only toast not_ready
        // and send nothing.
        connect(Seat.OLD);
        tap(activity.btnFlushWater);
        assertTrue(toasted(R.string.not_ready));
        assertTrue(seat.received.isEmpty());
        Phone.idle(2000);
        assertEquals("初始化完毕", ShadowToast.getTextOfLatestToast());
        tap(activity.btnFlushWater);
        // An old seat gets fixed six-byte codes, not FF frames, and each button sends its own
        // code.
        assertEquals("8801A709A858", lastWrite());
        tap(activity.btnHaunchClean);
        assertEquals("88012709A8D8", lastWrite());
        tap(activity.btnMassage);
        assertEquals("88015709A808", lastWrite());
        tap(activity.btnMassage);
        assertEquals("88016709A818", lastWrite());
        // An old seat's wash is only shown closed by stop.
        tap(activity.btnHaunchClean);
        assertEquals(R.mipmap.haunch_clean_open, image(activity.btnHaunchClean));
        tap(activity.btnStop);
        assertEquals("88011709A8C8", lastWrite());
        assertEquals(R.mipmap.haunch_clean_close, image(activity.btnHaunchClean));
        // With nothing selected, add sends one code; with water pressure selected, it sends
        // another.
        tap(activity.btnAdd);
        assertEquals("8801874CC99C", lastWrite());
        tap(activity.btnWaterPressure);
        tap(activity.btnAdd);
        assertEquals("88018719A848", lastWrite());
    }
}
