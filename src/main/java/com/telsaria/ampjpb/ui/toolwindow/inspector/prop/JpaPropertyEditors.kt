/*
 * Picks the inline editor for each row of a property inspector table. getCellEditor tests the row
 * item's runtime type and returns one of the editor fields below, or null when the item has no
 * editable form. The editors are lazy fields on one provider per project, so the first row of a
 * kind builds its editor and later rows of that kind reuse it. Most editors receive the project,
 * while the boolean, combo, number, default, object, listener, action button and constraint group
 * editors are built without it. Callers reach the provider through getInstance, which asks the
 * project for its registered service, and because the class is open a subclass can override
 * getCellEditor to change the mapping.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop

import com.telsaria.ampintellij.ui.ptable.PTableCellEditor
import com.telsaria.ampintellij.ui.ptable.PTableCellEditorProvider
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.BooleanEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.JpaComboEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.JpaNumberEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampintellij.ui.toolwindow.palette.ItemWithActionButton
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.CascadeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.ColumnsAutocompletionIndexItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.EntityListenerAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.GeneratorNameAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.NameAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.OrderByAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.TypeAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintRegexpItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.CatalogEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.ClassNameModelItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.ClassPackageModelItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.SchemaEntityItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.liquibase.LiquibaseAutocompletionTableColumnNamesItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.ConstraintGroupEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.ConstraintRegexpEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.EntityListenerEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.ItemWithActionButtonEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaAttributeNameEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaAutoCompleteComboboxEditorWithActions
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaCascadeTypeEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaCatalogEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaClassNameEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaDefaultEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaEntityColumnNamesEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaGeneratorNameEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaLiquibaseColumnNamesEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaLiquibaseFileEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaMemberReturnTypeEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaObjectPropertyEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaOptionEditorWithAction
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaOrderByEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaPackageNameEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaReferenceEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaSchemaEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.ChooseFileTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.OptionsWithActionTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.ReferenceOptionsTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.SdObjectModelItem
import com.intellij.openapi.project.Project

/**
 * Each editor is built lazily on first use and then kept, so one instance serves every cell of its
 * kind for this project.
 */
open class JpaPropertyEditors(private val project: Project) : PTableCellEditorProvider {
    /**
     * Kotlin's lazy defaults to synchronized initialization, so two threads asking for an editor
     * at the same moment still see a single instance, and nothing is built until getCellEditor
     * first returns the field.
     */
    private val myAttributeNameEditor: PTableCellEditor by lazy { JpaAttributeNameEditor(project) }
    /**
     * Protected so that a subclass can send its own item types to the same member return type
     * editor.
     */
    protected val myMemberReturnTypeEditor: PTableCellEditor by lazy { JpaMemberReturnTypeEditor(project) }
    /**
     * Chosen for ClassPackageModelItem rows, and like most editors here it is handed the project
     * when it is constructed.
     */
    private val myPackageEntityEditor: PTableCellEditor by lazy { JpaPackageNameEditor(project) }
    /**
     * ClassNameModelItem is tested after ClassPackageModelItem, so an item that matches both types
     * gets the package editor instead of this one.
     */
    private val myClassNameEntityEditor: PTableCellEditor by lazy { JpaClassNameEditor(project) }
    /**
     * Fallback for an InspectorModelItem that matches no specific branch, and it is built without
     * the project.
     */
    private val myDefaultEditor: PTableCellEditor by lazy { JpaDefaultEditor() }
    private val myBooleanEditor: PTableCellEditor by lazy { BooleanEditor() }
    /**
     * Serves SdObjectModelItem rows, which are tested before the reference, options, boolean and
     * number item types.
     */
    private val myObjectPropertyEditor: PTableCellEditor by lazy { JpaObjectPropertyEditor() }
    /**
     * Returned for any ItemWithActionButton ahead of the InspectorModelItem guard, so such an item
     * gets this editor whatever its other types are.
     */
    private val myItemWithActionButtonEditor: PTableCellEditor by lazy { ItemWithActionButtonEditor() }
    /**
     * EntityListenerAttributeItem is the second check, so it is matched even when the item is also
     * an ItemWithActionButton.
     */
    private val myEntityListenerEditor: PTableCellEditor by lazy { EntityListenerEditor() }
    /**
     * Used only for OptionsTableItem rows whose isStrict is true.
     */
    private val myComboEditor: PTableCellEditor by lazy { JpaComboEditor() }
    /**
     * OptionsWithActionTableItem is matched before the plain OptionsTableItem branch, so an item
     * of both types gets this editor and its isStrict flag is never consulted.
     */
    private val myComboEditorWithAction: PTableCellEditor by lazy { JpaOptionEditorWithAction(project) }
    /**
     * Same editor class as the long editor but with NumberType.INTEGER, and it serves every
     * NumberTableItem that was not first caught as a NumberTableItem.LongTableItem.
     */
    private val myIntegerEditor: PTableCellEditor by lazy { JpaNumberEditor(JpaNumberEditor.NumberType.INTEGER) }
    /**
     * The LongTableItem branch sits directly above the general NumberTableItem branch, which is
     * how long rows reach this editor rather than the integer one.
     */
    private val myLongEditor: PTableCellEditor by lazy { JpaNumberEditor(JpaNumberEditor.NumberType.LONG) }
    /**
     * Takes the OptionsTableItem rows whose isStrict is false, so the user is not limited to the
     * listed options.
     */
    private val myAutoCompleteEditor: PTableCellEditor by lazy { JpaAutoCompleteComboboxEditorWithActions(project) }
    /**
     * ReferenceOptionsTableItem is tested before both options branches, so reference rows always
     * get this editor.
     */
    private val myReferenceEditor: PTableCellEditor by lazy { JpaReferenceEditor(project) }
    /**
     * Chosen for ChooseFileTableItem rows.
     */
    private val myLiquibaseFileEditor: PTableCellEditor by lazy { JpaLiquibaseFileEditor(project) }
    /**
     * Serves LiquibaseAutocompletionTableColumnNamesItem, which is checked before the entity
     * column names item.
     */
    private val myLiquibaseColumnNamesEditor: PTableCellEditor by lazy { JpaLiquibaseColumnNamesEditor(project) }
    /**
     * Serves ColumnsAutocompletionIndexItem rows.
     */
    private val myEntityColumnNamesEditor: PTableCellEditor by lazy { JpaEntityColumnNamesEditor(project) }
    /**
     * CascadeAttributeItem is tested after all the generic table item types, so it only gets this
     * editor if it matched none of them.
     */
    private val myCascadeTypeEditor: PTableCellEditor by lazy { JpaCascadeTypeEditor(project) }
    /**
     * Serves SchemaEntityItem rows.
     */
    private val myEntitySchemaEditor: PTableCellEditor by lazy { JpaSchemaEditor(project) }
    /**
     * Serves CatalogEntityItem rows.
     */
    private val myEntityCatalogEditor: PTableCellEditor by lazy { JpaCatalogEditor(project) }
    /**
     * Serves OrderByAttributeItem rows.
     */
    private val myOrderByEditor: PTableCellEditor by lazy { JpaOrderByEditor(project) }
    /**
     * ConstraintItem is the very first check, so it gets this editor even when the item is not an
     * InspectorModelItem.
     */
    private val myConstraintEditor: PTableCellEditor by lazy { ConstraintGroupEditor() }
    /**
     * Only reached by an InspectorModelItem that matched none of the earlier types, ConstraintItem
     * included.
     */
    private val myConstraintRegexpEditor: PTableCellEditor by lazy { ConstraintRegexpEditor(project) }
    /**
     * GeneratorNameAttributeItem is the last specific branch, and anything after it falls through
     * to the default editor.
     */
    private val myGeneratorNameEditor: PTableCellEditor by lazy { JpaGeneratorNameEditor(project) }

