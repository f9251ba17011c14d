/*
 * Holds a mutable description of one persistent class: its package and class name, table and
 * schema mapping, inheritance and discriminator settings, primary-key join columns, Lombok flags,
 * auditing data, generators, and lists of attributes, methods, indexes, named queries and unique
 * constraints. Every field is volatile, so a reference written on one thread is seen by readers on
 * another, but a sequence of setter calls is not atomic as a group. An instance is built empty,
 * from a class name and package, or from another Entity through copyFrom. Getters mostly return
 * the stored objects directly, so callers that mutate a returned list change this model.
 */
package com.telsaria.ampjpb.model;

import com.google.common.base.Strings;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the Entity contract by storing each value in a field, so getModel can hand back the
 * instance itself.
 */
public class EntityModel extends Entity {
    /**
     * Has no initializer and the no-arg constructor does not set it, so it may be null; getFqn
     * checks for that.
     */
    protected volatile String packageName;

    /**
     * copyFrom never sets this, so a model built from another Entity starts with a null module.
     */
    protected volatile com.intellij.openapi.module.Module module;
    protected volatile String className;
    protected volatile String name;
    protected volatile String table;
    protected volatile String discriminator;
    /**
     * The no-arg constructor starts this as an empty mutable list; copyFrom replaces it with a
     * freshly built list.
     */
    protected volatile List<EntityAttribute> attributes;
    protected volatile List<Method> methods;
    protected volatile boolean mappedSuperclass;
    protected volatile boolean persistentEntity;
    protected volatile boolean embeddable;
    protected volatile boolean abstractClass;
    protected volatile boolean immutable;
    protected volatile boolean isDbView;
    protected volatile InheritanceType inheritanceType;
    protected volatile String discriminatorColumnName;
    protected volatile DiscriminatorType discriminatorType;
    protected volatile String discriminatorLength;
    /**
     * May hold the immutable lists built by setPrimaryKeyJoinColumnName, so adding to the list
     * returned by the getter can fail.
     */
    protected volatile List<String> primaryKeyJoinColumnNames;
    protected volatile String primaryKeyReferencedColumnName;
    protected volatile String primaryKeyColumnDefinitionName;
    protected volatile Entity parent;
    protected volatile List<Index> indexes;
    /**
     * Initialized at declaration, so it is non-null even on the EntityModel(Entity) path before
     * copyFrom replaces it.
     */
    protected volatile List<NamedQuery> namedQueries = new ArrayList<>();
    protected volatile List<HibernateCustomTypeModel> hibernateTypes;
    protected volatile List<Index> uniqueConstraints;
    /**
     * Not touched by copyFrom, so a copied model keeps it null.
     */
    protected volatile List<String> listeners;

    protected volatile boolean isLombokToString;
    protected volatile boolean isLombokAllArgsConstructor;
    protected volatile boolean isLombokNoArgsConstructor;
    protected volatile boolean isLombokBuilder;
    protected volatile boolean isLombokSuperBuilder;
    protected volatile boolean isLombokSetter;
    protected volatile boolean isLombokGetter;
    protected volatile boolean isLombokOnlyExplicitlyIncluded;
    protected volatile boolean isLombokData;
    protected volatile boolean isLombokEqualsAndHashCode;
    protected volatile boolean isLombokRequiredArgsConstructor;

    protected volatile LinkedHashSet<AttributeOverride> attributeOverrides;
    protected volatile String catalog;
    protected volatile String schema;
    protected volatile String comment;
    protected volatile SequenceGenerator sequenceGenerator;
    protected volatile GenericGenerator genericGenerator;

    /**
     * Neither this flag nor isRevisionEntity is copied by copyFrom, so a copy starts with both
     * false.
     */
    protected volatile boolean isNew = false;
    protected volatile boolean isAudited = false;
    protected volatile AuditTable auditTable;
    protected volatile List<EntityListener> entityListeners;
    protected volatile boolean isRevisionEntity = false;
    /**
     * Boxed so that null can mean no batch size was given.
     */
    protected volatile Integer batchSize;

