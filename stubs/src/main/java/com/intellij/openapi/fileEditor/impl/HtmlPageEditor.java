// Stand-in for the host's editor tab of an embedded-browser page: a file the plug-in opens with its page model in the
// file's user data (a value whose getHtml() gives the page) shows that page in the browser stand-in.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.ui.jcef.JBCefBrowser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

final class HtmlPageEditor extends UserDataHolderBase implements FileEditor {
    private final VirtualFile file;
    private final JBCefBrowser browser = new JBCefBrowser();

    private HtmlPageEditor(@NotNull VirtualFile file, @NotNull String html) {
        this.file = file;
        browser.loadHTML(html);
    }

    /** The page editor of the file, or null where the file carries no page or there is no browser. */
    static @Nullable HtmlPageEditor create(@NotNull VirtualFile file) {
        String html = JBCefApp.isSupported() ? page(file) : null;
        return html == null ? null : new HtmlPageEditor(file, html);
    }

    /** The HTML of the page model among the file's user data (the stand-in's own map of it), or null. */
    private static @Nullable String page(@NotNull VirtualFile file) {
        try {
            Field userData = UserDataHolderBase.class.getDeclaredField("userData");
            userData.setAccessible(true);
            for (Object value : ((Map<?, ?>) userData.get(file)).values()) {
                Method getHtml;
                try {
                    getHtml = value.getClass().getMethod("getHtml");
                } catch (NoSuchMethodException e) {
                    continue;
                }
                if (getHtml.getReturnType() == String.class) return (String) getHtml.invoke(value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    @Override
    public @NotNull JComponent getComponent() {
        return browser.getComponent();
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return browser.getComponent();
    }

    @Override
    public @NotNull String getName() {
        return "Page";
    }

    @Override
    public void setState(@NotNull FileEditorState state) {
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean isValid() {
        return file.isValid();
    }

    @Override
    public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
    }

    @Override
    public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
    }

    @Override
    public @NotNull VirtualFile getFile() {
        return file;
    }

    @Override
    public void dispose() {
    }
}
