/*
 * Builds the Swing tree of Liquibase changes: init stores the nodes, then the subclass's doInit
 * feeds change tags through addChange. addChange splits column changes into one tag per column.
 * Each result is wrapped in a ChangeModel whose danger level comes from LiquibaseChangesConfig.
 * isChangeIgnored then decides whether the node goes under the given changeSet node or under the
 * shared ignored node.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.config.LiquibaseChange
import com.telsaria.ampjpb.config.LiquibaseChangesConfig
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

abstract class AbstractChangeLogTreeBuilder(
    protected val project: Project
) : ChangeLogTreeBuilder {

    protected val liquibaseChangesConfig = LiquibaseChangesConfig.getInstance(project)
    protected val domainEntitySearch = DomainEntitySearch.getInstance(project)
    /**
     * Both nodes are lateinit and set only by init, so init must run before any addChange or
     * addChangeOrIgnore call.
     */
    protected lateinit var rootNode: DefaultMutableTreeNode
    protected lateinit var ignoredNode: DefaultMutableTreeNode

    override fun init(
        changeLogs: Map<DataStore?, XmlTag>,
        treeModel: DefaultTreeModel,
        rootNode: DefaultMutableTreeNode,
        ignoredNode: DefaultMutableTreeNode) {
        // The root is read from the tree model itself, not from the rootNode argument. Both nodes
        // are set before doInit so that subclasses can add to them.
        this.rootNode = treeModel.root as DefaultMutableTreeNode
        this.ignoredNode = ignoredNode
        doInit(changeLogs, treeModel)
    }

    protected abstract fun doInit(
        changeLogs: Map<DataStore?, XmlTag>,
        treeModel: DefaultTreeModel
    )

    //add change to target changeSet
    protected fun addChange(changeSetNode: DefaultMutableTreeNode, changeTag: XmlTag) {
        val tagName = changeTag.localName
        if ("dropColumn" == tagName) {
            //создаем отдельный dropColumn для каждой column
            val dropColumnName = changeTag.getAttributeValue("columnName")
            if (!dropColumnName.isNullOrBlank()) {
                // A dropColumn with a columnName attribute yields its own change for that column,
                // with every column subtag stripped; the subtags are still handled below. Example:
                // dropColumn columnName="a" with column children b and c gives three changes, for
                // a, b and c.
                val copyDropTag = changeTag.copy() as XmlTag
                copyDropTag.subTags.forEach { it.delete() }
                addChangeOrIgnore(changeSetNode, copyDropTag)
            }
        }

        if ("addColumn" == tagName || "dropColumn" == tagName) {
            //создаем отдельный add(drop)Column для каждой column
            val tags = changeTag.findSubTags("column")
            for (columnTag in tags) {
                // Each copy keeps the parent's attributes but holds exactly one column subtag, so
                // an addColumn with no column children adds nothing here.
                val copyTag = changeTag.copy() as XmlTag
                copyTag.subTags.forEach { it.delete() }
                copyTag.addSubTag(columnTag.copy() as XmlTag, false)
                addChangeOrIgnore(changeSetNode, copyTag)
            }
        } else {
            addChangeOrIgnore(changeSetNode, changeTag)
        }
    }

    protected open fun addChangeOrIgnore(changeSetNode: DefaultMutableTreeNode, changeTag: XmlTag) {
        val tagName = changeTag.localName
        val change = liquibaseChangesConfig.findChangeByTagName(tagName)
        addChangeOrIgnore(changeSetNode, createChangeModel(changeTag, change))
    }

    private fun isChangeIgnored(changeModel: ChangeModel): Boolean {
        val xmlTag = changeModel.xmlTag ?: return false
        val tagName = changeModel.tagName
        // Dropping keys of a table whose entity class is a JDBC table is ignored regardless of the
        // config; other tags fall through to the config check.
        if (tagName == "dropPrimaryKey" || tagName == "dropForeignKeyConstraint") {
            val psiClass = getTableClass(xmlTag)
            if (PojoBeanUtils.isJdbcTable(psiClass)) {
                //удаление ключей у JDBC-таблиц всегда игнорируем
                return true
            }
        }

        val change = liquibaseChangesConfig.findChangeByTagName(tagName)
        return liquibaseChangesConfig.isChangeIgnored(xmlTag, change)
    }

    private fun getTableClass(xmlTag: XmlTag): PsiClass? {
        // tableName is checked before baseTableName, and the first attribute present decides the
        // result even if no entity class matches it.
        val names = arrayOf("tableName", "baseTableName")
        for (name in names) {
            val tableName = xmlTag.getAttributeValue(name)
            if (tableName != null) {
                return domainEntitySearch.findByTableName(tableName)
            }
        }

        return null
    }

    protected fun addChangeOrIgnore(changeSetNode: DefaultMutableTreeNode, changeModel: ChangeModel) {
        val changeNode = DefaultMutableTreeNode(changeModel)

        if (isChangeIgnored(changeModel)) {
            ignoredNode.add(changeNode)
        } else {
            changeSetNode.add(changeNode)
        }
    }

    protected open fun createChangeModel(changeTag: XmlTag, change: LiquibaseChange?): ChangeModel {
        // Tags that the config does not know get the SAFE danger level.
        return ChangeModel(changeTag,
            change?.dangerLevel ?: LiquibaseChange.DangerLevel.SAFE)
    }
}
