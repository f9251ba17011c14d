/*
 * Adds an index or a unique constraint to the entity class of the active file. actionPerformed
 * wraps that class in EntityPsi and builds its model in a non-blocking read action on the
 * application executor. Back on the UI thread it shows CreateIndexDialog. If the user confirms, it
 * appends the new Index to the chosen list of the model and commits the whole model to the PSI
 * through EntityWriter. NewType sets the caption, the icon, the dialog mode and the target list.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item;

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item;
import com.telsaria.ampjpb.JpaIcons;
import com.telsaria.ampjpb.backend.ed.EntityWriter;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.model.Index;
import com.telsaria.ampjpb.ui.entity.CreateIndexDialog;
import com.telsaria.ampjpb.ui.toolwindow.palette.ItemComponentsStore;
import com.telsaria.ampjpb.util.EntityUtil;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class IndexItem extends Item {

    /**
     * Decides both the dialog mode and whether the index lists or the unique-constraint lists of
     * the model are changed.
     */
    private final NewType newType;

    public IndexItem(@NotNull NewType newType) {
        // Without an explicit category the item is placed in the palette's indexes category.
        this(newType, ItemComponentsStore.INDEXES_CATEGORY);
    }

    public IndexItem(@NotNull NewType newType, String category) {
        super(category);
        this.newType = newType;
    }

    @Override
    public void actionPerformed(@NotNull Project project, @NotNull PsiFile activeFile, boolean insertToCaretPosition) {
        FileEditor fileEditor = FileEditorManager.getInstance(project).getSelectedEditor();
        if (!(fileEditor instanceof TextEditor)) {
            return;
        }
        PsiClass psiClass = EntityUtil.getEntityClass(activeFile);
        if (psiClass == null) {
            return;
        }
        EntityPsi entityPsi = EntityPsi.getInstance(psiClass);

        // getModel runs off the UI thread inside a read action, so the UI thread is not blocked.
        // The dialog runs afterwards in finishOnUiThread with non-modal modality.
        ReadAction.nonBlocking(entityPsi::getModel)
                .finishOnUiThread(ModalityState.nonModal(), model -> {
                    // The last argument is false for INDEX and true for UNIQUE_CONSTRAINT.
                    CreateIndexDialog dialog = new CreateIndexDialog(project, entityPsi, null, newType != NewType.INDEX);
                    List<Index> indices = (newType == NewType.INDEX) ? model.getIndexes() : model.getUniqueConstraints();
                    // If the dialog is cancelled, neither the list nor the PSI is touched.
                    if (dialog.showAndGet()) {
                        Index index = dialog.getIndex();
                        indices.add(index);
                        // The whole model is committed, not only the new index, through
                        // commitEntityToPsiWithoutAttribute.
                        EntityWriter.getInstance(psiClass).commitEntityToPsiWithoutAttribute(model, psiClass);
                    }
                })
                .submit(AppExecutorUtil.getAppExecutorService());
    }

    @Override
    public String getCaption() {
        return newType.caption;
    }

    @Override
    public Icon getIcon() {
        return newType.icon;
    }

    /**
     * Each constant fixes the caption text and the icon that the palette shows.
     */
    public enum NewType {
        INDEX("Index", JpaIcons.Jpa.Index),
        UNIQUE_CONSTRAINT("Unique Constraint", JpaIcons.Jpa.CheckConstraint);

        private String caption;
        private Icon icon;

        NewType(String caption, Icon icon) {
            this.caption = caption;
            this.icon = icon;
        }
    }
}
