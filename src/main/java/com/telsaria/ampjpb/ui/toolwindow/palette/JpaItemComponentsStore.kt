/*
 * Supplies palette items for JPA-related editors as a per-project service. findItems asks each
 * registered PaletteContributor in turn whether it accepts the current file and editor, takes the
 * items of the first that does, and filters them with the caller's predicate. The fixed entity,
 * repository, SQL, named-query and Liquibase item lists live in the companion object. The
 * companion's static helpers look up the project service and call its overrides, which just return
 * those lists, so every project gets the same Item instances.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.entity.item.AddEqualsAndHashCodeItem
import com.telsaria.ampjpb.action.creation.entity.item.AddToStringItem
import com.telsaria.ampjpb.action.insight.GenerateEntityAttributeHandler
import com.telsaria.ampjpb.ui.toolwindow.palette.item.AddAttributeItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.AttributesFromDtoItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.DiffChangesItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.IndexItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.InitChangesItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.NamedQueryItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.AddSqlColumnItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.AddSqlDefaultValueItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.AddSqlForeignKeyConstraintItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.AddSqlManyColumnsItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.AddSqlNotNullConstraintItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.AddSqlPrimaryKeyItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.AddSqlUniqueConstraintItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.CreateSqlIndexItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.CreateSqlSequenceItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.CreateSqlTableItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.DropSqlAllFkConstraintsItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.DropSqlColumnItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.DropSqlDefaultValueItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.DropSqlDropIndexItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.DropSqlForeignKeyConstraintItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.DropSqlNotNullConstraintItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.DropSqlPrimaryKeyItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.DropSqlProcedureItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.DropSqlSequenceItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.DropSqlTableItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.DropSqlUniqueConstraintItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.DropSqlViewItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.FlywayDiffChangeItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.FlywayInitChangeItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.RenameSqlColumnItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.RenameSqlSequenceItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.RenameSqlTableItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.RenameSqlViewItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.SqlAlterSequenceItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.SqlDeleteItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.SqlInsertItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.SqlMergeColumnsItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.SqlModifyDataTypeItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.SqlSetColumnRemarksItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.SqlSetTableRemarksItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.SqlUpdateItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.AddColumnItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.AddManyColumnsItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.AlterSequenceItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.CreateTableItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.InsertItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.MergeColumnsItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.SetColumnRemarksItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.SetTableRemarksItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.TagDatabaseItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.UpdateItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.re.ReColumnsItem
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

import java.util.function.Predicate

/**
 * Registered at project level, so each open project has its own store object, but the item lists
 * it returns are companion-level and shared by all of them.
 */
@Service(Service.Level.PROJECT)
class JpaItemComponentsStore : ItemComponentsStore() {

    /**
     * Builds one resolve session from the file and editor and hands it to both the contributor
     * lookup and the chosen contributor, so both work from the same context. If no contributor
     * accepts, the result is empty and the predicate is never called. Otherwise the predicate only
     * removes items from the contributor's list and keeps their order; a predicate that rejects
     * everything yields an empty list.
     */
    override fun findItems(ownerFile: PsiFile, editor: EditorImpl, predicate: Predicate<Item>): List<Item> {
        val resolveSession = PaletteModelResolveSession(ownerFile, editor)
        val modelType = getModelType(resolveSession) ?: return emptyList()
        return modelType.findItems(resolveSession).filter { predicate.test(it) }
    }

    private fun getModelType(resolveSession: PaletteModelResolveSession): PaletteContributor? {
        // Walks the registered extensions in order and stops at the first that accepts, so when
        // two contributors both accept a file, the earlier-registered one wins. Null means that no
        // contributor matched.
        return PaletteContributor.EP_NAME.extensions.firstOrNull { it.accepts(resolveSession) }
    }

