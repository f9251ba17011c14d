/*
 * Derives names and mapping facts for the entity model of an IntelliJ project: entity, table,
 * column, join and index names, inheritance roots and strategies, related and inverse attributes,
 * and the columns that embedded or composite-key attributes contribute. Naming rules are abstract
 * and come from whichever subclass is registered as the project service returned by getInstance;
 * the static helpers only read the model. Most helpers climb the hierarchy through getParent,
 * guarding against cycles with RecursionManager or an explicit visited list. Embedded columns come
 * from fetchEmbeddedAttributes, which recurses through resolveEmbeddedAttributes while keeping the
 * chain of enclosing attributes, applies attribute overrides found along that chain, and finally
 * re-keys the result by any MapsId columns of the owning entity.
 */
package com.telsaria.ampjpb.backend.ed;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.ed.AttrColumnInfo;
import com.telsaria.ampjpb.model.AttributeOverride;
import com.telsaria.ampjpb.model.CachedEntityAttributeModel;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.DbIdentifierHelper;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.model.EnumType;
import com.telsaria.ampjpb.model.Method;
import com.telsaria.ampjpb.model.audit.AuditEntity;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.QueryUtil;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ClassInheritorsSearch;
import com.intellij.util.FilteredQuery;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Utility for generating column names, default mappings and related attributes analysis

public abstract class EntityDesignHelper {

    /**
     * Shared logger; the helper below uses it at debug level when an embedded attribute's column
     * cannot be named.
     */
    protected static final Logger log = Logger.getInstance(EntityDesignHelper.class);

    /**
     * Matches any single character that is not a letter, digit or underscore.
     */
    @SuppressWarnings("RegExpRedundantEscape")
    public static final Pattern PATTERN_SPECIAL_SYMBOLS = Pattern.compile("[^\\w]");

    /**
     * Project that every instance method uses for service lookups and PSI searches.
     */
    protected final Project project;

    public EntityDesignHelper(Project project) {
        this.project = project;
    }

    /**
     * Returns the project-level service registered under this abstract type, so the naming rules
     * in effect are those of the registered subclass.
     */
    public static EntityDesignHelper getInstance(Project project) {
        return project.getService(EntityDesignHelper.class);
    }

    /**
     * Generates the entity name for the given class name.
     */
    @Nullable
    public abstract String generateEntityName(@NotNull String className);

    /**
     * Checks if there is an entity with the same name as the name of the entity.
     *
     * @param entityName the name of the entity.
     * @return the check result.
     */
    public boolean entityNameNotUnique(String entityName, String className) {
        // Looks the entity name up through the project's entity search.
        PsiClass entityByName = EntitySearch.getInstance(project).findByName(entityName);

        // Finding the class itself is not a clash; only a class with a different simple name
        // counts. Since simple names are compared, a same-named class in another package is also
        // treated as the same class.
        return entityByName != null && !Objects.equals(entityByName.getName(), className);
    }

    /**
     * Checks whether the entity has a persistent child entity in the project.
     *
     * @param entity the parent entity.
     * @return the check result.
     */
    public static boolean existPersistentChild(Entity entity, Project project) {
        // Collects the project classes returned as children of the entity's FQN before each one is
        // turned into an entity model.
        Collection<PsiClass> childProjectEntities = EntitySearch.getInstance(project).getChildProjectEntities(entity.getFqn(), true);
        return childProjectEntities.stream()
                .anyMatch(childEntityClass -> {
                    Entity childEntity = EntityPsi.getInstance(childEntityClass);
                    // A child counts only if it is not the entity itself, is a persistent entity,
                    // and has a persistent entity somewhere above it.
                    return !Objects.equals(entity.getFqn(), childEntity.getFqn())
                            && childEntity.isPersistentEntity()
                            && getPersistentParent(childEntity) != null;
                });
    }

    /**
     * Adds equals() and hashCode() methods.
     *
     * @param entity the Entity object.
     */
    public static void addEqualsAndHashCodeMethods(Entity entity) {
        // Builds method models holding only the name, Override annotation, public modifier,
        // parameter list and return type; no body is set here.
        Method equalsMethod = new Method();
        equalsMethod.setName("equals");
        LinkedHashSet<String> annotations = new LinkedHashSet<>();
        annotations.add("Override");
        equalsMethod.setAnnotations(annotations);
        equalsMethod.setModifiers("public");

        // equals takes one Object parameter named "o"; hashCode below gets no signature.
        equalsMethod.setSignature(new String[]{"Object"});
        equalsMethod.setParamNames(new String[]{"o"});

        equalsMethod.setType("boolean");

        entity.getMethods().add(equalsMethod);

        Method hashCodeMethod = new Method();
        hashCodeMethod.setName("hashCode");
        // A fresh set for hashCode, so the two method models do not share one mutable annotation
        // collection.
        annotations =  new LinkedHashSet<>();
        annotations.add("Override");
        hashCodeMethod.setAnnotations(annotations);
        hashCodeMethod.setModifiers("public");

        hashCodeMethod.setType("int");

        entity.getMethods().add(hashCodeMethod);
    }

