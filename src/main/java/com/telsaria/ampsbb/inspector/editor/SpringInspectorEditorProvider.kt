/*
 * Chooses the property-table cell editor for each inspector item by matching the item's runtime
 * type. Each editor kind is created lazily on first request and then reused for every later item
 * of that kind. Items that provide their own editor build it themselves. Items of an unlisted type
 * go to the JPA editor provider created from the same project.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.ptable.PTableCellEditor
import com.telsaria.ampintellij.ui.ptable.PTableCellEditorProvider
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.BooleanEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.JpaComboEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.JpaNumberEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.JpaSdPropertyEditors
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaAutoCompleteComboboxEditorWithActions
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaOptionEditorWithAction
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaReferenceEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.OptionsWithActionTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.ReferenceOptionsTableItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.ClassRequestMappingMimeTypeItem
import com.telsaria.ampsbb.inspector.impl.bean.item.ProfilesItem
import com.telsaria.ampsbb.inspector.impl.bean.item.RoleSecuredItem
import com.telsaria.ampsbb.inspector.impl.bean.item.ScopeItem
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodScopeItem
import com.telsaria.ampsbb.inspector.impl.properties.logging.item.LoggingGroupLoggersItem
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.inspector.items.DefaultCompletionPTableItem
import com.telsaria.ampsbb.inspector.items.DoublePTableItem
import com.telsaria.ampsbb.inspector.items.IntPTableItem
import com.telsaria.ampsbb.inspector.items.ReadOnlyBooleanPTableItem
import com.telsaria.ampsbb.inspector.items.ReadOnlyStringPTableItem
import com.telsaria.ampsbb.inspector.items.SecurityBeanOptionsTableItem
import com.telsaria.ampsbb.inspector.items.SpringPTableGroupItem
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTextField

class SpringInspectorEditorProvider(private val project: Project) : PTableCellEditorProvider {
    /**
     * This delegate is created eagerly, unlike the editors below. It receives every item that no
     * branch claims, along with the column index, which the branches here never look at.
     */
    private val jpbDelegate = JpaSdPropertyEditors(project)
    private val springPropertyCellEditor by lazy {

        // The plain-text editor for string items is an anonymous BaseTextFieldEditor subclass that
        // supplies a JBTextField as its editing component.
        object : BaseTextFieldEditor<JBTextField>(project) {
            override fun createEditorComponent() = JBTextField()
        }
    }
    /**
     * The integer and double editors are both JpaNumberEditor instances and differ only in the
     * NumberType passed in.
     */
    private val intPropertyCellEditor by lazy { JpaNumberEditor(JpaNumberEditor.NumberType.INTEGER) }
    private val myReferenceEditor: PTableCellEditor by lazy { JpaReferenceEditor(project) }
    private val doublePropertyCellEditor by lazy { JpaNumberEditor(JpaNumberEditor.NumberType.DOUBLE) }
    /**
     * For OptionsTableItem, this combo editor is used when isStrict is true, and
     * autoCompleteEditor is used otherwise.
     */
    private val comboEditor by lazy { JpaComboEditor() }
    private val autoCompleteEditor by lazy { JpaAutoCompleteComboboxEditorWithActions(project) }
    private val groupItemCellEditor by lazy { GroupItemCellEditor() }
    private val booleanEditor by lazy { BooleanEditor() }
    /**
     * This editor is built with false, unlike booleanEditor, and serves only
     * ReadOnlyBooleanPTableItem.
     */
    private val readOnlyBooleanEditor by lazy { BooleanEditor(false) }
    private val loggersListEditor by lazy { LoggersListEditor(project) }
    private val rolesEditor by lazy { ComponentSecuredItemEditor(project) }
    private val profilesItemEditor by lazy { ProfilesItemEditor(project) }
    private val scopeEditor by lazy { ScopeEditor(project) }
    private val mimeTypesEditor by lazy { MimeTypesEditor(project) }
    private val defaultCompletionEditor by lazy { DefaultCompletionEditor(project) }
    private val beanSelectorEditor by lazy { SecurityBeanSelectEditor(project) }
    private val readOnlyColoredEditor by lazy { ReadOnlyColoredEditor() }
    /**
     * Typed as PTableCellEditor, like myReferenceEditor, so the concrete editor class stays hidden
     * from callers of this field.
     */
    private val myComboEditorWithAction: PTableCellEditor by lazy { JpaOptionEditorWithAction(project) }

    /**
     * The result can be null only when the delegate returns null, because every branch here except
     * the fallback yields a non-null editor.
     */
    override fun getCellEditor(item: PTableItem<*>, column: Int): PTableCellEditor? {
        // Branches are tested top to bottom and the first match wins, so the order decides the
        // editor when an item matches several types. EditorOwner is tested first, so an item's own
        // editor overrides any other match, and getEditor is called on every request without
        // caching here. The options types with actions, completion and references precede
        // OptionsTableItem, so they keep their special editors even if they are also options
        // items. For example, a strict OptionsTableItem gets comboEditor, while a non-strict one
        // gets autoCompleteEditor.
        return when (item) {
            is EditorOwner -> item.getEditor(project)
            is ReadOnlyStringPTableItem -> readOnlyColoredEditor
            is ReadOnlyBooleanPTableItem -> readOnlyBooleanEditor
            is SecurityBeanOptionsTableItem -> beanSelectorEditor
            is ClassRequestMappingMimeTypeItem -> mimeTypesEditor
            is ScopeItem,
            is BeanMethodScopeItem -> scopeEditor
            is RoleSecuredItem -> rolesEditor
            is ProfilesItem -> profilesItemEditor
            is LoggingGroupLoggersItem -> loggersListEditor
            is ReferenceOptionsTableItem -> myReferenceEditor
            is OptionsWithActionTableItem<*> -> myComboEditorWithAction
            is DefaultCompletionPTableItem<*> -> defaultCompletionEditor
            is OptionsTableItem<*> -> if (item.isStrict) comboEditor else autoCompleteEditor
            is SpringPTableGroupItem -> groupItemCellEditor
            is StringPTableItem<*> -> springPropertyCellEditor
            is IntPTableItem<*> -> intPropertyCellEditor
            is DoublePTableItem<*> -> doublePropertyCellEditor
            is BooleanPTableItem<*> -> booleanEditor
            else -> jpbDelegate.getCellEditor(item, column)
        }
    }
}
