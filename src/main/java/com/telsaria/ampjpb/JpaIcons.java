/*
 * Holds the icons used across the plugin as static constants, grouped by area into nested classes.
 * Each constant is loaded once through load, which resolves a resource path relative to JpaIcons
 * via IconLoader. A nested group's icons are created when that group is first used; because load
 * is a static method of JpaIcons, that first use also initializes JpaIcons and loads every
 * top-level icon at the bottom. Two helpers choose icons from text: one maps a tag name to a file
 * path, the other maps a repository method name to one of its group's constants.
 */
package com.telsaria.ampjpb;

import com.telsaria.ampintellij.pg.PgKeepClassMembers;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public class JpaIcons implements PgKeepClassMembers {
    /**
     * Every constant in this file goes through this one method, so the path is resolved against
     * the JpaIcons class's resources.
     */
    public static Icon load(String path) {
        return IconLoader.getIcon(path, JpaIcons.class);
    }

    /**
     * These icons are created only when Tree is first initialized, not when JpaIcons alone is.
     */
    public static class Tree implements PgKeepClassMembers {
        public static final Icon DATA_STORES = load("/icons/tree/dataStores.svg");
        public static final Icon GENERIC_UI = load("/icons/tree/genericUi.svg");
        public static final Icon SCREENS = load("/icons/tree/screens.svg");
        /**
         * Several file names here start with a capital and others don't; paths must match the
         * resource name exactly as written.
         */
        public static final Icon LIQUIBASE = load("/icons/tree/Liquibase.svg");
        public static final Icon DB_CHANGE_LOG = load("/icons/tree/dbChangeLog.svg");
        public static final Icon Table = load("/icons/tree/table.svg");
        public static final Icon Column = load("/icons/tree/column.svg");
        public static final Icon Structure = load("/icons/tree/Explorer.svg");
    }

    public static class Liquibase implements PgKeepClassMembers {
        /**
         * Builds the path from the tag name with its first letter capitalized. Example:
         * "createTable" gives "/icons/liquibase/CreateTable.svg", the same file as the CreateTable
         * constant below.
         */
        public static Icon loadByTagName(String tagName) {
            return load("/icons/liquibase/" + StringUtil.capitalize(tagName) + ".svg");
        }

        /**
         * Each change-type constant's file name is the capitalized tag name, so it matches what
         * loadByTagName builds for that tag.
         */
        public static final Icon CreateColumn = load("/icons/liquibase/CreateColumn.svg");
        public static final Icon CreateConstraint = load("/icons/liquibase/CreateConstraint.svg");
        public static final Icon CreateIndex = load("/icons/liquibase/CreateIndex.svg");
        public static final Icon CreateSequence = load("/icons/liquibase/CreateSequence.svg");
        public static final Icon CreateTable = load("/icons/liquibase/CreateTable.svg");
        public static final Icon DropColumn = load("/icons/liquibase/DropColumn.svg");
        public static final Icon DropConstraint = load("/icons/liquibase/DropConstraint.svg");
        public static final Icon DropIndex = load("/icons/liquibase/DropIndex.svg");
        public static final Icon DropSequence = load("/icons/liquibase/DropSequence.svg");
        public static final Icon DropTable = load("/icons/liquibase/DropTable.svg");
        public static final Icon Include = load("/icons/liquibase/Include.svg");
        public static final Icon RenameColumn = load("/icons/liquibase/RenameColumn.svg");
        public static final Icon RenameConstraint = load("/icons/liquibase/RenameConstraint.svg");
        public static final Icon RenameIndex = load("/icons/liquibase/RenameIndex.svg");
        public static final Icon RenameSequence = load("/icons/liquibase/RenameSequence.svg");
        public static final Icon RenameTable = load("/icons/liquibase/RenameTable.svg");
        public static final Icon Sql = load("/icons/liquibase/Sql.svg");
        public static final Icon SqlFile = load("/icons/liquibase/SqlFile.svg");

        /**
         * Action and changelog icons from the same directory as the change-type icons above.
         */
        public static final Icon UpdateDatabase = load("/icons/liquibase/updateDatabase.svg");
        public static final Icon AddChangelog = load("/icons/liquibase/AddChangelog.svg");
        public static final Icon AddChangeset = load("/icons/liquibase/AddChangeset.svg");
        public static final Icon Changelog = load("/icons/liquibase/Changelog.svg");
        public static final Icon Changeset = load("/icons/liquibase/Changeset.svg");
        public static final Icon Diff = load("/icons/liquibase/Diff.svg");
        public static final Icon DiffLiquibaseChangelog = load("/icons/liquibase/DiffLiquibaseChangelog.svg");
        public static final Icon InitLiquibaseChangelog = load("/icons/liquibase/InitLiquibaseChangelog.svg");
        public static final Icon LiquibaseSnapshot = load("/icons/liquibase/LiquibaseSnapshot.svg");
        public static final Icon LiquibaseUpdate = load("/icons/liquibase/LiquibaseUpdate.svg");
        public static final Icon MainChangelog = load("/icons/liquibase/MainChangelog.svg");
        public static final Icon MoveToAnotherChangelog = load("/icons/liquibase/MoveToAnotherChangelog.svg");
        public static final Icon OtherActions = load("/icons/liquibase/OtherActions.svg");
        public static final Icon RemoveDropDown = load("/icons/liquibase/RemoveDropDown.svg");
        public static final Icon Remove = load("/icons/liquibase/Remove.svg");
        public static final Icon RestoreFromIgnore = load("/icons/liquibase/RestoreFromIgnore.svg");
        public static final Icon SetContext = load("/icons/liquibase/SetContext.svg");
        public static final Icon SetLabel = load("/icons/liquibase/SetLabel.svg");
    }

    public static class Relations implements PgKeepClassMembers {
        /**
         * The first three relation icons come from the liquibase directory; the last three come
         * from the relations directory.
         */
        public static final Icon ReferenceTo = load("/icons/liquibase/ReferenceTo.svg");
        public static final Icon Aggregate = load("/icons/liquibase/Aggregates.svg");
        public static final Icon ReferenceBy = load("/icons/liquibase/ReferenceBy.svg");

        public static final Icon Embedded = load("/icons/relations/Embedded.svg");
        public static final Icon ToMany = load("/icons/relations/ToMany.svg");
        public static final Icon ToOne = load("/icons/relations/ToOne.svg");
    }

    public static class Jpa implements PgKeepClassMembers {
        public static final Icon Converter = load("/icons/jpa/Converter.svg");
        /**
         * A 12x12 copy of Converter. Static fields initialize in textual order, so Converter must
         * stay declared above this line; moving it below would pass null to resizeSquared.
         */
        public static final Icon JpaConverter12 = IconUtil.resizeSquared(Converter, 12);
        public static final Icon EqualsAndHashcode = load("/icons/jpa/EqualsAndHashcode.svg");
        public static final Icon Query = load("/icons/jpa/Query.svg");
        public static final Icon ToString = load("/icons/jpa/toString.svg");
        public static final Icon MappedSuperclass = load("/icons/jpa/persistenceMappedSuperclass.svg");
        public static final Icon Embeddable = load("/icons/jpa/persistenceEmbeddable.svg");
        /**
         * The index icon is loaded from the goldKey file.
         */
        public static final Icon Index = load("/icons/jpa/goldKey.svg");
        public static final Icon CheckConstraint = load("/icons/jpa/checkConstraint.svg");
        public static final Icon Dto = load("/icons/jpa/Dto.svg");
        public static final Icon HibernateEvent = load("/icons/jpa/HibernateEvent.svg");
        public static final Icon AddNamedQuery = load("/icons/jpa/AddNamedQuery.svg");
        public static final Icon BlazePersistenceEntityView = load("/icons/jpa/BlazePersistenceEntityView.svg");
    }

    public static class Persistence implements PgKeepClassMembers {
        public static final Icon StandardBasic = load("/icons/persistence/persistenceAttribute.svg");
        public static final Icon Id = load("/icons/persistence/persistenceId.svg");
        public static final Icon Relationship = load("/icons/persistence/persistenceRelationship.svg");
        public static final Icon Unit = load("/icons/persistence/persistenceUnit.svg");
    }

    /**
     * Repository method icons; getByMethodName below picks one of them from a method name.
     */
    public static class SpringData implements PgKeepClassMembers {
        public static final Icon Count = load("/icons/spring_data/Count.svg");
        public static final Icon Delete = load("/icons/spring_data/Delete.svg");
        public static final Icon FindCollection = load("/icons/spring_data/FindCollection.svg");
        public static final Icon FindInstance = load("/icons/spring_data/FindInstance.svg");
        public static final Icon Repository = load("/icons/spring_data/Repository.svg");
        public static final Icon Update = load("/icons/spring_data/Update.svg");

        public static final Icon Projection = load("/icons/spring_data/Projection.svg");
        public static final Icon QueryMethod = load("/icons/spring_data/QueryMethod.svg");
        public static final Icon Autowire = load("/icons/spring_data/AutowireRepository.svg");
        public static final Icon Save = load("/icons/spring_data/Save.svg");

        /**
         * Checks prefixes in a fixed order and returns the first match, falling back to
         * FindInstance. Matching is case sensitive and a null name throws a NullPointerException.
         */
        public static Icon getByMethodName(String methodName) {
            // Only findAll marks a collection: "findAllByName" gives FindCollection, while
            // "findByName" and "existsById" fall through to FindInstance.
            if (methodName.startsWith("findAll")) {
                return FindCollection;
            } else if (methodName.startsWith("delete")) {
                // Examples: "deleteById" gives Delete, "countByStatus" gives Count, "saveAll"
                // gives Save.
                return Delete;
            } else if (methodName.startsWith("count")) {
                return Count;
            } else if (methodName.startsWith("update")) {
                return Update;
            } else if (methodName.startsWith("save")) {
                return Save;
            }

            return FindInstance;
        }
    }

    public static class MyBatis implements PgKeepClassMembers {
        public static final Icon LOGO = load("/icons/mybatis/mybatis.svg");
    }

    public static class Database implements PgKeepClassMembers {
        public static final Icon Schema = load("/icons/database/schema.svg");
        /**
         * The field shares its class's name, so it is reached as JpaIcons.Database.Database.
         */
        public static final Icon Database = load("/icons/database/database.svg");
    }

    public static class MongoDb implements PgKeepClassMembers {
        /**
         * Reached as JpaIcons.MongoDb.MongoDb, since the field and its class share a name.
         */
        public static final Icon MongoDb = load("/icons/mongoDB/mongoDB.svg");
    }

    public static class Elasticsearch implements PgKeepClassMembers {
        /**
         * Reached as JpaIcons.Elasticsearch.Elasticsearch, since the field and its class share a
         * name.
         */
        public static final Icon Elasticsearch = load("/icons/elasticsearch/elasticsearch.svg");
    }

    public static class Jdbc implements PgKeepClassMembers {
        /**
         * Unlike the other constants, this one uses a lower camel case name.
         */
        public static final Icon aggregateRootIcon = load("/icons/jdbc/aggregateRoot.svg");
    }

    /**
     * Top-level icons are loaded when JpaIcons itself is initialized, including on first use of
     * any nested group.
     */
    public static final Icon GEAR = load("/icons/projectProperties.svg");
    public static final Icon Mailer = load("/icons/mailer.svg");
    public static final Icon DataModel = load("/icons/dataModel.svg");
    public static final Icon DATA_VIEW = load("/icons/dataView.svg");
    public static final Icon INIT_SCRIPTS = load("/icons/initScripts.svg");
    public static final Icon DDL_SCRIPTS = load("/icons/ddlScripts.svg");
    public static final Icon Configure = load("/icons/settings.svg");

    /**
     * A blank 16x16 icon that takes up space but draws nothing.
     */
    public static final Icon EMPTY_ICON_16_16 = EmptyIcon.create(16, 16);
    public static final Icon SQL_FILE = load("/icons/sql.svg");
    public static final Icon MinimalisticMode = load("/icons/Minimalistic_Mode.svg");
    public static final Icon FILE_TRANSFER_TOOL_WINDOW = load("icons/transferToolWindow.svg");

    /**
     * These two icons are loaded from META-INF rather than the icons directory.
     */
    public static final Icon BUDDY = load("/META-INF/buddyIcon.svg");
    public static final Icon BUDDY_MONOCHROME = load("/META-INF/buddyIconMono.svg");

    public static final Icon INSIGHT_NAVIGATE = load("/icons/insightNavigate.svg");
    /**
     * An alias that refers to the same Icon object as INSIGHT_NAVIGATE, so no second load happens.
     */
    public static final Icon INSIGHT_NAVIGATE_LINEMARKER = INSIGHT_NAVIGATE;

    /**
     * Loaded from the icons directory root like the other top-level constants.
     */
    public static final Icon SpringBuddy = load("/icons/spring_icon.svg");
}