    /**
     * Finds the closest persistent parent of an entity that declares an inheritance strategy.
     *
     * @param entity  an instance of an entity whose parents are located.
     * @return first found parent with an inheritance strategy.
     */
    @Nullable
    public static Entity getParentWithStrategy(Entity entity) {
        // A null entity has no parent, so the result is null.
        if (entity == null) {
            return null;
        }
        Entity parent = entity;
        // The loop body is empty because the condition advances: it moves to each persistent
        // parent and stops at the first one that declares an inheritance type, at null, or if the
        // chain returns to the start. Example: C extends B extends A, B declares nothing and A
        // declares JOINED; B is passed over and A is returned. If the chain leads back to the
        // entity, the entity itself is returned.
        while ((parent = getPersistentParent(parent)) != null
                && parent.getInheritanceType() == null
                && !parent.equals(entity)) {

        }
        return parent;
    }

    /**
     * Generates the name of a column based on the passed mapping type.
     *
     * @param attr  an instance of an attribute the name is generated for.
     */
    @Nullable
    public String generateAttributeColumnName(EntityAttribute attr) {
        // Unpacks the attribute and uses the subclass's default column converter.
        return generateAttributeColumnName(attr.getName(), attr.getMappingType(), attr.getCardinality(),
                attr.getType(), attr.isOwner());
    }

    @Nullable
    public String generateAttributeColumnName(String attributeName, EntityAttribute.MappingType mappingType, EntityAttribute.Cardinality cardinality,
                                              Datatype attrType, boolean isOwner) {
        // Wraps the parts in an AttrColumnInfo so the abstract overload sees one object, with the
        // converter from creteDefaultAttrColumnConverter attached.
        return generateAttributeColumnName(new AttrColumnInfo(attributeName, mappingType, cardinality, attrType, isOwner)
                .withConverter(creteDefaultAttrColumnConverter())
        );
    }

    @Nullable
    public abstract String generateAttributeColumnName(AttrColumnInfo attrColumnInfo);

    /**
     * Supplies the string transform that the convenience overloads attach to an AttrColumnInfo
     * before the abstract generator runs.
     */
    public abstract Function<String, String> creteDefaultAttrColumnConverter();

    @Nullable
    public String generateAttributeColumnNameWithoutUnderscore(String attributeName, EntityAttribute.MappingType mappingType,
                                                               EntityAttribute.Cardinality cardinality, Datatype attrType, boolean isOwner) {

        // Same path as the default overload; the only difference is that String::toUpperCase takes
        // the place of the default converter.
        return generateAttributeColumnName(
                new AttrColumnInfo(attributeName, mappingType, cardinality, attrType, isOwner)
                        .withConverter(String::toUpperCase)
        );
    }

    /**
     * Checks if a class is a persistent entity.
     *
     * @param entity  passed class.
     * @return the check result.
     */
    public static boolean isPersistent(Entity entity) {
        // Embeddables and mapped superclasses count as persistent here, not just entities.
        return entity.isPersistentEntity() || entity.isEmbeddable() || entity.isMappedSuperclass();
    }

    /**
     * Retrieves id attribute type from passed entity.
     */
    @Nullable
    public static Datatype getIdDataType(@Nullable Entity entity) {
        // Returns null both for a null entity and for an entity with no id attribute.
        if (entity == null) {
            return null;
        }
        EntityAttribute idAttr = entity.getIdAttributeOrNull();

        return idAttr == null ? null : idAttr.getType();
    }

    /**
     * Returns attribute found by column name in entity.
     *
     * @param entity  source entity.
     * @param columnName  column name to find attribute.
     * @return entity attribute.
     */
    @Nullable
    public static EntityAttribute getAttributeByColumn(@Nullable Entity entity, String columnName, Collection<EntityAttribute> attributes) {
        // Without overrides, the first non-null attribute whose own column matches wins. With
        // overrides, each attribute is checked against the first override that has a non-empty
        // column and the attribute's name; if there is one, only the override column is compared.
        // Example: attribute "code" overridden to column CODE_X is found by "CODE_X" and not by
        // its own column.
        Set<AttributeOverride> allAttributeOverrides = entity == null ? Collections.emptySet() : entity.getAllAttributeOverrides();
        if (entity == null || allAttributeOverrides.isEmpty() ) {
            return StreamEx.of(attributes)
                    .findFirst(it -> it != null && it.compareColumn(columnName))
                    .orElse(null);
        }
        return StreamEx.of(attributes)
                .nonNull()
                .findFirst(it -> {
                    AttributeOverride attrOverride = StreamEx.of(allAttributeOverrides)
                            .findFirst(attributeOverride -> StringUtil.isNotEmpty(attributeOverride.getColumn())
                                    && Objects.equals(it.getName(), attributeOverride.getName()))
                            .orElse(null);
                    // No override for this attribute, so its own column decides.
                    if (attrOverride == null) {
                        return it.compareColumn(columnName);
                    }
                    return DbIdentifierHelper.compareIdentifier(columnName, attrOverride.getColumn());
                })
                .orElse(null);
    }


    /**
     * Checks if an attribute is correct and its type is an entity or an enum.
     *
     * @param attribute  a passed attribute.
     * @return the check result.
     */
    public static boolean isValidAttribute(EntityAttribute attribute) {
        // Only entity and enum types can be invalid; every other type passes.
        Datatype attrType = attribute.getType();
        if (attrType instanceof Entity) {
            return ((Entity) attrType).isValid();
        }
        if (attrType instanceof EnumType) {
            return ((EnumType) attrType).isValid();
        }
        return true;
    }

