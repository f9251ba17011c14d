/*
 * Derives, for schema generation, the ordered list of column-bearing attributes for an entity
 * table, a join table or an element-collection table, starting from the project's entity or JDBC
 * table models. getTableAttributes is the entity-table entry point: it sends JDBC tables to a
 * flattening path and JPA entities to a per-class cached path, which merges mapped-superclass,
 * single-table-child, embedded, composite-key, discriminator, inherited-key, time-zone and
 * foreign-key columns. getJoinOrCollectionTableAttributes looks a table name up among join tables
 * first and then among collection tables, and builds that table's join, key, value and order
 * columns. Where a column name or flag must change, a new model object is built and changed, and
 * the source attribute is left alone. Most lists end with a case-insensitive de-duplication by
 * column name in which the first entry wins, so the order in which columns are added decides which
 * one survives.
 */
package com.telsaria.ampjpb.db.ddl;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.telsaria.ampintellij.CacheKeyStore;
import com.telsaria.ampintellij.notifydialog.HNotificationManager;
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy;
import com.telsaria.ampjpb.model.AttributeOverride;
import com.telsaria.ampjpb.model.BaseEntity;
import com.telsaria.ampjpb.model.CachedEntityAttributeModel;
import com.telsaria.ampjpb.model.CollectionTable;
import com.telsaria.ampjpb.model.CollectionTableAttribute;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.DbIdentifierHelper;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.model.EnumType;
import com.telsaria.ampjpb.model.JdbcAttributePsi;
import com.telsaria.ampjpb.model.JdbcTablePsi;
import com.telsaria.ampjpb.model.JoinTableAttribute;
import com.telsaria.ampjpb.model.MapDatatype;
import com.telsaria.ampjpb.model.MapKeyColumn;
import com.telsaria.ampjpb.model.OrderColumn;
import com.telsaria.ampjpb.model.audit.AuditEntity;
import com.telsaria.ampjpb.model.audit.RevAttribute;
import com.telsaria.ampjpb.model.audit.RevTypeAttribute;
import com.telsaria.ampjpb.model.audit.SetOrdinalAttribute;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.pojo.DomainEntitySearch;
import com.telsaria.ampjpb.pojo.DomainEntityType;
import com.telsaria.ampjpb.pojo.PojoBeanUtils;
import com.telsaria.ampjpb.util.AttributeUtil;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.annotation.AnnotationDefaults;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract, yet getInstance resolves it as a project service keyed on this class, so callers get
 * whatever implementation that service is registered with. Its instances hold only project-scoped
 * helpers and no per-call state. Project-wide scans are cached through CachedValuesManager and
 * dropped on any PSI modification.
 */
@SuppressWarnings("UnstableApiUsage")
public abstract class LiquibaseGeneratorManager {

    /**
     * Shared logger. It is used to warn about element-collection attributes whose type is an
     * entity but not an embeddable.
     */
    protected static Logger log = Logger.getInstance(LiquibaseGeneratorManager.class);

    /**
     * Scopes every lookup, cache key, service call and notification made by this instance.
     */
    protected final Project project;
    private final EntityDesignHelper entityDesignHelper;
    private final EntitySearch entitySearch;

    /**
     * The design helper and the entity search are resolved once here and reused by every method.
     * The naming strategy is instead fetched on each call through getNamingStrategy.
     */
    public LiquibaseGeneratorManager(Project project) {
        this.project = project;
        this.entityDesignHelper = EntityDesignHelper.getInstance(project);
        this.entitySearch = EntitySearch.getInstance(project);
    }

    /**
     * Used to turn logical column names into physical ones and to compare logical table names with
     * physical ones when matching a requested table name.
     */
    public PhysicalNamingStrategy getNamingStrategy() {
        return PhysicalNamingStrategy.getInstance(project);
    }

    public static LiquibaseGeneratorManager getInstance(Project project) {
        return project.getService(LiquibaseGeneratorManager.class);
    }

    /**
     * The JDBC check runs first, so a class recognised as a JDBC table in a project that passes
     * isSpringDataRelationalProject is modelled as a JdbcTablePsi even if the project is also a
     * JPA one. A non-JDBC class in a project that isn't a JPA project yields an empty list.
     */
    public List<EntityAttribute> getTableAttributes(@NotNull PsiClass psiClass, @Nullable DbType dbType) {
        if (HProjectUtils.isSpringDataRelationalProject(project) && PojoBeanUtils.isJdbcTable(psiClass)) {
            return getTableAttributes(JdbcTablePsi.Companion.getInstance(psiClass), dbType);
        }
        if (!HProjectUtils.isJpaProject(project)) {
            return Collections.emptyList();
        }
        return getTableAttributes(EntityPsi.getInstance(psiClass), dbType);
    }

    /**
     * Has three paths. A JdbcTablePsi is flattened and de-duplicated without caching. An EntityPsi
     * is computed through getNoCacheTableAttributes and cached on its PsiClass, with one cache
     * entry per database type. Any other Entity kind is computed on every call.
     */
    public List<EntityAttribute> getTableAttributes(@NotNull Entity entity, @Nullable DbType dbType) {

        if (entity instanceof JdbcTablePsi) {
            List<EntityAttribute> attributes = entity.getAllAttributes();
            // The id is moved to the front before the flattened embedded columns are appended, so
            // it stays the first column.
            makeIdFirst(attributes);
            // Each embedded attribute is expanded into its leaf columns with the embedded prefixes
            // joined in front of each column name.
            List<EntityAttribute> attributesFromEmbedded = attributes.stream()
                    .filter(EntityAttribute::isEmbedded)
                    //todo check colName
                    .map(this::resolveEmbeddedAttributes)
                    .flatMap(Collection::stream)
                    .toList();
            attributes.addAll(attributesFromEmbedded);
            // The embedded holders are dropped because their leaf columns were just appended. A
            // plain association that isn't an aggregate reference is dropped too, because its
            // column is added to the referenced table by getMappedCollectionAttributes.
            attributes.removeIf(attribute ->
                    attribute.isEmbedded() ||
                            attribute.getMappingType() == EntityAttribute.MappingType.ASSOCIATION &&
                                    attribute instanceof JdbcAttributePsi &&
                                    !((JdbcAttributePsi) attribute).isAggregateReference()
            );
            attributes.addAll(getMappedCollectionAttributes(entity));
            // De-duplication runs after the back-reference columns are appended, so a
            // back-reference column whose name matches an existing column is the one removed.
            removeDuplicateColumnsByName(attributes);
            return attributes;
        }
        if (entity instanceof EntityPsi) {
            PsiClass entityClass = ((EntityPsi) entity).getPsiClass();
            String entityFqn = entityClass.getQualifiedName();
            // Without a qualified name, for example for a local or anonymous class, no cache key
            // can be built, so the result is empty.
            if (StringUtil.isEmpty(entityFqn)) {
                return Collections.emptyList();
            }
            // The literal "null" keeps the case with no database type apart from real type ids in
            // the key, because the time-zone columns depend on the type.
            String dbTypeId = dbType != null ? dbType.getId() : "null";
            // The key string joins the entity FQN and the type id, for example
            // "...getTableAttributes:com.acme.Person;dbType=null". The cached list is recomputed
            // after any PSI modification in the project.
            Key<CachedValue<List<EntityAttribute>>> key = CacheKeyStore.getInstance(project).getKey(
                    "LiquibaseGeneratorManager#getTableAttributes:" + entityFqn + ";dbType=" + dbTypeId);
            return CachedValuesManager.getManager(project).getCachedValue(entityClass, key,
                    () -> {
                        List<EntityAttribute> result = getNoCacheTableAttributes(entity, dbType);
                        return CachedValueProvider.Result.create(result, PsiModificationTracker.MODIFICATION_COUNT);
                    },
                    false);
        }

        return getNoCacheTableAttributes(entity, dbType);
    }

    /**
     * Flattens one embedded JDBC attribute. A null embedded prefix becomes the empty string, so
     * leaf columns keep their own names. Attributes of any other kind contribute nothing.
     */
    private List<EntityAttribute> resolveEmbeddedAttributes(EntityAttribute attr) {
        if (attr instanceof JdbcAttributePsi) {
            var jdbcAttributePsi = ((JdbcAttributePsi) attr);
            String prefix = jdbcAttributePsi.getEmbeddedPrefix();
            return resolveEmbeddedAttributes(prefix == null ? "" : prefix, attr, new ArrayList<>());
        }
        return Collections.emptyList();
    }

