// Stand-in for the IntelliJ Platform's SimpleToolWindowPanel: a tool window panel with a toolbar and a content area.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.intellij.ui.components.JBPanelWithEmptyText;

import javax.swing.JComponent;
import java.awt.BorderLayout;

public class SimpleToolWindowPanel extends JBPanelWithEmptyText implements UiDataProvider, DataProvider {
    private final boolean myVertical;
    private JComponent myToolbar;
    private JComponent myContent;

    public SimpleToolWindowPanel(boolean vertical) { this(vertical, false); }

    /**
     * The borderless argument is ignored in this stub, while the platform class stores it and uses
     * it when painting the panel.
     */
    public SimpleToolWindowPanel(boolean vertical, boolean borderless) {
        super(new BorderLayout());
        myVertical = vertical;
    }

    public boolean isVertical() { return myVertical; }

    public @Nullable JComponent getToolbar() { return myToolbar; }

    public void setToolbar(@Nullable JComponent toolbar) {
        if (myToolbar != null) remove(myToolbar);
        myToolbar = toolbar;
        if (toolbar != null) add(toolbar, myVertical ? BorderLayout.NORTH : BorderLayout.WEST);
        revalidate();
        repaint();
    }

    public boolean isToolbarVisible() { return myToolbar != null && myToolbar.isVisible(); }

    public JComponent getContent() { return myContent; }

    public void setContent(JComponent content) {
        if (myContent != null) remove(myContent);
        myContent = content;
        if (content != null) add(content, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    /**
     * An empty body in this stub, while the platform class records the flag.
     */
    public void setProvideQuickActions(boolean provide) { }

    @Override
    public void uiDataSnapshot(@NotNull DataSink sink) { }

    @Override
    public @Nullable Object getData(@NotNull String dataId) { return null; }
}
