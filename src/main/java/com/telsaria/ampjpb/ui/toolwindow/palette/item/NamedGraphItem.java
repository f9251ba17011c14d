/*
 * Palette item in the named graphs category. Its action only calls the inherited
 * showNotImplementedDialog for the project, and its caption is a fixed message from
 * ToolWindowResourceBundle.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item;

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle;
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item;
import com.telsaria.ampjpb.ui.toolwindow.palette.ItemComponentsStore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class NamedGraphItem extends Item {

    public NamedGraphItem() {
        super(ItemComponentsStore.NAMED_GRAPHS_CATEGORY);
    }

    @Override
    public void actionPerformed(@NotNull Project project, @NotNull PsiFile activeFile, boolean insertToCaretPosition) {
        // No file or caret state is read, so the active file and the insert flag have no effect
        // here.
        showNotImplementedDialog(project);
    }

    @Override
    public String getCaption() {
        return ToolWindowResourceBundle.message("Palette.category.namedGraph");
    }
}
