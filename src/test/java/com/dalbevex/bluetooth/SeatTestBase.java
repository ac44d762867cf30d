/*
 * Shared fixture for the MainActivity tests. activity and seat stay null until a test or connect
 * sets them, so a test can prepare a seat's values or its own activity before calling connect. The
 * remaining helpers read resource ids from the Robolectric shadows to check images, lit levels,
 * toasts and the last non-read frame the seat received.
 */
package com.dalbevex.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.dalbevex.bluetooth.stubs.Phone;
import com.dalbevex.bluetooth.stubs.Seat;

import org.robolectric.shadows.ShadowToast;

/** The app on the phone stand-in, connected by a user's taps to the seat stand-in. */
public abstract class SeatTestBase {
    protected static final String ADDRESS = "00:11:22:33:44:55";
    protected final Phone phone = new Phone();
    protected MainActivity activity;
    protected Seat seat;

    /** Taps Bluetooth, waits for the seat's advert and taps its row, starting the app and seat first if needed. */
    protected void connect(String mode) {
        // Reuses a seat the test already built, keeping its stored values and mode.
        if (seat == null) {
            seat = new Seat(mode, "Smart Seat", ADDRESS);
        }
        if (activity == null) {
            activity = phone.start();
        }
        Phone.tap(activity.btnBluetooth);
        // Waits one second for the seat's advert so that row 0 exists before it is tapped.
        Phone.idle(1000);
        phone.tap(activity, "row:0");
    }

    /** Connects to a new seat and lets the reads of every location after the handshake finish. */
    protected void connectNewSeat() {
        connect(Seat.NEW);
        Phone.idle(13000);
    }

    protected static int image(ImageView view) {
        // Identifies an image by the resource id that its drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    protected static int levelsOn(ImageView[] views) {
        int on = 0;
        for (ImageView view : views) {
            on += image(view) == R.mipmap.level_on ? 1 : 0;
        }
        return on;
    }

    protected boolean toasted(int id) {
        // showedToast matches any toast shown so far in the test, not only the latest one.
        return ShadowToast.showedToast(activity.getString(id));
    }

    /** The last frame the seat got, status reads left out. */
    protected String lastWrite() {
        // Walks back from the newest frame, skipping status reads. It returns null when the seat
        // has received nothing else.
        for (int i = seat.received.size() - 1; i >= 0; i--) {
            if (!seat.received.get(i).startsWith("FF041F")) {
                return seat.received.get(i);
            }
        }
        return null;
    }
}
