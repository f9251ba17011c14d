/*
 * Builds the primary key of a snapshot table from the project's entity model and attaches it to
 * the Table in addTo; snapshotObject hands back its example unchanged. A table mapped to an entity
 * gets a key on its id attributes plus a unique backing index. Otherwise the table name is looked
 * up first as a join table, then as a collection table. In those two cases the key columns are
 * picked by filters that depend on whether the owning entity is an AuditEntity. Every key name
 * comes from generateConstraintName, which reads a prefix and postfix from the project's migration
 * settings.
 */
package liquibase.ext.intellij.snapshot;

import com.telsaria.ampjpb.config.DatabaseMigrationConfig;
import com.telsaria.ampjpb.config.DatabaseMigrationState;
import com.telsaria.ampjpb.config.PkConstraintName;
import com.telsaria.ampjpb.db.ddl.LiquibaseGenerator;
import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager;
import com.telsaria.ampjpb.db.ddl.PossiblyPkTableEntityAttribute;
import com.telsaria.ampjpb.liquibase.LiquibaseModelObjectFactory;
import com.telsaria.ampjpb.model.CollectionTableAttribute;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.JoinTableAttribute;
import com.telsaria.ampjpb.model.audit.AuditEntity;
import com.telsaria.ampjpb.model.audit.RevTypeAttribute;
import com.telsaria.ampjpb.model.audit.SetOrdinalAttribute;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import liquibase.exception.DatabaseException;
import liquibase.ext.intellij.database.IntellijDatabase;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Index;
import liquibase.structure.core.PrimaryKey;
import liquibase.structure.core.Table;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public class PrimaryKeySnapshotGenerator extends IntellijSnapshotGenerator {
    /**
     * This prefix is prepended to the key name to name the backing index, so a key named PK_ORDERS
     * gets the index IX_PK_ORDERS.
     */
    public static final String IDX_PREFIX = "IX_";

    public PrimaryKeySnapshotGenerator() {
        super(PrimaryKey.class, new Class[]{Table.class});
    }

    @Override
    protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        // Primary keys are produced only as part of their table in addTo, never looked up by
        // example.
        return example;
    }

    @Override
    protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        if (!snapshot.getSnapshotControl().shouldInclude(PrimaryKey.class))
            return;

        if (!(foundObject instanceof Table)) {
            return;
        }

        Table table = (Table) foundObject;
        // A null entity does not end processing here; it sends the table on to the join-table and
        // collection-table branches.
        Entity entity = findEntity(table, snapshot);
        IntellijDatabase database = (IntellijDatabase) snapshot.getDatabase();
        LiquibaseGenerator liquibaseGenerator = database.getLiquibaseGenerator();
        LiquibaseModelObjectFactory dbObjectFactory = database.getDbObjectFactory();

        if (entity == null) {
            // add pk to join tables
            JoinTableAttribute joinTableAttribute = liquibaseGenerator.findJoinTableAttribute(foundObject.getName(),
                    database.getEntitiesToProcess());

            if (joinTableAttribute != null) {
                Collection<EntityAttribute> joinTableAttributes = liquibaseGenerator.getJoinTableAttributes(joinTableAttribute);

                List<EntityAttribute> keys = StreamEx.of(joinTableAttributes)
                        .filter(it -> {
                            // For audit owners, every attribute except RevTypeAttribute becomes a
                            // key column. For other owners, an attribute is kept unless it is a
                            // PossiblyPkTableEntityAttribute that is not flagged as a key, so
                            // plain attributes are always kept.
                            if (joinTableAttribute.getEntity() instanceof AuditEntity) {
                                return !(it instanceof RevTypeAttribute);
                            }

                            return !(it instanceof PossiblyPkTableEntityAttribute) || ((PossiblyPkTableEntityAttribute) it).isPkAttribute();
                        })
                        .toList();

                String tableName = joinTableAttribute.getAttribute().getJoinTable().getName();
                // The join table is compared by identity with the NULL_ANNOTATION placeholder.
                // When they match, the attribute has no join table annotation, and the constraint
                // name is based on the snapshot table's own name instead.
                if (joinTableAttribute.getAttribute().getJoinTable() == JoinTable.NULL_ANNOTATION) {
                    tableName = table.getName();
                }

                addPkToTable(liquibaseGenerator, dbObjectFactory, table, tableName, keys);
            } else {
                // add pk to collection tables
                CollectionTableAttribute collectionTableAttribute = liquibaseGenerator.findCollectionTableAttribute(
                        foundObject.getName(),
                        database.getEntitiesToProcess());
                // A table that is neither a join table nor a collection table of any entity to
                // process gets no primary key.
                if (collectionTableAttribute != null) {
                    Collection<EntityAttribute> collectionTableAttributes = liquibaseGenerator.getCollectionTableAttributes(collectionTableAttribute);

                    List<EntityAttribute> idAttributes = StreamEx.of(collectionTableAttributes)
                            .filter(idAttr -> {
                                // non-audit tables: only attributes flagged as PK
                                // audit tables with an embeddable element: all PossiblyPkTableEntityAttribute,
                                // RevTypeAttribute and SetOrdinalAttribute attributes
                                // other audit tables: everything except RevTypeAttribute
                                if (!(collectionTableAttribute.getEntity() instanceof AuditEntity)) {
                                    // Unlike the join-table filter, here an attribute that is not
                                    // a PossiblyPkTableEntityAttribute is dropped rather than
                                    // kept.
                                    return (idAttr instanceof PossiblyPkTableEntityAttribute)
                                            && ((PossiblyPkTableEntityAttribute) idAttr).isPkAttribute();
                                }

                                Datatype attributeType = collectionTableAttribute.getAttribute().getType();
                                if (attributeType instanceof Entity && ((Entity) attributeType)
                                        .isEmbeddable()) {
                                    return (idAttr instanceof PossiblyPkTableEntityAttribute)
                                            || (idAttr instanceof RevTypeAttribute)
                                            || (idAttr instanceof SetOrdinalAttribute);
                                }

                                return !(idAttr instanceof RevTypeAttribute);
                            })
                            .toList();

                    // The constraint name uses the collection attribute's own table name, not the
                    // snapshot table's name.
                    addPkToTable(liquibaseGenerator, dbObjectFactory, table, collectionTableAttribute.getTableName(),
                            idAttributes);
                }
            }
        } else {
            // add pk to entity tables
            Project project = database.getProject();
            LiquibaseGeneratorManager generatorManager = LiquibaseGeneratorManager.getInstance(project);
            // Id attributes are sought first among the mapped-superclass and owner attributes.
            // Null entries are dropped before the isId check.
            List<EntityAttribute> attributes = generatorManager.getMappedSuperClassAndOwnerAttributes(entity);
            List<EntityAttribute> idAttributes = StreamEx.of(attributes)
                    .nonNull()
                    .filter(EntityAttribute::isId)
                    .toList();
            if (idAttributes.isEmpty()) {
                // otherwise fall back to the entity's id attributes
                idAttributes = entity.getIdAttributes();
            }

            // With no id attribute from either source, the table gets neither a primary key nor a
            // backing index.
            if (idAttributes.isEmpty())
                return;

            PrimaryKey pk = new PrimaryKey();
            // The name is based on the entity's table name rather than the snapshot table's name,
            // and it is null when no naming rule is configured.
            pk.setName(generateConstraintName(liquibaseGenerator, entity.getTable()));
            pk.setTable(table);

            // One id attribute can map to several columns. All of them are flattened into the key
            // in attribute order, each bound to this table.
            StreamEx.of(idAttributes)
                    .flatMap(attr -> entity.getColumnNames(project, attr).stream())
                    .forEach(s -> pk.getColumns().add(dbObjectFactory.createColumn(s).setRelation(table)));

            LOG.info("Found primary key " + pk.getName());
            table.setPrimaryKey(pk);

            // add backing index
            Index index = new Index();
            index.setName(IDX_PREFIX + pk.getName());
            index.setRelation(table);
            // The index reuses the key's columns and is unique, mirroring the key.
            index.setColumns(pk.getColumns());
            index.setUnique(true);

            // The index is linked both from the key, as its backing index, and from the table's
            // index list.
            pk.setBackingIndex(index);

            table.getIndexes().add(index);
        }
    }

    private void addPkToTable(LiquibaseGenerator liquibaseGenerator,
                              LiquibaseModelObjectFactory dbObjectFactory,
                              Table table,
                              String tableName,
                              Collection<EntityAttribute> idAttributes) {
        // An empty key list leaves the table with no primary key.
        if (idAttributes.isEmpty())
            return;

        PrimaryKey pk = new PrimaryKey();
        pk.setName(generateConstraintName(liquibaseGenerator, tableName));
        pk.setTable(table);
        // Each attribute contributes exactly one column via getColumn, unlike the entity branch.
        // No backing index is created on this path.
        idAttributes.forEach(entityAttribute -> pk.getColumns().add(dbObjectFactory.createColumn(entityAttribute.getColumn()).setRelation(table)));
        LOG.debug("Found primary key " + pk.getName());
        table.setPrimaryKey(pk);
    }

    /**
     * The naming rule is the PkConstraintName in the project's DatabaseMigrationConfig state;
     * without one, the key stays unnamed. The generator builds the base name from the rule's
     * prefix and the table name, passing null and an empty list for its remaining arguments. A
     * non-empty postfix is appended after an underscore, so a base of PK_ORDERS with postfix KEY
     * gives PK_ORDERS_KEY.
     */
    @Nullable
    private String generateConstraintName(LiquibaseGenerator liquibaseGenerator, String tableName) {
        Project project = liquibaseGenerator.getProject();
        DatabaseMigrationConfig migrationConfig = DatabaseMigrationConfig.getInstance(project);
        DatabaseMigrationState state = migrationConfig.getState();
        PkConstraintName pkConstraintName = state.getPkConstraintName();
        if (pkConstraintName == null) {
            return null;
        }

        String pkName = liquibaseGenerator.generateConstraintName(
                pkConstraintName.getPrefix(),
                tableName,
                null,
                Collections.emptyList());
        String postfix = pkConstraintName.getPostfix();
        if (StringUtil.isNotEmpty(postfix)) {
            pkName = pkName + "_" + postfix;
        }

        return pkName;
    }
}
