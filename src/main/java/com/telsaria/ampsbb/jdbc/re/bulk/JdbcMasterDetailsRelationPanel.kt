/*
 * Adapts the master/details relation panel to JDBC reverse engineering. It builds a JDBC relation
 * panel and relation nodes that warn when a checked view has no ID columns. It lists the module's
 * JDBC domain classes, each wrapped as a table PSI. It also decides whether an incoming
 * association attribute is needed.
 */
package com.telsaria.ampsbb.jdbc.re.bulk

import com.telsaria.ampjpb.model.DbIdentifierHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.re.ReverseEngineeringGenerator
import com.telsaria.ampjpb.ui.re.DbColumnTreeNode
import com.telsaria.ampjpb.ui.re.bulk.AbstractBulkReverseEngineeringDialog
import com.telsaria.ampjpb.ui.re.bulk.MasterDetailsRelationPanel
import com.telsaria.ampjpb.ui.re.bulk.RelationNode
import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampjpb.util.module
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.SimpleTextAttributes
import liquibase.structure.core.Relation
import liquibase.structure.core.View

class JdbcMasterDetailsRelationPanel(
    dialog: AbstractBulkReverseEngineeringDialog,
    pkgName: String?
) : MasterDetailsRelationPanel(dialog, pkgName) {

    override fun createRelationPanel() = JdbcRelationPanel(project, this)

    override fun createRelationNode(r: Relation, entity: Entity): RelationNode = object : RelationNode(r, entity) {
        // Only a checked view with no ID columns gets the yellow warning. Tables and unchecked
        // nodes use the default presentation.
        override fun getPresentation() = if (isChecked && relation is View && idColumns.isEmpty()) {
            NodePresentation(SimpleTextAttributes(0, JpbColor.YELLOW), EntityResourceBundle.message("db.view.without.id.columns"))
        } else {
            super.getPresentation()
        }
    }

    override fun getEntities(): List<Entity> {
        // The selected source root takes precedence, and the dialog directory is used only when
        // none is selected.
        val sourceDir = dialog.selectedSourceRootDir ?: dialog.directory
        // With no directory or no resolvable module, the entity list is empty.
        val module = sourceDir?.module() ?: return mutableListOf()
        return DomainEntitySearch.getInstance(project)
            .getDomainClasses(DomainEntityType.JDBC, GlobalSearchScope.moduleScope(module))
            .map { JdbcTablePsi.getInstance(it) }
    }

    override fun isNeedIncomingAttr(
        referenceColumnNode: DbColumnTreeNode,
        owningColumnNode: DbColumnTreeNode,
        relationNodeChecked: Boolean
    ): Boolean {
        // A checked relation node never needs the incoming attribute.
        if (relationNodeChecked) return false
        val owningAttr = owningColumnNode.attribute
        if (owningAttr.mappingType != EntityAttribute.MappingType.ASSOCIATION) return false

        // A missing, differently typed or empty "joinColumns" holder on the reference attribute
        // yields false.
        val owningJoinColumns = (referenceColumnNode.attribute.additionalProperties["joinColumns"] as? ReverseEngineeringGenerator.JoinColumnsHolder)
            ?.joinColumns?.takeIf { it.isNotEmpty() } ?: return false

        val realOwningJoinColumns: Set<String> =
            owningAttr.completedJoinColumns.keys

        // Both sets must be the same size, and no owning column may match any join column by
        // identifier comparison. For example, {A,B} against {C,D} gives true, but {A,B} against
        // {A,D} gives false.
        return realOwningJoinColumns.size == owningJoinColumns.size &&
                realOwningJoinColumns.all { attrColumnJc ->
                    owningJoinColumns.none { joinColumn ->
                        DbIdentifierHelper.compareIdentifier(joinColumn.name, attrColumnJc)
                    }
                }
    }
}
