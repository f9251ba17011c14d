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
 * Adapts the IntelliJ Liquibase plugin's ChangeSet to this package's ChangeSet interface.
 * DomElement calls go straight to the wrapped element through delegation, so parent, XML tag and
 * validity are those of the plugin's element. The typed accessors below re-wrap each child with
 * the matching wrap overload.
 */
class JpabChangeSetWrapper(private val changeSet: com.intellij.liquibase.common.dom.ChangeSet) : com.telsaria.ampjpb.liquibase.dom.ChangeSet, DomElement by changeSet {
    override val id: GenericAttributeValue<String> get() = changeSet.id
    override val author: GenericAttributeValue<String> get() = changeSet.author
    override val context: GenericAttributeValue<String> get() = changeSet.context
    override val labels: GenericAttributeValue<String> get() = changeSet.labels
    override val ignore: GenericAttributeValue<Boolean> get() {
        // The IntelliJ Liquibase ChangeSet exposes no typed getter for "ignore", so the attribute
        // is found by name through the DOM generic info. A null description or a value that is not
        // a GenericAttributeValue reaches the !! on the next line and throws NullPointerException.
        val attributeChildDescription = changeSet.genericInfo.getAttributeChildDescription("ignore")
        val domAttributeValue = attributeChildDescription?.getDomAttributeValue(changeSet) as? GenericAttributeValue<*>
        // The unchecked cast is needed because the raw attribute is GenericAttributeValue<*>. The
        // Boolean typing comes from the wrapper, not from the underlying attribute.
        return JpabBooleanAttributeValueWrapper(domAttributeValue!!) as GenericAttributeValue<Boolean>
    }
    /**
     * Every getter builds a new list of new wrappers on each call. Wrappers from separate calls
     * are distinct objects over the same DOM children, so compare the underlying elements rather
     * than the wrappers. An empty child list gives an empty list.
     */
    override val createTables: List<CreateTable> get() = changeSet.createTables.map { wrap(it) }
    /**
     * Each add method creates the child in the wrapped change set first and then wraps it. The XML
     * is changed even if the wrapper is dropped, so callers follow the same write-action rules as
     * for the underlying DOM add.
     */
    override fun addCreateTable(): CreateTable = wrap(changeSet.addCreateTable())
    override val createViews: List<CreateView> get() = changeSet.createViews.map { wrap(it) }
    override fun addCreateView(): CreateView = wrap(changeSet.addCreateView())
    override val createIndexes: List<CreateIndex> get() = changeSet.createIndexes.map { wrap(it) }
    override fun addCreateIndex(): CreateIndex = wrap(changeSet.addCreateIndex())
    override val createSequences: List<CreateSequence> get() = changeSet.createSequences.map { wrap(it) }
    override fun addCreateSequence(): CreateSequence = wrap(changeSet.addCreateSequence())
    override val createProcedures: List<CreateProcedure> get() = changeSet.createProcedures.map { wrap(it) }
    override fun addCreateProcedure(): CreateProcedure = wrap(changeSet.addCreateProcedure())
    override val addColumns: List<AddColumn> get() = changeSet.addColumns.map { wrap(it) }
    override fun addColumn(): AddColumn = wrap(changeSet.addColumn())
    /**
     * Add and get methods for auto-increment and the kinds below swap order relative to the create
     * methods above. The pairs are independent, so the order carries no meaning.
     */
    override fun addAutoIncrement(): AddAutoIncrement = wrap(changeSet.addAutoIncrement())
    override val addAutoIncrements: List<AddAutoIncrement> get() = changeSet.addAutoIncrements.map { wrap(it) }
    override fun addDefaultValue(): AddDefaultValue = wrap(changeSet.addDefaultValue())
    /**
     * The interface name getDefaultValues maps to the underlying defaultValues list, which holds
     * addDefaultValue children.
     */
    override val defaultValues: List<AddDefaultValue> get() = changeSet.defaultValues.map { wrap(it) }
    override fun addNotNullConstraint(): AddNotNullConstraint = wrap(changeSet.addNotNullConstraint())
    override val notNullConstraints: List<AddNotNullConstraint> get() = changeSet.notNullConstraints.map { wrap(it) }
    override fun addPrimaryKey(): AddPrimaryKey = wrap(changeSet.addPrimaryKey())
    override val addPrimaryKeys: List<AddPrimaryKey> get() = changeSet.addPrimaryKeys.map { wrap(it) }
    override fun addUniqueConstraint(): AddUniqueConstraint = wrap(changeSet.addUniqueConstraint())
    override val addUniqueConstraints: List<AddUniqueConstraint> get() = changeSet.addUniqueConstraints.map { wrap(it) }
    override fun addRenameColumn(): RenameColumn = wrap(changeSet.addRenameColumn())
    override val renameColumns: List<RenameColumn> get() = changeSet.renameColumns.map { wrap(it) }
    override fun addRenameSequence(): RenameSequence = wrap(changeSet.addRenameSequence())
    override val renameSequences: List<RenameSequence> get() = changeSet.renameSequences.map { wrap(it) }
    override fun addRenameTable(): RenameTable = wrap(changeSet.addRenameTable())
    override val renameTables: List<RenameTable> get() = changeSet.renameTables.map { wrap(it) }
    override fun addRenameView(): RenameView = wrap(changeSet.addRenameView())
    override val renameViews: List<RenameView> get() = changeSet.renameViews.map { wrap(it) }
    override fun addLookupTable(): AddLookupTable = wrap(changeSet.addLookupTable())
    override val addLookupTables: List<AddLookupTable> get() = changeSet.addLookupTables.map { wrap(it) }
    override fun addForeignKeyConstraint(): AddForeignKeyConstraint = wrap(changeSet.addForeignKeyConstraint())
    override val addForeignKeyConstraints: List<AddForeignKeyConstraint> get() = changeSet.addForeignKeyConstraints.map { wrap(it) }
    /**
     * Drop children are wrapped by the wrap overloads imported from the drop package, while the
     * create, add and rename children use the ones in this package.
     */
    override val dropAllForeignKeyConstraints: List<DropAllForeignKeyConstraints> get() = changeSet.dropAllForeignKeyConstraints.map { wrap(it) }
    override fun addDropAllForeignKeyConstraints(): DropAllForeignKeyConstraints = wrap(changeSet.addDropAllForeignKeyConstraints())
    override val dropColumns: List<DropColumn> get() = changeSet.dropColumns.map { wrap(it) }
    override fun addDropColumn(): DropColumn = wrap(changeSet.addDropColumn())
    override val dropDefaultValues: List<DropDefaultValue> get() = changeSet.dropDefaultValues.map { wrap(it) }
    override fun addDropDefaultValue(): DropDefaultValue = wrap(changeSet.addDropDefaultValue())
    override val dropForeignKeyConstraints: List<DropForeignKeyConstraint> get() = changeSet.dropForeignKeyConstraints.map { wrap(it) }
    override fun addDropForeignKeyConstraint(): DropForeignKeyConstraint = wrap(changeSet.addDropForeignKeyConstraint())
    override val dropIndexes: List<DropIndex> get() = changeSet.dropIndexes.map { wrap(it) }
    override fun addDropIndex(): DropIndex = wrap(changeSet.addDropIndex())
    override val dropNotNullConstraints: List<DropNotNullConstraint> get() = changeSet.dropNotNullConstraints.map { wrap(it) }
    override fun addDropNotNullConstraint(): DropNotNullConstraint = wrap(changeSet.addDropNotNullConstraint())
    override val dropPrimaryKeys: List<DropPrimaryKey> get() = changeSet.dropPrimaryKeys.map { wrap(it) }
    override fun addDropPrimaryKey(): DropPrimaryKey = wrap(changeSet.addDropPrimaryKey())
    override val dropProcedures: List<DropProcedure> get() = changeSet.dropProcedures.map { wrap(it) }
    override fun addDropProcedure(): DropProcedure = wrap(changeSet.addDropProcedure())
    override val dropViews: List<DropView> get() = changeSet.dropViews.map { wrap(it) }
    override fun addDropView(): DropView = wrap(changeSet.addDropView())
    override val dropSequences: List<DropSequence> get() = changeSet.dropSequences.map { wrap(it) }
    override fun addDropSequence(): DropSequence = wrap(changeSet.addDropSequence())
    override val dropTables: List<DropTable> get() = changeSet.dropTables.map { wrap(it) }
    override fun addDropTable(): DropTable = wrap(changeSet.addDropTable())
    override val dropUniqueConstraints: List<DropUniqueConstraint> get() = changeSet.dropUniqueConstraints.map { wrap(it) }
    override fun addDropUniqueConstraint(): DropUniqueConstraint = wrap(changeSet.addDropUniqueConstraint())
    override val dbms: GenericAttributeValue<String> get() = changeSet.dbms
}
