/*
 * Adapts a Liquibase change set element from the IntelliJ Liquibase DOM to this package's
 * ChangeSet interface, so callers can use one type for change sets. Every DomElement call is
 * delegated to the wrapped element. The attribute getters return the underlying attribute objects,
 * except ignore, which is looked up by name and wrapped. Each child-list getter maps the
 * underlying children through a wrap() extension. Each add method creates the child in the
 * underlying DOM first and wraps it afterwards, so all edits land in the wrapped XML element.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.telsaria.ampjpb.liquibase.dom.drop.DropAllForeignKeyConstraints
import com.telsaria.ampjpb.liquibase.dom.drop.DropColumn
import com.telsaria.ampjpb.liquibase.dom.drop.DropDefaultValue
import com.telsaria.ampjpb.liquibase.dom.drop.DropForeignKeyConstraint
import com.telsaria.ampjpb.liquibase.dom.drop.DropIndex
import com.telsaria.ampjpb.liquibase.dom.drop.DropNotNullConstraint
import com.telsaria.ampjpb.liquibase.dom.drop.DropPrimaryKey
import com.telsaria.ampjpb.liquibase.dom.drop.DropProcedure
import com.telsaria.ampjpb.liquibase.dom.drop.DropSequence
import com.telsaria.ampjpb.liquibase.dom.drop.DropTable
import com.telsaria.ampjpb.liquibase.dom.drop.DropUniqueConstraint
import com.telsaria.ampjpb.liquibase.dom.drop.DropView
import com.telsaria.ampjpb.liquibase.dom.drop.wrap
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue

/**
 * Holds no state of its own besides the wrapped element, so two wrappers around the same element
 * see the same data.
 */
