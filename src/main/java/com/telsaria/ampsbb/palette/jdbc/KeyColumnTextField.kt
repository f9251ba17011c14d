/*
 * Provides an auto-completing text field that lists the column names of a JDBC table type and
 * reports a Java type for the chosen column. useType resolves the type to a table class and
 * fetches its attributes from LiquibaseGeneratorManager, keyed by DDL column name. That map feeds
 * both the completion list and the lookup run on every text change, so selections report nothing
 * until useType has been called. Two Cell extensions add a placeholder and a two-way text binding
 * to an ObservableMutableProperty.
 */
package com.telsaria.ampsbb.palette.jdbc

import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttribute.MappingType
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.ui.dsl.builder.Cell
import java.util.concurrent.atomic.AtomicBoolean

class KeyColumnTextField(private val project: Project,
                         selectItemListener: (String) -> Unit = {}) {
    // This map is replaced wholesale by useType and is empty until then, so every lookup returns
    // null.
    private var columnNameToAttribute: Map<String, EntityAttribute> = emptyMap()
    val component = TextFieldWithAutoCompletionWithPopupButton(project)

    init {
        component.field.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                // The listener fires only when the text exactly matches a known column whose type
                // can be determined; partial input reports nothing.
                getDatatypeFqnForColumn(component.text)?.let(selectItemListener)
            }
        })
    }

    private fun getDatatypeFqnForColumn(columnName: String) : String?  {
        val attribute = columnNameToAttribute[columnName] ?: return null
        // An association column yields the id attribute type of the referenced table, or null when
        // that table is not a JdbcTablePsi or has no id. Enum columns always report String, and
        // other mapping types report null.
        return when(attribute.mappingType) {
            MappingType.DATATYPE -> {
                attribute.type.fqn
            }
            MappingType.ASSOCIATION -> {
                (attribute.type as? JdbcTablePsi)?.getIdAttributeOrNull()?.type?.fqn
            }
            MappingType.ENUM -> {
                Datatypes.BasicDatatype.String.fqn
            }
            else -> {
                null
            }
        }
    }

    fun useType(type: Datatype) {
        columnNameToAttribute = getTypeColumnNames(type)
        component.setAutoCompletionItems(columnNameToAttribute.keys)
    }

    private fun getTypeColumnNames(type: Datatype): Map<String, EntityAttribute> {
        val psiClass = JavaPsiFacade.getInstance(project).findClass(type.fqn, GlobalSearchScope.allScope(project))
        // When asJdbcTable gives null, the map is empty, which also clears the completion items.
        val psi = PojoBeanUtils.asJdbcTable(psiClass) ?: return emptyMap()
        return LiquibaseGeneratorManager.getInstance(project)
                .getTableAttributes(psi, null)
                .associateBy (EntityAttribute::getDdlManipulationColumn)
    }
}

fun Cell<TextFieldWithAutoCompletionWithPopupButton>.emptyText(text: String) : Cell<TextFieldWithAutoCompletionWithPopupButton> {
    return applyToComponent {
        field.setPlaceholder(text)
    }
}

fun Cell<TextFieldWithAutoCompletionWithPopupButton>.bindText(property: ObservableMutableProperty<String>) : Cell<TextFieldWithAutoCompletionWithPopupButton> {
    return applyToComponent {
        // The field starts from the property's current value before either listener exists.
        text = property.get()
        // keeps property and field updates from echoing back into each other
        val mutex = AtomicBoolean()
        // Property changes are written into the text unless a field-driven update already holds
        // the flag.
        property.afterChange { text ->
            if (mutex.compareAndSet(false, true)) {
                try {
                    this.text = text
                }
                finally {
                    mutex.set(false)
                }
            }
        }
        field.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                // Edits are pushed into the property. The finally block releases the flag even if
                // set throws, so later edits are not ignored forever.
                if (mutex.compareAndSet(false, true)) {
                    try {
                        property.set(text)
                    }
                    finally {
                        mutex.set(false)
                    }
                }
            }
        })
    }
}
