/*
 * Palette item that only puts a title between the other items of its category; CategoryListModel
 * leaves such items out of its flattened list.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette.item;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * A titled separator among the items of a palette category; it does nothing when chosen.
 */
public class TitledSeparatorItem extends Item {

    private final String title;

    public TitledSeparatorItem(@NotNull String title, @NotNull String category) {
        super(category);
        this.title = title;
    }

    @Override
    public String getCaption() {
        // The title is the caption shown for the row.
        return title;
    }

    /**
     * Choosing it changes nothing in the project or the file.
     */
    @Override
    public void actionPerformed(@NotNull Project project, @NotNull PsiFile psiFile, boolean interactive) {
    }
}
