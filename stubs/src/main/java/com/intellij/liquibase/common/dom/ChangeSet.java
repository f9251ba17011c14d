// Stand-in for the IntelliJ Platform's Liquibase ChangeSet: DOM of a changeSet of a change log (tag "changeSet").
package com.intellij.liquibase.common.dom;

import com.intellij.liquibase.common.dom.drop.DropAllForeignKeyConstraints;
import com.intellij.liquibase.common.dom.drop.DropColumn;
import com.intellij.liquibase.common.dom.drop.DropDefaultValue;
import com.intellij.liquibase.common.dom.drop.DropForeignKeyConstraint;
import com.intellij.liquibase.common.dom.drop.DropIndex;
import com.intellij.liquibase.common.dom.drop.DropNotNullConstraint;
import com.intellij.liquibase.common.dom.drop.DropPrimaryKey;
import com.intellij.liquibase.common.dom.drop.DropProcedure;
import com.intellij.liquibase.common.dom.drop.DropSequence;
import com.intellij.liquibase.common.dom.drop.DropTable;
import com.intellij.liquibase.common.dom.drop.DropUniqueConstraint;
import com.intellij.liquibase.common.dom.drop.DropView;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.SubTagList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface ChangeSet extends DomElement {
    @Attribute("id")
    @NotNull GenericAttributeValue<String> getId();

    @Attribute("author")
    @NotNull GenericAttributeValue<String> getAuthor();

    @Attribute("context")
    @NotNull GenericAttributeValue<String> getContext();

    @Attribute("labels")
    @NotNull GenericAttributeValue<String> getLabels();

    @Attribute("dbms")
    @NotNull GenericAttributeValue<String> getDbms();

    @SubTagList("createTable")
    @NotNull List<CreateTable> getCreateTables();

    @SubTagList("createTable")
    @NotNull CreateTable addCreateTable();

    @SubTagList("createView")
    @NotNull List<CreateView> getCreateViews();

    @SubTagList("createView")
    @NotNull CreateView addCreateView();

    @SubTagList("createIndex")
    @NotNull List<CreateIndex> getCreateIndexes();

    @SubTagList("createIndex")
    @NotNull CreateIndex addCreateIndex();

    @SubTagList("createSequence")
    @NotNull List<CreateSequence> getCreateSequences();

    @SubTagList("createSequence")
    @NotNull CreateSequence addCreateSequence();

    @SubTagList("createProcedure")
    @NotNull List<CreateProcedure> getCreateProcedures();

    @SubTagList("createProcedure")
    @NotNull CreateProcedure addCreateProcedure();

    @SubTagList("addColumn")
    @NotNull List<AddColumn> getAddColumns();

    @SubTagList("addColumn")
    @NotNull AddColumn addColumn();

    @SubTagList("addAutoIncrement")
    @NotNull List<AddAutoIncrement> getAddAutoIncrements();

    @SubTagList("addAutoIncrement")
    @NotNull AddAutoIncrement addAutoIncrement();

    @SubTagList("addDefaultValue")
    @NotNull List<AddDefaultValue> getDefaultValues();

    @SubTagList("addDefaultValue")
    @NotNull AddDefaultValue addDefaultValue();

    @SubTagList("addNotNullConstraint")
    @NotNull List<AddNotNullConstraint> getNotNullConstraints();

    @SubTagList("addNotNullConstraint")
    @NotNull AddNotNullConstraint addNotNullConstraint();

    @SubTagList("addPrimaryKey")
    @NotNull List<AddPrimaryKey> getAddPrimaryKeys();

    @SubTagList("addPrimaryKey")
    @NotNull AddPrimaryKey addPrimaryKey();

    @SubTagList("addUniqueConstraint")
    @NotNull List<AddUniqueConstraint> getAddUniqueConstraints();

    @SubTagList("addUniqueConstraint")
    @NotNull AddUniqueConstraint addUniqueConstraint();

    @SubTagList("renameColumn")
    @NotNull List<RenameColumn> getRenameColumns();

    @SubTagList("renameColumn")
    @NotNull RenameColumn addRenameColumn();

    @SubTagList("renameSequence")
    @NotNull List<RenameSequence> getRenameSequences();

    @SubTagList("renameSequence")
    @NotNull RenameSequence addRenameSequence();

    @SubTagList("renameTable")
    @NotNull List<RenameTable> getRenameTables();

    @SubTagList("renameTable")
    @NotNull RenameTable addRenameTable();

    @SubTagList("renameView")
    @NotNull List<RenameView> getRenameViews();

    @SubTagList("renameView")
    @NotNull RenameView addRenameView();

    @SubTagList("addLookupTable")
    @NotNull List<AddLookupTable> getAddLookupTables();

    @SubTagList("addLookupTable")
    @NotNull AddLookupTable addLookupTable();

    @SubTagList("addForeignKeyConstraint")
    @NotNull List<AddForeignKeyConstraint> getAddForeignKeyConstraints();

    @SubTagList("addForeignKeyConstraint")
    @NotNull AddForeignKeyConstraint addForeignKeyConstraint();

    @SubTagList("dropAllForeignKeyConstraints")
    @NotNull List<DropAllForeignKeyConstraints> getDropAllForeignKeyConstraints();

    @SubTagList("dropAllForeignKeyConstraints")
    @NotNull DropAllForeignKeyConstraints addDropAllForeignKeyConstraints();

    @SubTagList("dropColumn")
    @NotNull List<DropColumn> getDropColumns();

    @SubTagList("dropColumn")
    @NotNull DropColumn addDropColumn();

    @SubTagList("dropDefaultValue")
    @NotNull List<DropDefaultValue> getDropDefaultValues();

    @SubTagList("dropDefaultValue")
    @NotNull DropDefaultValue addDropDefaultValue();

    @SubTagList("dropForeignKeyConstraint")
    @NotNull List<DropForeignKeyConstraint> getDropForeignKeyConstraints();

    @SubTagList("dropForeignKeyConstraint")
    @NotNull DropForeignKeyConstraint addDropForeignKeyConstraint();

    @SubTagList("dropIndex")
    @NotNull List<DropIndex> getDropIndexes();

    @SubTagList("dropIndex")
    @NotNull DropIndex addDropIndex();

    @SubTagList("dropNotNullConstraint")
    @NotNull List<DropNotNullConstraint> getDropNotNullConstraints();

    @SubTagList("dropNotNullConstraint")
    @NotNull DropNotNullConstraint addDropNotNullConstraint();

    @SubTagList("dropPrimaryKey")
    @NotNull List<DropPrimaryKey> getDropPrimaryKeys();

    @SubTagList("dropPrimaryKey")
    @NotNull DropPrimaryKey addDropPrimaryKey();

    @SubTagList("dropProcedure")
    @NotNull List<DropProcedure> getDropProcedures();

    @SubTagList("dropProcedure")
    @NotNull DropProcedure addDropProcedure();

    @SubTagList("dropView")
    @NotNull List<DropView> getDropViews();

    @SubTagList("dropView")
    @NotNull DropView addDropView();

    @SubTagList("dropSequence")
    @NotNull List<DropSequence> getDropSequences();

    @SubTagList("dropSequence")
    @NotNull DropSequence addDropSequence();

    @SubTagList("dropTable")
    @NotNull List<DropTable> getDropTables();

    @SubTagList("dropTable")
    @NotNull DropTable addDropTable();

    @SubTagList("dropUniqueConstraint")
    @NotNull List<DropUniqueConstraint> getDropUniqueConstraints();

    @SubTagList("dropUniqueConstraint")
    @NotNull DropUniqueConstraint addDropUniqueConstraint();
}