class JpabChangeSetWrapper(private val changeSet: com.intellij.liquibase.common.dom.ChangeSet) : com.telsaria.ampjpb.liquibase.dom.ChangeSet, DomElement by changeSet {
    /**
     * The String attributes are returned as they are; reading or writing their values acts on the
     * underlying XML directly.
     */
    override val id: GenericAttributeValue<String> get() = changeSet.id
    override val author: GenericAttributeValue<String> get() = changeSet.author
    override val context: GenericAttributeValue<String> get() = changeSet.context
    override val labels: GenericAttributeValue<String> get() = changeSet.labels
    /**
     * Reads ignore through the DOM's generic metadata by attribute name rather than through a
     * typed getter on the underlying element.
     */
    override val ignore: GenericAttributeValue<Boolean> get() {
        // Returns null when the underlying element's description has no attribute called "ignore".
        val attributeChildDescription = changeSet.genericInfo.getAttributeChildDescription("ignore")
        // The safe cast yields null if the description exists but its value is not a
        // GenericAttributeValue.
        val domAttributeValue = attributeChildDescription?.getDomAttributeValue(changeSet) as? GenericAttributeValue<*>
        // The !! throws a NullPointerException when either lookup above gave null, so this getter
        // fails rather than returning a missing value; the Boolean cast is unchecked and is not
        // verified at runtime.
        @Suppress("UNCHECKED_CAST")
        return JpabBooleanAttributeValueWrapper(domAttributeValue!! as GenericAttributeValue<Boolean>)
    }
    /**
     * Builds a new list of new wrappers on each access, so the list is a snapshot: children added
     * later do not appear in it, and wrapper identity differs between calls.
     */
    override val createTables: List<CreateTable> get() = changeSet.createTables.map { it.wrap() }
    /**
     * The new child is created in the underlying change set before it is wrapped, so it is already
     * part of the XML when returned; later reads of createTables include it.
     */
    override fun addCreateTable(): CreateTable = changeSet.addCreateTable().wrap()
    override val createViews: List<CreateView> get() = changeSet.createViews.map { it.wrap() }
    override fun addCreateView(): CreateView = changeSet.addCreateView().wrap()
    override val createIndexes: List<CreateIndex> get() = changeSet.createIndexes.map { it.wrap() }
    override fun addCreateIndex(): CreateIndex = changeSet.addCreateIndex().wrap()
    override val createSequences: List<CreateSequence> get() = changeSet.createSequences.map { it.wrap() }
    override fun addCreateSequence(): CreateSequence = changeSet.addCreateSequence().wrap()
    override val createProcedures: List<CreateProcedure> get() = changeSet.createProcedures.map { it.wrap() }
    override fun addCreateProcedure(): CreateProcedure = changeSet.addCreateProcedure().wrap()
    override val addColumns: List<AddColumn> get() = changeSet.addColumns.map { it.wrap() }
    override fun addColumn(): AddColumn = changeSet.addColumn().wrap()
    /**
     * This pair lists its add method before its getter, but both work like the pairs above: create
     * or read on the underlying element, then wrap.
     */
    override fun addAutoIncrement(): AddAutoIncrement = changeSet.addAutoIncrement().wrap()
    override val addAutoIncrements: List<AddAutoIncrement> get() = changeSet.addAutoIncrements.map { it.wrap() }
    override fun addDefaultValue(): AddDefaultValue = changeSet.addDefaultValue().wrap()
    /**
     * The getter name differs from the add method's name, yet both use the underlying
     * defaultValues children, so an added default value shows up here.
     */
    override val defaultValues: List<AddDefaultValue> get() = changeSet.defaultValues.map { it.wrap() }
    override fun addNotNullConstraint(): AddNotNullConstraint = changeSet.addNotNullConstraint().wrap()
    override val notNullConstraints: List<AddNotNullConstraint> get() = changeSet.notNullConstraints.map { it.wrap() }
    override fun addPrimaryKey(): AddPrimaryKey = changeSet.addPrimaryKey().wrap()
    override val addPrimaryKeys: List<AddPrimaryKey> get() = changeSet.addPrimaryKeys.map { it.wrap() }
    override fun addUniqueConstraint(): AddUniqueConstraint = changeSet.addUniqueConstraint().wrap()
    override val addUniqueConstraints: List<AddUniqueConstraint> get() = changeSet.addUniqueConstraints.map { it.wrap() }
    override fun addRenameColumn(): RenameColumn = changeSet.addRenameColumn().wrap()
    override val renameColumns: List<RenameColumn> get() = changeSet.renameColumns.map { it.wrap() }
    override fun addRenameSequence(): RenameSequence = changeSet.addRenameSequence().wrap()
    override val renameSequences: List<RenameSequence> get() = changeSet.renameSequences.map { it.wrap() }
    override fun addRenameTable(): RenameTable = changeSet.addRenameTable().wrap()
    override val renameTables: List<RenameTable> get() = changeSet.renameTables.map { it.wrap() }
    override fun addRenameView(): RenameView = changeSet.addRenameView().wrap()
    override val renameViews: List<RenameView> get() = changeSet.renameViews.map { it.wrap() }
    override fun addLookupTable(): AddLookupTable = changeSet.addLookupTable().wrap()
    override val addLookupTables: List<AddLookupTable> get() = changeSet.addLookupTables.map { it.wrap() }
    override fun addForeignKeyConstraint(): AddForeignKeyConstraint = changeSet.addForeignKeyConstraint().wrap()
    override val addForeignKeyConstraints: List<AddForeignKeyConstraint> get() = changeSet.addForeignKeyConstraints.map { it.wrap() }
    /**
     * The drop change types are wrapped by the wrap extension imported from the drop package; the
     * create, add and rename types use wrap overloads resolved by their receiver type.
     */
    override val dropAllForeignKeyConstraints: List<DropAllForeignKeyConstraints> get() = changeSet.dropAllForeignKeyConstraints.map { it.wrap() }
    override fun addDropAllForeignKeyConstraints(): DropAllForeignKeyConstraints = changeSet.addDropAllForeignKeyConstraints().wrap()
    override val dropColumns: List<DropColumn> get() = changeSet.dropColumns.map { it.wrap() }
    override fun addDropColumn(): DropColumn = changeSet.addDropColumn().wrap()
    override val dropDefaultValues: List<DropDefaultValue> get() = changeSet.dropDefaultValues.map { it.wrap() }
    override fun addDropDefaultValue(): DropDefaultValue = changeSet.addDropDefaultValue().wrap()
    override val dropForeignKeyConstraints: List<DropForeignKeyConstraint> get() = changeSet.dropForeignKeyConstraints.map { it.wrap() }
    override fun addDropForeignKeyConstraint(): DropForeignKeyConstraint = changeSet.addDropForeignKeyConstraint().wrap()
    override val dropIndexes: List<DropIndex> get() = changeSet.dropIndexes.map { it.wrap() }
    override fun addDropIndex(): DropIndex = changeSet.addDropIndex().wrap()
    override val dropNotNullConstraints: List<DropNotNullConstraint> get() = changeSet.dropNotNullConstraints.map { it.wrap() }
    override fun addDropNotNullConstraint(): DropNotNullConstraint = changeSet.addDropNotNullConstraint().wrap()
    override val dropPrimaryKeys: List<DropPrimaryKey> get() = changeSet.dropPrimaryKeys.map { it.wrap() }
    override fun addDropPrimaryKey(): DropPrimaryKey = changeSet.addDropPrimaryKey().wrap()
    override val dropProcedures: List<DropProcedure> get() = changeSet.dropProcedures.map { it.wrap() }
    override fun addDropProcedure(): DropProcedure = changeSet.addDropProcedure().wrap()
    override val dropViews: List<DropView> get() = changeSet.dropViews.map { it.wrap() }
    override fun addDropView(): DropView = changeSet.addDropView().wrap()
    override val dropSequences: List<DropSequence> get() = changeSet.dropSequences.map { it.wrap() }
    override fun addDropSequence(): DropSequence = changeSet.addDropSequence().wrap()
    override val dropTables: List<DropTable> get() = changeSet.dropTables.map { it.wrap() }
    override fun addDropTable(): DropTable = changeSet.addDropTable().wrap()
    override val dropUniqueConstraints: List<DropUniqueConstraint> get() = changeSet.dropUniqueConstraints.map { it.wrap() }
    override fun addDropUniqueConstraint(): DropUniqueConstraint = changeSet.addDropUniqueConstraint().wrap()
    /**
     * Like the other String attributes, dbms is passed through without wrapping.
     */
    override val dbms: GenericAttributeValue<String> get() = changeSet.dbms
}

/**
 * Makes a new wrapper on every call with no caching, so wrapping the same element twice gives two
 * distinct objects backed by the same DOM element.
 */
fun com.intellij.liquibase.common.dom.ChangeSet.wrap(): ChangeSet {
    return JpabChangeSetWrapper(this)
}
