package com.telsaria.ampjpb.model;

import com.google.common.base.Strings;
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel;
import com.telsaria.ampjpb.db.ddl.LiquibaseGeneratorManager;
import com.telsaria.ampjpb.exceptions.SilentException;
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.JpaClassInspectorModel;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.SCollectionUtilKt;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Design-time model of a JPA class (entity, embeddable or mapped superclass) with lookups for
 * attributes, columns, ids and overrides across the inheritance chain. Equality and hash code
 * depend only on the fully qualified name.
 */
public abstract class Entity extends UserDataHolderBase implements DataModelItem, JpaClassInspectorModel {

    public static final Entity[] EMPTY_ARRAY = new Entity[0];

    public static final String IMPORTED = "imported";
    public static final String UNMAPPED_COLUMNS = "unmappedColumns";
    public static final String DB_VIEW = "dbView";
    public static final String PACKAGE_NAME = "packageName";
    public static final String CLASS_NAME = "className";
    public static final String NAME = "name";
    public static final String DATA_STORE = "dataStore";
    public static final String TABLE = "table";
    public static final String DISCRIMINATOR = "discriminator";
    public static final String PARENT = "parent";
    public static final String COMP_KEY_TYPE = "compKeyType";
    public static final String PARENT_PACKAGE = "parentPackage";
    public static final String PARENT_CLASS_NAME = "parentClassName";
    public static final String EMBEDDABLE = "embeddable";
    public static final String PERSISTENT_ENTITY = "persistentEntity";
    public static final String REPLACE_PARENT = "replaceParent";
    public static final String SYSTEM_LEVEL = "systemLevel";
    public static final String NAME_PATTERN = "namePattern";
    public static final String INHERITANCE_TYPE = "inheritanceType";
    public static final String DISCRIMINATOR_COL_NAME = "discriminatorColumnName";
    public static final String DISCRIMINATOR_TYPE = "discriminatorType";
    public static final String DISCRIMINATOR_LENGTH = "discriminatorLength";
    public static final String PRIMARY_KEY_JOIN_COL_NAME = "primaryKeyJoinColumnName";
    // used in joined inheritance
    public static final String PRIMARY_KEY_REFERENCED_COL_NAME = "primaryKeyReferencedColumnName";
    public static final String MAPPED_SUPERCLASS = "mappedSuperclass";
    public static final String ATTRIBUTES = "attributes";
    public static final String VIEWS = "views";
    public static final String FQN = "fqn";
    public static final String GENERATE_DDL = "generateDdl";
    public static final String PUBLISH_EVENTS = "publishEvents";
    public static final String TRAITS = "traits";

    public static final int BIG_DECIMAL_NO_VALUE = -1;

    public abstract com.intellij.openapi.module.Module getModule();

    public abstract boolean isPersistentEntity();

    /**
     * @return true if neither mapped super class, persistent entity nor embeddable
     */
    public boolean isRegisterInMetaData() {
        return !isMappedSuperclass() && !isPersistentEntity() && !isEmbeddable();
    }


    public abstract boolean isMappedSuperclass();

    public abstract boolean isImmutable();

    public abstract boolean isDbView();

    public abstract boolean isLombokGetter();

    public abstract boolean isLombokSetter();

    public abstract boolean isLombokAllArgsConstructor();

    public abstract boolean isLombokNoArgsConstructor();

    public abstract boolean isLombokBuilder();

    public abstract boolean isLombokSuperBuilder();

    public abstract boolean isLombokToString();

    public abstract boolean isLombokOnlyExplicitlyIncluded();

    public abstract boolean isLombokData();

    public abstract boolean isLombokEqualsAndHashCode();

    public abstract boolean isLombokRequiredArgsConstructor();

    public abstract InheritanceType getInheritanceType();

    public abstract String getDiscriminatorColumnName();

    public abstract DiscriminatorType getDiscriminatorType();

    public abstract LinkedHashSet<AttributeOverride> getAttributeOverrides();

