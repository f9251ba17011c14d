/*
 * Describes a clickable icon for an extendable text field: a normal icon, a hover icon, a tooltip
 * and a Runnable to run on click. createExtension adapts it into the platform's
 * ExtendableTextComponent.Extension.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor;

import com.intellij.ui.components.fields.ExtendableTextComponent;

import java.awt.event.InputEvent;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public abstract class ExtensionAction {

    private Icon defaultIcon;
    private Icon hoveredIcon;
    private String description;

    public ExtensionAction(Icon defaultIcon, Icon hoveredIcon, String description) {
        this.defaultIcon = defaultIcon;
        this.hoveredIcon = hoveredIcon;
        this.description = description;
    }

    /**
     * Asked for on each click through getActionOnClick, so the Runnable returned may differ
     * between clicks.
     */
    public abstract Runnable getAction();

    public Icon getDefaultIcon() {
        return defaultIcon;
    }

    public Icon getHoveredIcon() {
        return hoveredIcon;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The returned extension calls back into the given object each time it is asked for an icon,
     * tooltip or action. It keeps no copies of those values.
     */
    public static ExtendableTextComponent.Extension createExtension(ExtensionAction extensionAction) {
        return new ExtendableTextComponent.Extension() {
            @Override
            public Icon getIcon(boolean hovered) {
                // The hovered flag picks between the two icons, giving the button its rollover
                // look.
                return hovered
                        ? extensionAction.getHoveredIcon()
                        : extensionAction.getDefaultIcon();
            }

            @Override
            public String getTooltip() {
                return extensionAction.getDescription();
            }

            @Override
            public Runnable getActionOnClick(@NotNull InputEvent inputEvent) {
                return extensionAction.getAction();
            }
        };
    }
}