    /**
     * Walks the attributes of the embedded type and appends a renamed copy of each leaf into the
     * shared result list. Nested embedded attributes recurse with their own prefix appended. For
     * example, outer prefix "addr_", inner prefix "geo_" and leaf column "lat" give
     * "addr_geo_lat". A nested embedded attribute that isn't a JdbcAttributePsi makes the
     * recursive call return at once, so its leaves are not added.
     */
    private List<EntityAttribute> resolveEmbeddedAttributes(String prefix, EntityAttribute attr, List<EntityAttribute> result) {
        if (!(attr instanceof JdbcAttributePsi)) {
            return Collections.emptyList();
        }
        // The attribute's type is cast to Entity, so an embedded attribute must have an entity
        // type.
        var type = (Entity)attr.getType();
        for (var entityAttribute : type.getAllAttributes()) {
            if (entityAttribute.isEmbedded()) {
                String newPrefix = prefix;
                if (entityAttribute instanceof JdbcAttributePsi) {
                    var jdbcEmbeddedAttr = ((JdbcAttributePsi) entityAttribute);
                    newPrefix = newPrefix + Strings.nullToEmpty(jdbcEmbeddedAttr.getEmbeddedPrefix());
                }
                resolveEmbeddedAttributes(newPrefix, entityAttribute, result);
            } else {
                EntityAttributeModel attribute = new CachedEntityAttributeModel();
                // The copy carries the leaf's settings, and only its column is replaced with the
                // prefixed name.
                attribute.copyFromWithMemberReference(entityAttribute);
                attribute.setColumn(prefix + entityAttribute.getColumn());
                result.add(attribute);
            }
        }
        return result;
    }

    /**
     * Adds back-reference columns to a JDBC table. Each one-to reference held by any JDBC table
     * whose target type has this entity's FQN, and which isn't an aggregate reference, becomes a
     * ONE_TO_ONE association column. That column is named after the referencing attribute's
     * column, and its attribute name is the decapitalised class name of the referencing table. A
     * collection reference with both a key column name and a key column type also adds a key
     * column.
     */
    public List<EntityAttribute> getMappedCollectionAttributes(Entity entity) {
        List<EntityAttribute> attributes = new ArrayList<>();

        // The reference list is rebuilt on each call by scanning every JDBC domain class in the
        // project's all-scope.
        List<UnidirectionalAttributeInfo> attrs = getAllJdbcReferences(project);
        for (UnidirectionalAttributeInfo mappedCollectionRef : attrs) {
            EntityAttribute attribute = mappedCollectionRef.attribute;
            boolean aggregate = attribute instanceof JdbcAttributePsi && ((JdbcAttributePsi) attribute).isAggregateReference();
            if (!aggregate && Objects.equals(attribute.getType().getFqn(), entity.getFqn())) {
                Entity scopeEntity = mappedCollectionRef.entity;
                String columnName = attribute.getColumn();
                String attrName = StringUtil.decapitalize(scopeEntity.getClassName());
                EntityAttributeModel attr = new CachedEntityAttributeModel(attrName, scopeEntity, EntityAttribute.MappingType.ASSOCIATION,
                        columnName, EntityAttribute.Cardinality.ONE_TO_ONE);
                attr.setColumnDefinition(attribute.getColumnDefinition());
                attributes.add(attr);
                if (attribute instanceof JdbcAttributePsi && attribute.getCollectionType() != null) {
                    var jdbcAttributePsi = ((JdbcAttributePsi) attribute);
                    Datatype keyColumnType = jdbcAttributePsi.getKeyColumnType();
                    String keyColumnName = jdbcAttributePsi.getKeyColumnName();
                    if (keyColumnType != null && keyColumnName != null) {
                        // The key column reuses the decapitalised class name as its attribute
                        // name. Later de-duplication works on column names, so the shared name
                        // doesn't remove it.
                        EntityAttributeModel keyAttr = new CachedEntityAttributeModel(attrName, keyColumnType, EntityAttribute.MappingType.DATATYPE, keyColumnName, null);
                        // A String key gets an explicit length of 255. Other key types keep
                        // whatever length the model defaults to.
                        if (keyColumnType == Datatypes.BasicDatatype.String) {
                            keyAttr.setLength("255");
                        }
                        attributes.add(keyAttr);
                    }

                }
            }
        }
        return attributes;
    }

    /**
     * Returns all entity/mapped superclass:
     * <ol>
     *     <li>Attributes {@link LiquibaseGeneratorManager#getAttributesForTable_(Entity)}</li>
     *     <li>Discriminator attribute {@link LiquibaseGeneratorManager#discriminatorAttribute(Entity)}</li>
     *     <li>Joined id column: columnName</li>
     * </ol>
     *
     * @param entity Entity or MappedSuperclass
     * @return List of attributes without duplicates column names
     */
    @NotNull
    private List<EntityAttribute> getNoCacheTableAttributes(@NotNull Entity entity, @Nullable DbType dbType) {
        // The base list already has the id first, the unidirectional foreign keys last, and the
        // holder and to-many attributes removed.
        List<EntityAttribute> attributes = new ArrayList<>(getAttributesForTable_(entity));

        // The discriminator goes right after the id when the id is at index 0. Otherwise it is
        // appended. discriminatorAttribute may throw IllegalStateException, and that exception
        // propagates out of this method and out of the cached computation.
        if (discriminatorToCreate(entity, attributes)) {
            // TODO: move the position of a discriminator column to the correct place
            EntityAttribute idAttr = findIdAttr(attributes);
            if (idAttr != null && attributes.indexOf(idAttr) == 0) {
                attributes.add(1, discriminatorAttribute(entity));
            } else {
                attributes.add(discriminatorAttribute(entity));
            }
        }

        // A JOINED or TABLE_PER_CLASS subclass with a persistent parent needs a key column that
        // joins back to the parent's key. Here that key column is put in front of all the other
        // columns.
        Entity.InheritanceType inheritanceType = EntityDesignHelper.getInheritanceType(entity);
        if ((inheritanceType == Entity.InheritanceType.JOINED || inheritanceType == Entity.InheritanceType.TABLE_PER_CLASS)
                && EntityDesignHelper.getPersistentParent(entity) != null) {
            List<String> primaryKeyReferencedColumnNames = EntityDesignHelper.getPrimaryKeyJoinColumnName(entity);
            // Only the first primary-key join column name is used to pick the id attribute. The
            // full list is still used to rename the columns of an embedded id.
            String primaryKeyReferencedColumnName = primaryKeyReferencedColumnNames.isEmpty() ? null : primaryKeyReferencedColumnNames.get(0);

            // A match among the inherited attributes is used as it is. Otherwise the entity's own
            // id is used, renamed when its column differs. For example, id column "id" with join
            // column "person_id" gives a copy whose column is "person_id".
            EntityAttribute idAttribute = EntityDesignHelper.getAttributeByColumn(entity, primaryKeyReferencedColumnName, entity.getInheritedAttributes());
            if (idAttribute == null) { //in this case it base table for entity
                idAttribute = entity.getIdAttribute();
                if (!idAttribute.compareColumn(primaryKeyReferencedColumnName)) {
                    EntityAttributeModel copyIdAttribute = new CachedEntityAttributeModel();
                    copyIdAttribute.copyFromWithMemberReference(idAttribute);
                    copyIdAttribute.setColumn(primaryKeyReferencedColumnName);
                    idAttribute = copyIdAttribute;
                }

            }

            // An embedded id expands into one column per component, renamed in order by the join
            // column names. processEmbeddedAttrs throws if the two counts differ.
            if (idAttribute.getType() instanceof Entity && idAttribute.isEmbedded()) {
                attributes.addAll(0, processEmbeddedAttrs(entityDesignHelper.fetchEmbeddedAttributes(idAttribute), primaryKeyReferencedColumnNames));
            } else {
                attributes.add(0, idAttribute);
            }

            // For an audit entity, the revision column is placed ahead of the key column, at index
            // 0.
            if (entity instanceof AuditEntity) {
                attributes.add(0, new RevAttribute(project));
            }
        }
        // Time-zone columns are added before de-duplication, so a generated time-zone column whose
        // name matches an earlier column is removed again.
        addTimeZoneColumnAttributes(attributes, dbType);
        removeDuplicateColumnsByName(attributes);

        return attributes;
    }

