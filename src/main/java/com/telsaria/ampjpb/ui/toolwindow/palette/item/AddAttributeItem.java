/*
 * Adds one attribute of a fixed NewAttributeType to the entity in the selected text editor when
 * the palette entry is used. actionPerformed gives up quietly if there is no text editor or no
 * entity. It warns, and stops, when the entity already has a version or id member that the new
 * attribute would duplicate. Otherwise it picks an insert position and hands everything to
 * GenerateEntityAttributeHandler.invoke, timing that call for a debug log. The caption and icon
 * both come from the same attribute type.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item;

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle;
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item;
import com.telsaria.ampintellij.util.SlowOperationUtils;
import com.telsaria.ampjpb.action.insight.GenerateEntityAttributeHandler;
import com.telsaria.ampjpb.action.insight.GenerateEntityAttributeHandler.NewAttributeType;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.SUastUtils;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

import kotlin.Unit;
import kotlin.system.TimingKt;

import org.jetbrains.annotations.NotNull;

public class AddAttributeItem extends Item {

    /**
     * Resolved once, when the class loads, from the tool window bundle; only the one-argument
     * constructor uses it.
     */
    public static final String CATEGORY = ToolWindowResourceBundle.message("Palette.category.attributes");

    /**
     * Every branch in actionPerformed and both display getters depend on this value, which only
     * the constructors assign.
     */
    private NewAttributeType attributeType;

    public AddAttributeItem(@NotNull NewAttributeType attributeType) {
        super(CATEGORY);
        this.attributeType = attributeType;
    }

    /**
     * Lets the palette place the same attribute type under a category other than CATEGORY.
     */
    public AddAttributeItem(@NotNull NewAttributeType attributeType, @NotNull String category) {
        super(category);
        this.attributeType = attributeType;
    }

    @Override
    public void actionPerformed(@NotNull Project project, @NotNull PsiFile activeFile, boolean insertToCaretPosition) {
        // ID_CLASS is handled before any editor or PSI lookup, so no entity is resolved for it.
        if (attributeType == NewAttributeType.ID_CLASS) {
            //show dialog with message "Not implemented yet"
            showNotImplementedDialog(project);
            return;
        }

        FileEditor fileEditor = FileEditorManager.getInstance(project).getSelectedEditor();
        // The instanceof test also rejects a null result when no editor is selected.
        if (!(fileEditor instanceof TextEditor)) {
            return;
        }

        // The entity is resolved from the active file and the editor inside readWithProgress, so
        // the PSI read happens under that utility's progress handling.
        PsiClass entity = SlowOperationUtils.readWithProgress(project, () ->
                SUastUtils.getSelectedEntityOrFirst(activeFile, ((TextEditor) fileEditor).getEditor())
        );

        if (entity == null) {
            return;
        }

        // A second version or id member is refused. A warning names the entity, and nothing is
        // generated.
        if (attributeType == NewAttributeType.VERSION && EntityUtil.getVersionMember(entity) != null) {
            Messages.showWarningDialog(project,
                    EntityResourceBundle.message("AddAttributeItem.attributeAlreadyExist.description", NewAttributeType.VERSION, entity.getName()),
                    EntityResourceBundle.message("AddAttributeItem.attributeAlreadyExist.title", NewAttributeType.VERSION));
            return;
        } else if (attributeType.isId() && EntityUtil.getIdMember(entity) != null) {
            Messages.showWarningDialog(project,
                    EntityResourceBundle.message("AddAttributeItem.idAlreadyExistDescr", entity.getName()),
                    EntityResourceBundle.message("AddAttributeItem.idAlreadyExist"));
            return;
        }

        // A true flag inserts at the caret. A false flag places the new attribute after the last
        // attribute that already exists.
        EntityAttributeEditDialog.InsertPosition position =
                insertToCaretPosition ? EntityAttributeEditDialog.InsertPosition.Caret : EntityAttributeEditDialog.InsertPosition.LastExistedAttribute;

        // measureTimeMillis takes a Kotlin function returning Unit, which is why the lambda ends
        // by returning Unit.INSTANCE.
        long time = TimingKt.measureTimeMillis(() -> {
            GenerateEntityAttributeHandler.invoke(
                    project,
                    ((TextEditor) fileEditor).getEditor(),
                    entity,
                    attributeType,
                    position,
                    ModalityState.nonModal()
            );
            return Unit.INSTANCE;
        });

        // The logged milliseconds cover the whole handler call, and they appear only when debug
        // logging is enabled for this class.
        Logger.getInstance(this.getClass()).debug("Open dialog time taken: " + time);
    }

    @Override
    public String getCaption() {
        // Shows the attribute type's id as the caption.
        return attributeType.getId();
    }

    @Override
    public Icon getIcon() {
        return attributeType.getIcon();
    }
}
