/*
 * Declares the per-database operations the Liquibase snapshot of the entity model calls. They
 * cover column types and sizes for attributes, the foreign keys, indexes and unique constraints of
 * entities, and join and collection tables. They also name indexes and constraints.
 * Implementations expose their Project, and results come back as JForeignKey, JIndex and Index
 * models. Lookups by table or column name are marked Nullable and may give null when nothing
 * matches.
 */
package com.telsaria.ampjpb.db.ddl;

import com.telsaria.ampjpb.db.ddl.model.JForeignKey;
import com.telsaria.ampjpb.db.ddl.model.JIndex;
import com.telsaria.ampjpb.liquibase.JavaType;
import com.telsaria.ampjpb.model.CollectionTableAttribute;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.Index;
import com.telsaria.ampjpb.model.JoinTableAttribute;
import com.intellij.openapi.project.Project;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Liquibase snapshot of the entity model asks of one database type: the tables, columns,
 * types, keys, indexes and constraint names the entities map to.
 */
public interface LiquibaseGenerator {

    @NotNull
    Project getProject();

    JavaType getJavaType(@Nullable Entity entity, @NotNull EntityAttribute attribute);

    /**
     * The entity may be null, so sizes can also be asked for attributes given without their owning
     * entity.
     */
    Integer getColumnSize(@Nullable Entity entity, EntityAttribute attribute, @NotNull Datatype completedAttrType);

    Integer getDecimalDigits(@Nullable Entity entity, EntityAttribute attribute, @NotNull Datatype completedAttrType);

    List<JForeignKey> generateCollectionTableConstraints(Entity entity, EntityAttribute attribute);

    List<JForeignKey> generateJoinTableConstraints(Entity entity, EntityAttribute attribute);

    List<JForeignKey> generateForeignKeysConstraints(@NotNull Entity entity);

    List<JIndex> generateIndexes(Entity entity);

    String indexName(String tableName, List<String> columnNames);

    /**
     * The shorter overload leaves the acronym choice to the implementation; this one takes it as a
     * boxed Boolean.
     */
    String indexName(String tableName, List<String> columnNames, Boolean useAcronyms);

    List<Index> getUniqueConstraints(@NotNull Entity entity);

    /**
     * Takes the table's attributes apart from any entity, which may be null, so it can run over
     * lists such as those from getJoinTableAttributes or getCollectionTableAttributes.
     */
    List<Index> getUniqueConstraints(String clearValidTableName, Collection<EntityAttribute> tableAttributes, @Nullable Entity entity);

    @Nullable
    Index getUniqueConstraint(String clearValidTableName, Collection<EntityAttribute> tableAttributes);

    boolean checkIndexAttribute(Entity entity, String indexAttribute, List<EntityAttribute> attributesForSearch);

    List<EntityAttribute> getTableAttributes(@NotNull Entity entity);

    /**
     * Returns null when no table of that schema and name is found among the given entities.
     */
    @Nullable
    TableAttributesInfo getTableAttributes(@Nullable String schemaName, @NotNull String tableName, List<Entity> entities);

    @Nullable
    EntityAttribute getAttributeByColumnName(Entity entity, String columnName);

    /**
     * Searches the given attribute list rather than the entity's own, so the entity may be null.
     */
    @Nullable
    EntityAttribute getAttributeByColumnName(@Nullable Entity entity, Collection<EntityAttribute> tableAttributes, String columnName);

    String uniqueConstraintName(String tableName, Collection<String> columnNames);

    String uniqueConstraintName(String tableName, Collection<String> columnNames, Boolean useAcronyms);

    /**
     * Only tableName is required; prefix and suffix may be null, and the result is never null.
     */
    @NotNull
    String generateConstraintName(@Nullable String prefix, @NotNull String tableName, @Nullable String suffix, Collection<String> columnNames);

    Map<String, JoinTableAttribute> getJoinTables(Collection<? extends Entity> entities);

    List<CollectionTableAttribute> getCollectionTables(Collection<? extends Entity> entities);

    boolean isCompatibleStringType(@NotNull EntityAttribute attribute);

    @Nullable
    JoinTableAttribute findJoinTableAttribute(String tableName, List<Entity> projectEntities);

    CollectionTableAttribute findCollectionTableAttribute(String tableName, List<Entity> projectEntities);

    List<EntityAttribute> getCollectionTableAttributes(CollectionTableAttribute tableAttribute);

    List<EntityAttribute> getJoinTableAttributes(@NotNull JoinTableAttribute joinTableAttribute);

    String generateUpdateScript(String tableName, String columnName, String value, boolean isNull);

    /**
     * May return null when the table or column can't be matched to the given entities.
     */
    @Nullable
    String getColumnDefinition(@Nullable String schemaName, @NotNull String tableName, @NotNull String columnName, List<Entity> entities);
}