    /**
     * Inserts a time-zone companion column directly after each attribute that needs one. This
     * happens only when isHibernate6Project holds for the module of the first attribute's PSI
     * element and a database type is known. With an empty list, a null module is passed to that
     * check.
     */
    private void addTimeZoneColumnAttributes(List<EntityAttribute> attributes, @Nullable DbType dbType) {
        if (!HProjectUtils.isHibernate6Project(project, attributes.stream()
                .findFirst()
                .map(InspectorModel::getPsiElement)
                .map(ModuleUtilCore::findModuleForPsiElement)
                .orElse(null))) {
            return;
        }

        if (dbType == null) {
            return;
        }

        for (int i = 0; i < attributes.size(); i++) {
            EntityAttribute attribute = attributes.get(i);
            EntityAttribute.TimeZoneStorageType timeZoneStorageType = attribute.getTimeZoneStorageType();

            // && binds tighter than ||. So COLUMN storage always gets a companion column, while
            // AUTO storage gets one only when the database type lacks native time-zone support.
            if (timeZoneStorageType == EntityAttribute.TimeZoneStorageType.COLUMN
                    || timeZoneStorageType == EntityAttribute.TimeZoneStorageType.AUTO
                        && !dbType.hasNativeTimeZoneSupport()
            ) {
                String timeZoneColumn = attribute.getTimeZoneColumn();

                if (Strings.isNullOrEmpty(timeZoneColumn)) {
                    // Default name: the attribute's column plus "_tz", for example "created_at"
                    // gives "created_at_tz".
                    timeZoneColumn = attribute.getColumn() + "_tz";
                }

                // The index is advanced before the insert, so the new column lands right after its
                // source and the loop's own increment moves past it.
                i++;
                // The companion column is an Integer datatype whose attribute name equals its
                // column name.
                attributes.add(i, new CachedEntityAttributeModel(
                        timeZoneColumn,
                        Datatypes.BasicDatatype.Integer,
                        EntityAttribute.MappingType.DATATYPE,
                        timeZoneColumn
                ));
            }
        }
    }

    /**
     * Returns entity attributes without embedded attributes, attributes for element collections,
     * to-many attributes and attributes without a column.
     *
     * @param entity Entity or MappedSuperclass
     * @return List of table attributes with the id attribute first
     */
    private List<EntityAttribute> getAttributesForTable_(Entity entity) {

        // Starts from the mapped-superclass and table-per-class attributes, then adds the
        // attributes of the single-table children, because those children share this table.
        List<EntityAttribute> attributes = new ArrayList<>(getMappedSuperClassAndOwnerAttributes(entity));

        List<Entity> childHierarchyEntities = entityDesignHelper.getChildEntitiesSingleTableStrategy(entity);

        for (Entity hierarchyEntity : childHierarchyEntities) {
            attributes.addAll(hierarchyEntity.getAttributes());
        }

        //do not filter embedded attrs here, because its need to override column names
        Map<String, EntityDesignHelper.AttributeOverrideStore> embeddedAttributes = new LinkedHashMap<>(entityDesignHelper.fetchEmbeddedAttributes(entity));

        for (Entity hierarchyEntity : childHierarchyEntities) {
            // Children that are BaseEntity instances contribute no embedded or composite-key
            // columns here, though their plain attributes were added above.
            if (hierarchyEntity instanceof BaseEntity) {
                continue;
            }
            embeddedAttributes.putAll(entityDesignHelper.fetchEmbeddedAttributes(hierarchyEntity));
        }
        attributes.addAll(processEmbeddedAttrs(embeddedAttributes, List.of()));
        // Composite-key component columns come from the entity itself and from its single-table
        // hierarchy. That hierarchy is found by getChildEntitiesHierarchyWithSingleTableStrategy.
        attributes.addAll(fetchCompKeyAttributesWithChildren(entity));

        // The filter keeps only single-column attributes that map to a column of this table.
        // Embedded holders were already expanded. Element collections and to-many attributes live
        // in other tables. Multi-column joins and @MapsId attributes are excluded, since
        // processOneToOneMapsIdAttribute gives the @MapsId column to the id instead.
        attributes.removeIf(curAttr -> {
            EntityAttribute.Cardinality attrCardinality = curAttr.getCardinality();
            return curAttr.isEmbedded()
                    || curAttr.getMappingType() == EntityAttribute.MappingType.EMBEDDED
                    || curAttr.getMappingType() == EntityAttribute.MappingType.ELEMENT_COLLECTION
                    || curAttr.isCardinalityMany()
                    || Strings.isNullOrEmpty(curAttr.getColumn())
                    || curAttr.getJoinColumns().size() > 1
                    || curAttr.isMapsId()
                        // remove to-one attrs which have join table
                        // these entities (customer.paymentType) will be skipped because they will be processed in liquibase-ext-join-table.sql
                    || (attrCardinality == EntityAttribute.Cardinality.ONE_TO_ONE || attrCardinality == EntityAttribute.Cardinality.MANY_TO_ONE)
                        && curAttr.getJoinTable() != JoinTable.NULL_ANNOTATION;
        });
        // The id is moved first before the foreign keys from other entities are appended, so those
        // foreign keys stay at the end.
        makeIdFirst(attributes);
        // These are the foreign-key and order columns that one-to-many attributes of other
        // entities place in this table.
        attributes.addAll(getUnidirectionalO2MAttributes(entity));
        return attributes;
    }

    /**
     * Moves the first id attribute to index 0. Nothing happens when there is no id or it is
     * already first. remove drops the first element equal to it, so the list relies on the
     * attribute's equals.
     */
    private void makeIdFirst(List<EntityAttribute> attributes) {
        EntityAttribute idAttr = findIdAttr(attributes);
        if (idAttr != null && attributes.indexOf(idAttr) != 0) {
            attributes.remove(idAttr);
            attributes.add(0, idAttr);
        }
    }

    /**
     * Keeps the first attribute for each column name, compared case-insensitively, and drops every
     * attribute with a null or empty column. For example, with "ID" followed by "id", the second
     * is removed. Each column, including a null one, is recorded, and the null check inside the
     * scan skips those entries.
     */
    private void removeDuplicateColumnsByName(List<EntityAttribute> attributes) {
        Set<String> existColumns = new HashSet<>();
        attributes.removeIf(curAttr -> {
            String currColumnName = curAttr.getColumn();
            boolean toRemove = (StringUtil.isEmpty(currColumnName)) ||
                    existColumns.stream().anyMatch(s -> s != null && s.equalsIgnoreCase(currColumnName));
            existColumns.add(currColumnName);
            return toRemove;
        });
    }

    /**
     * Returns attributes related to mapped superclasses or related participate table per class inheritance strategy
     *
     * @param entity Entity or MappedSuperclass, related to passed mapped superclass
     * @return List of attributes, related to {@code entity}
     */
    public List<EntityAttribute> getMappedSuperClassAndOwnerAttributes(Entity entity) {
        // Embedded attributes found among these are expanded by column name and appended. The
        // embedded holders themselves stay in the list and are filtered out later by
        // getAttributesForTable_.
        List<EntityAttribute> attributes = new ArrayList<>();

        attributes.addAll(EntityDesignHelper.getMappedSuperClassAttributes(entity));
        attributes.addAll(EntityDesignHelper.getAttributesUseFromTablePerClass(entity));

        Map<String, EntityDesignHelper.AttributeOverrideStore> embeddedAttributes = new LinkedHashMap<>();
        for (EntityAttribute mscAttr : attributes) {
            if (mscAttr.isEmbedded()) {
                embeddedAttributes.putAll(entityDesignHelper.fetchEmbeddedAttributes(mscAttr));
            }
        }
        attributes.addAll(processEmbeddedAttrs(embeddedAttributes, List.of()));
        // Runs after expansion, so the id it replaces is looked up in the complete list.
        processOneToOneMapsIdAttribute(attributes);
        return attributes;
    }

    /**
     * If one-to-one relation present with attribute mapsId=true then consider related attribute
     */
    private void processOneToOneMapsIdAttribute(List<EntityAttribute> attributes) {
        // Replaces the id attribute in place with a copy that takes the column of the one-to-one
        // @MapsId association. For example, id column "id" and @MapsId join column "user_id" give
        // an id copy with column "user_id". Nothing changes when no such pair exists or the id
        // isn't found by indexOf.
        Pair<EntityAttribute, String> overriddenIdAttrColumnNameViaMapsId = getOverriddenIdAttrColumnNameViaMapsId(attributes);
        if (overriddenIdAttrColumnNameViaMapsId == null) {
            return;
        }
        EntityAttribute idAttr = overriddenIdAttrColumnNameViaMapsId.first;
        String columnName = overriddenIdAttrColumnNameViaMapsId.second;
        int idAttrIdx = attributes.indexOf(idAttr);
        if (idAttrIdx == -1) {
            return;
        }
        EntityAttributeModel newIdAttr = new CachedEntityAttributeModel();
        newIdAttr.copyFromWithMemberReference(idAttr);
        newIdAttr.setColumn(columnName);
        attributes.set(idAttrIdx, newIdAttr);
    }

