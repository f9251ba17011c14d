/*
 * Maps a Liquibase changeSet XML tag onto IntelliJ's DOM API, so code reads and edits the tag
 * through typed accessors instead of raw XML. Its attribute getters return GenericAttributeValue
 * wrappers, whose value is null when the attribute is absent or cannot be converted to the
 * declared type. Each change kind has a list getter and an adder bound to the same tag name. The
 * getter returns only the children with that name, and the adder appends one new child with that
 * name. Because each kind sits in its own list, no single getter shows the order of differently
 * named children in the file.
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
import com.intellij.util.xml.Attribute
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue
import com.intellij.util.xml.SubTagList

interface ChangeSet : DomElement {

    /**
     * Liquibase identifies a change set by its id, its author and the changelog path, so editing
     * id or author makes it a different change set to Liquibase.
     */
    @get:Attribute("id")
    val id: GenericAttributeValue<String>

    @get:Attribute("author")
    val author: GenericAttributeValue<String>

    @get:Attribute("context")
    val context: GenericAttributeValue<String>

    @get:Attribute("labels")
    val labels: GenericAttributeValue<String>

    /**
     * Typed as Boolean, so text other than true or false gives a null value rather than an error,
     * the same as a missing attribute.
     */
    @get:Attribute("ignore")
    val ignore: GenericAttributeValue<Boolean>

    /**
     * Holds only the direct createTable children of this tag; nested or included changelogs are
     * not searched.
     */
    @get:SubTagList("createTable")
    val createTables: List<CreateTable>

    /**
     * Appends a new createTable child and returns its DOM element; like every adder here it
     * changes the XML, so it must run inside a write action.
     */
    @SubTagList("createTable")
    fun addCreateTable(): CreateTable

    @get:SubTagList("createView")
    val createViews: List<CreateView>

    @SubTagList("createView")
    fun addCreateView(): CreateView

    @get:SubTagList("createIndex")
    val createIndexes: List<CreateIndex>

    @SubTagList("createIndex")
    fun addCreateIndex(): CreateIndex

    @get:SubTagList("createSequence")
    val createSequences: List<CreateSequence>

    @SubTagList("createSequence")
    fun addCreateSequence(): CreateSequence

    @get:SubTagList("createProcedure")
    val createProcedures: List<CreateProcedure>

    @SubTagList("createProcedure")
    fun addCreateProcedure(): CreateProcedure

    /**
     * Holds the addColumn children; its adder is addColumn() below, and the two are linked only by
     * the shared tag name.
     */
    @get:SubTagList("addColumn")
    val addColumns: List<AddColumn>

    @SubTagList("addColumn")
    fun addColumn(): AddColumn

    @SubTagList("addAutoIncrement")
    fun addAutoIncrement(): AddAutoIncrement

    @get:SubTagList("addAutoIncrement")
    val addAutoIncrements: List<AddAutoIncrement>

    @SubTagList("addDefaultValue")
    fun addDefaultValue(): AddDefaultValue

    /**
     * Bound to addDefaultValue tags even though the property name has no add prefix;
     * notNullConstraints below follows the same pattern.
     */
    @get:SubTagList("addDefaultValue")
    val defaultValues: List<AddDefaultValue>

    @SubTagList("addNotNullConstraint")
    fun addNotNullConstraint(): AddNotNullConstraint

    @get:SubTagList("addNotNullConstraint")
    val notNullConstraints: List<AddNotNullConstraint>

    @SubTagList("addPrimaryKey")
    fun addPrimaryKey(): AddPrimaryKey

    @get:SubTagList("addPrimaryKey")
    val addPrimaryKeys: List<AddPrimaryKey>

    @SubTagList("addUniqueConstraint")
    fun addUniqueConstraint(): AddUniqueConstraint

    @get:SubTagList("addUniqueConstraint")
    val addUniqueConstraints: List<AddUniqueConstraint>

    @SubTagList("renameColumn")
    fun addRenameColumn(): RenameColumn

    @get:SubTagList("renameColumn")
    val renameColumns: List<RenameColumn>

    @SubTagList("renameSequence")
    fun addRenameSequence(): RenameSequence

    @get:SubTagList("renameSequence")
    val renameSequences: List<RenameSequence>

    @SubTagList("renameTable")
    fun addRenameTable(): RenameTable

    @get:SubTagList("renameTable")
    val renameTables: List<RenameTable>

    @SubTagList("renameView")
    fun addRenameView(): RenameView

    @get:SubTagList("renameView")
    val renameViews: List<RenameView>

    @SubTagList("addLookupTable")
    fun addLookupTable(): AddLookupTable

    @get:SubTagList("addLookupTable")
    val addLookupTables: List<AddLookupTable>

    @SubTagList("addForeignKeyConstraint")
    fun addForeignKeyConstraint(): AddForeignKeyConstraint

    @get:SubTagList("addForeignKeyConstraint")
    val addForeignKeyConstraints: List<AddForeignKeyConstraint>

    /**
     * dropAllForeignKeyConstraints is itself a tag name, so this list has one element per such
     * tag, not one per constraint it drops.
     */
    @get:SubTagList("dropAllForeignKeyConstraints")
    val dropAllForeignKeyConstraints: List<DropAllForeignKeyConstraints>

    @SubTagList("dropAllForeignKeyConstraints")
    fun addDropAllForeignKeyConstraints(): DropAllForeignKeyConstraints

    @get:SubTagList("dropColumn")
    val dropColumns: List<DropColumn>

    @SubTagList("dropColumn")
    fun addDropColumn(): DropColumn

    @get:SubTagList("dropDefaultValue")
    val dropDefaultValues: List<DropDefaultValue>

    @SubTagList("dropDefaultValue")
    fun addDropDefaultValue(): DropDefaultValue

    @get:SubTagList("dropForeignKeyConstraint")
    val dropForeignKeyConstraints: List<DropForeignKeyConstraint>

    @SubTagList("dropForeignKeyConstraint")
    fun addDropForeignKeyConstraint(): DropForeignKeyConstraint

    @get:SubTagList("dropIndex")
    val dropIndexes: List<DropIndex>

    @SubTagList("dropIndex")
    fun addDropIndex(): DropIndex

    @get:SubTagList("dropNotNullConstraint")
    val dropNotNullConstraints: List<DropNotNullConstraint>

    @SubTagList("dropNotNullConstraint")
    fun addDropNotNullConstraint(): DropNotNullConstraint

    @get:SubTagList("dropPrimaryKey")
    val dropPrimaryKeys: List<DropPrimaryKey>

    @SubTagList("dropPrimaryKey")
    fun addDropPrimaryKey(): DropPrimaryKey

    @get:SubTagList("dropProcedure")
    val dropProcedures: List<DropProcedure>

    @SubTagList("dropProcedure")
    fun addDropProcedure(): DropProcedure

    @get:SubTagList("dropView")
    val dropViews: List<DropView>

    @SubTagList("dropView")
    fun addDropView(): DropView

    @get:SubTagList("dropSequence")
    val dropSequences: List<DropSequence>

    @SubTagList("dropSequence")
    fun addDropSequence(): DropSequence

    @get:SubTagList("dropTable")
    val dropTables: List<DropTable>

    @SubTagList("dropTable")
    fun addDropTable(): DropTable

    @get:SubTagList("dropUniqueConstraint")
    val dropUniqueConstraints: List<DropUniqueConstraint>

    @SubTagList("dropUniqueConstraint")
    fun addDropUniqueConstraint(): DropUniqueConstraint

    /**
     * Holds the raw dbms text with no parsing here; DatabaseChangeLog.findOrCreateProperty shows
     * how a dbms value is matched with Liquibase's DatabaseList.
     */
    @get:Attribute("dbms")
    val dbms: GenericAttributeValue<String>
}
