// Stand-in for the IntelliJ Platform's BalloonBuilder: settings of a balloon, then createBalloon().
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;

public interface BalloonBuilder {
    @NotNull BalloonBuilder setFadeoutTime(long fadeoutTime);

    @NotNull BalloonBuilder setHideOnClickOutside(boolean hide);

    @NotNull BalloonBuilder setHideOnKeyOutside(boolean hide);

    @NotNull BalloonBuilder setHideOnAction(boolean hide);

    @NotNull BalloonBuilder setHideOnFrameResize(boolean hide);

    @NotNull BalloonBuilder setFillColor(Color color);

    @NotNull BalloonBuilder setBorderColor(@NotNull Color color);

    @NotNull BalloonBuilder setAnimationCycle(int time);

    @NotNull BalloonBuilder setCloseButtonEnabled(boolean enabled);

    @NotNull BalloonBuilder setShowCallout(boolean show);

    @NotNull BalloonBuilder setDialogMode(boolean dialogMode);

    @NotNull BalloonBuilder setRequestFocus(boolean requestFocus);

    @NotNull BalloonBuilder setTitle(String title);

    @NotNull Balloon createBalloon();
}
