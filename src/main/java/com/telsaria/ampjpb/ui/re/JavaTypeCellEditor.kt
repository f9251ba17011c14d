/*
 * Supplies the in-table editor for a database column's Java type. It builds an AttributeTypeField
 * from the row's DbColumnTreeNode each time editing starts, commits the field's document when
 * editing stops, and reads the value back as the canonical text of the type resolved from that
 * document. getTableCellEditorComponent must run before getCellEditorValue or stopCellEditing,
 * because both dereference the stored field with !!. The inner builder chooses the mapping kind
 * and the offered basic datatypes from the node's attribute.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.HCodeFragmentFactory
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.AttributeTypeField
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import java.awt.Component
import javax.swing.AbstractCellEditor
import javax.swing.JTable
import javax.swing.table.TableCellEditor

class JavaTypeCellEditor(
    val item: DbColumnTreeNode,
    val project: Project,
    val contextElement: PsiElement
) : AbstractCellEditor(), TableCellEditor {

    /**
     * Null until editing first starts; replaced by a new field on every
     * getTableCellEditorComponent call.
     */
    private var cellEditorComponent: AttributeTypeField? = null

    override fun getCellEditorValue(): Any {
        val myCellEditorComponent = cellEditorComponent!!
        val document = myCellEditorComponent.document
        // If no type resolves from the typed text, the cell value becomes an empty string rather
        // than null.
        val migrationType = HCodeFragmentFactory.getInstance(project).getMigrationType(document)
        return migrationType?.canonicalText ?: ""
    }

    override fun getTableCellEditorComponent(
        table: JTable?,
        value: Any?,
        isSelected: Boolean,
        row: Int,
        column: Int
    ): Component {
        // Only class and directory contexts can host the field; any other PsiElement fails as soon
        // as editing starts.
        when (contextElement) {
            is PsiClass ->
                cellEditorComponent = JavaTypeFieldBuilder(contextElement, value).create()
            is PsiDirectory ->
                cellEditorComponent = JavaTypeFieldBuilder(contextElement, value).create()
            else -> throw IllegalStateException("Unsupported context element type: ${contextElement.javaClass}")
        }
        return cellEditorComponent!!
    }

    /**
     * The document is committed before the base class fires editing-stopped, so the table reads
     * the type from PSI that matches the typed text; this always reports success, so editing can
     * never be refused here.
     */
    override fun stopCellEditing(): Boolean {
        val psiDocumentManager = PsiDocumentManager.getInstance(project)
        psiDocumentManager.commitDocument(cellEditorComponent!!.document)
        super.stopCellEditing()
        return true
    }

    inner class JavaTypeFieldBuilder(
        contextElement: PsiElement,
        private val value: Any?
    ) : AttributeTypeField.Builder(contextElement) {

        override fun getMappingType(): EntityAttribute.MappingType =
            if (item.attrMappingType == AttrMappingType.Basic
                || item.attrMappingType == AttrMappingType.Todo && item.attribute.mappingType == EntityAttribute.MappingType.DATATYPE
            ) {
                EntityAttribute.MappingType.DATATYPE
            } else if (item.attrMappingType == AttrMappingType.Enum) {
                EntityAttribute.MappingType.ENUM
            } else {
                EntityAttribute.MappingType.ASSOCIATION
            }

        override fun isId(): Boolean = item.attribute.isId

        /**
         * The current cell value pre-fills the field; a null value gives an empty default.
         */
        override fun getDefaultTypeFqn(): String = value?.toString() ?: ""

        /**
         * No entity types are offered as choices.
         */
        override fun getEntityTypes(): List<String> = emptyList()

        override fun getBasicDatatypes(): Collection<Datatypes.BasicDatatype> {
            // A basic attribute type is used as is; for an entity reference, the entity's id type
            // is used only when it is basic; otherwise the base builder's full list is returned.
            val basicDatatypeCompatibleToJoinColumn: Datatypes.BasicDatatype? =
                when (val referencedType = item.attribute.type) {
                    is Datatypes.BasicDatatype -> {
                        referencedType
                    }
                    is Entity -> {
                        referencedType.idAttributeOrNull?.type as? Datatypes.BasicDatatype
                    }
                    else -> null
                }
            return if (basicDatatypeCompatibleToJoinColumn == null) {
                super.getBasicDatatypes()
            } else {
                val resultDatatype = basicDatatypeCompatibleToJoinColumn
                val temporalTypeAttr = item.attribute.temporalType
                // The temporal type takes precedence over the attribute type, and these branches
                // have no single-type fallback, so they yield an empty list if no group holds
                // LocalDateTime or LocalTime.
                if (temporalTypeAttr == EntityAttribute.TemporalType.TIMESTAMP) {
                    findConvertibleDatatypes(Datatypes.BasicDatatype.LocalDateTime)
                } else if (temporalTypeAttr == EntityAttribute.TemporalType.TIME) {
                    findConvertibleDatatypes(Datatypes.BasicDatatype.LocalTime)
                } else {
                    val convertibleDatatypes = findConvertibleDatatypes(resultDatatype)
                    // If, say, no convertible group contains the resolved type, the choice narrows
                    // to just that type.
                    convertibleDatatypes.ifEmpty { listOf(resultDatatype) }
                }
            }
        }

        private fun findConvertibleDatatypes(
            datatypeCompatibleToJoinColumn: Datatypes.BasicDatatype
        ): Collection<Datatypes.BasicDatatype> {
            // Takes the first group in the table's convertibility list that contains the type; the
            // order of the groups decides ties.
            return DbColumnsTable.convertibleBasicDatatype
                .find { it.contains(datatypeCompatibleToJoinColumn) }
                ?: emptyList()
        }
    }
}
