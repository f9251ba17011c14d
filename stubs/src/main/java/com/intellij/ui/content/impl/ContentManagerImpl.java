// Stand-in for the IntelliJ Platform's content manager: the contents as tabs of a real JTabbedPane.
package com.intellij.ui.content.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import com.intellij.ui.content.ContentUI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentManagerImpl implements ContentManager {
    private final ToolWindow toolWindow;
    private final ContentUI ui;
    private final boolean canCloseContents;
    private final Project project;
    private final List<Content> contents = new ArrayList<>();
    private final List<ContentManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final JTabbedPane tabs = new JTabbedPane();
    private Content selected;
    private boolean disposed;

    public ContentManagerImpl(@Nullable ToolWindow toolWindow) {
        this.toolWindow = toolWindow;
        this.ui = null;
        this.canCloseContents = true;
        this.project = null;
    }

    public ContentManagerImpl(@NotNull ContentUI ui, boolean canCloseContents, @Nullable Project project) {
        this.toolWindow = null;
        this.ui = ui;
        this.canCloseContents = canCloseContents;
        this.project = project;
    }

    public boolean canCloseContents() {
        return canCloseContents;
    }

    public boolean canCloseAllContents() {
        return canCloseContents && contents.size() > 1;
    }

    public @Nullable ToolWindow getToolWindow() {
        return toolWindow;
    }

    @Override
    public void addContent(@NotNull Content content) {
        addContent(content, contents.size());
    }

    @Override
    public void addContent(@NotNull Content content, int order) {
        int index = Math.max(0, Math.min(order, contents.size()));
        contents.add(index, content);
        if (content instanceof ContentImpl) ((ContentImpl) content).setManager(this);
        tabs.insertTab(content.getTabName(), content.getIcon(), content.getComponent(), null, index);
        ContentManagerEvent event = new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.add);
        for (ContentManagerListener listener : listeners) listener.contentAdded(event);
        if (selected == null) setSelectedContent(content);
    }

    @Override
    public boolean removeContent(@NotNull Content content, boolean dispose) {
        // No contentRemoveQuery is sent before removing, so no listener can refuse, unlike the
        // platform's manager.
        int index = contents.indexOf(content);
        if (index < 0) return false;
        contents.remove(index);
        tabs.removeTabAt(index);
        if (content instanceof ContentImpl) ((ContentImpl) content).setManager(null);
        // The new selection is set directly with no selectionChanged event, whereas the platform's
        // manager tells its listeners of the change.
        if (selected == content) selected = contents.isEmpty() ? null : contents.get(Math.max(0, index - 1));
        ContentManagerEvent event = new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.remove);
        for (ContentManagerListener listener : listeners) listener.contentRemoved(event);
        if (dispose && content.getDisposer() != null) Disposer.dispose(content.getDisposer());
        return true;
    }

    @Override
    public void removeAllContents(boolean dispose) {
        for (Content content : getContents()) removeContent(content, dispose);
    }

    @Override
    public Content @NotNull [] getContents() {
        return contents.toArray(new Content[0]);
    }

    @Override
    public @Nullable Content getContent(int index) {
        return index >= 0 && index < contents.size() ? contents.get(index) : null;
    }

    @Override
    public @Nullable Content getContent(@NotNull JComponent component) {
        for (Content content : contents) {
            if (content.getComponent() == component) return content;
        }
        return null;
    }

    @Override
    public int getContentCount() {
        return contents.size();
    }

    @Override
    public int getIndexOfContent(@NotNull Content content) {
        return contents.indexOf(content);
    }

    @Override
    public @Nullable Content findContent(@NotNull String displayName) {
        for (Content content : contents) {
            if (displayName.equals(content.getDisplayName())) return content;
        }
        return null;
    }

    @Override
    public @Nullable Content getSelectedContent() {
        return selected;
    }

    @Override
    public void setSelectedContent(@NotNull Content content) {
        int index = contents.indexOf(content);
        if (index < 0) return;
        selected = content;
        tabs.setSelectedIndex(index);
        ContentManagerEvent event = new ContentManagerEvent(this, content, index);
        for (ContentManagerListener listener : listeners) listener.selectionChanged(event);
    }

    /**
     * requestFocus is ignored in this stub; the platform's manager moves focus into the content
     * when it is true.
     */
    @Override
    public void setSelectedContent(@NotNull Content content, boolean requestFocus) {
        setSelectedContent(content);
    }

    @Override
    public boolean isSelected(@NotNull Content content) {
        return selected == content;
    }

    @Override
    public @NotNull JComponent getComponent() {
        return tabs;
    }

    @Override
    public @NotNull ContentFactory getFactory() {
        return ContentFactory.getInstance();
    }

    @Override
    public void addContentManagerListener(@NotNull ContentManagerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeContentManagerListener(@NotNull ContentManagerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        for (Content content : contents) {
            if (content.getDisposer() != null) Disposer.dispose(content.getDisposer());
        }
        contents.clear();
    }
}
