// Stand-in for the IntelliJ Platform's ContentManager: the tabs of a tool window.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface ContentManager extends Disposable {
    void addContent(@NotNull Content content);

    void addContent(@NotNull Content content, int order);

    boolean removeContent(@NotNull Content content, boolean dispose);

    void removeAllContents(boolean dispose);

    Content @NotNull [] getContents();

    @Nullable Content getContent(int index);

    @Nullable Content getContent(@NotNull JComponent component);

    int getContentCount();

    int getIndexOfContent(@NotNull Content content);

    @Nullable Content findContent(@NotNull String displayName);

    @Nullable Content getSelectedContent();

    void setSelectedContent(@NotNull Content content);

    void setSelectedContent(@NotNull Content content, boolean requestFocus);

    boolean isSelected(@NotNull Content content);

    @NotNull JComponent getComponent();

    @NotNull ContentFactory getFactory();

    void addContentManagerListener(@NotNull ContentManagerListener listener);

    void removeContentManagerListener(@NotNull ContentManagerListener listener);

    boolean isDisposed();
}