    @Nullable
    public static Pair<EntityAttribute, String> getOverriddenIdAttrColumnNameViaMapsId(List<EntityAttribute> attributes) {
        EntityAttribute idAttr = Iterables.find(attributes, new Entity.IdPredicate(), null);
        if (idAttr == null) {
            return null;
        }
        EntityAttribute oneToOneMapsId = StreamEx.of(attributes)
                .findFirst(attr -> attr.isMapsId() && attr.getCardinality() == EntityAttribute.Cardinality.ONE_TO_ONE)
                .orElse(null);
        if (oneToOneMapsId == null) {
            return null;
        }
        String columnName = oneToOneMapsId.getColumn();
        if (StringUtil.isEmpty(columnName)) {
            return null;
        }
        return Pair.create(idAttr, columnName);
    }

    /**
     * Returns the columns that one-to-many attributes of other entities put into this entity's
     * table. An owning-side one-to-many with a column becomes a MANY_TO_ONE association that
     * copies the mandatory, unique, updatable and column definition settings. Any matched
     * attribute with an order column, including a mappedBy one, also adds its order column.
     */
    public Collection<? extends EntityAttribute> getUnidirectionalO2MAttributes(Entity entity) {

        List<EntityAttribute> result = new ArrayList<>();

        Collection<UnidirectionalAttributeInfo> unidirectionalO2MAttributes = getAllUnidirectionalO2MAttributes(project);

        for (UnidirectionalAttributeInfo attributeInfo : unidirectionalO2MAttributes) {
            EntityAttribute attribute = attributeInfo.attribute;

            // Matching is by element type: the one-to-many's type FQN must equal this entity's
            // FQN.
            if (Objects.equals(attribute.getType().getFqn(), entity.getFqn())) {
                if (StringUtil.isEmpty(attribute.getMappedBy()) && StringUtil.isNotEmpty(attribute.getColumn())) {
                    String columnName = attribute.getColumn();
                    Entity scopeEntity = attributeInfo.entity;
                    String attrName = StringUtil.decapitalize(scopeEntity.getClassName());
                    EntityAttributeModel assAttr = new CachedEntityAttributeModel(attrName,
                            scopeEntity,
                            EntityAttribute.MappingType.ASSOCIATION,
                            columnName,
                            EntityAttribute.Cardinality.MANY_TO_ONE);
                    assAttr.setMandatory(attribute.isMandatory());
                    assAttr.setUnique(attribute.isUnique());
                    assAttr.setUpdatable(attribute.isUpdatable());
                    assAttr.setColumnDefinition(attribute.getColumnDefinition());
                    result.add(assAttr);
                }
                OrderColumn orderColumn = attribute.getOrderColumn();
                if (orderColumn != null) {
                    EntityAttributeModel orderColumnAttr = new EntityAttributeModel();
                    orderColumn.initAttribute(orderColumnAttr);
                    result.add(orderColumnAttr);
                }
            }
        }

        return result;
    }

    /**
     * Collects every attribute with one-to cardinality from every JDBC domain class in the
     * project's all-scope, paired with the table that holds it. A null cardinality is skipped.
     */
    private List<UnidirectionalAttributeInfo> getAllJdbcReferences(Project project) {
        Collection<PsiClass> domainClasses = DomainEntitySearch.getInstance(project).getDomainClasses(DomainEntityType.JDBC, GlobalSearchScope.allScope(project));
        List<JdbcTablePsi> list = domainClasses.stream()
                .map(JdbcTablePsi.Companion::getInstance)
                .toList();

        List<UnidirectionalAttributeInfo> result = new ArrayList<>();

        for (JdbcTablePsi jdbcTablePsi : list) {
            for (EntityAttribute attribute : jdbcTablePsi.getAttributes()) {
                EntityAttribute.Cardinality cardinality = attribute.getCardinality();
                if (cardinality != null && cardinality.isOneTo()) {
                    result.add(new UnidirectionalAttributeInfo(jdbcTablePsi, attribute));
                }
            }
        }

        return result;
    }

    /**
     * Scans all project entities once per PSI modification and caches the one-to-many attributes
     * that put a column in the target table. That covers the owning side with a column, and the
     * inverse side with an order column.
     */
    private static Collection<UnidirectionalAttributeInfo> getAllUnidirectionalO2MAttributes(Project project) {
        return CachedValuesManager.getManager(project).getCachedValue(project,
                () -> {
                    EntitySearch entitySearch = EntitySearch.getInstance(project);
                    Collection<Entity> projectEntities = entitySearch.getProjectWrapEntities();

                    List<UnidirectionalAttributeInfo> result = new ArrayList<>();

                    for (Entity scopeEntity : projectEntities) {
                        attrLabel:
                        for (EntityAttribute attribute : scopeEntity.getAttributes()) {
                            if (attribute.getCardinality() == EntityAttribute.Cardinality.ONE_TO_MANY) {
                                // A mapped superclass counts only if it has a persistent child.
                                // When it has none, the labelled break leaves its attribute loop,
                                // so none of its remaining attributes are looked at.
                                if (scopeEntity.isMappedSuperclass()) {
                                    boolean hasChildEntities = entitySearch.getChildEntities(scopeEntity.getFqn(), EntitySearch.SearchScope.ALL, true)
                                            .stream().anyMatch(EntityUtil::isPersistentEntity);
                                    if (!hasChildEntities) {
                                        break attrLabel;
                                    }
                                }

                                boolean isOwningSide = StringUtil.isEmpty(attribute.getMappedBy());

                                // The continue skips the inverse-side check, which could not match
                                // an owning-side attribute anyway.
                                if (isOwningSide && StringUtil.isNotEmpty(attribute.getColumn())) {
                                    result.add(new UnidirectionalAttributeInfo(scopeEntity, attribute));
                                    continue;
                                }
                                if (!isOwningSide) {
                                    OrderColumn orderColumn = attribute.getOrderColumn();
                                    if (orderColumn != null) {
                                        result.add(new UnidirectionalAttributeInfo(scopeEntity, attribute));
                                    }
                                }
                            }
                        }
                    }

                    return CachedValueProvider.Result.create(result, PsiModificationTracker.MODIFICATION_COUNT);
                });
    }

    /**
     * Pairs the entity that declares an attribute with that attribute, so callers can name
     * back-reference columns after the declaring class.
     */
    static class UnidirectionalAttributeInfo {
        private final Entity entity;
        private final EntityAttribute attribute;

        public UnidirectionalAttributeInfo(Entity entity, EntityAttribute attribute) {
            this.entity = entity;
            this.attribute = attribute;
        }
    }

    /**
     * Turns a map from column name to override store into copied attributes. When newColumnNames
     * is empty, the map key becomes the column. Otherwise the names are given out in the map's
     * iteration order, and the two sizes must match or IllegalArgumentException is thrown. For
     * example, two id components with names ["a_id", "b_id"] get "a_id" and then "b_id". An
     * attribute override supplies the nullability, uniqueness, length, definition, precision and
     * scale. Without one, mandatory comes from the attribute's own not-null check.
     */
    private List<? extends EntityAttribute> processEmbeddedAttrs(Map<String, EntityDesignHelper.AttributeOverrideStore> embeddedAttributes,
            List<String> newColumnNames) {
        if (!newColumnNames.isEmpty() && embeddedAttributes.size() != newColumnNames.size()) {
            throw new IllegalArgumentException("Embedded attributes size " + embeddedAttributes.keySet() + " doesn't correspond to new column names size " + newColumnNames);
        }
        // The iterator is shared with the lambda below, so the renaming depends on the sequential,
        // in-order mapping of the entries.
        Iterator<String> newColumnNamesIterator = newColumnNames.iterator();
        return StreamEx.of(embeddedAttributes.entrySet())
                .map(entry -> {
                    EntityAttributeModel attribute = new CachedEntityAttributeModel();
                    EntityDesignHelper.AttributeOverrideStore attributeOverrideStore = entry.getValue();
                    attribute.copyFromWithMemberReference(attributeOverrideStore.getAttribute());
                    attribute.setNaturalId(attributeOverrideStore.isNaturalId());
                    attribute.setColumn(newColumnNames.isEmpty() ? entry.getKey() : newColumnNamesIterator.next());
                    AttributeOverride attributeOverride = attributeOverrideStore.getAttributeOverride();
                    if (attributeOverride != null) {
                        attribute.setMandatory(!attributeOverride.isNullable());
                        attribute.setUnique(attributeOverride.isUnique());
                        attribute.setLength(String.valueOf(attributeOverride.getLength()));
                        attribute.setColumnDefinition(attributeOverride.getColumnDefinition());
                        attribute.setPrecision(attributeOverride.getPrecision());
                        attribute.setScale(attributeOverride.getScale());
                    } else {
                        attribute.setMandatory(attributeOverrideStore.getAttribute().isNotNullColumn(true));
                    }
                    return attribute;
                }).toList();
    }

