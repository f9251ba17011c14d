/*
 * Holds one database table or view in the bulk dialog tree, together with the entity it maps to
 * and the ID, sequence and column settings chosen for it. Nodes start unchecked. getPresentation
 * turns the checked state, the ID columns and any unmapped-column warnings into the node's text
 * style and tooltip.
 */
package com.telsaria.ampjpb.ui.re.bulk

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.re.AttrMappingType
import com.telsaria.ampjpb.ui.re.DbColumnNodesStore
import com.telsaria.ampintellij.ui.JpbColor
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.SimpleTextAttributes
import liquibase.structure.core.Column
import liquibase.structure.core.Relation
import liquibase.structure.core.Sequence
import liquibase.structure.core.View

open class RelationNode(val relation: Relation, val entity: Entity) : CheckedTreeNode() {
    var className: String = entity.className
    var parentEntity: Entity? = null
    val idColumns = mutableListOf<Column>()
    var generatedValueStrategy: IdGeneratedStrategy? = null
    var idSequence: Sequence? = null
    var isExistSelfReference = false

    var columnNodesStore: DbColumnNodesStore? = null

    init {
        isChecked = false
    }

    /**
     * True only when the entity is an EntityModel rather than some other Entity.
     */
    val isNew: Boolean
        get() = entity is EntityModel

    override fun toString(): String {
        return className
    }

    open fun getPresentation(): NodePresentation {
        // Unchecked nodes get the regular style and no tooltip, so warnings appear only for tables
        // being imported.
        if (!isChecked) return NodePresentation()

        // A checked view with no ID columns is shown as an error, and this check comes before the
        // unmapped-column check.
        if (relation is View && idColumns.isEmpty())
            return NodePresentation(
                SimpleTextAttributes.ERROR_ATTRIBUTES,
                EntityResourceBundle.message("db.view.without.id.columns")
            )

        columnNodesStore?.let { columnStore ->
            val unmappedWarning = columnStore.newColumnNodes
                .asSequence()
                .firstNotNullOfOrNull { node ->
                    if (node.attrMappingType != AttrMappingType.Todo) return@firstNotNullOfOrNull null
                    node.attribute.additionalProperties["unmappedColumn"]?.toString()
                }
            if (unmappedWarning != null) {
                return NodePresentation(
                    SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JpbColor.YELLOW),
                    unmappedWarning
                )
            }
        }
        return NodePresentation()
    }

    class NodePresentation(
        val simpleTextAttributes: SimpleTextAttributes = SimpleTextAttributes.REGULAR_ATTRIBUTES,
        val toolTipText: String? = null
    )
}
