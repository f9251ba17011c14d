// Stand-in for the IntelliJ Platform's ComponentValidator: shows a validation message on a component (tooltip and outline).
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.util.ui.UIUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import java.util.Optional;
import java.util.function.Supplier;

public class ComponentValidator {
    private static final String KEY = "ComponentValidator";
    private final Disposable parentDisposable;
    private JComponent component;
    private ValidationInfo info;
    private Supplier<? extends ValidationInfo> validator;
    private Border savedBorder;
    private String savedTooltip;

    /**
     * The disposable is only stored, and nothing is registered on it. The real validator ties
     * itself to it and uninstalls itself when it is disposed.
     */
    public ComponentValidator(@NotNull Disposable parentDisposable) { this.parentDisposable = parentDisposable; }

    public ComponentValidator withValidator(@NotNull Supplier<? extends ValidationInfo> validator) {
        this.validator = validator;
        return this;
    }

    public ComponentValidator installOn(@NotNull JComponent component) {
        this.component = component;
        component.putClientProperty(KEY, this);
        savedBorder = component.getBorder();
        savedTooltip = component.getToolTipText();
        return this;
    }

    public static Optional<ComponentValidator> getInstance(@NotNull JComponent component) {
        return Optional.ofNullable((ComponentValidator) component.getClientProperty(KEY));
    }

    public void revalidate() { if (validator != null) updateInfo(validator.get()); }

    public @Nullable ValidationInfo getValidationInfo() { return info; }

    public void updateInfo(@Nullable ValidationInfo info) {
        this.info = info;
        if (component == null) return;
        if (info == null) {
            component.setBorder(savedBorder);
            component.setToolTipText(savedTooltip);
        } else {
            // The message is shown by wrapping the saved border in a coloured line border and
            // setting the tooltip. The real validator instead sets the component's outline
            // property and shows the message in a popup.
            component.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(info.warning ? UIUtil.getContextHelpForeground() : UIUtil.getErrorForeground()), savedBorder));
            component.setToolTipText(info.message);
        }
        component.repaint();
    }
}
