package com.telsaria.ampjpb.ui.re.bulk

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.ui.re.DbColumnNodesStore
import com.intellij.ui.CheckedTreeNode
import liquibase.structure.core.Column
import liquibase.structure.core.Relation
import liquibase.structure.core.Sequence

class RelationNode(val relation: Relation, val entity: Entity) : CheckedTreeNode() {

    var name: String = entity.getName()
    var linkedEntity: Entity? = null
    val columns = mutableListOf<Column>()

    var idStrategy: IdGeneratedStrategy? = null
    var sequence: Sequence? = null
    var flag = false

    var columnNodesStore: DbColumnNodesStore? = null

    init {
        // Nodes start unchecked, because CheckedTreeNode on its own starts checked.
        isChecked = false
    }

    /**
     * The tree shows name, so changing name relabels the node.
     */
    override fun toString() = name

    /**
     * True only when the wrapped entity is an EntityModel instance.
     */
    val isEntityModel get() = entity is EntityModel

}