    /**
     * Finds a closest persistent parent of an entity in the hierarchy.
     *
     * @param entity  an instance of an entity whose parents are located.
     * @return first found parent.
     */
    @Nullable
    public static Entity getPersistentParent(Entity entity) {
        // An invalid entity has no usable hierarchy, so null is returned.
        if (!entity.isValid()) {
            return null;
        }
        Entity parent = entity.getParent();
        if (parent == null) {
            return null;
        }
        // Non-persistent or invalid parents, mapped superclasses among them, are skipped by
        // climbing further.
        if (parent.isValid() && parent.isPersistentEntity()) {
            return parent;
        }
        // Keyed on the current entity; if the same entity is already being resolved on this thread
        // the guard returns null, so a cyclic chain ends with null instead of overflowing the
        // stack.
        return RecursionManager.doPreventingRecursion(entity, false, () -> getPersistentParent(parent));
    }

    @Contract(pure = true)
    @NotNull
    public static Entity.InheritanceType getInheritanceType(Entity entity) {
        // A strategy declared on the entity itself wins; otherwise the nearest ancestor's strategy
        // is inherited.
        Entity.InheritanceType inheritanceType = entity.getInheritanceType();
        if (inheritanceType != null) {
            return inheritanceType;
        }

        Entity parentEntity = entity.getParent();
        if (parentEntity != null) {
            // A null here means the recursion guard fired on a cycle, which falls back to
            // SINGLE_TABLE like a chain with no strategy at all.
            Entity.InheritanceType result = RecursionManager.doPreventingRecursion(entity, false, () -> getInheritanceType(parentEntity));
            return result == null
                    ? Entity.InheritanceType.SINGLE_TABLE
                    : result;
        }

        return Entity.InheritanceType.SINGLE_TABLE;
    }

    /**
     * Generates the table name for the given class name.
     */
    @Nullable
    public abstract String generateTableName(@NotNull String className);

    public abstract String generateInverseJoinColumnName(EntityAttribute attr, String pkColumnName);


    /**
     * The prefix "IDX_" and the unique flag go to EntityUtil, which builds the actual name.
     */
    public String generateIndexName(Entity entity, List<String> column, boolean isUnique) {
        return EntityUtil.calculateIndexName("IDX_", entity, column, isUnique);
    }


    public String generateConstraintName(Entity entity, List<String> column) {
        // Unique constraints use the prefix "UC_" and always pass false as the unique flag.
        return EntityUtil.calculateIndexName("UC_", entity, column, false);
    }

    public static boolean tableNameNotUnique(Project project, String tableName, String className) {
        // Searches entities in the all-scope, which takes in libraries as well as project sources.
        GlobalSearchScope globalScope = GlobalSearchScope.allScope(project);
        EntitySearch entitySearch = EntitySearch.getInstance(project);

        // The check runs as a Computable handed to EntityUtil.ra, and its Boolean is returned.
        return EntityUtil.ra((Computable<Boolean>) () ->
                entitySearch.getEntities(globalScope)
                        .stream()
                        .anyMatch(entityPsi -> !Objects.equals(entityPsi.getName(), className)
                                && Objects.equals(EntityUtil.getTable(entityPsi), tableName))
        );
    }

    @Nullable
    public static Entity getHierarchyRoot(Entity entity) {
        if (entity == null) {
            return null;
        }
        Entity previous = entity;
        Entity parent = entity.getParent();
        if (parent == null || !parent.isValid()) {
            return previous;
        }
        // Visited list for cycle detection; on a repeat it also forms the message of the
        // exception.
        List<Entity> hierarchy = new ArrayList<>();
        hierarchy.add(entity);
        hierarchy.add(parent);
        // Climbs while parents are valid persistent entities, so previous ends as the last
        // persistent entity reached.
        while (parent != null
                && parent.isValid()
                && parent.isPersistentEntity()
                && !parent.equals(entity)) {

            previous = parent;
            parent = parent.getParent();
            // A repeated ancestor means cyclic inheritance; the repeat is appended so the message
            // shows the full loop.
            if (hierarchy.contains(parent)) {
                hierarchy.add(parent);
                throw new IllegalStateException("Cyclic inheritance: " + hierarchy);
            }
            hierarchy.add(parent);
        }
        // The loop stopped at a mapped superclass; the persistent entities above it belong to the
        // same hierarchy. Example: E extends MS (mapped superclass) extends R (entity): the loop
        // stops at MS, MS has R above it, and the recursive call from MS returns R.
        if (parent != null && parent.isMappedSuperclass()) {
            if (!hasPersistentAncestor(parent)) {
                return previous;
            }
            return getHierarchyRoot(parent);
        }
        return previous;
    }