    /**
     * @return comma separated column names
     * @deprecated use {@link #getPrimaryKeyJoinColumnNames()}
     */
    @Deprecated
    public abstract String getPrimaryKeyJoinColumnName();
    public abstract List<String> getPrimaryKeyJoinColumnNames();

    /**
     * Used by JOINED inheritance
     *
     * @return primaryKeyJoinColumn from the parentEntity, that is referenced with every row of a child entity
     */
    public abstract String getPrimaryKeyReferencedColumnName();

    /**
     * Used by JOINED inheritance
     */
    public abstract String getPrimaryKeyColumnDefinition();

    @NotNull
    public abstract List<Index> getIndexes();

    @NotNull
    public abstract List<NamedQuery> getNamedQueries();

    @NotNull
    public abstract List<HibernateCustomTypeModel> getHibernateTypes();

    @NotNull
    public abstract List<Index> getUniqueConstraints();

    public abstract boolean isEmbeddable();

    @NotNull
    public abstract List<Method> getMethods();

    /**
     * @return Maybe fqn or className
     */
    @Nullable
    public abstract String getParentFqn();

    @Nullable
    public abstract Entity getParent();

    @Nullable
    public abstract String getName();

    private Set<String> nameParts = null;

    /**
     * Computed once from the class name split on camel-case boundaries and cached; later class
     * name changes are not reflected.
     */
    public Set<String> getNameParts() {
        if (nameParts == null) {
            String name = getClassName();
            if (name != null) {
                nameParts = Arrays.stream(HProjectUtils.CAMEL_CASE_PATTERN.split(name))
                        .collect(Collectors.toSet());
            } else
                nameParts = Collections.emptySet();
        }
        return nameParts;
    }

    public abstract String getTable();

    public abstract String getDiscriminator();

    @NotNull
    public abstract String getDiscriminatorLength();

    public abstract boolean isAbstractClass();

    @NotNull
    public abstract List<EntityAttribute> getAttributes();

    /**
     * @return true if the entity extends the given parent entity
     * @see #getParentFqn()
     * @see #getParent()
     */
    public abstract boolean isExtends(Entity parentEntity);

    @Nullable
    public abstract String getCatalog();

    @Nullable
    public abstract String getSchema();

    @Nullable
    public abstract String getComment();

    @Nullable
    public abstract SequenceGenerator getSequenceGenerator();

    @Nullable
    public abstract GenericGenerator getGenericGenerator();

    public abstract boolean isAudited();

    @Nullable
    public abstract AuditTable getAuditTable();

    public abstract List<EntityListener> getEntityListeners();

    @Nullable
    public abstract Integer getBatchSize();

    @Nullable
    public String getProcessedEntityName() {
        String name = getName();
        if (StringUtil.isNotEmpty(name))
            return name;
        else
            return getClassName();
    }

    @NotNull
    public List<Index> getIndexesWithUniqueConstraints() {
        List<Index> indexes = getIndexes();
        List<Index> uniqueConstraints = getUniqueConstraints();
        List<Index> result = new ArrayList<>(indexes.size() + uniqueConstraints.size());
        result.addAll(indexes);
        result.addAll(uniqueConstraints);
        return result;
    }

    public EntityModel getModel() {
        return new EntityModel(this);
    }


    // ---------------------------------------------------------------------------------------------------------------
    // UTILITIES
    // ---------------------------------------------------------------------------------------------------------------
    public enum EntityType {
        PERSISTENT("Entity"),
        EMBEDDABLE("Embeddable"),
        MAPPED_SUPERCLASS("Mapped Superclass"),
        ;

        private String value;

        EntityType(String value) {
            this.value = value;
        }

