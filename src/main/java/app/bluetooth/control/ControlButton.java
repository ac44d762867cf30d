/*
 * Wraps one on-screen control: an optional ImageButton, its open and closed images, an open flag,
 * a location code that switches on special cases, and, for level controls, a row of indicator
 * views. The constructor adds press feedback through a touch listener. setOpen, toggle and
 * updateImage keep the image in step with the open flag, and setLevel draws a level onto the
 * indicator row. addChild and anyChildOpen let the image of the 0202 button depend on other
 * buttons. Every method that compares location needs it non-null.
 */
package app.bluetooth.control;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalbevex.bluetooth.R;

import java.util.ArrayList;
import java.util.List;

public class ControlButton {
    public ImageButton button;
    public int openImage, closeImage;
    public String code;
    public boolean open;
    public boolean newDevice = true;

    public String location;
    public boolean levelButton;
    public int level;
    public String[] codes;
    public ImageView[] levelViews;

    public List<ControlButton> childButtons;

    /**
     * button may be null; then no touch listener is installed and every image update is skipped,
     * but all state fields are still stored.
     */
    public ControlButton(final ImageButton button,
                         final int openImage,
                         final int closeImage,
                         String code,
                         String location,
                         boolean open,
                         boolean levelButton,
                         int level,
                         String[] codes,
                         ImageView[] levelViews) {
        this.button = button;
        this.location = location;
        if(this.button != null) {
            this.button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops the parent from taking over this gesture, so the ACTION_UP that
                    // restores scale and image still reaches this listener.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        ControlButton.this.button.setScaleX(0.9f);
                        ControlButton.this.button.setScaleY(0.9f);
                        // Buttons at the three locations excluded by isToggleable keep their image
                        // while pressed; the others show openImage for as long as the press lasts.
                        if(isToggleable(ControlButton.this)) {
                            ControlButton.this.button.setImageResource(openImage);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ControlButton.this.button.setScaleX(1.0f);
                        ControlButton.this.button.setScaleY(1.0f);
                        if(isToggleable(ControlButton.this)) {
                            // Release always shows closeImage, even when open is true; the image
                            // follows the open flag again only after setOpen, toggle or
                            // updateImage.
                            ControlButton.this.button.setImageResource(closeImage);
                        }
                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still runs.
                    return false;
                }
            });
        }

        this.openImage = openImage;
        this.closeImage = closeImage;
        this.code = code;
        this.open = open;
        this.levelButton = levelButton;
        this.level = level;
        this.codes = codes;
        this.levelViews = levelViews;
    }

    /**
     * contains uses equals, which ControlButton does not override, so a second add of the same
     * object is ignored. The list is created on first use, so childButtons stays null for a button
     * that has no children.
     */
    public void addChild(ControlButton child) {
        if(childButtons == null) {
            childButtons = new ArrayList<>();
        }
        if(!childButtons.contains(child)) {
            childButtons.add(child);
        }
    }

    /**
     * Compares location against three literal codes; a null location throws NullPointerException.
     */
    public final boolean isFixedLocation(){
        return location.equals("0001") ||
                location.equals("0002") ||
                location.equals("0000");
    }

    // True when there are no children, or when at least one child is open
    public boolean anyChildOpen() {
        if(childButtons == null || childButtons.size() == 0) {
            return true;
        }
        for(ControlButton btn : childButtons) {
            if(btn.open){
                return true;
            }
        }
        return false;
    }

    public void updateImage() {
        if(button != null) {
            boolean showStatus = true;
            // Only location 0202 looks at its children: if it has children and none is open, it
            // shows closeImage whatever its own flag says. With no children anyChildOpen returns
            // true, so the button follows its own flag.
            if(location.equals("0202") && !anyChildOpen()) {
                showStatus = false;
            }
            Log.d("kxbt", "showStatus location: " + location + "; isOpen: " + open);
            if(showStatus) {
                button.setImageResource(open ? openImage : closeImage);
            } else {
                button.setImageResource(closeImage);
            }
        }
    }

    /**
     * The touch listener calls this to decide whether a press swaps the image.
     */
    public static boolean isToggleable(ControlButton btn) {
        if(btn.location.equals("0303") ||
                btn.location.equals("0304") ||
                btn.location.equals("0305")) {
            return false;
        }
        return true;
    }

    /**
     * Unlike updateImage, this ignores the child rule for location 0202.
     */
    public void setOpen(boolean open) {
        this.open = open;
        if(this.button != null) {
            if(open) {
                this.button.setImageResource(this.openImage);
            } else {
                this.button.setImageResource(this.closeImage);
            }
        }
    }

    public void setLevel(int level) {
        int cLevel = level;
        if(this.location.equals("0100")) {
            // For location 0100 the level is halved, rounded up and raised by one: level 3 gives
            // ceil(1.5)+1 = 3, level 4 also gives 3, and level 0 gives 1.
            cLevel = (Double.valueOf(Math.ceil(level/2.0f))).intValue() + 1;
        }
        // The clamp reads levelViews.length before levelButton is checked, so levelViews must be
        // non-null for every caller. With three indicators, a 0100 level of 5 maps to ceil(2.5)+1
        // = 4 and is cut to 3.
        if(cLevel > this.levelViews.length) {
            cLevel = this.levelViews.length;
            Log.d("kxbt", "out of limit for: " + this.location);
        }
        if(this.levelButton) {
            this.level = cLevel;
            // Indicators up to the level get the checked image, the rest the unchecked one
            for(int i=0; i<this.level; i++) {
                this.levelViews[i].setImageResource(R.mipmap.level_on);
            }
            for(int i=this.level; i<this.levelViews.length; i++) {
                this.levelViews[i].setImageResource(R.mipmap.level_off);
            }
        } else {
            // A non-level button keeps its stored level and indicators unchanged.
            Log.d("kxbt", "setLevel wrong: it is not a level btn, location: " + this.location);
        }
    }

    public void toggle() {
        // Location 0300 never changes its flag or image through toggle; setOpen can still change
        // it.
        if(this.location.equals("0300")) {
            return;
        }
        this.open = !this.open;
        if(this.button != null) {
            if(this.open) {
                this.button.setImageResource(this.openImage);
            } else {
                this.button.setImageResource(this.closeImage);
            }
        }
    }
}
