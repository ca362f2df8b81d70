package com.brirenex.android.start;

import android.app.Activity;
import android.widget.TextView;

import com.brirenex.android.Brirenex;
import com.brirenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host as a device would, from the launcher activity to the main
 * screen, and prints the main screen's button labels. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device.startServers();
        Device.launchApp();

        Activity screen = null;
        while (!(screen instanceof Brirenex)) {
            Device.settle();
            screen = Device.launchNext();
            if (screen == null) {
                throw new IllegalStateException("the app opened no main screen");
            }
        }

        int[] buttons = {R.id.main_btn1, R.id.main_btn2, R.id.main_btn3, R.id.main_btn4, R.id.main_btn5, R.id.main_btn6};
        System.out.println("Main screen (" + screen.getClass().getSimpleName() + ") buttons:");
        for (int id : buttons) {
            TextView label = (TextView) screen.findViewById(id).findViewById(R.id.iconized_button_text);
            System.out.println("  " + label.getText());
        }
    }
}
