// Stand-in for the IntelliJ Platform's DialogEarthquakeShaker: shakes a window to signal a rejected input.
package com.intellij.openapi.ui;

import javax.swing.Timer;
import java.awt.Point;
import java.awt.Window;

public final class DialogEarthquakeShaker {
    private DialogEarthquakeShaker() { }

    public static void shake(Window window) {
        if (window == null || !window.isShowing()) return;
        Point start = window.getLocation();
        int[] step = {0};
        Timer timer = new Timer(20, null);
        timer.addActionListener(e -> {
            step[0]++;
            window.setLocation(start.x + (step[0] % 2 == 0 ? 6 : -6), start.y);
            if (step[0] > 8) {
                window.setLocation(start);
                timer.stop();
            }
        });
        timer.start();
    }
}
