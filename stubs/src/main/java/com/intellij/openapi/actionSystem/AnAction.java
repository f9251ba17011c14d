// Stand-in for the IntelliJ Platform's AnAction.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.intellij.openapi.Disposable;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.function.Supplier;

public abstract class AnAction implements ActionUpdateThreadAware {
    public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

    private final Presentation templatePresentation = new Presentation();
    private ShortcutSet shortcutSet = CustomShortcutSet.EMPTY;

    protected AnAction() {
    }

    protected AnAction(@Nullable Icon icon) {
        this((String) null, null, icon);
    }

    protected AnAction(@Nullable String text) {
        this(text, null, null);
    }

    protected AnAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setDescription(description);
        templatePresentation.setIcon(icon);
    }

    protected AnAction(@NotNull Supplier<String> text) {
        // The supplier is read once, here; the platform keeps it and reads the text from it on
        // each use.
        this(text.get(), null, null);
    }

    protected AnAction(@NotNull Supplier<String> text, @Nullable Icon icon) {
        this(text.get(), null, icon);
    }

    protected AnAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
        this(text.get(), description.get(), icon);
    }

    public final @NotNull Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public boolean displayTextInToolbar() {
        return false;
    }

    public boolean useSmallerFontForTextInToolbar() {
        return false;
    }

    private final java.util.Map<String, String> textOverrides = new java.util.concurrent.ConcurrentHashMap<>();

    /** The text shown in the given place instead of the template text. */
    public final void addTextOverride(@NotNull String place, @NotNull String text) {
        textOverrides.put(place, text);
    }

    public final @Nullable String getTextOverride(@NotNull String place) {
        return textOverrides.get(place);
    }

    public final @Nullable String getTemplateText() {
        return templatePresentation.getText();
    }

    public void update(@NotNull AnActionEvent e) {
    }

    public void beforeActionPerformedUpdate(@NotNull AnActionEvent e) {
        update(e);
    }

    public abstract void actionPerformed(@NotNull AnActionEvent e);

    public boolean isDumbAware() {
        return this instanceof com.intellij.openapi.project.DumbAware;
    }

    public final @NotNull ShortcutSet getShortcutSet() {
        return shortcutSet;
    }

    public final void setShortcutSet(@NotNull ShortcutSet shortcutSet) {
        this.shortcutSet = shortcutSet;
    }

    public final void copyShortcutFrom(@NotNull AnAction sourceAction) {
        setShortcutSet(sourceAction.getShortcutSet());
    }

    /** Binds the shortcuts' key strokes in the component's input map to this action. */
    public final void registerCustomShortcutSet(@NotNull ShortcutSet shortcutSet, @Nullable JComponent component) {
        registerCustomShortcutSet(shortcutSet, component, null);
    }

    public final void registerCustomShortcutSet(@NotNull ShortcutSet shortcutSet, @Nullable JComponent component,
                                                @Nullable Disposable parentDisposable) {
        setShortcutSet(shortcutSet);
        if (component == null) return;
        Object actionKey = this;
        // Only a keyboard shortcut's first key stroke is bound, through Swing's input and action
        // maps, so two-stroke and mouse shortcuts do nothing here, while the platform's event
        // dispatchers handle both.
        for (Shortcut shortcut : shortcutSet.getShortcuts()) {
            if (shortcut instanceof KeyboardShortcut keyboard) {
                component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyboard.getFirstKeyStroke(), actionKey);
            }
        }
        component.getActionMap().put(actionKey, new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                DataContext context = com.intellij.ide.DataManager.getInstance().getDataContext(component);
                com.intellij.openapi.actionSystem.ex.ActionUtil.invokeAction(AnAction.this, context, ActionPlaces.UNKNOWN, null, null);
            }
        });
        if (parentDisposable != null) {
            com.intellij.openapi.util.Disposer.register(parentDisposable, () -> unregisterCustomShortcutSet(component));
        }
    }

    public final void registerCustomShortcutSet(int keyCode, int modifiers, @Nullable JComponent component) {
        registerCustomShortcutSet(new CustomShortcutSet(javax.swing.KeyStroke.getKeyStroke(keyCode, modifiers)), component);
    }

    public final void unregisterCustomShortcutSet(@NotNull JComponent component) {
        for (Shortcut shortcut : shortcutSet.getShortcuts()) {
            if (shortcut instanceof KeyboardShortcut keyboard) {
                component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(keyboard.getFirstKeyStroke());
            }
        }
        component.getActionMap().remove(this);
    }

    public final void copyFrom(@NotNull AnAction sourceAction) {
        // Copies the template presentation only; the platform's copyFrom also takes the source
        // action's shortcut set.
        templatePresentation.copyFrom(sourceAction.getTemplatePresentation());
    }

    @Override
    public String toString() {
        return String.valueOf(templatePresentation.getText());
    }
}
