// Stand-in for the IntelliJ Platform's SettingsEditor: an editor of settings S, made once and reset or applied.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SettingsEditor<Settings> implements Disposable {
    private final List<SettingsEditorListener<Settings>> listeners = new CopyOnWriteArrayList<>();
    private JComponent component;

    protected abstract void resetEditorFrom(@NotNull Settings s);

    protected abstract void applyEditorTo(@NotNull Settings s) throws ConfigurationException;

    protected abstract @NotNull JComponent createEditor();

    protected void disposeEditor() {
    }

    public final @NotNull JComponent getComponent() {
        if (component == null) component = createEditor();
        return component;
    }

    public final void resetFrom(@NotNull Settings s) {
        resetEditorFrom(s);
    }

    public final void applyTo(@NotNull Settings s) throws ConfigurationException {
        applyEditorTo(s);
    }

    public void addSettingsEditorListener(@NotNull SettingsEditorListener<Settings> listener) {
        listeners.add(listener);
    }

    public void removeSettingsEditorListener(@NotNull SettingsEditorListener<Settings> listener) {
        listeners.remove(listener);
    }

    /**
     * Fires on every call, even during resetFrom; the IntelliJ Platform holds these back while
     * resetting and fires once afterwards, which resetFrom here does not do.
     */
    protected final void fireEditorStateChanged() {
        for (SettingsEditorListener<Settings> listener : listeners) listener.stateChanged(this);
    }

    @Override
    public final void dispose() {
        disposeEditor();
    }

    public interface SettingsEditorListener<Settings> {
        void stateChanged(@NotNull SettingsEditor<Settings> editor);
    }
}