    /**
     * Gathers the composite-key components of the entity and of its single-table descendants.
     * Descendants that are BaseEntity instances are skipped.
     */
    private List<EntityAttribute> fetchCompKeyAttributesWithChildren(Entity entity) {
        List<Entity> childHierarchyEntities = getChildEntitiesHierarchyWithSingleTableStrategy(entity);
        List<EntityAttribute> compKeyAttributes = new ArrayList<>(EntityDesignHelper.fetchCompKeyAttributes(entity));
        for (Entity hierarchyEntity : childHierarchyEntities) {
            if (hierarchyEntity instanceof BaseEntity) {
                continue;
            }
            compKeyAttributes.addAll(EntityDesignHelper.fetchCompKeyAttributes(hierarchyEntity));
        }
        return compKeyAttributes;
    }

    /**
     * Keeps only the descendants whose inheritance type is SINGLE_TABLE. It drops a mapped
     * superclass with no persistent child, repeated entries, and the root itself. Order follows
     * the child search.
     */
    public List<Entity> getChildEntitiesHierarchyWithSingleTableStrategy(Entity root) {
        List<EntityPsi> childrenEntities = StreamEx.of(this.entitySearch.getChildEntities(root.getFqn(), EntitySearch.SearchScope.ALL, true))
                .map(EntityPsi::getInstance)
                .toList();
        List<Entity> hierarchyEntities = new ArrayList<>();

        for (Entity childEntity : childrenEntities) {
            if (EntityDesignHelper.getInheritanceType(childEntity) != Entity.InheritanceType.SINGLE_TABLE ) {
                continue;
            }
            if (childEntity.isMappedSuperclass() && !EntityDesignHelper.existPersistentChild(childEntity, project)
                    || hierarchyEntities.contains(childEntity) || root.equals(childEntity)) {
                continue;
            }

            hierarchyEntities.add(childEntity);
        }
        return hierarchyEntities;
    }

    /**
     * Returns the first id attribute in list order, or null when there is none.
     */
    private EntityAttribute findIdAttr(List<EntityAttribute> attributes) {
        return attributes.stream().filter(EntityAttribute::isId).findFirst().orElse(null);
    }

    /**
     * Checks that the discriminator column name isn't used by the table attributes yet and that
     * the entity must have a discriminator {@link EntityDesignHelper#mustHaveDiscriminator(Entity, Project)}.
     *
     * @param entity Entity or MappedSuperclass child
     * @param attributesForTable Entity attributes
     * @return {@code true} If discriminator needed or {@code false} in other cases
     */
    public boolean discriminatorToCreate(Entity entity, List<EntityAttribute> attributesForTable) {
        String discriminatorColumnName = entity.getDiscriminatorColumnName();
        // A blank configured name falls back to "DTYPE". If any table attribute already maps that
        // column, the answer is false and mustHaveDiscriminator is not consulted.
        String actualDiscriminatorColumnName = StringUtils.isBlank(discriminatorColumnName) ? "DTYPE" : discriminatorColumnName;
        if (!attributesForTable.stream().anyMatch(attr -> attr.compareColumn(actualDiscriminatorColumnName))) {
            return EntityDesignHelper.mustHaveDiscriminator(entity, project);
        }
        return false;
    }

    /**
     * Builds the synthetic "discriminator" column. If any attribute of the entity maps the same
     * column and is insertable or updatable, a warning notification is shown and
     * IllegalStateException is thrown. A read-only mapping of that column is accepted.
     */
    public EntityAttribute discriminatorAttribute(Entity entity) {
        String discriminatorColumnName = getDiscriminatorColumnName(entity);
        boolean hasSameColumn = StreamEx.of(entity.getAllAttributes())
                .anyMatch(attribute -> attribute.compareColumn(discriminatorColumnName) &&
                        (attribute.isUpdatable() || attribute.isInsertable()));
        if (hasSameColumn) {
            String message = EntityResourceBundle.message("ExistingColumnNameValidator.discriminatorNameNotUnique", discriminatorColumnName, entity.getFqn());
            HNotificationManager.getInstance(project).showNotification(EntityResourceBundle.message("AttributePropertiesPanel.warning.caption"), message, NotificationType.WARNING);
            throw new IllegalStateException(message);
        }

        // A missing discriminator type falls back to the annotation default datatype. A CHAR
        // discriminator always gets length "1". Other types take the entity's discriminator
        // length.
        Datatype type = entity.getDiscriminatorType() != null ? entity.getDiscriminatorType().getDatatype() : AnnotationDefaults.DISCRIMINATOR_COLUMN_TYPE;
        EntityAttributeModel attribute = new CachedEntityAttributeModel("discriminator", type, EntityAttribute.MappingType.DATATYPE, discriminatorColumnName);

        if (entity.getDiscriminatorType() == Entity.DiscriminatorType.CHAR) {
            attribute.setLength("1");
        } else {
            attribute.setLength(entity.getDiscriminatorLength());
        }

        return attribute;
    }

    @NotNull
    public String getDiscriminatorColumnName(Entity entity) {
        // A null or empty configured name becomes "DTYPE".
        String column = entity.getDiscriminatorColumnName();
        if (Strings.isNullOrEmpty(column)) {
            column = "DTYPE";
        }
        return column;
    }

    @Nullable
    public EntityAttribute findAttributeByColumnName(@Nullable Entity entity, Collection<EntityAttribute> tableAttributes, String columnName) {
        Set<AttributeOverride> attributeOverrides = entity == null ? Collections.emptySet() : entity.getAttributeOverrides();
        PhysicalNamingStrategy namingStrategy = getNamingStrategy();
        for (EntityAttribute attribute : tableAttributes) {
            AttributeOverride columnOverridden = StreamEx.of(attributeOverrides)
                    .findFirst(attributeOverride -> Objects.equals(attributeOverride.getName(), attribute.getName()))
                    .orElse(null);

            if (columnOverridden != null && StringUtil.isNotEmpty(columnOverridden.getColumn())) {
                if (DbIdentifierHelper.compareIdentifier(columnName, namingStrategy.toColumnName(columnOverridden.getColumn()))) {
                    return attribute;
                }
            } else if (DbIdentifierHelper.compareIdentifier(columnName, namingStrategy.toColumnName(attribute.getColumn()))) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * @return joinTableName -> JoinTableAttribute map of join tables in entity and related MappedSuperclasses.
     */
    public Map<String, JoinTableAttribute> getJoinTables(Collection<? extends Entity> entities, boolean includeAudit) {
        // Starts from every join table the generator knows about, keyed by join table name. It
        // keeps only those whose owning entity FQN is among the given entities. An empty map is
        // returned unchanged.
        Map<String, JoinTableAttribute> allJoinTables = AbstractLiquibaseGenerator.getAllJoinTables(project, includeAudit);
        if (allJoinTables.isEmpty()) {
            return allJoinTables;
        }
        Set<String> entityFqns = StreamEx.of(entities).map(Datatype::getFqn).toSet();
        return StreamEx.of(allJoinTables.entrySet())
                .filter(joinTableEntry -> {
                    Entity jtEntity = joinTableEntry.getValue().getEntity();
                    return entityFqns.contains(jtEntity.getFqn());
                })
                .toMap(Map.Entry::getKey, Map.Entry::getValue);
    }

    /**
     * Find all collection attributes.
     */
    public List<CollectionTableAttribute> getCollectionTables(Collection<? extends Entity> entities) {
        // Non-persistent entities are skipped, so embeddables and mapped superclasses are reached
        // only through the entities that embed them.
        List<CollectionTableAttribute> result = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isPersistentEntity()) {
                continue;
            }

            collectCollectionTables(result, e, e.getAllAttributes());
        }
        return result;
    }

    /**
     * Recurses into embeddable embedded attributes with the same owner entity, so a collection
     * table declared inside an embeddable is attributed to the outer entity. Table names are
     * de-duplicated case-insensitively, and the first owner found wins.
     */
    private void collectCollectionTables(List<CollectionTableAttribute> result, Entity ownerEntity, List<EntityAttribute> attributes) {
        for (EntityAttribute attribute : attributes) {
            CollectionTable collectionTable = attribute.getCollectionTable(ownerEntity);
            if (collectionTable != null && attribute.getMappingType() == EntityAttribute.MappingType.ELEMENT_COLLECTION) {
                String collectionTableName = collectionTable.getName();
                if (result.stream().noneMatch(cta -> cta.getTableName().equalsIgnoreCase(collectionTableName))) {
                    result.add(new CollectionTableAttribute(collectionTableName, ownerEntity, attribute));
                }
            } else if (attribute.isEmbedded()) {
                Datatype attrType = attribute.getType();
                if (attrType instanceof Entity && ((Entity) attrType).isEmbeddable()) {
                    collectCollectionTables(result, ownerEntity, ((Entity) attrType).getAllAttributes());
                }
            }
        }
    }