    /**
     * Climbs through valid ancestors of any kind and returns true at the first persistent entity;
     * an invalid or missing parent ends the climb with false.
     */
    private static boolean hasPersistentAncestor(Entity entity) {
        Entity parent = entity.getParent();
        while (parent != null && parent.isValid()) {
            if (parent.isPersistentEntity()) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    /**
     * Finds the attribute of the entity that is the inverse side of a mapping.
     *
     * @param entity       a passed entity.
     * @param attributeType its attribute type.
     * @param mappedBy      its mappedBy
     * @return inverse EntityAttribute.
     */
    @Nullable
    public static EntityAttribute getInverseAttribute(Entity entity, Entity attributeType, String mappedBy) {
        // Returns the first attribute whose type FQN matches and whose mappedBy equals the given
        // value; mappedBy must not be null because equals is called on it.
        for (EntityAttribute attribute : entity.getAttributes()) {
            Datatype currAttrType = attribute.getType();

            if (attributeType.getFqn().equals(currAttrType.getFqn())
                    && mappedBy.equals(attribute.getMappedBy())) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Looks for the related attribute.
     *
     * @param entity   the currently edited entity.
     * @param attr     the attribute selected for editing in the table.
     * @param cardinality related entity cardinality
     * @return an EntityAttribute object.
     */
    @Nullable
    public static EntityAttribute getRelatedAttr(Entity entity, EntityAttribute attr, EntityAttribute.Cardinality cardinality) {
        // Requires a matching mappedBy when many-to-many pairs are checked.
        return getRelatedAttr(entity, attr, cardinality, false);
    }

    @Nullable
    public static EntityAttribute getRelatedAttr(Entity entity, EntityAttribute attr, EntityAttribute.Cardinality cardinality, boolean ignoreMappedBy) {

        Datatype datatype = attr.getType();

        // Only entity-typed attributes can have a counterpart on the other side.
        if (!(datatype instanceof Entity)) {
            return null;
        }
        Entity type = (Entity) datatype;
        for (EntityAttribute relatedAttr : type.getAttributes()) {
            Datatype relatedAttrType = relatedAttr.getType();

            // Scans the target entity for attributes pointing back at this entity with the
            // requested cardinality; for any cardinality but many-to-many the first such attribute
            // is the answer.
            if (entity.getFqn().equals(relatedAttrType.getFqn())
                    && relatedAttr.getCardinality() == cardinality) {
                if (cardinality != EntityAttribute.Cardinality.MANY_TO_MANY) {
                    return relatedAttr;
                }
                if (isRelatedManyToManyAttribute(attr, relatedAttr, ignoreMappedBy)) {
                    return relatedAttr;
                }
            }
        }

        return null;
    }

    /**
     * A many-to-many pair matches in three cases: both sides own the same join table name
     * (Objects.equals, so two null names also match); the related side owns and either this side
     * does not, or both own and this side's join table is empty, with this side's mappedBy naming
     * the related attribute; or this side owns, the related does not, and the related mappedBy
     * names this attribute. Example: User.roles owns and Role.users has mappedBy "roles", which
     * fits the third case.
     */
    private static boolean isRelatedManyToManyAttribute(EntityAttribute attr, EntityAttribute relatedAttr, boolean ignoreMappedBy) {
        boolean attrOwner = attr.isOwner();
        boolean relatedOwner = relatedAttr.isOwner();
        JoinTable attrJt = attr.getJoinTable();
        JoinTable relatedJt = relatedAttr.getJoinTable();

        if (relatedOwner && attrOwner
                && Objects.equals(relatedJt.getName(), attrJt.getName())) {
            return true;
        }
        // ignoreMappedBy drops the name test in this case and in the last one, leaving only
        // ownership and join-table rules.
        if (((relatedOwner && !attrOwner) || (attrOwner && attrJt.isEmpty() && relatedOwner))
                && (ignoreMappedBy || Objects.equals(relatedAttr.getName(), attr.getMappedBy()))) {
            return true;
        }

        return !relatedOwner && attrOwner && (ignoreMappedBy || Objects.equals(relatedAttr.getMappedBy(), attr.getName()));
    }

    public abstract String generateJoinTableName(String aTableName, String bTableName);

    public abstract String generateJoinColumnName(Entity entity, String columnName);

    @NotNull
    public static String getTableName(@Nullable Entity entity) {
        // Null yields an empty string, so callers always get a non-null name.
        if (entity == null) {
            return "";
        }
        // An explicit table wins; otherwise the nearest ancestor with one supplies it, and a root
        // without a table ends in "" through the null branch.
        if (!Strings.isNullOrEmpty(entity.getTable())) {
            return entity.getTable();
        }
        String name = RecursionManager.doPreventingRecursion(entity, false, () -> getTableName(entity.getParent()));

        // Null from the recursion guard on a cyclic chain also becomes "".
        return name == null ? "" : name;
    }

    public static boolean mustHaveDiscriminator(Entity entity, Project project) {
        // Audit entities answer the way their audited entity does.
        if (entity instanceof AuditEntity) {
            return mustHaveDiscriminator(((AuditEntity) entity).getAuditedEntity(), project);
        }
        Entity root = EntityDesignHelper.getHierarchyRoot(entity);
        Entity.InheritanceType entityInheritanceType = EntityDesignHelper.getInheritanceType(entity);

        return mustHaveDiscriminator(entity, root, entityInheritanceType, project);
    }

    /**
     * Only a hierarchy root, compared by identity, can need a discriminator. JOINED needs one when
     * a discriminator column is named or the project is not a Hibernate project; SINGLE_TABLE
     * needs one when a column is named or a persistent child exists; any other strategy never
     * does.
     */
    public static boolean mustHaveDiscriminator(Entity entity, Entity root, Entity.InheritanceType inheritanceType, Project project) {
        boolean isExistDiscrColumn = StringUtils.isNotBlank(entity.getDiscriminatorColumnName());

        return root == entity &&
                ((inheritanceType == Entity.InheritanceType.JOINED && (isExistDiscrColumn || !HProjectUtils.isHibernateProject(project))) ||
                        (inheritanceType == Entity.InheritanceType.SINGLE_TABLE && (isExistDiscrColumn || EntityDesignHelper.existPersistentChild(entity, project))));
    }

    private static Collection<EntityAttribute> getEmbeddedAttributes(Entity entity) {
        // Guava's filter gives a live view over the attribute collection, skipping nulls and
        // non-embedded attributes.
        return Collections2.filter(entity.getAttributes(), input -> input != null && input.isEmbedded());
    }


    /**
     * Merges the column maps of every embedded attribute; a later embedded attribute mapping the
     * same column replaces the earlier entry, and insertion order is kept.
     */
    public Map<String, AttributeOverrideStore> fetchEmbeddedAttributes(Entity entity) {
        Map<String, AttributeOverrideStore> attributes = new LinkedHashMap<>();
        for (EntityAttribute attr : EntityDesignHelper.getEmbeddedAttributes(entity)) {
            attributes.putAll(fetchEmbeddedAttributes(attr));
        }
        return attributes;
    }

    /**
     * Gathers columns of composite-key reference attributes; to-many attributes are skipped, and a
     * null cardinality is treated as single-valued.
     */
    public static List<EntityAttribute> fetchCompKeyAttributes(Entity entity) {
        List<EntityAttribute> attributes = new ArrayList<>();
        for (EntityAttribute attr : entity.getAttributes()) {
            EntityAttribute.Cardinality cardinality = attr.getCardinality();
            if (attr.isCompKeyType() && (cardinality == null || !cardinality.isToMany())) {
                attributes.addAll(EntityDesignHelper.fetchCompKeyAttributes(attr));
            }
        }
        return attributes;
    }

    public static List<EntityAttribute> fetchCompKeyAttributes(EntityAttribute attribute) {
        // The join-column map is searched by value for the referenced column, and the matching key
        // becomes the local column name.
        LinkedHashMap<String, String> attrJoinColumns = attribute.getJoinColumns();

        // Needs both a composite-key type and at least one join column; either missing gives an
        // empty list.
        if (!attribute.isCompKeyType() || attrJoinColumns.isEmpty()) {
            return Collections.emptyList();
        }
        // The cast relies on isCompKeyType having passed, which is taken to mean the type is an
        // entity.
        Entity attributeType = (Entity) attribute.getType();
        List<EntityAttribute> compKeyIdAttrs = attributeType.getCompKeyIdAttrs();
        if (compKeyIdAttrs.isEmpty()) {
            return Collections.emptyList();
        }
        List<EntityAttribute> result = new ArrayList<>();
        for (EntityAttribute embAttr : compKeyIdAttrs) {
            String embAttrColumnName = EntityDesignHelper.getEmbeddedAttrColumnName(attributeType, embAttr);

            if (embAttrColumnName == null) {
                continue;
            }
            // Maps the referenced id column to this side's column through the join-column map.
            String columnName = HProjectUtils.getKeyFromValue(attrJoinColumns, embAttrColumnName);

            // Blank names are dropped, and so is a column already produced, compared without case.
            if (StringUtils.isNotBlank(columnName)
                    && result.stream().noneMatch(a -> columnName.equalsIgnoreCase(a.getColumn()))) {

                // Copies the id attribute with the local column and the owner's mandatory flag, so
                // the original model is left unchanged.
                EntityAttributeModel copyAttribute = new CachedEntityAttributeModel();
                copyAttribute.copyFromWithMemberReference(embAttr);
                copyAttribute.setColumn(columnName);
                copyAttribute.setMandatory(attribute.isMandatory());

                result.add(copyAttribute);
            }
        }
        return result;
    }

    /**
     * Calculate name of embedded attr column name in parent entity
     *
     * @see EntityAttribute#getColumn()
     */
    @Nullable
    public static String getEmbeddedAttrColumnName(Entity attributeRefType, EntityAttribute embAttr) {
        // Transient attributes and attributes without a column contribute nothing.
        String embAttrColumnName = embAttr.getDdlManipulationColumn();
        if (embAttr.isTransient() || StringUtils.isBlank(embAttrColumnName)) {
            return null;
        }
        EntityAttribute typeIdAttr = attributeRefType.getIdAttributeOrNull();

        // An override declared on the referenced type's id attribute, if it has a column, replaces
        // the attribute's own column.
        AttributeOverride attributeOverride = typeIdAttr == null ? null : typeIdAttr.getAttributeOverride(embAttr.getName());
        if (attributeOverride != null && StringUtil.isNotEmpty(attributeOverride.getColumn())) {
            embAttrColumnName = attributeOverride.getColumn();
        }
        return embAttrColumnName;
    }


    /**
     * Analyses embedded attributes and creates mapping for them.
     *
     * @param attribute an attribute to be analyzed.
     * @return the embedded attributes keyed by column name.
     */
    public Map<String, AttributeOverrideStore> fetchEmbeddedAttributes(EntityAttribute attribute) {
        // Starts resolution with an empty chain of enclosing attributes.
        return resolveEmbeddedAttributes(attribute, new LinkedList<>());
    }

    /**
     * @param embeddedAttribute embedded or element collection attribute
     * @return embeddable entity
     */
    public static Entity getEmbeddedEntity(EntityAttribute embeddedAttribute) {
        // Accepts embedded attributes, or element collections whose type is an entity. Anything
        // else fails with IllegalArgumentException, and an embedded attribute of non-entity type
        // fails with IllegalStateException.
        Datatype embeddedAttributeType = embeddedAttribute.getType();

        if (!embeddedAttribute.isEmbedded() && (embeddedAttribute.getMappingType() != EntityAttribute.MappingType.ELEMENT_COLLECTION
                || !(embeddedAttributeType instanceof Entity))) {
            throw new IllegalArgumentException("Attribute is not embedded: " + embeddedAttribute.getName());
        }
        if (!(embeddedAttributeType instanceof Entity)) {
            throw new IllegalStateException("Cannot find embeddable entity, FQN: " + embeddedAttributeType.getFqn());
        }

        return (Entity) embeddedAttributeType;
    }

    /**
     * The chain starts at the innermost embedded attribute. At each level the override is looked
     * up by the current name, then that level's name is prefixed. Outer matches replace inner
     * ones, so the outermost override wins. Example: chain [geo, address] and field "lat": geo is
     * asked for "lat", then address for "geo.lat".
     */
    @Nullable
    private static AttributeOverride getAttributeOverride(LinkedList<EntityAttribute> embeddedHierarchy, EntityAttribute attr) {
        AttributeOverride result = null;
        String attrName = attr.getName();
        for (EntityAttribute curr : embeddedHierarchy) {
            AttributeOverride attributeOverride = curr.getAttributeOverride(attrName);
            if (attributeOverride != null) {
                result = attributeOverride;
            }
            attrName = curr.getName() + "." + attrName;
        }
        return result;
    }

    /**
     * Maps each column of the embeddable, including nested embeddables, to its field and any
     * override in force. Callers must pass a chain they do not reuse, since the attribute is
     * pushed onto it.
     */
    public Map<String, AttributeOverrideStore> resolveEmbeddedAttributes(EntityAttribute attribute, LinkedList<EntityAttribute> embeddedHierarchy) {
        Map<String, AttributeOverrideStore> attributes = new LinkedHashMap<>();
        Entity embedded = EntityDesignHelper.getEmbeddedEntity(attribute);

        // The current attribute goes to the head so getAttributeOverride walks from inner to
        // outer.
        embeddedHierarchy.addFirst(attribute);
        for (EntityAttribute attrOfEmbedded : embedded.getAllAttributes()) {
            if (attrOfEmbedded.isEmbedded()) {
                // An embeddable already on the chain would recurse forever, so it is skipped.
                if (embeddedHierarchy.contains(attrOfEmbedded)) {
                    continue;
                }
                // Each branch gets its own copy of the chain, so sibling branches never see each
                // other's entries.
                attributes.putAll(resolveEmbeddedAttributes(attrOfEmbedded, new LinkedList<>(embeddedHierarchy)));
            } else if (attrOfEmbedded.isPersistent()) {
                // The natural-id flag comes from the attribute being resolved, not from the inner
                // field.
                boolean isNaturalId = attribute.isNaturalId();
                AttributeOverride attributeOverride = EntityDesignHelper.getAttributeOverride(embeddedHierarchy, attrOfEmbedded);

                if (attributeOverride != null) {
                    // An override without a column is filled in place with the field's own or
                    // generated column, which changes the shared override object.
                    if (StringUtil.isEmpty(attributeOverride.getColumn())) {
                        String attributeOverrideColumnName = getAttributeOverrideColumnName(embedded, attrOfEmbedded);
                        if (StringUtil.isNotEmpty(attributeOverrideColumnName)) {
                            attributeOverride.setColumn(attributeOverrideColumnName);
                        }
                    }
                    if (StringUtil.isNotEmpty(attributeOverride.getColumn())) {
                        // Entries are keyed by column; a later field on the same column replaces
                        // the earlier one.
                        attributes.put(attributeOverride.getColumn(), new AttributeOverrideStore(attrOfEmbedded, attributeOverride, isNaturalId));
                    }
                } else {
                    // No override: the field's own or generated column is the key, and fields with
                    // no resolvable column are dropped.
                    String attributeOverrideColumnName = getAttributeOverrideColumnName(embedded, attrOfEmbedded);
                    if (StringUtil.isNotEmpty(attributeOverrideColumnName)) {
                        attributes.put(attributeOverrideColumnName, new AttributeOverrideStore(attrOfEmbedded, null, isNaturalId));
                    }
                }
            }
        }

        // The finished map still goes through MapsId re-keying.
        return processEmbeddedColumnNameByMapsId(attribute, attributes);
    }

    @Nullable
    private String getAttributeOverrideColumnName(Entity embedded, EntityAttribute attr) {
        // An explicit DDL column is preferred over a generated name.
        if (!Strings.isNullOrEmpty(attr.getDdlManipulationColumn())) {
            return attr.getDdlManipulationColumn();
        }

        String attrColumnName = generateAttributeColumnName(attr);

        if (attrColumnName == null) {
            log.debug("Studio cannot resolve embedded attribute '" + attr.getName() +
                    "' of entity '" + embedded.getClassName() + "'");
            return null;
        }
        return attrColumnName;
    }

    private Map<String, AttributeOverrideStore> processEmbeddedColumnNameByMapsId(EntityAttribute ownerAttribute, Map<String, AttributeOverrideStore> attributes) {
        // Re-keying applies only to non-expired PSI-backed id attributes with at least one
        // resolved column; otherwise the map is returned as is.
        if (!ownerAttribute.isId() || !(ownerAttribute instanceof EntityAttributePsi)
                || ownerAttribute.isExpired() || attributes.isEmpty()) {
            return attributes;
        }

        EntityPsi ownerEntity = ((EntityAttributePsi) ownerAttribute).getEntity();
        // Attributes of the owning entity that carry a MapsId value are the only candidates.
        List<EntityAttribute> mapsIdAttrs = StreamEx.of(ownerEntity.getAttributes())
                .filter(attr -> StringUtil.isNotEmpty(attr.getMapsIdValue()))
                .toList();
        if (mapsIdAttrs.isEmpty()) {
            return attributes;
        }

        Map<String, AttributeOverrideStore> result = new LinkedHashMap<>();
        for (Map.Entry<String, AttributeOverrideStore> entry : attributes.entrySet()) {
            AttributeOverrideStore embedAttr = entry.getValue();

            // A field named by a MapsId value is re-keyed to that attribute's column, keeping
            // order. Example: field "userId" on USER_ID, with attribute user marked MapsId
            // "userId" on column USER_FK, ends up under USER_FK.
            EntityAttribute foundMapsIdAttr = StreamEx.of(mapsIdAttrs)
                    .findFirst(attr -> Objects.equals(attr.getMapsIdValue(), embedAttr.attribute.getName()))
                    .orElse(null);
            if (foundMapsIdAttr == null) {
                result.put(entry.getKey(), embedAttr);
            } else {
                result.put(foundMapsIdAttr.getColumn(), embedAttr);
            }
        }
        return result;
    }

    /**
     * Returns list of attributes by entity with using {@link Entity.InheritanceType#TABLE_PER_CLASS}
     *
     * @param entity current entity
     */
    public static List<EntityAttribute> getAttributesUseFromTablePerClass(Entity entity) {
        // Invalid entities yield an empty list; a valid entity with no root fails the checkNotNull
        // below.
        if (!entity.isValid()) {
            return Collections.emptyList();
        }
        Entity root = EntityDesignHelper.getHierarchyRoot(entity);

        Preconditions.checkNotNull(root, "Not found root entity for " + entity.getFqn());

        Entity closestParentWithStrategy = getParentWithStrategy(entity);
        Entity persistentParent = EntityDesignHelper.getPersistentParent(entity);
        List<EntityAttribute> attributes;

        // Three groups, since && binds before ||: the root declares TABLE_PER_CLASS, is the
        // nearest strategy holder, and the entity declares nothing while having a persistent
        // parent; or the entity itself declares TABLE_PER_CLASS and has a persistent parent; or a
        // non-root nearest strategy holder declares TABLE_PER_CLASS. These cases take inherited
        // attributes too.
        if (persistentParent != null && root.getInheritanceType() == Entity.InheritanceType.TABLE_PER_CLASS
                && root == closestParentWithStrategy && entity.getInheritanceType() == null
                || persistentParent != null && entity.getInheritanceType() == Entity.InheritanceType.TABLE_PER_CLASS
                || closestParentWithStrategy != null && root != closestParentWithStrategy
                && closestParentWithStrategy.getInheritanceType() == Entity.InheritanceType.TABLE_PER_CLASS) {
            attributes = entity.getAllAttributes();
        } else {
            // Otherwise only declared attributes, copied into a new list.
            attributes = new ArrayList<>(entity.getAttributes());
        }
        return attributes;
    }

    public static List<String> getPrimaryKeyJoinColumnName(Entity entity) {
        // Explicit primary-key join column names win; otherwise the id column is the single entry,
        // or the list is empty when it has none.
        if (!entity.getPrimaryKeyJoinColumnNames().isEmpty()) {
            return entity.getPrimaryKeyJoinColumnNames();
        }
        EntityAttribute id = entity.getIdAttribute();
        return id.getColumn() == null ? List.of() : List.of(id.getColumn());
    }

    public static List<EntityAttribute> getMappedSuperClassAttributes(Entity entity) {
        // Collects attributes from each directly chained mapped superclass, stopping at the first
        // parent that is not one.
        List<EntityAttribute> entityAttributes = new ArrayList<>();
        Entity parent = entity.getParent();
        if (parent != null && parent.isMappedSuperclass()) {
            // Audit entities take their inherited attributes directly and do not recurse.
            if (entity instanceof AuditEntity) {
                entityAttributes.addAll(entity.getInheritedAttributes());
            } else {
                entityAttributes.addAll(parent.getAttributes());
                entityAttributes.addAll(getMappedSuperClassAttributes(parent));
            }
        }
        return entityAttributes;
    }

    public List<Entity> getChildEntitiesSingleTableStrategy(Entity entity) {
        // Only a SINGLE_TABLE strategy, declared, inherited or defaulted, yields children.
        if (EntityDesignHelper.getInheritanceType(entity) != Entity.InheritanceType.SINGLE_TABLE) {
            return Collections.emptyList();
        }
        if (entity instanceof AuditEntity) {
            // Children of the audited entity are found first; each PSI-backed child is mapped to
            // its audit counterpart and nulls are dropped.
            return getChildEntitiesSingleTableStrategy(((AuditEntity) entity).getAuditedEntity()).stream()
                    .filter(it -> it instanceof EntityPsi)
                    .map(it -> AuditEntity.getInstance((EntityPsi) it))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
        }

        GlobalSearchScope scope = GlobalSearchScope.allScope(project);
        PsiClass entityClass;
        // A valid PSI-backed entity gives its class directly; otherwise the class is looked up by
        // FQN, and a miss yields an empty list.
        if (entity instanceof EntityPsi && entity.isValid()) {
            entityClass = ((EntityPsi) entity).getPsiClass();
        } else {
            entityClass = JavaPsiFacade.getInstance(project).findClass(entity.getFqn(), scope);
        }
        if (entityClass == null) {
            return Collections.emptyList();
        }

        List<Entity> result = new ArrayList<>();
        // Finds all transitive inheritors, anonymous classes excluded, then keeps only classes
        // EntityUtil.isEntity accepts after QueryUtil.uniqueByFqn.
        Query<PsiClass> baseQuery = ClassInheritorsSearch.search(entityClass, scope, true, true, false);
        new FilteredQuery<>(QueryUtil.uniqueByFqn(baseQuery), EntityUtil::isEntity).forEach((Consumer<PsiClass>) psiClass ->
                result.add(EntityPsi.getInstance(psiClass))
        );

        return result;
    }

    /**
     * Indexes and unique constraints listing prevColumn get it replaced in place. A null or
     * whitespace-only currColumn removes the column, and the LinkedHashSet keeps order while
     * merging duplicates. Example: [A, B, C] with B renamed to A becomes [A, C].
     */
    public static void updateColumnInIndex(String prevColumn, @Nullable String currColumn, Entity entity) {
        StreamEx.of(entity.getIndexes())
                .append(entity.getUniqueConstraints())
                .filter(index -> index.getAttributes().contains(prevColumn))
                .forEach(index -> {
                    LinkedHashSet<String> updatedAttrs = StreamEx.of(index.getAttributes())
                            .map(attr -> Objects.equals(prevColumn, attr) ? StringUtil.nullize(currColumn, true) : attr)
                            .nonNull()
                            .collect(Collectors.toCollection(LinkedHashSet::new));
                    index.setAttributes(updatedAttrs);
                });
    }

    @Nullable
    public static EntityAttribute.Cardinality getCardinalityForMappedBy(EntityAttribute.Cardinality cardinality) {
        // Returns the cardinality the opposite side of a mappedBy pair has; null or any other
        // value gives null.
        if (cardinality == null) {
            return null;
        }
        switch (cardinality) {
            case ONE_TO_ONE:
                return EntityAttribute.Cardinality.ONE_TO_ONE;
            case ONE_TO_MANY:
                return EntityAttribute.Cardinality.MANY_TO_ONE;
            case MANY_TO_ONE:
                return EntityAttribute.Cardinality.ONE_TO_MANY;
            case MANY_TO_MANY:
                return EntityAttribute.Cardinality.MANY_TO_MANY;
            default:
                return null;
        }
    }

    /**
     * Lists dotted paths to attributes of referenceAttrType whose type is relatedEntity with the
     * given cardinality, descending into embedded entity attributes. Example: embedded "shipping"
     * holding a MANY_TO_ONE "customer" of type Customer yields "shipping.customer".
     */
    public static List<String> getMappedByAttributes(Entity relatedEntity, Entity referenceAttrType, @Nullable String parentAttrPath,
                                                     EntityAttribute.Cardinality relatedCardinality) {
        List<EntityAttribute> attributes = referenceAttrType.getAllAttributes();
        List<String> newValues = new ArrayList<>();
        for (EntityAttribute attr : attributes) {
            EntityAttribute.Cardinality currCardinality = attr.getCardinality();
            Datatype attrType = attr.getType();
            if (relatedEntity.getFqn().equals(attrType.getFqn())
                    && currCardinality != null && currCardinality.equals(relatedCardinality)) {
                newValues.add(calculateAttributePath(parentAttrPath, attr));
            }
            if (attr.getMappingType() == EntityAttribute.MappingType.EMBEDDED && attrType instanceof Entity) {
                String embeddedAttrPath = calculateAttributePath(parentAttrPath, attr);
                newValues.addAll(getMappedByAttributes(relatedEntity, ((Entity) attrType), embeddedAttrPath, relatedCardinality));
            }
        }
        return newValues;
    }

    private static String calculateAttributePath(String parentAttrPath, EntityAttribute attribute) {
        // Without a parent path the path is just the attribute name.
        return (parentAttrPath == null ? "" : (parentAttrPath + "."))
                + attribute.getName();
    }

    /**
     * Value stored per column in the embedded maps: the embeddable's field, the override in force
     * (null if none), and the natural-id flag of the enclosing attribute.
     */
    public static class AttributeOverrideStore {
        private final EntityAttribute attribute;
        private final AttributeOverride attributeOverride;
        private final boolean isNaturalId;

        public AttributeOverrideStore(@NotNull EntityAttribute attribute, @Nullable AttributeOverride attributeOverride, boolean isNaturalId) {
            this.attribute = attribute;
            this.attributeOverride = attributeOverride;
            this.isNaturalId = isNaturalId;
        }

        @NotNull
        public EntityAttribute getAttribute() {
            return attribute;
        }

        @Nullable
        public AttributeOverride getAttributeOverride() {
            return attributeOverride;
        }

        public boolean isNaturalId() {
            return isNaturalId;
        }
    }

}