    /**
     * Entry point for callers that hold only a file and editor. It wraps them in a fresh session
     * and defers to the private overload, so it picks the same contributor that findItems would.
     */
    override fun getModelType(psiFile: PsiFile, editor: EditorImpl): PaletteContributor? {
        return getModelType(PaletteModelResolveSession(psiFile, editor))
    }

    /**
     * Returns the shared companion list object itself; the two getters below do the same with
     * their own lists.
     */
    override fun getEntityAttributeItems(): List<Item> {
        return ENTITY_ATTRIBUTE_ITEMS
    }

    override fun getEntityItems(): List<Item> {
        return ENTITY_ITEMS
    }

    override fun getRepositoryDerivedMethods(): List<Item> {
        return REPOSITORY_DERIVED_METHODS
    }

    companion object {
        /**
         * Helpers for code that has only a Project: each resolves the service and calls the
         * instance override, which here returns the matching companion list.
         */
        fun getEntityAttributeItems(project: Project): List<Item> {
            return getInstance(project).getEntityAttributeItems()
        }

        fun getEntityItems(project: Project): List<Item> {
            return getInstance(project).getEntityItems()
        }

        fun getRepositoryDerivedMethods(project: Project): List<Item> {
            return getInstance(project).getRepositoryDerivedMethods()
        }

        /**
         * Returns the JpaItemComponentsStore project service, typed as the base
         * ItemComponentsStore, so callers reach it only through the base methods.
         */
        fun getInstance(project: Project): ItemComponentsStore {
            return project.getService(JpaItemComponentsStore::class.java)
        }

        /**
         * Five items, one per derived method type; getRepositoryDerivedMethods exposes this list,
         * not the query-method list below.
         */
        val REPOSITORY_DERIVED_METHODS = listOf<Item>(
            RepositoryItem(RepositoryItem.MethodType.FIND_INSTANCE),
            RepositoryItem(RepositoryItem.MethodType.FIND_COLLECTION),
            RepositoryItem(RepositoryItem.MethodType.COUNT),
            RepositoryItem(RepositoryItem.MethodType.EXISTS),
            RepositoryItem(RepositoryItem.MethodType.DELETE)
        )

        val REPOSITORY_QUERY_METHODS = listOf<Item>(
            RepositoryItem(RepositoryItem.MethodType.QUERY_FIND_INSTANCE),
            RepositoryItem(RepositoryItem.MethodType.QUERY_FIND_COLLECTION),
            RepositoryItem(RepositoryItem.MethodType.QUERY_COUNT),
            RepositoryItem(RepositoryItem.MethodType.QUERY_EXISTS),
            RepositoryItem(RepositoryItem.MethodType.QUERY_DELETE),
            RepositoryItem(RepositoryItem.MethodType.QUERY_UPDATE)
        )

        /**
         * Derived methods first, then query methods: 5 + 6 = 11 items. Companion properties are
         * initialized in declaration order, so this line must stay below both lists it joins.
         */
        val REPOSITORY_ITEMS = REPOSITORY_DERIVED_METHODS + REPOSITORY_QUERY_METHODS

        /**
         * Thirty-six items from the flyway item package, each a single instance created once when
         * the companion initializes and reused afterwards.
         */
        val SQL_ITEMS = listOf<Item>(
            CreateSqlTableItem(),
            CreateSqlIndexItem(),
            CreateSqlSequenceItem(),
            AddSqlColumnItem(),
            AddSqlManyColumnsItem(),
            AddSqlDefaultValueItem(),
            AddSqlForeignKeyConstraintItem(),
            AddSqlNotNullConstraintItem(),
            AddSqlPrimaryKeyItem(),
            AddSqlUniqueConstraintItem(),
            DropSqlAllFkConstraintsItem(),
            DropSqlColumnItem(),
            DropSqlDefaultValueItem(),
            DropSqlForeignKeyConstraintItem(),
            DropSqlDropIndexItem(),
            DropSqlNotNullConstraintItem(),
            DropSqlPrimaryKeyItem(),
            DropSqlProcedureItem(),
            DropSqlSequenceItem(),
            DropSqlTableItem(),
            DropSqlUniqueConstraintItem(),
            DropSqlViewItem(),
            RenameSqlColumnItem(),
            RenameSqlSequenceItem(),
            RenameSqlTableItem(),
            RenameSqlViewItem(),
            SqlDeleteItem(),
            FlywayDiffChangeItem(),
            FlywayInitChangeItem(),
            SqlInsertItem(),
            SqlModifyDataTypeItem(),
            SqlUpdateItem(),
            SqlAlterSequenceItem(),
            SqlMergeColumnsItem(),
            SqlSetTableRemarksItem(),
            SqlSetColumnRemarksItem()
        )

        /**
         * No explicit element type is given, so this list is typed by NamedQueryItem rather than
         * Item; it holds five entries, one per query type.
         */
        val NAMED_QUERIES = listOf(
            NamedQueryItem(NamedQueryItem.QueryType.FIND),
            NamedQueryItem(NamedQueryItem.QueryType.COUNT),
            NamedQueryItem(NamedQueryItem.QueryType.EXISTS),
            NamedQueryItem(NamedQueryItem.QueryType.DELETE),
            NamedQueryItem(NamedQueryItem.QueryType.UPDATE)
        )

        /**
         * Nine add-attribute items, one per attribute type; only the VERSION item passes a second
         * argument, "Audit".
         */
        val ENTITY_ATTRIBUTE_ITEMS = listOf<Item>(
            AddAttributeItem(GenerateEntityAttributeHandler.NewAttributeType.ID),
            AddAttributeItem(GenerateEntityAttributeHandler.NewAttributeType.EMBEDDED_ID),
            AddAttributeItem(GenerateEntityAttributeHandler.NewAttributeType.STANDARD_BASIC),
            AddAttributeItem(GenerateEntityAttributeHandler.NewAttributeType.ASSOCIATION_TYPE),
            AddAttributeItem(GenerateEntityAttributeHandler.NewAttributeType.ENUM),
            AddAttributeItem(GenerateEntityAttributeHandler.NewAttributeType.EMBEDDED),
            AddAttributeItem(GenerateEntityAttributeHandler.NewAttributeType.TRANSIENT),
            AddAttributeItem(GenerateEntityAttributeHandler.NewAttributeType.ELEMENT_COLLECTION),
            AddAttributeItem(GenerateEntityAttributeHandler.NewAttributeType.VERSION, "Audit")
        )

        /**
         * Assembled in this order: the nine attribute items, the index and unique-constraint
         * items, LIFECYCLE_CALLBACK_ITEMS, then the equals/hashCode, toString, ReColumnsItem and
         * AttributesFromDtoItem entries. It depends on ENTITY_ATTRIBUTE_ITEMS being declared above
         * it. Because it is private, outside code reaches it only through getEntityItems.
         */
        private val ENTITY_ITEMS = ENTITY_ATTRIBUTE_ITEMS + listOf<Item>(
            IndexItem(IndexItem.NewType.INDEX),
            IndexItem(IndexItem.NewType.UNIQUE_CONSTRAINT)
        ) + LIFECYCLE_CALLBACK_ITEMS + listOf<Item>(
            AddEqualsAndHashCodeItem(JpaIcons.Jpa.EqualsAndHashcode),
            AddToStringItem(JpaIcons.Jpa.ToString),
            ReColumnsItem.INSTANCE,
            AttributesFromDtoItem.INSTANCE
        )

        /**
         * Appends twelve items after LIQUIBASE_ITEMS: ten from the liquibase item package, plus
         * DiffChangesItem and InitChangesItem.
         */
        val JPA_LIQUIBASE_ITEMS = LIQUIBASE_ITEMS + listOf(
            AddColumnItem(),
            AddManyColumnsItem(),
            CreateTableItem(),
            InsertItem(),
            UpdateItem(),
            DiffChangesItem(),
            InitChangesItem(),
            AlterSequenceItem(),
            MergeColumnsItem(),
            SetTableRemarksItem(),
            SetColumnRemarksItem(),
            TagDatabaseItem()
        )
    }
}