    @Nullable
    public JoinTableAttribute findJoinTableAttribute(String tableName, List<Entity> projectEntities, boolean includeAudit) {
        Map<String, JoinTableAttribute> joinTables = getJoinTables(projectEntities, includeAudit);
        PhysicalNamingStrategy namingStrategy = getNamingStrategy();
        return StreamEx.of(joinTables.entrySet())
                .findFirst(entry -> namingStrategy.compareLogicalWithPhysicalTableNames(entry.getKey(), tableName))
                .map(Map.Entry::getValue)
                .orElse(null);
    }

    @Nullable
    public CollectionTableAttribute findCollectionTableAttribute(String tableName, List<Entity> projectEntities) {
        PhysicalNamingStrategy namingStrategy = getNamingStrategy();
        return StreamEx.of(getCollectionTables(projectEntities))
                .findFirst(tableAttr -> namingStrategy.compareLogicalWithPhysicalTableNames(tableAttr.getTableName(), tableName))
                .orElse(null);
    }

    /**
     * Builds a collection table's columns in this order: the join columns back to the owner, the
     * element columns, the audit columns, then the order column. An owner without id attributes
     * yields an empty list. An attribute that resolves no collection table throws
     * IllegalStateException.
     */
    public List<EntityAttribute> getCollectionTableAttributes(CollectionTableAttribute tableAttribute, Project project) {
        Entity entity = tableAttribute.getEntity();
        List<EntityAttribute> entityIdAttrs = entity.getIdAttributes();
        if (entityIdAttrs.isEmpty()) {
            //todo maybe like in data
            return Collections.emptyList();
        }
        EntityAttribute attribute = tableAttribute.getAttribute();
        CollectionTable collectionTable = attribute.getCollectionTable(entity);
        if (collectionTable == null) {
            throw new IllegalStateException("CollectionTable is null for " + entity.getClassName() + "#" + attribute.getName() +
                    " attribute");
        }
        Datatype attrType = attribute.getType();

        List<PossiblyPkTableEntityAttribute> joinColumnAttrs = new ArrayList<>();
        // A non-empty result means the owner has a composite id, with one join column per id
        // component. An empty result sends a simple id down the single-column path.
        Collection<PossiblyPkTableEntityAttribute> compKeyAttrs = createJoinTableAttributes(
                collectionTable.getName(), entityIdAttrs, collectionTable.getJoinColumns()
        );

        OrderColumn orderColumn = attribute.getOrderColumn();

        // The single-column path reads the first declared join column, so the collection table
        // must have at least one. The owner key joins the primary key only with an order column,
        // since the owner and the index then identify a row.
        if (compKeyAttrs.isEmpty()) {
            PossiblyPkTableEntityAttribute joinColumnAttr = new PossiblyPkTableEntityAttribute();
            joinColumnAttr.copyFromWithMemberReference(entityIdAttrs.get(0));
            joinColumnAttr.setUnique(false);
            joinColumnAttr.setOwnerEntityClass(entity.getPsiClass());
            joinColumnAttr.setColumn(collectionTable.getJoinColumns().get(0).getName());
            joinColumnAttr.setMandatory(true);
            joinColumnAttr.setPkAttribute(orderColumn != null);
            joinColumnAttrs.add(joinColumnAttr);
        } else {
            for (PossiblyPkTableEntityAttribute compKeyAttr : compKeyAttrs) {
                compKeyAttr.setOwnerEntityClass(entity.getPsiClass());
                compKeyAttr.setMandatory(true);
                joinColumnAttrs.add(compKeyAttr);
            }
        }
        List<EntityAttribute> result = new ArrayList<>(joinColumnAttrs);
        // An entity element type must be an embeddable. Otherwise a warning is logged and only the
        // join columns are returned, without audit or order columns. Embeddable values expand into
        // one column per fetched embedded attribute, keyed by column name.
        if (attrType instanceof Entity) {
            if (!((Entity) attrType).isEmbeddable()) {
                log.warn("Incorrect attribute type for element collection attribute - " +
                        entity.getClassName() + "#" + attribute.getName() + ". " +
                        attrType.getFqn() + " no Embeddable entity!");
                return result;
            }

            // mapped superclass in element collections must be processed
            Map<String, EntityDesignHelper.AttributeOverrideStore> embeddedAttributes = EntityDesignHelper.getInstance(project).fetchEmbeddedAttributes(attribute);
            for (Map.Entry<String, EntityDesignHelper.AttributeOverrideStore> entry : embeddedAttributes.entrySet()) {
                EntityAttributeModel embAttr = new CachedEntityAttributeModel();
                embAttr.copyFromWithMemberReference(entry.getValue().getAttribute());
                embAttr.setColumn(entry.getKey());
                result.add(embAttr);
            }
        } else if (attrType instanceof MapDatatype) {
            // Map values and keys are resolved elsewhere, and that code may mark the join columns
            // as primary-key parts.
            result.addAll(collectMapElementCollectionAttrs(attribute, (MapDatatype) attrType, joinColumnAttrs));
        } else {
            // A basic or enum element becomes one value column typed with the element type. The
            // attribute's own column is the fallback when the copy has none.
            EntityAttributeModel targetAttribute = new EntityAttributeModel();
            targetAttribute.copyFromWithMemberReference(attribute);
            targetAttribute.setType(attrType);
            if (attrType instanceof EnumType) {
                targetAttribute.setMappingType(EntityAttribute.MappingType.ENUM);
            } else {
                targetAttribute.setMappingType(EntityAttribute.MappingType.DATATYPE);
            }
            if (StringUtil.isEmpty(targetAttribute.getColumn())) {
                targetAttribute.setColumn(attribute.getColumn());
            }
            result.add(targetAttribute);
        }

        // Audit tables get a revision-type column. Embeddable elements also get a set-ordinal
        // column, and the revision-type column is built with true instead of false.
        if (entity instanceof AuditEntity) {
            if (attrType instanceof Entity entityType && entityType.isEmbeddable()) {
                result.add(new RevTypeAttribute(project, true));
                result.add(new SetOrdinalAttribute());
            } else {
                result.add(new RevTypeAttribute(project, false));
            }
        }
        // The order column goes last and is always marked as a primary-key part.
        if (orderColumn != null) {
            addOrderColumn(result, orderColumn);
        }
        return result;
    }

