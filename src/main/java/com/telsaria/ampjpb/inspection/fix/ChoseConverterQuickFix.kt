/*
 * Lets the user pick a JPA converter or a Hibernate custom type for the entity attribute at the
 * problem location, then writes that choice into the source. doApplyFix resolves the attribute,
 * gathers candidates from both services and shows them in a popup. Choosing an item in the popup
 * calls setConverter, which copies the attribute into a model, sets its converter and commits it
 * through the entity writer. Nothing changes until an item is chosen, so the preview is empty.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModelComparator
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeService
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterModel
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterService
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.InspectorModelResolver
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiMember
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

class ChoseConverterQuickFix : AmplicodeLocalQuickFix {
    override fun getFamilyName(): String = EntityResourceBundle.message("assignJpaConverter.fix")

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val modelResolver = InspectorModelResolver.getInstance(descriptor.psiElement) ?: return
        val attr = modelResolver.findAttribute(descriptor.psiElement) ?: return

        val attrType = attr.type.fqn
        val entityClass = attr.psiClass
        val comparator = CustomTypeModelComparator.getComparator()

        // Only converters with autoApply false are offered. Each list is sorted on its own, so in
        // the popup every JPA converter comes before every Hibernate custom type.
        val converters = JpaConverterService.getInstance(project)
            .getConvertersForEntityType(attrType!!, entityClass)
            .filter { !it.autoApply }
            .sortedWith(comparator)
        val hibernateCustomTypes = HibernateCustomTypeService.getInstance(project)
            .getCustomTypesForEntityType(attrType)
            .sortedWith(comparator)
        val items = converters.plus(hibernateCustomTypes)

        val renderer: ColoredListCellRenderer<CustomTypeModel> = object : ColoredListCellRenderer<CustomTypeModel>() {
            override fun customizeCellRenderer(
                list: JList<out CustomTypeModel>,
                value: CustomTypeModel?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                // Each row shows the type class's simple name, then a grey type: the Java type for
                // a Hibernate custom type, the database type for a JPA converter.
                append(value?.typeClass?.name ?: "")
                append(" ")
                if (value is HibernateCustomTypeModel) {
                    append(value.javaTypeFqn, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                } else {
                    // Any item that is not a Hibernate custom type is taken to be a JPA converter,
                    // because the item list is built only from these two lists.
                    value as JpaConverterModel
                    append(value.dbTypeFqn, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }
        }

        // The popup is placed relative to the selected text editor, so without one the fix does
        // nothing.
        val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return
        JBPopupFactory.getInstance()
            .createPopupChooserBuilder(items)
            .setMovable(false)
            .setResizable(false)
            .setRequestFocus(true)
            .setItemChosenCallback { setConverter(attr, it) }
            .setRenderer(renderer)
            .createPopup()
            .showInBestPositionFor(editor)
    }

    /**
     * The attribute is written only when its PSI element is a PsiMember; otherwise the chosen item
     * is dropped without any change.
     */
    private fun setConverter(entityAttributePsi: EntityAttributePsi, customTypeModel: CustomTypeModel) {
        val psiElement = entityAttributePsi.psiElement

        val psiMember = psiElement as? PsiMember ?: return
        // The model starts from the attribute's current state, so only the converter differs when
        // it is committed back to the member.
        val attrModel = EntityAttributeModel(entityAttributePsi)
        attrModel.converter = customTypeModel

        EntityWriter.getInstance(psiMember).commitAttributeToPsi(entityAttributePsi.entity, attrModel, psiMember, true)
    }

    /**
     * The change happens only after a choice in the popup, so there is nothing to preview.
     */
    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }
}