    /**
     * Gives the string fields empty values and every list or set a fresh mutable collection, so
     * the collection getters return non-null values on a new model. packageName and module stay
     * null.
     */
    public EntityModel() {
        className = "";
        name = "";
        table = "";
        discriminator = "";
        primaryKeyJoinColumnNames = new ArrayList<>();
        attributes = new ArrayList<>();
        methods = new ArrayList<>();
        indexes = new ArrayList<>();
        hibernateTypes = new ArrayList<>();
        uniqueConstraints = new ArrayList<>();
        listeners = new ArrayList<>();
        attributeOverrides = new LinkedHashSet<>();
    }

    /**
     * Field initializers run first, then copyFrom fills the rest. Fields that copyFrom skips, such
     * as module, listeners, isNew and isRevisionEntity, keep their defaults. The collections that
     * copyFrom takes directly from the source can be null if the source returns null.
     */
    public EntityModel(Entity entity) {
        copyFrom(entity);
    }

    /**
     * Chains to the no-arg constructor, so all collections exist before the two names are set.
     */
    public EntityModel(String className, String packageName) {
        this();

        this.className = className;
        this.packageName = packageName;
    }

    @Override
    public com.intellij.openapi.module.Module getModule() {
        return module;
    }

    public void setModule(com.intellij.openapi.module.Module module) {
        this.module = module;
    }

    @Nullable
    @Override
    public String getCatalog() {
        return catalog;
    }