    /**
     * Builds a join table's columns: the map key columns, the owner join columns, the inverse join
     * columns, the order column and the audit revision type. The result is then sorted by column
     * name. An owner without id attributes yields an empty list.
     */
    public List<EntityAttribute> getJoinTableAttributes(@NotNull JoinTableAttribute joinTableAttribute) {
        EntityAttribute jtAttribute = joinTableAttribute.getAttribute();
        Entity jtEntity = joinTableAttribute.getEntity();
        JoinTable joinTable = jtAttribute.getJoinTable(jtEntity);
        List<EntityAttribute> idAttributes = jtEntity.getIdAttributes();
        if (idAttributes.isEmpty()) {
            //todo may be like in data
            return Collections.emptyList();
        }

        List<EntityAttribute> result = new ArrayList<>();

        List<JoinColumn> joinColumns = joinTable.getJoinColumns();

        // With a composite owner id, each component maps to the join column that references it. A
        // component with no such join column defaults to the owner's entity name, "_" and the
        // component's column.
        Collection<PossiblyPkTableEntityAttribute> compKeyAttrs = createJoinTableAttributes(
                jtEntity.getName(), idAttributes, joinColumns
        );

        //MapKeyColumn
        MapKeyColumn mapKeyColumn = jtAttribute.getMapKeyColumn();
        // An embeddable key adds each of its attributes as a mandatory primary-key part. An entity
        // key adds a copy of that entity's id, renamed and configured from the map key column. A
        // basic or enum key adds one column built from the map key column. Every one of these key
        // columns is a primary-key part.
        if (mapKeyColumn != null) {
            Datatype mapKeyType = jtAttribute.getMapKeyType();
            if (mapKeyType instanceof Entity entity) {
                if (entity.isEmbeddable()) {
                    entity.getAttributes().forEach(it -> {
                        PossiblyPkTableEntityAttribute entityAttribute = new PossiblyPkTableEntityAttribute(it);
                        entityAttribute.setPkAttribute(true);
                        entityAttribute.setMandatory(true);
                        result.add(entityAttribute);
                    });
                } else {
                    EntityAttribute refEntityIdAttribute = entity.getIdAttribute();
                    PossiblyPkTableEntityAttribute joinAttr = new PossiblyPkTableEntityAttribute();
                    joinAttr.copyFromWithMemberReference(refEntityIdAttribute);
                    joinAttr.setOwnerEntityClass(entity.getPsiClass());
                    copyMapKeyColumnToAttribute(refEntityIdAttribute.getType(), mapKeyColumn, joinAttr);
                    joinAttr.setPkAttribute(true);
                    result.add(joinAttr);
                }
            } else {
                PossiblyPkTableEntityAttribute mapKeyAttribute = new PossiblyPkTableEntityAttribute();
                copyMapKeyColumnToAttribute(mapKeyType, mapKeyColumn, mapKeyAttribute);
                mapKeyAttribute.setPkAttribute(true);
                result.add(mapKeyAttribute);
            }
        }
        Datatypes.CollectionDatatype collectionType = jtAttribute.getCollectionType();
        OrderColumn orderColumn = jtAttribute.getOrderColumn();
        // The owner join column is a primary-key part for Set, for Map, for an ordered collection,
        // or for a to-one attribute with no collection type. For example, a List without an order
        // column gives false, and a Set gives true.
        boolean isPkCollectionType = collectionType == Datatypes.CollectionDatatype.Set
                || collectionType == Datatypes.CollectionDatatype.Map
                || orderColumn != null;
        EntityAttribute.Cardinality jtAttributeCardinality = jtAttribute.getCardinality();
        boolean isAnyToOneAttr = jtAttributeCardinality == EntityAttribute.Cardinality.ONE_TO_ONE
                || jtAttributeCardinality == EntityAttribute.Cardinality.MANY_TO_ONE;
        boolean isJoinAttrPk = isPkCollectionType || collectionType == null && isAnyToOneAttr;

        if (!compKeyAttrs.isEmpty()) {
            compKeyAttrs.forEach(it -> {
                if (it != null) {
                    it.setPkAttribute(isJoinAttrPk);
                }
            });
            result.addAll(compKeyAttrs);
        } else if (!joinColumns.isEmpty()) {
            PossiblyPkTableEntityAttribute joinAttr = new PossiblyPkTableEntityAttribute();
            joinAttr.copyFromWithMemberReference(idAttributes.get(0));
            joinAttr.setOwnerEntityClass(jtEntity.getPsiClass());
            String joinColumnName = DbIdentifierHelper.trimEscapeQuotes(joinColumns.get(0).getName(), false);
            if (StringUtil.isEmpty(joinColumnName)) {
                throw new IllegalArgumentException("Join column from '" + joinTable.getName() + "' join table is empty.\n" +
                        "Entity Attribute: " + jtEntity.getClassName() + "#" + jtAttribute.getName());
            }
            joinAttr.setColumn(joinColumnName);
            joinAttr.setMandatory(true);
            joinAttr.setPkAttribute(isJoinAttrPk);
            joinAttr.setGeneratedStrategy(EntityAttribute.GeneratedStrategy.IDENTITY);
            result.add(joinAttr);
        }

        List<JoinColumn> inverseJoinColumns = joinTable.getInverseJoinColumns();

        Datatype inverseTypeEntity;
        // A generic attribute's type is resolved against the owning class, so the inverse side
        // uses the concrete entity type.
        if (jtAttribute.isGenericType() && jtAttribute instanceof EntityAttributePsi && jtEntity instanceof EntityPsi) {
            inverseTypeEntity = AttributeUtil.getResolvedGenericAttrType(((EntityPsi) jtEntity).getPsiClass(), ((EntityAttributePsi) jtAttribute).getMember());
        } else {
            inverseTypeEntity = jtAttribute.getType();
        }

        // A non-entity inverse type has no id attributes, so no inverse column is added for it.
        List<EntityAttribute> inverseEntityIdAttrs = (inverseTypeEntity instanceof Entity ? ((Entity) inverseTypeEntity).getIdAttributes() : Collections.emptyList());
        compKeyAttrs = createJoinTableAttributes(
                jtAttribute.getName(), inverseEntityIdAttrs, inverseJoinColumns
        );
        // The inverse column joins the primary key only when there is no map key column and no
        // order column, and the collection kind qualifies. For example, a Set of tags makes both
        // sides key parts, while an ordered List makes the owner and the order column key parts
        // but not the inverse column.
        boolean isPkInverseAttr = mapKeyColumn == null && orderColumn == null;
        if (!compKeyAttrs.isEmpty()) {
            compKeyAttrs.forEach(it -> {
                if (it != null) {
                    it.setPkAttribute(isPkInverseAttr && isPkCollectionType);
                }
            });
            result.addAll(setUniqueCompKeyAttrs(compKeyAttrs, joinTableAttribute));
        } else if (!inverseJoinColumns.isEmpty() && !inverseEntityIdAttrs.isEmpty()) {
            PossiblyPkTableEntityAttribute inverseJoinAttr = new PossiblyPkTableEntityAttribute();
            inverseJoinAttr.copyFromWithMemberReference(inverseEntityIdAttrs.get(0));
            if (inverseTypeEntity instanceof Entity) {
                inverseJoinAttr.setOwnerEntityClass(((Entity) inverseTypeEntity).getPsiClass());
            }
            String inverseJoinColumnName = DbIdentifierHelper.trimEscapeQuotes(inverseJoinColumns.get(0).getName(), false);
            if (StringUtil.isEmpty(inverseJoinColumnName)) {
                throw new IllegalArgumentException("Inverse join column from '" + joinTable.getName() + "' join table is empty.\n" +
                        "Entity Attribute: " + jtEntity.getClassName() + "#" + jtAttribute.getName());
            }
            inverseJoinAttr.setColumn(inverseJoinColumnName);
            // The inverse column is optional for a to-one attribute through a join table. It is
            // unique for one-to-many, because each target then appears in at most one row.
            inverseJoinAttr.setMandatory(!isAnyToOneAttr);
            inverseJoinAttr.setUnique(joinTableAttribute.isOneToMany());
            inverseJoinAttr.setPkAttribute(isPkInverseAttr && isPkCollectionType);
            inverseJoinAttr.setGeneratedStrategy(EntityAttribute.GeneratedStrategy.IDENTITY);
            result.add(inverseJoinAttr);
        }

        if (orderColumn != null) {
            addOrderColumn(result, orderColumn);
        }

        if (jtEntity instanceof AuditEntity) {
            result.add(new RevTypeAttribute(project, false));
        }

        // The final order is alphabetical by column name, so the order in which columns were added
        // above doesn't carry into the result. Every entry needs a non-null column for the
        // comparator.
        result.sort(Comparator.comparing(EntityAttribute::getColumn));

        // For many-to-many, uniqueness is cleared on every model entry, overriding any unique flag
        // set above.
        result.forEach(attr -> {
            if (attr instanceof EntityAttributeModel) {
                if (jtAttributeCardinality == EntityAttribute.Cardinality.MANY_TO_MANY) {
                    ((EntityAttributeModel) attr).setUnique(false);
                }
            }
        });
        return result;
    }

    /**
     * @param tableName preferred tableName in database
     */
    @Nullable
    public TableAttributesInfo getJoinOrCollectionTableAttributesInfo(@NotNull String tableName, List<Entity> entities, boolean includeAudit) {
        JoinTableAttribute joinTableAttribute = findJoinTableAttribute(tableName, entities, includeAudit);
        if (joinTableAttribute != null) {
            return new TableAttributesInfo(null, getJoinTableAttributes(joinTableAttribute));
        }

        CollectionTableAttribute collectionTableAttribute = findCollectionTableAttribute(tableName, entities);
        if (collectionTableAttribute != null) {
            return new TableAttributesInfo(null, getCollectionTableAttributes(collectionTableAttribute, project));
        }
        return null;
    }

    /**
     * An empty name returns at once. Otherwise the table is searched among all wrapped entities,
     * and an unknown table yields an empty list.
     */
    public List<EntityAttribute> getJoinOrCollectionTableAttributes(String tableName, boolean includeAudit) {
        if (tableName.isEmpty()) {
            return Collections.emptyList();
        }
        List<Entity> entities = entitySearch.getAllWrapEntities();
        TableAttributesInfo attributesInfo = getJoinOrCollectionTableAttributesInfo(tableName, entities, includeAudit);
        if (attributesInfo == null) {
            return Collections.emptyList();
        }
        return attributesInfo.getAttributes();
    }

    /**
     * Lists the physical column names of a join or collection table, audit columns included.
     * Attributes with no column are skipped.
     */
    public List<String> getJoinOrCollectionTableColumnNames(String tableName) {
        List<String> result = new ArrayList<>();
        PhysicalNamingStrategy namingStrategy = getNamingStrategy();
        for (EntityAttribute attribute : getJoinOrCollectionTableAttributes(tableName, true)) {
            String attrColumnName = attribute.getColumn();
            if (StringUtil.isEmpty(attrColumnName)) {
                continue;
            }
            String columnName  = namingStrategy.toColumnName(attrColumnName);
            result.add(columnName);
        }
        return result;
    }