        public static EntityType getDefault() {
            return PERSISTENT;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // CUSTOM LOGIC
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Returns AO override for specified attribute name if overridden.
     *
     * @param attributeName attribute name
     * @return AO override for specified attribute name if overridden.
     */
    @Nullable
    public AttributeOverride getAttributeOverride(String attributeName) {
        return StreamEx.of(getAttributeOverrides())
                .findFirst(it -> Objects.equals(attributeName, it.getName()))
                .orElse(null);
    }

    /**
     * Returns AO override for specified attribute name if overridden, including the parents' overrides.
     */
    @Nullable
    public AttributeOverride getAttributeOverrideEx(String attributeName) {
        return StreamEx.of(getAllAttributeOverrides())
                .findFirst(it -> Objects.equals(attributeName, it.getName()))
                .orElse(null);
    }

    /**
     * Returns column name of attribute override or null if attr hasn't override.
     *
     * @param attribute entity attribute
     * @return column name of attribute override or null if attr hasn't override.
     */
    @Nullable
    public String getOverrideColumn(EntityAttribute attribute) {
        AttributeOverride attributeOverride = getAttributeOverrideEx(attribute.getName());
        return attributeOverride == null ? null : attributeOverride.getColumn();
    }

    /**
     * Returns single-column name or comma-separated column names if attr is complex.
     */
    public String getColumnName(Project project, EntityAttribute attribute) {
        return String.join(", ", getColumnNames(project, attribute));
    }

    /**
     * Resolution order: an attribute override wins, then for id attributes of a JOINED child the
     * primary key join columns, then composite key columns, then the plain column, then embedded
     * id columns; anything else gives an empty list.
     */
    public List<String> getColumnNames(Project project, EntityAttribute attribute) {
        String columnOverridden = getOverrideColumn(attribute);
        if (columnOverridden != null) return Collections.singletonList(columnOverridden);

        if (attribute.isId()) {
            InheritanceType inheritanceType = EntityDesignHelper.getInheritanceType(this);
            if (inheritanceType == InheritanceType.JOINED && EntityDesignHelper.getPersistentParent(this) != null) {
                List<String> primaryKeyJoinColumnNames = getPrimaryKeyJoinColumnNames();
                if (!primaryKeyJoinColumnNames.isEmpty()) {
                    return primaryKeyJoinColumnNames;
                }
            }
        }
        EntityAttribute.Cardinality cardinality = attribute.getCardinality();
        // To-many attributes are excluded so a collection of a composite type is not expanded into
        // key columns.
        if (attribute.isCompKeyType() && (cardinality == null || !cardinality.isToMany())) {
            List<EntityAttribute> compAttributes = EntityDesignHelper.fetchCompKeyAttributes(attribute);
            return StreamEx.of(compAttributes).map(EntityAttribute::getColumn).nonNull().toList();
        } else if (StringUtils.isNotBlank(attribute.getColumn())) {
            List<EntityAttribute> allAttributes = getAllAttributes();
            // A @MapsId mapping anywhere in the hierarchy replaces the column name returned here
            // for the id attribute it overrides.
            Pair<EntityAttribute, String> overriddenIdAttrColumnNameViaMapsId = LiquibaseGeneratorManager.getOverriddenIdAttrColumnNameViaMapsId(allAttributes);
            String idColumnName = attribute.getDdlManipulationColumn();
            if (overriddenIdAttrColumnNameViaMapsId != null
                    && Objects.equals(attribute, overriddenIdAttrColumnNameViaMapsId.first))
                idColumnName = overriddenIdAttrColumnNameViaMapsId.second;

            return Collections.singletonList(idColumnName);
        } else if (attribute.isId() && attribute.isEmbedded() && attribute.getType() != null) {
            Set<String> embeddedColumns = EntityDesignHelper.getInstance(project).fetchEmbeddedAttributes(attribute).keySet();
            return StreamEx.of(embeddedColumns)
                    .filter(StringUtils::isNotBlank)
                    .map(columnName -> DbIdentifierHelper.getDdlManipulationIdentifier(columnName))
                    .toList();
        } else
            return Collections.emptyList();
    }

    /**
     * Own overrides come first; a parent override is added as a copy only when no override of the
     * same name exists yet, so the nearest class wins. The visited list stops the walk on a cyclic
     * parent chain.
     */
    public LinkedHashSet<AttributeOverride> getAllAttributeOverrides() {
        LinkedHashSet<AttributeOverride> attributeOverrides = new LinkedHashSet<>(getAttributeOverrides());
        Entity parent = getParent();
        List<Entity> visitedNodes = new ArrayList<>();
        while (parent != null && !visitedNodes.contains(parent)) {
            visitedNodes.add(parent);
            for (AttributeOverride parentAo : parent.getAttributeOverrides()) {
                if (StreamEx.of(attributeOverrides)
                        .noneMatch(it -> Objects.equals(it.getName(), parentAo.getName())))
                    attributeOverrides.add(parentAo.copy());
            }
            parent = parent.getParent();
        }
        return attributeOverrides;
    }

    /**
     * Returns attributes list that create a field. A transient attribute requires
     * {@link EntityAttribute#isCreateField()}
     *
     * @return attributes list that create a field
     */
    @NotNull
    public List<EntityAttribute> getAttributesWithField() {
        List<EntityAttribute> result = new ArrayList<>();
        for (EntityAttribute attr : getAttributes()) {
            if (attr.isTransient() && !attr.isCreateField())
                continue;
            result.add(attr);
        }
        return result;
    }

    /**
     * Searches an own attribute by name, if not found then an inherited one, using equals.
     * <p>
     * DO NOT USE to search :transient and other customized attributes because they may not exist
     *
     * @return attribute or null, if the name is not found or the name is null
     */
    @Contract("null -> null")
    @Nullable
    public EntityAttribute getAttributeEx(@Nullable String name) {
        return getAttributeEx(name, false);
    }

    /**
     * Searches an own attribute by name, if not found then an inherited one, ignoring case if ignoreCase=true.
     * <p>
     * DO NOT USE to search :transient and other customized attributes because they may not exist
     *
     * @return attribute or null, if the name is not found or the name is null
     */
    @Contract("null, _ -> null")
    @Nullable
    public EntityAttribute getAttributeEx(@Nullable String name, boolean ignoreCase) {
        // Own attributes take precedence over inherited ones with the same name.
        EntityAttribute attribute = getAttribute(name, ignoreCase);
        if (attribute != null)
            return attribute;
        else {
            Predicate<EntityAttribute> predicate;
            if (ignoreCase)
                predicate = attr -> StringUtil.equalsIgnoreCase(name, attr.getName());
            else
                predicate = attr -> StringUtil.equals(name, attr.getName());

            return StreamEx.of(getInheritedAttributes())
                    .findFirst(predicate)
                    .orElse(null);
        }
    }

    /**
     * Searches an own (not inherited) attribute by name, using equals.
     * <p>
     * DO NOT USE to search :transient and other customized attributes because they may not exist
     *
     * @return attribute or null, if the name is not found or the name is null
     */
    @Contract("null -> null")
    @Nullable
    public EntityAttribute getAttribute(@Nullable String name) {
        return getAttribute(name, false);
    }

    /**
     * Searches an own (not inherited) attribute by name, ignoring case if ignoreCase=true
     * <p>
     * DO NOT USE to search :transient and other customized attributes because they may not exist
     *
     * @return attribute or null, if the name is not found or the name is null
     */
    @Contract("null, _ -> null")
    @Nullable
    public EntityAttribute getAttribute(@Nullable String name, boolean ignoreCase) {
        if (name == null)
            return null;

        Predicate<EntityAttribute> predicate;
        if (ignoreCase)
            predicate = attr -> StringUtil.equalsIgnoreCase(name, attr.getName());
        else
            predicate = attr -> StringUtil.equals(name, attr.getName());

        return StreamEx.of(getAttributes())
                .findFirst(predicate)
                .orElse(null);
    }

    public String getClearValidTable() {
        return DbIdentifierHelper.convertToClearValidIdentifier(getTable());
    }

    public String getClearTable() {
        return DbIdentifierHelper.trimEscapeQuotes(getTable(), true);
    }

    public boolean compareTable(String tableName) {
        return DbIdentifierHelper.compareIdentifier(getTable(), tableName);
    }

    /**
     * Use {@link #getIdAttributeOrNull} or {@link #getIdAttributes()} if null is allowed.
     * <p>
     * This method throws a {@link SilentException} if entity has no applicable id attribute.
     */
    @NotNull
    public EntityAttribute getIdAttribute() {
        EntityAttribute attribute = getIdAttributeOrNull();
        if (attribute != null)
            return attribute;
        throw new SilentException(
                String.format("Entity %s has no attribute applicable for table id column", getFqn()));
    }

    /**
     * @return first id attribute or null
     */
    @Nullable
    public EntityAttribute getIdAttributeOrNull() {
        List<EntityAttribute> idAttributes = getIdAttributes();
        return idAttributes.isEmpty() ? null : idAttributes.get(0);
    }

    /**
     * An expired entity yields no ids. Inherited ids are used only when the class declares none
     * itself, as with an abstract parent holding the id.
     */
    public List<EntityAttribute> getIdAttributes() {
        if (isExpired()) {
            return Collections.emptyList();
        } else {
            List<EntityAttribute> ids = StreamEx.of(getAttributes())
                    .filter(new IdPredicate()).toList();
            if (ids.isEmpty()) { // may be no attributes in entity if abstract
                ids = StreamEx.of(getInheritedAttributes())
                        .filter(new IdPredicate()).toList();
            }
            return ids;
        }
    }

    public static class IdPredicate implements com.google.common.base.Predicate<EntityAttribute> {

        @Override
        public boolean apply(@Nullable EntityAttribute input) {
            return input != null && input.isId();
        }
    }

    @Nullable
    public Entity getCompKeyType() {
        EntityAttribute idAttr = getIdAttributeOrNull();
        if (idAttr != null && idAttr.getType() instanceof Entity) {
            Entity compKeyType = (Entity) idAttr.getType();
            return compKeyType.isEmbeddable() ? compKeyType : null;
        } else {
            return null;
        }
    }

    /**
     * A single id attribute gives an empty list, since only an embeddable key or two or more id
     * attributes form a composite key.
     */
    public List<EntityAttribute> getCompKeyIdAttrs() {
        List<EntityAttribute> compKeyIdAttrs = new ArrayList<>();
        Entity compKeyType = getCompKeyType();
        if (compKeyType != null) {
            compKeyIdAttrs.addAll(compKeyType.getAttributes());
        } else {
            List<EntityAttribute> idAttributes = getIdAttributes();
            if (idAttributes.size() > 1)
                compKeyIdAttrs.addAll(idAttributes);
        }
        return compKeyIdAttrs;
    }

    /**
     * Checks if this Entity has one PK or multiple PKs
     *
     * @return true if the Entity has multiple PKs
     */
    public Boolean isEntityWithComplexCompKey() {
        return getCompKeyIdAttrs().size() > 1;
    }

    public boolean hasEqualsAndHashCode() {
        return getMethod("equals") != null && getMethod("hashCode") != null;
    }

    @Nullable
    public Method getMethod(String methodName) {
        return getMethods().stream()
                .filter(method -> Objects.equals(methodName, method.getName()))
                .findFirst().orElse(null);
    }

    /**
     * Returns the attributes inherited from the parent. If class is not extended returns empty list.
     */
    @NotNull
    public List<EntityAttribute> getInheritedAttributes() {
        // Validity is checked before the parent is fetched, and both sides again afterwards,
        // because a released entity must not be walked.
        if (!isValid())
            return Collections.emptyList();

        Entity parent = getParent();
        if (parent == null || !isValid() || !parent.isValid()) {
            return Collections.emptyList();
        } else {
            return getInheritedAttributesRecursive(parent);
        }
    }

    private List<EntityAttribute> getInheritedAttributesRecursive(Entity parent) {
        // Recursion guard keyed on this entity: a cyclic inheritance chain returns null from the
        // guard, which becomes an empty list instead of overflowing the stack.
        List<EntityAttribute> entityAttributes = RecursionManager.doPreventingRecursion(this, false,
                () -> {
                    // Ancestor attributes come before the parent's own ones, so the list runs from
                    // the root down.
                    return SCollectionUtilKt.union(parent.getInheritedAttributes(), parent.getAttributes());
                });
        return entityAttributes == null ? Collections.emptyList() : entityAttributes;
    }

    /**
     * Returns both inherited and own attributes (all attributes).
     * <p>
     * DO NOT USE to search :transient and other customized attributes because they may not exist
     *
     * @return both inherited and own attributes (all attributes).
     */
    @NotNull
    public List<EntityAttribute> getAllAttributes() {
        // Inherited attributes are listed before own ones.
        List<EntityAttribute> attrs = new ArrayList<>(getInheritedAttributes());
        attrs.addAll(getAttributes());
        return attrs;
    }

    /**
     * Looks attribute with specified name in inherited attributes.
     *
     * @param name attribute name
     * @return attribute or null.
     */
    @Nullable
    public EntityAttribute getInheritedAttribute(String name) {
        for (EntityAttribute attr : getInheritedAttributes()) {
            // Throws on a null name, unlike getAttribute which returns null.
            if (name.equals(attr.getName()))
                return attr;
        }
        return null;
    }

    public boolean hasAttribute(String name) {
        for (EntityAttribute attribute : getAttributes()) {
            // Attributes that do not create a field are not reported as present.
            if (attribute.getName().equals(name) && attribute.isCreateField())
                return true;
        }
        return false;
    }

    @Override
    public int compareTo(Datatype o) {
        return ObjectUtils.compare(getFqn(), o.getFqn());
    }

    /**
     * Always true, override if need.
     *
     * @return true if the entity is alive, false if this entity is released.
     */
    public boolean isValid() {
        return true;
    }

    @Nullable
    public EntityAttribute getAttributeByColumnName(@NotNull String columnName, boolean includeInheritance) {
        // Override lookup uses only this class's overrides, not the parents'. An overridden
        // attribute matches only its override column, never its original one.
        for (EntityAttribute attribute : includeInheritance ? getAllAttributes() : getAttributes()) {
            AttributeOverride columnOverridden = getAttributeOverride(attribute.getName());
            if (columnOverridden != null) {
                if (columnName.equalsIgnoreCase(columnOverridden.getColumn())) {
                    return attribute;
                }
            } else {
                if (attribute.compareColumn(columnName)) {
                    return attribute;
                }
            }
        }
        return null;
    }

    @Override
    @NotNull
    public InspectorModel.InfoPresentation getPresentation() {
        EntityType entityType;
        if (isMappedSuperclass()) {
            entityType = EntityType.MAPPED_SUPERCLASS;
        } else if (isEmbeddable()) {
            entityType = EntityType.EMBEDDABLE;
        } else {
            entityType = EntityType.PERSISTENT;
        }

        return new InspectorModel.InfoPresentation(getClassName(), entityType.toString(), AllIcons.Javaee.PersistenceEntity);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // UTILITY OVERRIDE
    // ---------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        String name = getName();
        String className = getClassName();
        // Falls back from name to class name, and to "unnamed" when both are null or empty.
        if (com.google.common.base.Strings.isNullOrEmpty(name) && com.google.common.base.Strings.isNullOrEmpty(className))
            return "unnamed";
        if (com.google.common.base.Strings.isNullOrEmpty(name))
            return className;
        return Strings.nullToEmpty(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any Entity subclass can be equal to another, so implementations with the same FQN
        // compare equal.
        if (o == null || !Entity.class.isAssignableFrom(o.getClass())) return false;
        Entity that = (Entity) o;
        return Objects.equals(getFqn(), that.getFqn());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getFqn());
    }

    public enum InheritanceType {
        SINGLE_TABLE, TABLE_PER_CLASS, JOINED,;

        public static InheritanceType getDefault() {
            return SINGLE_TABLE;
        }
    }

    public enum DiscriminatorType {
        STRING(Datatypes.BasicDatatype.String),
        CHAR(Datatypes.BasicDatatype.Character),
        INTEGER(Datatypes.BasicDatatype.Integer),;

        private Datatype datatype;

        public static DiscriminatorType getDefault() {
            return STRING;
        }

        DiscriminatorType(Datatype datatype) {
            this.datatype = datatype;
        }

        public String getClassname() {
            return datatype.getClassName();
        }

        public Datatype getDatatype() {
            return datatype;
        }
    }

}
