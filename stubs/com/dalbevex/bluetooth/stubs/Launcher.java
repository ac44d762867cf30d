package com.dalbevex.bluetooth.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.bluetooth.control.ControlButton;

import com.dalbevex.bluetooth.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric is the Android host here, and this is the phone's part of it, not a test.
 * It starts MainActivity as a launcher would on the Phone stand-in, with a Seat stand-in
 * (-Dseat=new|old|wrong) and one device not named smart in range. It taps the views named in -Dtaps
 * (id names; wait:N lets N ms pass; row:N taps row N of the device dialog), prints each toast and the frames the seat got and sent,
 * then each button's image and level indicators, and saves the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private int toasts, received, sent;

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        Seat seat = new Seat(System.getProperty("seat", Seat.NEW), "Smart Seat", "00:11:22:33:44:55");
        new Seat(Seat.OLD, "Speaker", "00:11:22:33:44:66");
        MainActivity activity = phone.start();
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            System.out.println("> " + tap);
            if (tap.startsWith("wait:")) {
                Phone.idle(Long.parseLong(tap.substring(5)));
            } else {
                phone.tap(activity, tap);
            }
            print(phone.app, seat);
        }
        List<ControlButton> buttons = new ArrayList<>(activity.topButtonMap.values());
        buttons.addAll(activity.levelButtonMap.values());
        for (ControlButton button : buttons) {
            if (button.button == null) {
                continue;
            }
            StringBuilder line = new StringBuilder(button.location + " " + image(button.button));
            for (ImageView level : button.levelViews == null ? new ImageView[0] : button.levelViews) {
                line.append(image(level).equals("level_on") ? " #" : " .");
            }
            System.out.println(line);
        }
        System.out.println("bluetooth " + image(activity.btnBluetooth));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void print(Application app, Seat seat) {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        for (; received < seat.received.size(); received++) {
            System.out.println("seat got:  " + seat.received.get(received));
        }
        for (; sent < seat.sent.size(); sent++) {
            System.out.println("seat sent: " + seat.sent.get(sent));
        }
    }

    private static String image(ImageView view) {
        int id = shadowOf(view.getDrawable()).getCreatedFromResId();
        return id == 0 ? "-" : view.getResources().getResourceEntryName(id);
    }
}