    @Nullable
    @Override
    public String getSchema() {
        return schema;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    @Nullable
    @Override
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    @Nullable
    @Override
    public SequenceGenerator getSequenceGenerator() {
        return sequenceGenerator;
    }

    public void setSequenceGenerator(SequenceGenerator sequenceGenerator) {
        this.sequenceGenerator = sequenceGenerator;
    }

    @Nullable
    @Override
    public GenericGenerator getGenericGenerator() {
        return genericGenerator;
    }

    public void setGenericGenerator(GenericGenerator genericGenerator) {
        this.genericGenerator = genericGenerator;
    }

    @Override
    public boolean isPersistentEntity() {
        return persistentEntity;
    }

    public void setPersistentEntity(boolean persistentEntity) {
        this.persistentEntity = persistentEntity;
    }

    @Override
    public boolean isMappedSuperclass() {
        return mappedSuperclass;
    }

    @Override
    public boolean isLombokToString() {
        return isLombokToString;
    }

    public void setLombokToString(boolean lombokToString) {
        isLombokToString = lombokToString;
    }

    @Override
    public boolean isLombokAllArgsConstructor() {
        return isLombokAllArgsConstructor;
    }

    public void setLombokAllArgsConstructor(boolean lombokAllArgsConstructor) {
        isLombokAllArgsConstructor = lombokAllArgsConstructor;
    }

    @Override
    public boolean isLombokNoArgsConstructor() {
        return isLombokNoArgsConstructor;
    }

    public void setLombokNoArgsConstructor(boolean lombokNoArgsConstructor) {
        isLombokNoArgsConstructor = lombokNoArgsConstructor;
    }

    @Override
    public boolean isLombokBuilder() {
        return isLombokBuilder;
    }

    @Override
    public boolean isLombokSuperBuilder() {
        return isLombokSuperBuilder;
    }

    public void setLombokSuperBuilder(boolean lombokSuperBuilder) {
        isLombokSuperBuilder = lombokSuperBuilder;
    }

    public void setLombokBuilder(boolean lombokBuilder) {
        isLombokBuilder = lombokBuilder;
    }

    @Override
    public boolean isLombokSetter() {
        return isLombokSetter;
    }

    public void setLombokSetter(boolean lombokSetter) {
        isLombokSetter = lombokSetter;
    }

    @Override
    public boolean isLombokGetter() {
        return isLombokGetter;
    }

    public void setLombokGetter(boolean lombokGetter) {
        isLombokGetter = lombokGetter;
    }

    @Override
    public boolean isLombokOnlyExplicitlyIncluded() {
        return isLombokOnlyExplicitlyIncluded;
    }

    public void setLombokOnlyExplicitlyIncluded(boolean lombokOnlyExplicitlyIncluded) {
        isLombokOnlyExplicitlyIncluded = lombokOnlyExplicitlyIncluded;
    }

    @Override
    public boolean isLombokData() {
        return isLombokData;
    }

    public void setLombokData(boolean lombokData) {
        isLombokData = lombokData;
    }

    @Override
    public boolean isLombokEqualsAndHashCode() {
        return isLombokEqualsAndHashCode;
    }

    public void setLombokEqualsAndHashCode(boolean lombokEqualsAndHashCode) {
        isLombokEqualsAndHashCode = lombokEqualsAndHashCode;
    }

    @Override
    public boolean isLombokRequiredArgsConstructor() {
        return isLombokRequiredArgsConstructor;
    }

    public void setLombokRequiredArgsConstructor(boolean lombokRequiredArgsConstructor) {
        isLombokRequiredArgsConstructor = lombokRequiredArgsConstructor;
    }

    public void setMappedSuperclass(boolean mappedSuperclass) {
        this.mappedSuperclass = mappedSuperclass;
    }

    @Override
    public boolean isImmutable() {
        return immutable;
    }

    public void setImmutable(boolean immutable) {
        this.immutable = immutable;
    }

    @Override
    public boolean isDbView() {
        return isDbView;
    }

    public void setDbView(boolean dbView) {
        isDbView = dbView;
    }

    @Override
    public InheritanceType getInheritanceType() {
        return inheritanceType;
    }

    public void setInheritanceType(InheritanceType inheritanceType) {
        this.inheritanceType = inheritanceType;
    }

    @NotNull
    @Override
    public String getDiscriminatorLength() {
        // Falls back to "31" when the stored value is null or empty. For example, null gives "31"
        // and "10" gives "10". Because copyFrom reads through this getter, a copy stores "31"
        // explicitly.
        return StringUtil.isEmpty(discriminatorLength) ? "31" : discriminatorLength;
    }

    public void setDiscriminatorLength(String discriminatorLength) {
        this.discriminatorLength = discriminatorLength;
    }

    @Override
    public String getDiscriminatorColumnName() {
        return discriminatorColumnName;
    }

    public void setDiscriminatorColumnName(String discriminatorColumnName) {
        this.discriminatorColumnName = discriminatorColumnName;
    }

    @Override
    public DiscriminatorType getDiscriminatorType() {
        return discriminatorType;
    }

    public void setDiscriminatorType(DiscriminatorType discriminatorType) {
        this.discriminatorType = discriminatorType;
    }

    @Override
    public LinkedHashSet<AttributeOverride> getAttributeOverrides() {
        return attributeOverrides;
    }

    public void setAttributeOverrides(LinkedHashSet<AttributeOverride> attributeOverrides) {
        this.attributeOverrides = attributeOverrides;
    }

    @Override
    public String getPrimaryKeyJoinColumnName() {
        // Exposes only the first of possibly several join column names. It returns null for an
        // empty list, and a null list would throw here.
        return primaryKeyJoinColumnNames.isEmpty() ? null : primaryKeyJoinColumnNames.get(0);
    }

    public void setPrimaryKeyJoinColumnName(String primaryKeyJoinColumnName) {
        // Always replaces the whole list. Null becomes an empty List.of() and any other value
        // becomes a one-element List.of(), and both reject later modification.
        primaryKeyJoinColumnNames = primaryKeyJoinColumnName == null ? List.of() : List.of(primaryKeyJoinColumnName);
    }

    @Override
    public List<String> getPrimaryKeyJoinColumnNames() {
        return primaryKeyJoinColumnNames;
    }

    public void setPrimaryKeyJoinColumnNames(List<String> primaryKeyJoinColumnNames) {
        // Keeps the caller's list without copying it, so changes made by the caller show up here.
        this.primaryKeyJoinColumnNames = primaryKeyJoinColumnNames;
    }

    @Override
    public String getPrimaryKeyReferencedColumnName() {
        return primaryKeyReferencedColumnName;
    }

    @Override
    public String getPrimaryKeyColumnDefinition() {
        // The getter and setter names say "Definition", while the backing field is
        // primaryKeyColumnDefinitionName.
        return primaryKeyColumnDefinitionName;
    }

    public void setPrimaryKeyReferencedColumnName(String primaryKeyReferencedColumnName) {
        this.primaryKeyReferencedColumnName = primaryKeyReferencedColumnName;
    }

    public void setPrimaryKeyColumnDefinition(String primaryKeyColumnDefinitionName) {
        this.primaryKeyColumnDefinitionName = primaryKeyColumnDefinitionName;
    }

    public void setListeners(List<String> listeners) {
        this.listeners = listeners;
    }

    @NotNull
    @Override
    public List<Index> getIndexes() {
        // Returns the live list; callers that add to it change this model.
        return indexes;
    }

    @NotNull
    @Override
    public List<HibernateCustomTypeModel> getHibernateTypes() {
        return hibernateTypes;
    }

    public void setHibernateTypes(List<HibernateCustomTypeModel> hibernateTypes) {
        this.hibernateTypes = hibernateTypes;
    }

    public void setIndexes(List<Index> indexes) {
        this.indexes = indexes;
    }

    @NotNull
    @Override
    public List<NamedQuery> getNamedQueries() {
        return namedQueries;
    }

    public void setNamedQueries(List<NamedQuery> namedQueries) {
        this.namedQueries = namedQueries;
    }

    @NotNull
    @Override
    public List<Index> getUniqueConstraints() {
        return uniqueConstraints;
    }

    public void setUniqueConstraints(List<Index> uniqueConstraints) {
        this.uniqueConstraints = uniqueConstraints;
    }

    @Override
    public boolean isEmbeddable() {
        return embeddable;
    }

    public void setEmbeddable(boolean embeddable) {
        this.embeddable = embeddable;
    }

    @NotNull
    @Override
    public List<Method> getMethods() {
        // Has no setter here; only the constructors and copyFrom assign this list.
        return methods;
    }

    @Override
    public String getFqn() {
        // Joins the two names with a dot only when both are non-empty. For example, "com.acme" and
        // "Order" give "com.acme.Order". A null package gives "Order", and an empty class name
        // gives "" whatever the package is.
        if (!Strings.isNullOrEmpty(packageName) && !Strings.isNullOrEmpty(className)) {
            return packageName + "." + className;
        }
        return className;
    }

    @Nullable
    @Override
    public String getParentFqn() {
        // Delegates to the parent's own getFqn, so the result follows the parent's implementation.
        return parent == null ? null : parent.getFqn();
    }

    @Nullable
    @Override
    public Entity getParent() {
        return parent;
    }

    public void setParent(Entity parent) {
        this.parent = parent;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public String getLabel() {
        return className;
    }

    @Nullable
    @Override
    public String getName() {
        // Marked nullable even though the constructors start it as "", because setName and
        // copyFrom can store null.
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    @Override
    public String getDiscriminator() {
        return discriminator;
    }

    public void setDiscriminator(String discriminator) {
        this.discriminator = discriminator;
    }

    @Override
    public boolean isAbstractClass() {
        return abstractClass;
    }

    public void setAbstractClass(boolean abstractClass) {
        this.abstractClass = abstractClass;
    }

    @NotNull
    @Override
    public List<EntityAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<EntityAttribute> attributes) {
        // Stores the caller's list as is, replacing the one the constructor created.
        this.attributes = attributes;
    }

    @Override
    public EntityModel getModel() {
        // This class is its own model, so the instance is returned with no copying.
        return this;
    }

    @Override
    public boolean isAudited() {
        return isAudited;
    }

    public void setAudited(boolean audited) {
        isAudited = audited;
    }

    @Nullable
    @Override
    public AuditTable getAuditTable() {
        return auditTable;
    }

    public void setAuditTable(AuditTable auditTable) {
        this.auditTable = auditTable;
    }

    @Nullable
    @Override
    public List<EntityListener> getEntityListeners() {
        // Nullable because neither constructor initializes this list.
        return entityListeners;
    }

    public void setEntityListeners(List<EntityListener> entityListeners) {
        this.entityListeners = entityListeners;
    }

    public boolean isRevisionEntity() {
        return isRevisionEntity;
    }

    public void setRevisionEntity(boolean revisionEntity) {
        isRevisionEntity = revisionEntity;
    }

    @Override
    public boolean isExtends(Entity entity) {
        // Reads the parent through getParent so that an override of that getter is respected.
        Entity parent = getParent();
        // Walks up the chain recursively and succeeds if the given entity equals any ancestor. For
        // example, if C has parent B and B has parent A, then C.isExtends(A) checks B, then calls
        // B.isExtends(A), which matches. With no parent, the call returns true only for a null
        // argument, because Objects.equals(null, null) is true.
        return Objects.equals(entity, parent) || ((parent != null) && parent.isExtends(entity));
    }

    @Nullable
    @Override
    public Integer getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    /**
     * Overwrites this model with the source's values and returns this so that calls can be
     * chained. Scalar values and several objects (parent, generators, hibernate types, entity
     * listeners, primary-key join column names) are taken as the source returns them. Attribute
     * overrides, the audit table, attributes, methods, indexes, named queries and unique
     * constraints are rebuilt element by element.
     */
    public EntityModel copyFrom(Entity from) {
        setName(from.getName());
        setClassName(from.getClassName());
        setDiscriminator(from.getDiscriminator());
        setPackageName(from.getPackageName());
        setTable(from.getTable());
        // Only the parent reference is stored; the parent entity itself is not copied.
        setParent(from.getParent());
        setDiscriminatorColumnName(from.getDiscriminatorColumnName());
        setDiscriminatorType(from.getDiscriminatorType());
        // Reads through the getter, so an empty source value arrives here as "31".
        setDiscriminatorLength(from.getDiscriminatorLength());
        // Stores whatever list the source returns, without copying it here.
        setPrimaryKeyJoinColumnNames(from.getPrimaryKeyJoinColumnNames());
        setPrimaryKeyReferencedColumnName(from.getPrimaryKeyReferencedColumnName());
        setPrimaryKeyColumnDefinition(from.getPrimaryKeyColumnDefinition());
        setInheritanceType(from.getInheritanceType());
        setPersistentEntity(from.isPersistentEntity());
        setEmbeddable(from.isEmbeddable());
        setMappedSuperclass(from.isMappedSuperclass());
        setImmutable(from.isImmutable());
        setDbView(from.isDbView());
        setAbstractClass(from.isAbstractClass());
        // Copies each override with AttributeOverride::copy and collects into a LinkedHashSet,
        // which keeps the source's order and drops elements that compare equal.
        setAttributeOverrides(StreamEx.of(from.getAttributeOverrides())
                .map(AttributeOverride::copy)
                .collect(Collectors.toCollection(LinkedHashSet::new)));
        setSchema(from.getSchema());
        setSequenceGenerator(from.getSequenceGenerator());
        setGenericGenerator(from.getGenericGenerator());
        setCatalog(from.getCatalog());
        // Unlike indexes or methods, the hibernate type list is not rebuilt; whatever the source
        // returns is stored directly.
        setHibernateTypes(from.getHibernateTypes());
        setLombokGetter(from.isLombokGetter());
        setLombokSetter(from.isLombokSetter());
        setLombokToString(from.isLombokToString());
        setLombokOnlyExplicitlyIncluded(from.isLombokOnlyExplicitlyIncluded());
        setLombokAllArgsConstructor(from.isLombokAllArgsConstructor());
        setLombokNoArgsConstructor(from.isLombokNoArgsConstructor());
        setLombokBuilder(from.isLombokBuilder());
        setLombokSuperBuilder(from.isLombokSuperBuilder());
        setLombokData(from.isLombokData());
        setLombokEqualsAndHashCode(from.isLombokEqualsAndHashCode());
        setLombokRequiredArgsConstructor(from.isLombokRequiredArgsConstructor());
        setAudited(from.isAudited());
        AuditTable at = from.getAuditTable();
        // Builds a new AuditTable from the value and schema, so later changes to the source's
        // audit table do not reach this copy. A null source stays null.
        setAuditTable(at == null ? null : new AuditTable(at.getValue(), at.getSchema()));
        // Stored as returned by the source, with no per-element copy.
        setEntityListeners(from.getEntityListeners());
        setComment(from.getComment());
        setBatchSize(from.getBatchSize());
        // Wraps each source attribute in a new EntityAttributeModel, and select keeps those
        // elements typed as EntityAttribute so the result fits the List<EntityAttribute> field.
        attributes = StreamEx.of(from.getAttributes()).map(EntityAttributeModel::new).select(EntityAttribute.class).toList();
        // Assigned directly instead of through a setter, because this class has no setter for
        // methods.
        methods = StreamEx.of(from.getMethods()).map(Method::new).toList();
        indexes = StreamEx.of(from.getIndexes()).map(Index::new).toList();
        namedQueries = StreamEx.of(from.getNamedQueries()).map(NamedQuery::new).toList();
        // Unique constraints share the Index type, so they are rebuilt with the same copy
        // constructor as indexes.
        uniqueConstraints = StreamEx.of(from.getUniqueConstraints()).map(Index::new).toList();
        return this;
    }
}
