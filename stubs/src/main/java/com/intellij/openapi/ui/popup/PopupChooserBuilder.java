// Stand-in for the IntelliJ Platform's PopupChooserBuilder: a popup over a list; choosing an item calls back.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.popup.AbstractPopup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

public class PopupChooserBuilder<T> implements IPopupChooserBuilder<T> {
    private final JList<T> myList;
    private String myTitle;
    private String myAdText;
    private Consumer<? super T> myChosen;
    private Consumer<? super Set<? extends T>> myChosenMany;
    private boolean myRequestFocus = true;
    private boolean myCancelOnClickOutside = true;
    private boolean myCloseOnEnter = true;
    private Dimension myMinSize;
    private final List<JBPopupListener> myListeners = new ArrayList<>();

    public PopupChooserBuilder(@NotNull JList<T> list) {
        myList = list;
        myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (list.getModel().getSize() > 0) list.setSelectedIndex(0);
    }

    @Override public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) { myList.setCellRenderer(renderer); return this; }

    @Override public @NotNull IPopupChooserBuilder<T> setItemChosenCallback(@NotNull Consumer<? super T> callback) { myChosen = callback; return this; }

    @Override public @NotNull IPopupChooserBuilder<T> setItemsChosenCallback(@NotNull Consumer<? super Set<? extends T>> callback) { myChosenMany = callback; return this; }

    @Override
    public @NotNull IPopupChooserBuilder<T> setItemSelectedCallback(@NotNull Consumer<? super T> callback) {
        myList.addListSelectionListener(e -> callback.accept(myList.getSelectedValue()));
        return this;
    }

    @Override public IPopupChooserBuilder<T> setSelectionMode(int selection) { myList.setSelectionMode(selection); return this; }

    @Override
    public IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll) {
        myList.setSelectedValue(preselection, shouldScroll);
        return this;
    }

    @Override public @NotNull IPopupChooserBuilder<T> setTitle(@Nullable String title) { myTitle = title; return this; }

    @Override public @NotNull IPopupChooserBuilder<T> setAdText(@Nullable String text) { myAdText = text; return this; }

    @Override public @NotNull IPopupChooserBuilder<T> setRequestFocus(boolean requestFocus) { myRequestFocus = requestFocus; return this; }

    /**
     * The flag is ignored here, unlike the platform, where it lets the user resize the popup.
     */
    @Override public @NotNull IPopupChooserBuilder<T> setResizable(boolean resizable) { return this; }

    /**
     * The flag is ignored here, unlike the platform, where it lets the user drag the popup to
     * another place.
     */
    @Override public @NotNull IPopupChooserBuilder<T> setMovable(boolean movable) { return this; }

    /** A popup here is always shown in the context of the window it is shown over. */
    @Override public @NotNull IPopupChooserBuilder<T> setModalContext(boolean modalContext) { return this; }

    public @NotNull JComponent getChooserComponent() { return myList; }

    private boolean myCancelKeyEnabled = true;

    /** Whether Escape closes the popup. */
    @Override public @NotNull IPopupChooserBuilder<T> setCancelKeyEnabled(boolean enabled) { myCancelKeyEnabled = enabled; return this; }

    @Override public @NotNull IPopupChooserBuilder<T> setMinSize(@Nullable Dimension minSize) { myMinSize = minSize; return this; }

    /**
     * The key is ignored here, so no size or place is remembered between showings, as the platform
     * does under this key.
     */
    @Override public @NotNull IPopupChooserBuilder<T> setDimensionServiceKey(@Nullable String key) { return this; }

    private boolean myCancelOnWindowDeactivation = true;

    @Override public @NotNull IPopupChooserBuilder<T> setCancelOnWindowDeactivation(boolean cancel) { myCancelOnWindowDeactivation = cancel; return this; }

    @Override public @NotNull IPopupChooserBuilder<T> setCancelOnClickOutside(boolean cancel) { myCancelOnClickOutside = cancel; return this; }

    @Override public @NotNull IPopupChooserBuilder<T> setCloseOnEnter(boolean close) { myCloseOnEnter = close; return this; }

    /**
     * The namer is ignored here, so typing never filters the list, unlike the platform, where it
     * turns on filtering by these names.
     */
    @Override public @NotNull IPopupChooserBuilder<T> setNamerForFiltering(@Nullable Function<? super T, String> namer) { return this; }

    @Override public @NotNull IPopupChooserBuilder<T> setVisibleRowCount(int visibleRowCount) { myList.setVisibleRowCount(visibleRowCount); return this; }

    @Override public @NotNull IPopupChooserBuilder<T> addListener(@NotNull JBPopupListener listener) { myListeners.add(listener); return this; }

    @Override public @NotNull IPopupChooserBuilder<T> setFont(java.awt.Font font) { myList.setFont(font); return this; }

    @Override public @NotNull IPopupChooserBuilder<T> withHintUpdateSupply() { return this; }

    @Override
    public @NotNull JBPopup createPopup() {
        JComponent content = new JBScrollPane(myList);
        AbstractPopup popup = new AbstractPopup(content, myList, myTitle);
        popup.setRequestFocus(myRequestFocus);
        popup.setCancelOnClickOutside(myCancelOnClickOutside);
        popup.setCancelOnWindowDeactivation(myCancelOnWindowDeactivation);
        popup.setMinimumSize(myMinSize);
        // The ad text only becomes a tooltip on the scroll pane here; the platform shows it as a
        // line of text at the bottom of the popup.
        if (myAdText != null) content.setToolTipText(myAdText);
        myListeners.forEach(popup::addListener);
        Runnable choose = () -> {
            List<T> selected = myList.getSelectedValuesList();
            if (selected.isEmpty()) return;
            popup.closeOk(null);
            if (myChosen != null) for (T item : selected) myChosen.accept(item);
            if (myChosenMany != null) myChosenMany.accept(new LinkedHashSet<>(selected));
        };
        myList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) { if (myList.locationToIndex(e.getPoint()) >= 0) choose.run(); }
        });
        if (myCloseOnEnter) myList.registerKeyboardAction(e -> choose.run(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
        if (myCancelKeyEnabled) myList.registerKeyboardAction(e -> popup.cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);
        return popup;
    }
}
