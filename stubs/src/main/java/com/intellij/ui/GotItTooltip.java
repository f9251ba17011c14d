// Stand-in for the IntelliJ Platform's GotItTooltip: a one-time hint balloon, shown at most a number of times per id.
package com.intellij.ui;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.Component;
import java.awt.Point;
import java.util.function.BiFunction;

public class GotItTooltip {
    private final String myId;
    private final String myText;
    private int myShowCount = 1;
    private Icon myIcon;

    public GotItTooltip(@NotNull String id, @NotNull String text) { this(id, text, null); }

    /**
     * The parent disposable is ignored here, unlike the IntelliJ Platform, which disposes the
     * balloon along with it.
     */
    public GotItTooltip(@NotNull String id, @NotNull String text, @Nullable Disposable parentDisposable) {
        myId = id;
        myText = text;
    }

    public @NotNull GotItTooltip withShowCount(int count) { myShowCount = count; return this; }

    public @NotNull GotItTooltip withIcon(@Nullable Icon icon) { myIcon = icon; return this; }

    private String key() { return "got.it.tooltip." + myId; }

    public boolean canShow() { return PropertiesComponent.getInstance().getInt(key(), 0) < myShowCount; }

    public void show(@NotNull JComponent component, @NotNull BiFunction<? super Component, ? super Balloon, ? extends Point> pointProvider) {
        if (!canShow()) return;
        PropertiesComponent.getInstance().setValue(key(), PropertiesComponent.getInstance().getInt(key(), 0) + 1, 0);
        JLabel label = new JLabel("<html>" + myText + "</html>", myIcon, JLabel.LEADING);
        label.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 8, 6, 8));
        Balloon balloon = JBPopupFactory.getInstance().createBalloonBuilder(label).setHideOnClickOutside(true).createBalloon();
        balloon.show(new RelativePoint(component, pointProvider.apply(component, balloon)), Balloon.Position.below);
    }
}
