// Stand-in for the IntelliJ Platform's BalloonImpl: a balloon shown as a popup window beside a point.
package com.intellij.ui;

import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.AbstractPopup;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

public class BalloonImpl implements Balloon {
    private final AbstractPopup myPopup;
    private final long myFadeoutTime;

    BalloonImpl(JComponent content, Color fill, boolean hideOnClickOutside, long fadeoutTime) {
        JPanel panel = new JPanel(new BorderLayout());
        if (fill != null) {
            panel.setBackground(fill);
            content.setOpaque(false);
        }
        panel.add(content, BorderLayout.CENTER);
        myPopup = new AbstractPopup(panel, null, null);
        myPopup.setCancelOnClickOutside(hideOnClickOutside);
        myPopup.setRequestFocus(false);
        myFadeoutTime = fadeoutTime;
    }

    @Override
    public void show(@NotNull RelativePoint target, @NotNull Position preferredPosition) {
        Dimension size = myPopup.getContent().getPreferredSize();
        Point p = target.getScreenPoint();
        switch (preferredPosition) {
            case above -> p.translate(-size.width / 2, -size.height - 4);
            case atLeft -> p.translate(-size.width - 4, -size.height / 2);
            case atRight -> p.translate(4, -size.height / 2);
            default -> p.translate(-size.width / 2, 4);
        }
        myPopup.showInScreenCoordinates(target.getComponent() != null ? target.getComponent() : new JPanel(), p);
        startFadeout();
    }

    @Override
    public void showInCenterOf(@NotNull JComponent component) {
        myPopup.showInCenterOf(component);
        startFadeout();
    }

    private void startFadeout() {
        if (myFadeoutTime <= 0) return;
        Timer timer = new Timer((int) myFadeoutTime, e -> hide());
        timer.setRepeats(false);
        timer.start();
    }

    @Override public void hide() { myPopup.cancel(); }

    @Override public void hide(boolean ok) { if (ok) myPopup.closeOk(null); else myPopup.cancel(); }

    @Override public void addListener(@NotNull JBPopupListener listener) { myPopup.addListener(listener); }

    @Override public boolean isDisposed() { return myPopup.isDisposed(); }

    @Override public void dispose() { myPopup.dispose(); }

    /** Collects a balloon's settings. */
    public static class Builder implements BalloonBuilder {
        private final JComponent myContent;
        private Color myFill;
        private boolean myHideOnClickOutside = true;
        private long myFadeoutTime;

        public Builder(@NotNull JComponent content) { myContent = content; }

        @Override public @NotNull BalloonBuilder setFadeoutTime(long fadeoutTime) { myFadeoutTime = fadeoutTime; return this; }

        @Override public @NotNull BalloonBuilder setHideOnClickOutside(boolean hide) { myHideOnClickOutside = hide; return this; }

        /**
         * This and the other setters here except setFillColor, setHideOnClickOutside and
         * setFadeoutTime change nothing, so the balloon has no border, title, close button or
         * callout, unlike the platform's balloon, which applies each setting.
         */
        @Override public @NotNull BalloonBuilder setHideOnKeyOutside(boolean hide) { return this; }

        @Override public @NotNull BalloonBuilder setHideOnAction(boolean hide) { return this; }

        @Override public @NotNull BalloonBuilder setHideOnFrameResize(boolean hide) { return this; }

        @Override public @NotNull BalloonBuilder setFillColor(Color color) { myFill = color; return this; }

        @Override public @NotNull BalloonBuilder setBorderColor(@NotNull Color color) { return this; }

        @Override public @NotNull BalloonBuilder setAnimationCycle(int time) { return this; }

        @Override public @NotNull BalloonBuilder setCloseButtonEnabled(boolean enabled) { return this; }

        @Override public @NotNull BalloonBuilder setShowCallout(boolean show) { return this; }

        @Override public @NotNull BalloonBuilder setDialogMode(boolean dialogMode) { return this; }

        @Override public @NotNull BalloonBuilder setRequestFocus(boolean requestFocus) { return this; }

        @Override public @NotNull BalloonBuilder setTitle(String title) { return this; }

        @Override public @NotNull Balloon createBalloon() { return new BalloonImpl(myContent, myFill, myHideOnClickOutside, myFadeoutTime); }
    }
}
