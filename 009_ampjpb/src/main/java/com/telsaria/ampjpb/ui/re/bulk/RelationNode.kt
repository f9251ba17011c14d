package com.telsaria.ampjpb.ui.re.bulk

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.ui.re.DbColumnNodesStore
import com.intellij.ui.CheckedTreeNode

import liquibase.structure.core.Column
import liquibase.structure.core.Relation
import liquibase.structure.core.Sequence

class RelationNode(val relation: Relation, val entity: Entity) : CheckedTreeNode() {
    var name = entity.name
    var linkedEntity: Entity? = null
    val columns = mutableListOf<Column>()
    var idStrategy: IdGeneratedStrategy? = null
    var sequence: Sequence? = null

    var enabled = false

    var columnNodesStore: DbColumnNodesStore? = null

    val isEntityModel: Boolean
        get() = entity is EntityModel

    /**
     * The tree renders each node by toString, so the label follows the mutable name rather than
     * the entity's own name.
     */
    override fun toString() = name

    init {
        // New nodes always start unchecked.
        isChecked = false
    }
}
