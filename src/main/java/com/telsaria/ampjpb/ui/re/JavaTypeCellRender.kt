package com.telsaria.ampjpb.ui.re

import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTable

class JavaTypeCellRender(val project: Project, private val isAbilityToEditAssociation: Boolean) : ColoredTableCellRenderer() {

    private val javaPsiFacade: JavaPsiFacade = JavaPsiFacade.getInstance(project)

    // Caches, per type FQN, whether no class with that name exists in the project yet
    private val newClassMap = mutableMapOf<String, Boolean>()

    override fun customizeCellRenderer(
        table: JTable,
        value: Any?,
        selected: Boolean,
        hasFocus: Boolean,
        row: Int,
        column: Int
    ) {
        // Other tables, or a row with no column node, leave the cell empty.
        if (table !is DbColumnsTable) return
        val selectedColumn = table.getDbColumn(row) ?: return

        val attrMappingType = selectedColumn.attrMappingType
        if (attrMappingType == AttrMappingType.Todo) {
            append(
                EntityResourceBundle.message("todo.java.type.render"),
                SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JpbColor.YELLOW)
            )
            return
        }
        val attribute = selectedColumn.attribute
        val converter: CustomTypeModel? = attribute.converter

        // The first match wins, so a Basic column with a converter never gets the plain basic
        // icon; a null mapping type falls through to the standard basic icon.
        icon =
            when {
                attrMappingType == AttrMappingType.Basic && converter != null -> JpaIcons.Jpa.Converter
                attrMappingType != null && attrMappingType.isAssociation -> JpaIcons.Persistence.Relationship
                attrMappingType == AttrMappingType.Enum -> AllIcons.Nodes.Enum
                else -> JpaIcons.Persistence.StandardBasic
            }

        // Only shown when the cell value is blank.
        val unmappedColumnsInfo = attribute.additionalProperties["unmappedColumn"]
        val javaTypeFqn = value?.toString()
        if (!javaTypeFqn.isNullOrBlank()) {
            val javaClassSimpleName = extractClassName(javaTypeFqn)
            if (converter != null) {
                append(
                    "$javaClassSimpleName -> ${attribute.type.className}",
                    SimpleTextAttributes.REGULAR_ATTRIBUTES
                )
            } else {
                val javaClassPartAttrs =
                    if (isNewAttrModelType(javaTypeFqn, selectedColumn, attribute)) {
                        SimpleTextAttributes(0, JpbColor.GREEN)
                    } else {
                        SimpleTextAttributes.REGULAR_ATTRIBUTES
                    }
                append(javaClassSimpleName, javaClassPartAttrs)
                // The package suffix is skipped for generic names. Otherwise it needs a
                // non-association mapping, association editing enabled, or an attribute type that
                // is not an EntityModel.
                if (!javaClassSimpleName.contains('<') && (attrMappingType != null && !attrMappingType.isAssociation
                            || isAbilityToEditAssociation || attribute.type !is EntityModel)
                ) {
                    append(
                        " " + ClassUtil.extractPackageName(javaTypeFqn),
                        SimpleTextAttributes.GRAYED_ATTRIBUTES
                    )
                }
            }
        } else {
            append(
                unmappedColumnsInfo?.toString() ?: "",
                SimpleTextAttributes.ERROR_ATTRIBUTES
            )
        }
    }

    /**
     * Shortens both the raw type and each comma-separated argument, e.g.
     * "java.util.List<java.lang.Long>" renders as "List<Long>".
     */
    private fun extractClassName(fqn: String) =
        if (fqn.contains('<') && fqn.contains('>')) {
            val classFqn = fqn.substringBefore('<')
            val genericValue = fqn.substringAfter('<').substringBefore('>')
            val shortenGenericValue = genericValue.split(',')
                .joinToString(", ") { ClassUtil.extractClassName(it.trim()) }

            ClassUtil.extractClassName(classFqn) + "<$shortenGenericValue>"
        } else {
            ClassUtil.extractClassName(fqn)
        }

    private fun isNewAttrModelType(
        typeFqn: String,
        selectedColumn: DbColumnTreeNode,
        attribute: EntityAttributeModel
    ): Boolean {
        val attrType = attribute.type
        // Only non-Basic columns or id attributes typed by an Entity are checked, and types
        // already backed by PSI are never flagged as new.
        return when {
            typeFqn.isNotBlank()
                    && (selectedColumn.attrMappingType != AttrMappingType.Basic
                    || attribute.isId && attrType is Entity)
                    && attrType !is EntityPsi -> {
                // Each FQN is looked up once, and the cached answer is reused on every repaint for
                // as long as this renderer exists.
                newClassMap.getOrPut(typeFqn) {
                    // The all-scope search also counts library classes, so a JDK or dependency
                    // type is not treated as new.
                    javaPsiFacade.findClass(typeFqn, GlobalSearchScope.allScope(project)) == null
                }
            }
            else -> {
                false
            }
        }
    }
}
