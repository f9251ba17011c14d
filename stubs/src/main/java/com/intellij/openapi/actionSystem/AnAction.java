// Stand-in for the IntelliJ Platform's AnAction.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class AnAction implements ActionUpdateThreadAware {
    public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

    private final Presentation templatePresentation = new Presentation();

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

    public final void copyFrom(@NotNull AnAction sourceAction) {
        templatePresentation.copyFrom(sourceAction.getTemplatePresentation());
    }

    @Override
    public String toString() {
        return String.valueOf(templatePresentation.getText());
    }
}
