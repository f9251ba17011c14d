// Stand-in for the IntelliJ Platform's ScrollingModel.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.VisibleAreaListener;
import org.jetbrains.annotations.NotNull;

import java.awt.Rectangle;

public interface ScrollingModel {
    @NotNull Rectangle getVisibleArea();

    @NotNull Rectangle getVisibleAreaOnScrollingFinished();

    void scrollToCaret(@NotNull ScrollType scrollType);

    void scrollTo(@NotNull LogicalPosition pos, @NotNull ScrollType scrollType);

    void scrollVertically(int scrollOffset);

    void scrollHorizontally(int scrollOffset);

    int getVerticalScrollOffset();

    int getHorizontalScrollOffset();

    void addVisibleAreaListener(@NotNull VisibleAreaListener listener);

    void removeVisibleAreaListener(@NotNull VisibleAreaListener listener);
}
