/*
 * Builds tree nodes for the XML tags of a Liquibase changelog. Each node wraps one XmlTag and
 * creates a child node per sub-tag, so the tag hierarchy unfolds as children are requested. Labels
 * come from getPresentableName, which walks a fixed, ordered chain of processors; each processor
 * names the tag kinds it accepts and reads one or more attributes into a short label, and the
 * tag's local name is the fallback. Icons come from LiquibaseConstant, and the location string
 * shows the tag name plus the enclosing changeSet id.
 */
package com.telsaria.ampjpb.liquibase.node

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampintellij.ui.structure.OrderSection
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.xml.XmlTag
import com.intellij.util.PathUtilRt

/**
 * The order value is supplied by the parent node and equals the tag's index among its siblings.
 */
class LiquibaseTagSection(project: Project,
                          xmlTag: XmlTag,
                          override val order: Int
) : HSection<XmlTag>(project, xmlTag), OrderSection {

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {

        // A node whose tag is gone yields no children instead of failing.
        val subTags = value?.subTags ?: return emptyList()
        val result = mutableListOf<AbstractTreeNode<*>>()

        // Each child's sibling index becomes its order, so the first sub-tag gets 0.
        subTags.forEachIndexed { idx, xmlTag -> result.add(LiquibaseTagSection(myProject, xmlTag, idx)) }

        return result
    }

    override fun update(presentation: PresentationData) {
        presentation.presentableText = presentableText
        // The icon is null when the tag is gone.
        presentation.setIcon(value?.let { LiquibaseConstant.getIconByTag(it) })
        presentation.locationString = locationString
    }

    private val locationString: String? get() {
        val tag = value
        // Null for a tag without a parent tag, so the root changelog tag shows no location; a
        // createTable inside changeSet id 3 reads " createTable (3)".
        return tag?.parentTag?.let { pTag ->
            var result = " " + tag.localName

            if (pTag.localName == "changeSet") {
                result += " ("  + pTag.getAttributeValue("id") + ")"
            }
            result
        }
    }
    private val presentableText: String get() {
        val tag = value ?: return ""
        // When no processor yields a name, the tag's own local name is shown.
        return getPresentableName(tag) ?: tag.localName
    }

    companion object {

        // Tried in order; the first processor that accepts the tag and yields a non-null name wins
        private val PRESENTABLE_ATTRIBUTES: Array<AbstractPresentableProcessor> = arrayOf(
                ForeignKeyPresentableProcessor(),
                DefaultPresentableProcessor("viewName", arrayOf("createView", "dropView")),
                DefaultPresentableProcessor("sequenceName", arrayOf("createSequence", "dropSequence")),
                DefaultPresentableProcessor("baseTableName", arrayOf("dropAllForeignKeyConstraints")),
                DefaultPresentableProcessor("constraintName", arrayOf("dropForeignKeyConstraint", "dropUniqueConstraint")),
                DefaultPresentableProcessor("indexName", arrayOf("dropIndex", "createIndex")),
                DefaultPresentableProcessor("procedureName", arrayOf("dropProcedure")),
                TableAndColumnPresentableProcessor(),
                TableAndSubColumnPresentableProcessor(),
                AddLookupTablePresentableProcessor(),
                RenamePresentableProcessor("renameColumn", "oldColumnName", "newColumnName"),
                RenamePresentableProcessor("renameSequence", "oldSequenceName", "newSequenceName"),
                RenamePresentableProcessor("renameTable", "oldTableName", "newTableName"),
                RenamePresentableProcessor("renameView", "oldViewName", "newViewName"),
                CustomChangePresentableProcessor(),
                ConstraintPresentableProcessor(),
                DefaultPresentableProcessor("name"),
                DefaultPresentableProcessor("tableName"),
                PathPresentableProcessor("file", true),
                PathPresentableProcessor("path")
        )

        @JvmStatic
        fun getPresentableName(tag: XmlTag): String? {
            var result: String? = null

            for (presentableAttr in PRESENTABLE_ATTRIBUTES) {
                // A processor that rejects the tag leaves result null, so the chain goes on. For
                // dropIndex with no indexName but tableName="t", the indexName processor gives
                // null and the generic tableName processor later gives "t".
                if (presentableAttr.isPossibleTag(tag.localName)) {
                    result = presentableAttr.process(tag)
                }
                if (result != null) break
            }

            return result
        }

    }

    class ForeignKeyPresentableProcessor : AbstractPresentableProcessor(arrayOf("addForeignKeyConstraint")) {

        override fun process(xmlTag: XmlTag): String? {

            val baseTableNameAttr = xmlTag.getAttributeValue("baseTableName")
            val referenceTableNameAttr = xmlTag.getAttributeValue("referencedTableName")

            // Null only when both attributes are missing or blank; baseTableName="orders" and
            // referencedTableName="customers" give "orders -> customers".
            return if (baseTableNameAttr.isNullOrBlank() && referenceTableNameAttr.isNullOrBlank()) {
                null
            } else {
                "$baseTableNameAttr -> $referenceTableNameAttr"
            }

        }

    }

    class TableAndColumnPresentableProcessor : AbstractPresentableProcessor(arrayOf(
            "addAutoIncrement",
            "addDefaultValue",
            "addNotNullConstraint",
            "dropColumn",
            "dropDefaultValue",
            "addPrimaryKey",
            "addUniqueConstraint",
            "dropNotNullConstraint",
            "modifyDataType"
    )) {

        override fun process(xmlTag: XmlTag): String? {

            val tableName = xmlTag.getAttributeValue("tableName") ?: return null
            // A single columnName takes precedence over columnNames.
            val columnName = xmlTag.getAttributeValue("columnName") ?: xmlTag.getAttributeValue("columnNames")

            // With tableName="users" and columnName="email" the label is "users#email"; with no
            // column attribute it is just "users".
            return columnName?.let { "$tableName#$it" } ?: tableName
        }

    }

    class TableAndSubColumnPresentableProcessor : AbstractPresentableProcessor(arrayOf("addColumn")) {

        override fun process(xmlTag: XmlTag): String? {

            val tableName = xmlTag.getAttributeValue("tableName") ?: return null

            // Only the first nested column tag is used, so an addColumn that adds several columns
            // is labeled by its first one.
            val tag = xmlTag.findFirstSubTag("column")
            val columnName = tag?.getAttributeValue("name")

            return columnName?.let { "$tableName#$it" } ?: tableName
        }

    }

    class AddLookupTablePresentableProcessor : AbstractPresentableProcessor(arrayOf("addLookupTable")) {

        override fun process(xmlTag: XmlTag): String? {

            val existingTableName = xmlTag.getAttributeValue("existingTableName")
            val newTableName = xmlTag.getAttributeValue("newTableName")

            // As with the foreign key label, null only when both names are missing or blank.
            return if (existingTableName.isNullOrBlank() && newTableName.isNullOrBlank()) {
                null
            } else {
                "$existingTableName -> $newTableName"
            }
        }

    }

    /**
     * One instance per rename tag kind; the old and new attribute names are given per instance,
     * and their values are joined with an arrow unless both are missing or blank.
     */
    class RenamePresentableProcessor(tagName: String, val oldName: String, val newName: String) : AbstractPresentableProcessor(arrayOf(tagName)) {

        override fun process(xmlTag: XmlTag): String? {

            val oldNameValue = xmlTag.getAttributeValue(oldName)
            val newNameValue = xmlTag.getAttributeValue(newName)

            return if (oldNameValue.isNullOrBlank() && newNameValue.isNullOrBlank()) {
                null
            } else {
                "$oldNameValue -> $newNameValue"
            }
        }

    }

    class CustomChangePresentableProcessor : AbstractPresentableProcessor(arrayOf("customChange")) {

        override fun process(xmlTag: XmlTag): String? {
            val className = xmlTag.getAttributeValue("class") ?: return null

            // Shows the short class name, so a fully qualified class attribute drops its package
            // part.
            return ClassUtil.extractClassName(className)
        }

    }

    class ConstraintPresentableProcessor : AbstractPresentableProcessor(arrayOf("constraints")) {

        override fun process(xmlTag: XmlTag): String? {

            // Returns the first of the four constraint name attributes that is present, in this
            // order.
            return xmlTag.getAttributeValue("primaryKeyName")
                    ?: xmlTag.getAttributeValue("foreignKeyName")
                    ?: xmlTag.getAttributeValue("notNullConstraintName")
                    ?: xmlTag.getAttributeValue("uniqueConstraintName")
        }

    }

    /**
     * With no tag names given it accepts every tag, which makes the name and tableName entries
     * near the end of the chain catch-alls.
     */
    open class DefaultPresentableProcessor(val attrName: String,
                                           possibleTagNames: Array<String> = emptyArray()
    ) : AbstractPresentableProcessor(possibleTagNames) {
        override fun process(xmlTag: XmlTag): String? {
            return xmlTag.getAttributeValue(attrName)
        }

    }

    /**
     * Passes no tag names to the base class, so both path processors accept any tag.
     */
    class PathPresentableProcessor(attrName: String, private val showFileName: Boolean = false) : DefaultPresentableProcessor(attrName) {
        override fun process(xmlTag: XmlTag): String? {

            val attributeValue = xmlTag.getAttributeValue(attrName) ?: return null

            // A "file" attribute is shown as its bare file name, while a "path" attribute is
            // shortened with an ellipsis to 25 characters.
            return if (showFileName) PathUtilRt.getFileName(attributeValue) else StringUtil.shortenPathWithEllipsis(attributeValue, 25)
        }

    }

    /**
     * Subclasses declare the accepted tag names; process may return null to let the chain move on.
     */
    abstract class AbstractPresentableProcessor(val possibleTagNames: Array<String> = emptyArray()) {

        open fun isPossibleTag(tagName: String): Boolean {
            return possibleTagNames.isEmpty() || tagName in possibleTagNames
        }

        abstract fun process(xmlTag: XmlTag): String?

    }

}
