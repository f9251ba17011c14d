/*
 * An IDE action titled "Documentation" and bound to Shift+F1. When triggered, it gets the current
 * palette item from a replaceable supplier and reads that item's help id. It returns early when no
 * supplier is set or the help id is empty.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette;

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.event.KeyEvent;
import java.util.function.Supplier;

import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComponentHelpAction extends AnAction {

    private final Project project;
    @Nullable
    private Supplier<Item> itemSupplier;

    public ComponentHelpAction(Project project, @Nullable Supplier<Item> itemSupplier) {
        super("Documentation");
        this.project = project;
        this.itemSupplier = itemSupplier;

        // Shift+F1 is the shortcut, built from VK_F1 with the Shift modifier mask.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.SHIFT_DOWN_MASK);
        registerCustomShortcutSet(new CustomShortcutSet(keyStroke), null);
    }

    /**
     * Lets the caller swap the item source after construction. Passing null makes actionPerformed
     * return immediately.
     */
    public void setItemSupplier(@Nullable Supplier<Item> itemSupplier) {
        this.itemSupplier = itemSupplier;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        if (itemSupplier == null) {
            return;
        }

        // The supplier must not return null, since getHelpId is called on its result without a
        // check.
        Item item = itemSupplier.get();
        String helpId = item.getHelpId();

        if (StringUtil.isEmpty(helpId)) {
            return;
        }
    }
}
