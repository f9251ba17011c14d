// Stand-in for the IntelliJ Platform's ComponentPopupBuilderImpl: builds an AbstractPopup around a component.
package com.intellij.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ComponentPopupBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.util.Computable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ComponentPopupBuilderImpl implements ComponentPopupBuilder {
    private final JComponent myContent;
    private final JComponent myFocus;
    private String myTitle;
    private boolean myRequestFocus;
    private boolean myCancelOnClickOutside = true;
    private Computable<Boolean> myCancelCallback;
    private Predicate<? super KeyEvent> myKeyHandler;
    private Dimension myMinSize;
    private final List<JBPopupListener> myListeners = new ArrayList<>();

    public ComponentPopupBuilderImpl(@NotNull JComponent content, @Nullable JComponent focus) {
        myContent = content;
        myFocus = focus;
    }

    @Override public @NotNull ComponentPopupBuilder setTitle(@Nullable String title) { myTitle = title; return this; }

    /**
     * Ignored here, as are the movable and focusable flags, whereas the platform lets the user
     * resize or drag the popup when these are set.
     */
    @Override public @NotNull ComponentPopupBuilder setResizable(boolean resizable) { return this; }

    @Override public @NotNull ComponentPopupBuilder setMovable(boolean movable) { return this; }

    @Override public @NotNull ComponentPopupBuilder setRequestFocus(boolean requestFocus) { myRequestFocus = requestFocus; return this; }

    @Override public @NotNull ComponentPopupBuilder setFocusable(boolean focusable) { return this; }

    @Override public @NotNull ComponentPopupBuilder setCancelOnClickOutside(boolean cancel) { myCancelOnClickOutside = cancel; return this; }

    @Override public @NotNull ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel) { return this; }

    private boolean myCancelOnWindowDeactivation = true;
    private boolean myLocateWithinScreen = true;

    @Override public @NotNull ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel) { myCancelOnWindowDeactivation = cancel; return this; }

    @Override public @NotNull ComponentPopupBuilder setLocateWithinScreenBounds(boolean within) { myLocateWithinScreen = within; return this; }

    /**
     * Ignored: Escape always cancels the popup in this stub, unlike the platform, where turning
     * this off stops Escape from closing it.
     */
    @Override public @NotNull ComponentPopupBuilder setCancelKeyEnabled(boolean enabled) { return this; }

    @Override public @NotNull ComponentPopupBuilder setCancelCallback(@NotNull Computable<Boolean> shouldProceed) { myCancelCallback = shouldProceed; return this; }

    @Override public @NotNull ComponentPopupBuilder setKeyEventHandler(@NotNull Predicate<? super KeyEvent> handler) { myKeyHandler = handler; return this; }

    @Override public @NotNull ComponentPopupBuilder setMinSize(@Nullable Dimension minSize) { myMinSize = minSize; return this; }

    /**
     * Ignored, so size and location are never remembered between showings, unlike the platform,
     * which stores them under the key given.
     */
    @Override public @NotNull ComponentPopupBuilder setDimensionServiceKey(@Nullable Project project, @Nullable String key, boolean useForXYLocation) { return this; }

    @Override public @NotNull ComponentPopupBuilder setProject(@Nullable Project project) { return this; }

    @Override public @NotNull ComponentPopupBuilder setModalContext(boolean modal) { return this; }

    @Override public @NotNull ComponentPopupBuilder setShowBorder(boolean show) { return this; }

    @Override public @NotNull ComponentPopupBuilder setBorderColor(@Nullable Color color) { return this; }

    @Override public @NotNull ComponentPopupBuilder setNormalWindowLevel(boolean normal) { return this; }

    /**
     * Ignored, as are the border settings just above: no hint text appears at the bottom, unlike
     * the platform.
     */
    @Override public @NotNull ComponentPopupBuilder setAdText(@Nullable String text) { return this; }

    @Override public @NotNull ComponentPopupBuilder addListener(@NotNull JBPopupListener listener) { myListeners.add(listener); return this; }

    @Override
    public @NotNull JBPopup createPopup() {
        AbstractPopup popup = new AbstractPopup(myContent, myFocus, myTitle);
        popup.setRequestFocus(myRequestFocus);
        popup.setCancelOnClickOutside(myCancelOnClickOutside);
        popup.setCancelOnWindowDeactivation(myCancelOnWindowDeactivation);
        popup.setLocateWithinScreenBounds(myLocateWithinScreen);
        popup.setCancelCallback(myCancelCallback);
        popup.setMinimumSize(myMinSize);
        if (myKeyHandler != null) {
            java.awt.event.KeyListener listener = new java.awt.event.KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) { if (myKeyHandler.test(e)) e.consume(); }
            };
            (myFocus != null ? myFocus : myContent).addKeyListener(listener);
        }
        myListeners.forEach(popup::addListener);
        return popup;
    }
}