    /**
     * Branches run top to bottom and the first match wins, so a subtype must come before its
     * supertype. Moving a general check above a specific one quietly sends the specific item to
     * the wrong editor.
     */
    override fun getCellEditor(item: PTableItem<*>, column: Int): PTableCellEditor? =
        when (item) {
            is ConstraintItem -> myConstraintEditor
            is EntityListenerAttributeItem -> myEntityListenerEditor
            is ItemWithActionButton -> myItemWithActionButtonEditor
            // Every branch above this one can match items that are not InspectorModelItem; every
            // branch below it needs an InspectorModelItem, and any other item gets no editor.
            !is InspectorModelItem<*, *> -> null
            is NameAttributeItem -> myAttributeNameEditor
            is TypeAttributeItem -> myMemberReturnTypeEditor
            is ClassPackageModelItem -> myPackageEntityEditor
            is ClassNameModelItem -> myClassNameEntityEditor
            is LiquibaseAutocompletionTableColumnNamesItem -> myLiquibaseColumnNamesEditor
            is ColumnsAutocompletionIndexItem -> myEntityColumnNamesEditor
            is SchemaEntityItem -> myEntitySchemaEditor
            is CatalogEntityItem -> myEntityCatalogEditor
            is OrderByAttributeItem -> myOrderByEditor
            is ChooseFileTableItem -> myLiquibaseFileEditor
            is SdObjectModelItem -> myObjectPropertyEditor
            is ReferenceOptionsTableItem -> myReferenceEditor
            is OptionsWithActionTableItem<*> -> myComboEditorWithAction
            is OptionsTableItem<*> ->
                if (item.isStrict) myComboEditor
                else myAutoCompleteEditor
            is BooleanTableItem -> myBooleanEditor
            is NumberTableItem.LongTableItem -> myLongEditor
            is NumberTableItem -> myIntegerEditor
            is CascadeAttributeItem -> myCascadeTypeEditor
            is ConstraintRegexpItem -> myConstraintRegexpEditor
            is GeneratorNameAttributeItem -> myGeneratorNameEditor
            else -> myDefaultEditor
        }

    /**
     * getInstance calls getService each time instead of caching the result here, so it returns
     * whatever provider the project currently holds.
     */
    companion object {
        /**
         * Returns whichever PTableCellEditorProvider is registered as a project service, which may
         * be a subclass such as JpaSdPropertyEditors.
         */
        @JvmStatic fun getInstance(project: Project): PTableCellEditorProvider =
            project.getService(PTableCellEditorProvider::class.java)
    }
}