    /**
     * The order column is always marked as a primary-key part.
     */
    private void addOrderColumn(List<EntityAttribute> result, OrderColumn orderColumn) {
        PossiblyPkTableEntityAttribute orderColumnAttr = new PossiblyPkTableEntityAttribute();
        orderColumn.initAttribute(orderColumnAttr);
        orderColumnAttr.setPkAttribute(true);
        result.add(orderColumnAttr);
    }

    /**
     * Sets the unique flag on every composite inverse column to whether the join table comes from
     * a one-to-many attribute, and returns the same collection.
     */
    private Collection<PossiblyPkTableEntityAttribute> setUniqueCompKeyAttrs(Collection<PossiblyPkTableEntityAttribute> compKeyAttrs,
                                                                             JoinTableAttribute joinTableAttribute) {
        for (EntityAttributeModel compKeyAttr : compKeyAttrs) {
            compKeyAttr.setUnique(joinTableAttribute.isOneToMany());
        }
        return compKeyAttrs;
    }

    /**
     * Returns an empty list for a simple id, which callers then handle as a single column. With a
     * single id whose type is an entity, the components are that type's attributes and their
     * columns are resolved through the id. With several ids, each id's DDL column is used. A
     * component with a blank column is skipped.
     */
    private Collection<PossiblyPkTableEntityAttribute> createJoinTableAttributes(String ownerName,
                                                                                List<EntityAttribute> idAttributes,
                                                                                List<JoinColumn> joinColumns) {
        if (idAttributes.isEmpty()) {
            return Collections.emptyList();
        }

        List<EntityAttribute> compositionIdAttributes;
        if (idAttributes.size() == 1) {
            Datatype idAttrType = idAttributes.get(0).getType();
            if (!(idAttrType instanceof Entity)) {
                return Collections.emptyList();
            }
            compositionIdAttributes = ((Entity) idAttrType).getAttributes();
        } else {
            compositionIdAttributes = idAttributes;
        }

        List<PossiblyPkTableEntityAttribute> result = new ArrayList<>();

        for (EntityAttribute embAttr : compositionIdAttributes) {
            String embAttrColumnName = idAttributes.size() == 1
                    ? embAttr.getEmbeddedColumnName(idAttributes.get(0))
                    : embAttr.getDdlManipulationColumn();
            if (StringUtils.isBlank(embAttrColumnName)) {
                continue;
            }

            // A join column counts as a match when its referenced column name equals the
            // component's column. The match supplies the physical name with escape quotes
            // stripped. Without a match, the name defaults to owner, "_" and column, for example
            // "Order_id".
            JoinColumn foundJoinColumn = StreamEx.of(joinColumns)
                    .findFirst(joinColumn -> DbIdentifierHelper.compareIdentifier(joinColumn.getReferencedColumnName(), embAttrColumnName))
                    .orElse(null);
            String columnName;
            if (foundJoinColumn != null) {
                columnName = DbIdentifierHelper.trimEscapeQuotes(foundJoinColumn.getName(), false);
            } else if (!(embAttr instanceof RevAttribute)) {
                // a RevAttribute without a matching join column is skipped
                columnName = ownerName + "_" + embAttrColumnName;
            } else {
                continue;
            }

            PossiblyPkTableEntityAttribute joinAttr = new PossiblyPkTableEntityAttribute();
            joinAttr.copyFromWithMemberReference(embAttr);
            // The physical setter is used because the name here is already final, whether it came
            // from a join column or was built from the owner name.
            joinAttr.setColumnPhysical(columnName);
            joinAttr.setMandatory(true);
            result.add(joinAttr);
        }
        return result;
    }

    /**
     * Adds the value columns and then the key columns of a map element collection. An embeddable
     * value contributes its attributes as plain columns. A basic or enum value becomes one column,
     * and an enum with no enum type defaults to ORDINAL. An embeddable key, or a basic key with a
     * map key column, marks its own columns and the caller's join columns as primary-key parts.
     * Those join columns are the same objects the caller already placed in its result.
     */
    private List<EntityAttribute> collectMapElementCollectionAttrs(EntityAttribute attribute, MapDatatype attrType, List<PossiblyPkTableEntityAttribute> joinColumnAttrs) {
        List<EntityAttribute> result = new ArrayList<>();

        Datatype valueType = attrType.getValueType();
        if (valueType instanceof Entity && ((Entity) valueType).isEmbeddable()) {
            collectCollectionTableEmbeddedAttrs(result, (Entity) valueType, false);
        } else {
            EntityAttributeModel mapValueAttribute = new EntityAttributeModel(attribute);
            mapValueAttribute.setType(valueType);
            if (valueType instanceof EnumType) {
                mapValueAttribute.setMappingType(EntityAttribute.MappingType.ENUM);
                if (mapValueAttribute.getEnumType() == null) {
                    mapValueAttribute.setEnumType(EntityAttribute.EnumType.ORDINAL);
                }
            } else {
                mapValueAttribute.setMappingType(EntityAttribute.MappingType.DATATYPE);
            }
            if (StringUtil.isEmpty(mapValueAttribute.getColumn())) {
                mapValueAttribute.setColumn(attribute.getColumn());
            }
            result.add(mapValueAttribute);
        }

        Datatype mapKeyType = attrType.getKeyType();
        if (mapKeyType instanceof Entity && ((Entity) mapKeyType).isEmbeddable()) {
            collectCollectionTableEmbeddedAttrs(result, (Entity) mapKeyType, true);
            joinColumnAttrs.forEach(a -> a.setPkAttribute(true));
        } else {
            // A non-embeddable key with no map key column adds no key column, and the join columns
            // keep their primary-key flag.
            MapKeyColumn mapKeyColumn = attribute.getMapKeyColumn();
            if (mapKeyColumn != null) {
                PossiblyPkTableEntityAttribute mapKeyAttribute = new PossiblyPkTableEntityAttribute();
                copyMapKeyColumnToAttribute(mapKeyType, mapKeyColumn, mapKeyAttribute);
                result.add(mapKeyAttribute);
                mapKeyAttribute.setPkAttribute(true);
                joinColumnAttrs.forEach(a -> a.setPkAttribute(true));
            }
        }

        return result;
    }

    /**
     * Configures a key column from the map key column annotation: the attribute name and the
     * physical column both take the annotation's name. The mapping type is ASSOCIATION for an
     * entity key, ENUM for an enum key (with the annotation's enum type) and DATATYPE otherwise.
     */
    private void copyMapKeyColumnToAttribute(Datatype mapKeyType, MapKeyColumn mapKeyColumn, EntityAttributeModel mapKeyAttribute) {
        mapKeyAttribute.setName(mapKeyColumn.getName());
        mapKeyAttribute.setType(mapKeyType);
        if (mapKeyType instanceof Entity) {
            mapKeyAttribute.setMappingType(EntityAttribute.MappingType.ASSOCIATION);
        } else if (mapKeyType instanceof EnumType) {
            mapKeyAttribute.setMappingType(EntityAttribute.MappingType.ENUM);
            mapKeyAttribute.setEnumType(mapKeyColumn.getEnumType());
        } else {
            mapKeyAttribute.setMappingType(EntityAttribute.MappingType.DATATYPE);
        }
        mapKeyAttribute.setColumnPhysical(mapKeyColumn.getName());
        mapKeyAttribute.setUnique(mapKeyColumn.isUnique());
        mapKeyAttribute.setMandatory(!mapKeyColumn.isNullable());
        mapKeyAttribute.setColumnDefinition(mapKeyColumn.getColumnDefinition());
        mapKeyAttribute.setLength(mapKeyColumn.getColumnDefinition());
        mapKeyAttribute.setLength(String.valueOf(mapKeyColumn.getLength()));
        mapKeyAttribute.setPrecision(mapKeyColumn.getPrecision());
        mapKeyAttribute.setScale(mapKeyColumn.getScale());
    }

    /**
     * Copies every attribute of the embeddable and reuses each attribute's own column as the
     * physical name. Key components are marked mandatory and primary-key parts. Value components
     * keep their copied flags.
     */
    private void collectCollectionTableEmbeddedAttrs(List<EntityAttribute> result, Entity embEntity, boolean isKeyValue) {
        for (EntityAttribute embAttr : embEntity.getAttributes()) {
            PossiblyPkTableEntityAttribute copyEmbAttr = new PossiblyPkTableEntityAttribute();
            copyEmbAttr.copyFrom(embAttr);
            copyEmbAttr.setColumnPhysical(embAttr.getColumn());
            if (isKeyValue) {
                copyEmbAttr.setMandatory(true);
                copyEmbAttr.setPkAttribute(true);
            }
            result.add(copyEmbAttr);
        }
    }
}
