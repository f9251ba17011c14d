/*
 * Holds one entity attribute's mapping settings as plain mutable state and answers every
 * EntityAttribute getter from its own fields. copyFrom links a model to another attribute: it
 * pulls each property through the source's getters and this class's setters, then replaces every
 * collection with a fresh one so the copy can be edited on its own. A few values are derived
 * rather than stored. The column falls back to the physical column, the numeric length is parsed
 * from its text, the enum, datatype and embedded tests read the mapping type, and the DTO type
 * falls back to the superclass. memberRef and ownerEntityClass point back at source code:
 * findMember resolves the field again through the project, and getOwnerEntity wraps the owning
 * class only while its PSI is still valid.
 */
package com.telsaria.ampjpb.model;

import com.telsaria.ampintellij.model.ConstantAttributeValue;
import com.telsaria.ampjpb.action.creation.entity.SequenceItem;
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel;
import com.telsaria.ampjpb.model.constraint.Constraint;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import com.telsaria.ampintellij.util.ClassFinder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.ArrayList;

/**
 * An attribute held in memory: a new attribute being designed, or a copy of an attribute read from
 * the sources. Every property is stored as set; enum, datatype and embedded follow the mapping type.
 */
public class EntityAttributeModel extends EntityAttribute {

    /**
     * Stored as plain ints, so an attribute never given a precision or scale reads 0 rather than
     * null.
     */
    protected int precision;
    protected int scale;
    protected String mappedBy;
    /**
     * Defaults to true, as do createField, updatable and insertable, so a model made with the
     * short constructors is persistent, created and writable unless told otherwise.
     */
    public boolean persistent = true;
    /**
     * The boolean flags are public as well as behind setters; because the setters only assign,
     * writing a field directly has the same effect as calling its setter.
     */
    public boolean mandatory;
    public boolean unique;
    public boolean version;
    public boolean id;
    public boolean elementCollection;
    protected String collectionTable;
    /**
     * Starts as an empty list, like the other collections here, so a fresh model never returns
     * null from these getters; copyFrom can still store null when the source returns null.
     */
    protected List<JoinColumn> collectionTableJoinColumns = new ArrayList<>();
    public boolean createdDateAudit;
    public boolean lastModifiedDateAudit;
    public boolean createdByAudit;
    public boolean lastModifiedByAudit;
    public boolean hibernateEnversAudited;
    public boolean hibernateEnversNotAudited;
    public boolean lombokGetter;
    public boolean lombokSetter;
    public boolean lombokToStringInclude;
    public boolean createField = true;
    /**
     * Null when no collection type is set, in which case getCollectionTypeFqn returns null too.
     */
    protected Datatypes.CollectionDatatype collectionType;
    public boolean sqlType;
    /**
     * Named transientValue because transient is a Java keyword; it is reached through isTransient
     * and setTransient.
     */
    public boolean transientValue;
    public boolean system;
    public boolean orphanRemoval;
    protected List<CascadeType> cascadeTypes = new ArrayList<>();
    protected OnDeleteAction onDeleteAction;
    protected Map<String, Object> additionalProperties = new HashMap<>();
    protected Map<String, String> unknownAnnotations = new HashMap<>();
    /**
     * copyFrom copies these maps only one level deep, so the inner maps here and the map values
     * stay shared with the source.
     */
    protected Map<String, Map<String, String>> annotationUnknownParams = new HashMap<>();
    protected String foreignKeyName;
    protected List<ConstantAttributeValue> constantAttributeValues = new ArrayList<>();
    public boolean lob;
    public boolean nationalized;
    protected TemporalType temporalType;
    protected TimeZoneStorageType timeZoneStorageType;
    protected String timeZoneColumn;
    /**
     * Kept as the text that was read or typed, so a value that is not a plain number survives;
     * getProcessedLength gives the numeric view.
     */
    protected String length;
    protected String orderBy;
    /**
     * Defaults to DATATYPE, so isDatatype is true for a model made with the no-argument
     * constructor.
     */
    protected EntityAttribute.MappingType mappingType = MappingType.DATATYPE;
    protected String column;
    protected String referencedColumnName;
    protected OrderColumn orderColumn;
    protected MapKeyColumn mapKeyColumn;
    protected Datatype mapKeyType;
    /**
     * The column name as found in the database, kept apart from the logical column; getColumn
     * falls back to it.
     */
    protected String columnPhysical;
    protected String columnDefinition;
    protected FetchType fetchType;
    protected FetchMode fetchMode;
    protected EnumType enumType;
    protected Cardinality cardinality;
    protected AssociationType associationType;
    public boolean readOnly;
    protected String name;
    protected String getterPropertyName;
    /**
     * The declared type; isUnknownType tests it at call time, so replacing it changes that answer
     * immediately.
     */
    protected Datatype type;
    protected Integer jdbcTypeCode;
    public boolean naturalId;
    public boolean genericType;
    /**
     * A LinkedHashMap so join columns come back in the order they were added; copyFrom keeps that
     * order when it copies the map.
     */
    protected LinkedHashMap<String, String> joinColumns = new LinkedHashMap<>();
    public boolean mapsId;
    protected String mapsIdValue;
    /**
     * LinkedHashSets keep insertion order and drop duplicates as the element types' equals defines
     * them, which matters for attributeOverrides and constraints alike.
     */
    protected LinkedHashSet<AttributeOverride> attributeOverrides = new LinkedHashSet<>();
    /**
     * Never null on a new model, but copyFrom stores the very JoinTable object the source returns
     * rather than a copy, so two models can end up sharing and mutating one JoinTable.
     */
    protected JoinTable joinTable = new JoinTable();
    public boolean owner;
    protected String numberFormat;
    protected NumberFormatStyle numberFormatStyle;
    protected LinkedHashSet<Constraint> constraints = new LinkedHashSet<>();
    public boolean updatable = true;
    public boolean insertable = true;
    /**
     * The generator settings below are stored independently; nothing in this class checks that
     * they agree with generatedStrategy or with each other.
     */
    protected GeneratedStrategy generatedStrategy;
    public boolean sequenceGeneratorOnAttribute;
    protected String generatorName;
    protected String sequenceOrTableGeneratorName;
    protected int initialValue;
    protected int allocationSize;
    protected SequenceItem sequenceType;
    protected CustomTypeModel converter;
    public boolean todoComment;
    protected String targetEntityFqn;
    protected String comment;
    public boolean revisionNumber;
    public boolean revisionTimestamp;
    /**
     * Boxed, like jdbcTypeCode, so null means no batch size was set, which stays distinguishable
     * from 0.
     */
    protected Integer batchSize;

    /** The class member this model was read from; null for an attribute not in the sources yet. */
    protected @Nullable EntityMemberReference memberRef;

    /**
     * Leaves every field at its declared default: DATATYPE mapping, empty collections, a new
     * JoinTable and the flags that are true by default.
     */
    public EntityAttributeModel() {
    }

    /**
     * Sets only the three core properties; everything else keeps its declared default, so column,
     * cardinality and the rest start null or false.
     */
    public EntityAttributeModel(String name, Datatype type, MappingType mappingType) {
        this.name = name;
        this.type = type;
        this.mappingType = mappingType;
    }

    /**
     * Chains to the three-argument constructor, then sets the logical column, which getColumn
     * returns in preference to any physical column.
     */
    public EntityAttributeModel(String name, Datatype type, MappingType mappingType, String column) {
        this(name, type, mappingType);
        this.column = column;
    }

    /**
     * The cardinality may be null, which leaves the attribute without one, just as the
     * constructors without a cardinality do.
     */
    public EntityAttributeModel(String name, Datatype type, MappingType mappingType, String column,
                                @Nullable Cardinality cardinality) {
        this(name, type, mappingType, column);
        this.cardinality = cardinality;
    }

    /** A copy of every property of the given attribute; lists, maps and sets are copied too. */
    public EntityAttributeModel(@NotNull EntityAttribute source) {
        // Starts from the declared defaults and then overwrites them all. Only memberRef, dtoType
        // and ownerEntityClass can keep their null defaults, because copyFrom sets the first two
        // only for a model source and never sets the third.
        copyFrom(source);
    }

    /** Takes every property of the given attribute (lists, maps and sets copied); returns this model. Null copies nothing. */
    public EntityAttributeModel copyFrom(@Nullable EntityAttribute source) {
        // A null source leaves every field untouched, so copyFrom(null) on an edited model does
        // nothing rather than resetting it.
        if (source == null) return this;
        // Each property is read through the source's getters, so overridden or derived getters
        // decide what is copied. For example, a model source with column null and columnPhysical
        // ORDER_ID yields a copy whose own column field is ORDER_ID.
        setPrecision(source.getPrecision());
        setScale(source.getScale());
        setMappedBy(source.getMappedBy());
        setPersistent(source.isPersistent());
        setMandatory(source.isMandatory());
        setUnique(source.isUnique());
        setVersion(source.isVersion());
        setId(source.isId());
        setElementCollection(source.isElementCollection());
        setCollectionTable(source.getCollectionTable());
        // Collections are first taken by reference from the source; the block after the last
        // setter replaces each of them with a copy.
        setCollectionTableJoinColumns(source.getCollectionTableJoinColumns());
        setCreatedDateAudit(source.isCreatedDateAudit());
        setLastModifiedDateAudit(source.isLastModifiedDateAudit());
        setCreatedByAudit(source.isCreatedByAudit());
        setLastModifiedByAudit(source.isLastModifiedByAudit());
        setHibernateEnversAudited(source.isHibernateEnversAudited());
        setHibernateEnversNotAudited(source.isHibernateEnversNotAudited());
        setLombokGetter(source.isLombokGetter());
        setLombokSetter(source.isLombokSetter());
        setLombokToStringInclude(source.isLombokToStringInclude());
        setCreateField(source.isCreateField());
        setCollectionType(source.getCollectionType());
        setSqlType(source.isSqlType());
        setTransient(source.isTransient());
        setSystem(source.isSystem());
        setOrphanRemoval(source.isOrphanRemoval());
        setCascadeTypes(source.getCascadeTypes());
        setOnDeleteAction(source.getOnDeleteAction());
        setAdditionalProperties(source.getAdditionalProperties());
        setUnknownAnnotations(source.getUnknownAnnotations());
        setAnnotationUnknownParams(source.getAnnotationUnknownParams());
        setForeignKeyName(source.getForeignKeyName());
        setConstantAttributeValues(source.getConstantAttributeValues());
        setLob(source.isLob());
        setNationalized(source.isNationalized());
        setTemporalType(source.getTemporalType());
        setTimeZoneStorageType(source.getTimeZoneStorageType());
        setTimeZoneColumn(source.getTimeZoneColumn());
        setLength(source.getLength());
        setOrderBy(source.getOrderBy());
        // Copying the mapping type is what carries over isEnum, isDatatype and isEmbedded, because
        // those are not stored separately.
        setMappingType(source.getMappingType());
        setColumn(source.getColumn());
        setReferencedColumnName(source.getReferencedColumnName());
        setOrderColumn(source.getOrderColumn());
        setMapKeyColumn(source.getMapKeyColumn());
        setMapKeyType(source.getMapKeyType());
        setColumnPhysical(source.getColumnPhysical());
        setColumnDefinition(source.getColumnDefinition());
        setFetchType(source.getFetchType());
        setFetchMode(source.getFetchMode());
        setEnumType(source.getEnumType());
        setCardinality(source.getCardinality());
        setAssociationType(source.getAssociationType());
        setReadOnly(source.isReadOnly());
        setName(source.getName());
        setGetterPropertyName(source.getGetterPropertyName());
        setType(source.getType());
        setJdbcTypeCode(source.getJdbcTypeCode());
        setNaturalId(source.isNaturalId());
        setGenericType(source.isGenericType());
        setJoinColumns(source.getJoinColumns());
        setMapsId(source.isMapsId());
        setMapsIdValue(source.getMapsIdValue());
        setAttributeOverrides(source.getAttributeOverrides());
        setJoinTable(source.getJoinTable());
        setOwner(source.isOwner());
        setNumberFormat(source.getNumberFormat());
        setNumberFormatStyle(source.getNumberFormatStyle());
        setConstraints(source.getConstraints());
        setUpdatable(source.isUpdatable());
        setInsertable(source.isInsertable());
        setGeneratedStrategy(source.getGeneratedStrategy());
        setSequenceGeneratorOnAttribute(source.isSequenceGeneratorOnAttribute());
        setGeneratorName(source.getGeneratorName());
        setSequenceOrTableGeneratorName(source.getSequenceOrTableGeneratorName());
        setInitialValue(source.getInitialValue());
        setAllocationSize(source.getAllocationSize());
        setSequenceType(source.getSequenceType());
        setConverter(source.getConverter());
        setTodoComment(source.isTodoComment());
        setTargetEntityFqn(source.getTargetEntityFqn());
        setComment(source.getComment());
        setRevisionNumber(source.isRevisionNumber());
        setRevisionTimestamp(source.isRevisionTimestamp());
        setBatchSize(source.getBatchSize());
        // Runs after all the setters because until here each collection field still points at the
        // source's own instance. The copies are shallow: the list is new, but the JoinColumn
        // objects inside it are shared. A null taken from the source stays null.
        if (collectionTableJoinColumns != null) collectionTableJoinColumns = new ArrayList<>(collectionTableJoinColumns);
        if (cascadeTypes != null) cascadeTypes = new ArrayList<>(cascadeTypes);
        if (additionalProperties != null) additionalProperties = new HashMap<>(additionalProperties);
        if (unknownAnnotations != null) unknownAnnotations = new HashMap<>(unknownAnnotations);
        if (annotationUnknownParams != null) annotationUnknownParams = new HashMap<>(annotationUnknownParams);
        if (constantAttributeValues != null) constantAttributeValues = new ArrayList<>(constantAttributeValues);
        if (joinColumns != null) joinColumns = new LinkedHashMap<>(joinColumns);
        if (attributeOverrides != null) attributeOverrides = new LinkedHashSet<>(attributeOverrides);
        if (constraints != null) constraints = new LinkedHashSet<>(constraints);
        // memberRef and dtoType are read straight from another model's fields. For any other
        // source they keep whatever this model held before.
        if (source instanceof EntityAttributeModel) {
            memberRef = ((EntityAttributeModel) source).getMemberRef();
            // Reads the field rather than getDtoType, so a source with no DTO type of its own
            // leaves this one unset. It then keeps falling back to the superclass default instead
            // of freezing that default as an explicit value.
            dtoType = ((EntityAttributeModel) source).dtoType;
        }
        return this;
    }

    /** As copyFrom; a source read from a class member also leaves where it is declared (class and member name). */
    public EntityAttributeModel copyFromWithMemberReference(@NotNull EntityAttribute source) {
        // Copies first, so the member reference computed below replaces any reference copyFrom
        // took from a model source.
        copyFrom(source);
        // Only sources that wrap a class member can yield a reference; for any other source this
        // method behaves exactly like copyFrom.
        if (source instanceof EntityAttributePsi) {
            PsiMember member = ((EntityAttributePsi) source).getMember();
            PsiClass containingClass = member == null ? null : member.getContainingClass();
            // A class without a qualified name or an unnamed member yields no reference; in that
            // case memberRef keeps whatever value it had, possibly null.
            if (containingClass != null && containingClass.getQualifiedName() != null && member.getName() != null) {
                // Stores names rather than the PSI member, and findMember resolves them again
                // later; a field total declared in class shop.Order becomes the pair shop.Order
                // and total.
                memberRef = new EntityMemberReference(containingClass.getQualifiedName(), member.getName());
            }
        }
        return this;
    }

    @Override
    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    @Override
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    @Override
    public String getMappedBy() {
        return mappedBy;
    }

    public void setMappedBy(String mappedBy) {
        this.mappedBy = mappedBy;
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    @Override
    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    @Override
    public boolean isVersion() {
        return version;
    }

    public void setVersion(boolean version) {
        this.version = version;
    }

    @Override
    public boolean isId() {
        return id;
    }

    public void setId(boolean id) {
        this.id = id;
    }

    @Override
    public boolean isElementCollection() {
        return elementCollection;
    }

    public void setElementCollection(boolean elementCollection) {
        this.elementCollection = elementCollection;
    }

    @Override
    public String getCollectionTable() {
        return collectionTable;
    }

    public void setCollectionTable(String collectionTable) {
        this.collectionTable = collectionTable;
    }

    @Override
    public List<JoinColumn> getCollectionTableJoinColumns() {
        return collectionTableJoinColumns;
    }

    /**
     * Like every setter here, it stores the reference it is given, so later edits to the caller's
     * list show up in this model; only copyFrom makes fresh copies.
     */
    public void setCollectionTableJoinColumns(List<JoinColumn> collectionTableJoinColumns) {
        this.collectionTableJoinColumns = collectionTableJoinColumns;
    }

    @Override
    public boolean isCreatedDateAudit() {
        return createdDateAudit;
    }

    public void setCreatedDateAudit(boolean createdDateAudit) {
        this.createdDateAudit = createdDateAudit;
    }

    @Override
    public boolean isLastModifiedDateAudit() {
        return lastModifiedDateAudit;
    }

    public void setLastModifiedDateAudit(boolean lastModifiedDateAudit) {
        this.lastModifiedDateAudit = lastModifiedDateAudit;
    }

    @Override
    public boolean isCreatedByAudit() {
        return createdByAudit;
    }

    public void setCreatedByAudit(boolean createdByAudit) {
        this.createdByAudit = createdByAudit;
    }

    @Override
    public boolean isLastModifiedByAudit() {
        return lastModifiedByAudit;
    }

    public void setLastModifiedByAudit(boolean lastModifiedByAudit) {
        this.lastModifiedByAudit = lastModifiedByAudit;
    }

    @Override
    public boolean isHibernateEnversAudited() {
        return hibernateEnversAudited;
    }

    public void setHibernateEnversAudited(boolean hibernateEnversAudited) {
        this.hibernateEnversAudited = hibernateEnversAudited;
    }

    @Override
    public boolean isHibernateEnversNotAudited() {
        return hibernateEnversNotAudited;
    }

    public void setHibernateEnversNotAudited(boolean hibernateEnversNotAudited) {
        this.hibernateEnversNotAudited = hibernateEnversNotAudited;
    }

    @Override
    public boolean isLombokGetter() {
        return lombokGetter;
    }

    public void setLombokGetter(boolean lombokGetter) {
        this.lombokGetter = lombokGetter;
    }

    @Override
    public boolean isLombokSetter() {
        return lombokSetter;
    }

    public void setLombokSetter(boolean lombokSetter) {
        this.lombokSetter = lombokSetter;
    }

    @Override
    public boolean isLombokToStringInclude() {
        return lombokToStringInclude;
    }

    public void setLombokToStringInclude(boolean lombokToStringInclude) {
        this.lombokToStringInclude = lombokToStringInclude;
    }

    @Override
    public boolean isCreateField() {
        return createField;
    }

    public void setCreateField(boolean createField) {
        this.createField = createField;
    }

    @Override
    public Datatypes.CollectionDatatype getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(Datatypes.CollectionDatatype collectionType) {
        this.collectionType = collectionType;
    }

    @Override
    public String getCollectionTypeFqn() {
        // Returns null rather than throwing when no collection type is set.
        return collectionType == null ? null : collectionType.getFqn();
    }

    @Override
    public boolean isSqlType() {
        return sqlType;
    }

    public void setSqlType(boolean sqlType) {
        this.sqlType = sqlType;
    }

    @Override
    public boolean isUnknownType() {
        // Derived from the current type on every call. A null type is not an UnknownDatatype, so
        // this reports false when no type is set.
        return getType() instanceof UnknownDatatype;
    }

    @Override
    public boolean isTransient() {
        return transientValue;
    }

    public void setTransient(boolean transientValue) {
        this.transientValue = transientValue;
    }

    @Override
    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    @Override
    public boolean isOrphanRemoval() {
        return orphanRemoval;
    }

    public void setOrphanRemoval(boolean orphanRemoval) {
        this.orphanRemoval = orphanRemoval;
    }

    @Override
    public List<CascadeType> getCascadeTypes() {
        return cascadeTypes;
    }

    public void setCascadeTypes(List<CascadeType> cascadeTypes) {
        this.cascadeTypes = cascadeTypes;
    }

    @Override
    public OnDeleteAction getOnDeleteAction() {
        return onDeleteAction;
    }

    public void setOnDeleteAction(OnDeleteAction onDeleteAction) {
        this.onDeleteAction = onDeleteAction;
    }

    @Override
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    @Override
    public Map<String, String> getUnknownAnnotations() {
        return unknownAnnotations;
    }

    public void setUnknownAnnotations(Map<String, String> unknownAnnotations) {
        this.unknownAnnotations = unknownAnnotations;
    }

    @Override
    public Map<String, Map<String, String>> getAnnotationUnknownParams() {
        return annotationUnknownParams;
    }

    public void setAnnotationUnknownParams(Map<String, Map<String, String>> annotationUnknownParams) {
        this.annotationUnknownParams = annotationUnknownParams;
    }

    @Override
    public String getForeignKeyName() {
        return foreignKeyName;
    }

    public void setForeignKeyName(String foreignKeyName) {
        this.foreignKeyName = foreignKeyName;
    }

    @Override
    public List<ConstantAttributeValue> getConstantAttributeValues() {
        return constantAttributeValues;
    }

    public void setConstantAttributeValues(List<ConstantAttributeValue> constantAttributeValues) {
        this.constantAttributeValues = constantAttributeValues;
    }

    @Override
    public boolean isEnum() {
        // The three mapping tests compare the mapping type with ==, so at most one of them holds
        // at a time. All three are false when the mapping type is null or some other constant.
        return getMappingType() == MappingType.ENUM;
    }

    @Override
    public boolean isDatatype() {
        return getMappingType() == MappingType.DATATYPE;
    }

    @Override
    public boolean isEmbedded() {
        return getMappingType() == MappingType.EMBEDDED;
    }

    @Override
    public boolean isLob() {
        return lob;
    }

    public void setLob(boolean lob) {
        this.lob = lob;
    }

    @Override
    public boolean isNationalized() {
        return nationalized;
    }

    public void setNationalized(boolean nationalized) {
        this.nationalized = nationalized;
    }

    @Override
    public TemporalType getTemporalType() {
        return temporalType;
    }

    public void setTemporalType(TemporalType temporalType) {
        this.temporalType = temporalType;
    }

    @Override
    public TimeZoneStorageType getTimeZoneStorageType() {
        return timeZoneStorageType;
    }

    public void setTimeZoneStorageType(TimeZoneStorageType timeZoneStorageType) {
        this.timeZoneStorageType = timeZoneStorageType;
    }

    @Override
    public String getTimeZoneColumn() {
        return timeZoneColumn;
    }

    public void setTimeZoneColumn(String timeZoneColumn) {
        this.timeZoneColumn = timeZoneColumn;
    }

    @Override
    public Integer getProcessedLength() {
        // Parsed from the stored text on each call: " 255 " gives 255, while "max" or null gives
        // null. Callers must handle null even when some length text was entered.
        return parseLength();
    }

    @Override
    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    /** Sets the length as a number; null clears it. */
    public void setProcessedLength(@Nullable Integer processedLength) {
        // Stores the decimal text, so setProcessedLength(255) makes getLength return "255" and
        // getProcessedLength return 255 again.
        this.length = processedLength == null ? null : processedLength.toString();
    }

    @Override
    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    @Override
    public EntityAttribute.MappingType getMappingType() {
        return mappingType;
    }

    public void setMappingType(EntityAttribute.MappingType mappingType) {
        this.mappingType = mappingType;
    }

    /** The column set, else the physical one (an attribute read from a database table has only that). */
    @Override
    public String getColumn() {
        // With column null and columnPhysical ORDER_ID this returns ORDER_ID. Once column is set,
        // the physical name is visible only through getColumnPhysical.
        return column != null ? column : columnPhysical;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    @Override
    public String getReferencedColumnName() {
        return referencedColumnName;
    }

    public void setReferencedColumnName(String referencedColumnName) {
        this.referencedColumnName = referencedColumnName;
    }

    @Override
    public OrderColumn getOrderColumn() {
        return orderColumn;
    }

    public void setOrderColumn(OrderColumn orderColumn) {
        this.orderColumn = orderColumn;
    }

    @Override
    public MapKeyColumn getMapKeyColumn() {
        return mapKeyColumn;
    }

    public void setMapKeyColumn(MapKeyColumn mapKeyColumn) {
        this.mapKeyColumn = mapKeyColumn;
    }

    @Override
    public Datatype getMapKeyType() {
        return mapKeyType;
    }

    public void setMapKeyType(Datatype mapKeyType) {
        this.mapKeyType = mapKeyType;
    }

    @Override
    public String getColumnPhysical() {
        return columnPhysical;
    }

    public void setColumnPhysical(String columnPhysical) {
        this.columnPhysical = columnPhysical;
    }

    @Override
    public String getColumnDefinition() {
        return columnDefinition;
    }

    public void setColumnDefinition(String columnDefinition) {
        this.columnDefinition = columnDefinition;
    }

    @Override
    public FetchType getFetchType() {
        return fetchType;
    }

    public void setFetchType(FetchType fetchType) {
        this.fetchType = fetchType;
    }

    @Override
    public FetchMode getFetchMode() {
        return fetchMode;
    }

    public void setFetchMode(FetchMode fetchMode) {
        this.fetchMode = fetchMode;
    }

    @Override
    public EnumType getEnumType() {
        return enumType;
    }

    public void setEnumType(EnumType enumType) {
        this.enumType = enumType;
    }

    @Override
    public Cardinality getCardinality() {
        return cardinality;
    }

    public void setCardinality(Cardinality cardinality) {
        this.cardinality = cardinality;
    }

    @Override
    public AssociationType getAssociationType() {
        return associationType;
    }

    public void setAssociationType(AssociationType associationType) {
        this.associationType = associationType;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getGetterPropertyName() {
        return getterPropertyName;
    }

    public void setGetterPropertyName(String getterPropertyName) {
        this.getterPropertyName = getterPropertyName;
    }

    @Override
    public Datatype getType() {
        return type;
    }

    public void setType(Datatype type) {
        this.type = type;
    }

    /** The type a DTO of this attribute carries, when set apart from the attribute's type. */
    private Datatype dtoType;

    @Override
    public Datatype getDtoType() {
        // An explicitly set DTO type wins; null falls through to the superclass's answer on every
        // call, so setDtoType(null) restores the default.
        return dtoType != null ? dtoType : super.getDtoType();
    }

    public void setDtoType(Datatype dtoType) {
        this.dtoType = dtoType;
    }

    @Override
    public Integer getJdbcTypeCode() {
        return jdbcTypeCode;
    }

    public void setJdbcTypeCode(Integer jdbcTypeCode) {
        this.jdbcTypeCode = jdbcTypeCode;
    }

    @Override
    public boolean isNaturalId() {
        return naturalId;
    }

    public void setNaturalId(boolean naturalId) {
        this.naturalId = naturalId;
    }

    @Override
    public boolean isGenericType() {
        return genericType;
    }

    public void setGenericType(boolean genericType) {
        this.genericType = genericType;
    }

    @Override
    public LinkedHashMap<String, String> getJoinColumns() {
        return joinColumns;
    }

    public void setJoinColumns(LinkedHashMap<String, String> joinColumns) {
        // Stores the given map as it is, so a caller that keeps and edits its own reference
        // changes this model too.
        this.joinColumns = joinColumns;
    }

    @Override
    public boolean isMapsId() {
        return mapsId;
    }

    public void setMapsId(boolean mapsId) {
        this.mapsId = mapsId;
    }

    @Override
    public String getMapsIdValue() {
        return mapsIdValue;
    }

    public void setMapsIdValue(String mapsIdValue) {
        this.mapsIdValue = mapsIdValue;
    }

    @Override
    public LinkedHashSet<AttributeOverride> getAttributeOverrides() {
        return attributeOverrides;
    }

    public void setAttributeOverrides(LinkedHashSet<AttributeOverride> attributeOverrides) {
        this.attributeOverrides = attributeOverrides;
    }

    @Override
    public JoinTable getJoinTable() {
        return joinTable;
    }

    public void setJoinTable(JoinTable joinTable) {
        this.joinTable = joinTable;
    }

    @Override
    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    @Override
    public String getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(String numberFormat) {
        this.numberFormat = numberFormat;
    }

    @Override
    public NumberFormatStyle getNumberFormatStyle() {
        return numberFormatStyle;
    }

    public void setNumberFormatStyle(NumberFormatStyle numberFormatStyle) {
        this.numberFormatStyle = numberFormatStyle;
    }

    @Override
    public LinkedHashSet<Constraint> getConstraints() {
        return constraints;
    }

    public void setConstraints(LinkedHashSet<Constraint> constraints) {
        this.constraints = constraints;
    }

    @Override
    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    @Override
    public boolean isInsertable() {
        return insertable;
    }

    public void setInsertable(boolean insertable) {
        this.insertable = insertable;
    }

    @Override
    public GeneratedStrategy getGeneratedStrategy() {
        return generatedStrategy;
    }

    public void setGeneratedStrategy(GeneratedStrategy generatedStrategy) {
        this.generatedStrategy = generatedStrategy;
    }

    @Override
    public boolean isSequenceGeneratorOnAttribute() {
        return sequenceGeneratorOnAttribute;
    }

    public void setSequenceGeneratorOnAttribute(boolean sequenceGeneratorOnAttribute) {
        this.sequenceGeneratorOnAttribute = sequenceGeneratorOnAttribute;
    }

    @Override
    public String getGeneratorName() {
        return generatorName;
    }

    public void setGeneratorName(String generatorName) {
        this.generatorName = generatorName;
    }

    @Override
    public String getSequenceOrTableGeneratorName() {
        return sequenceOrTableGeneratorName;
    }

    public void setSequenceOrTableGeneratorName(String sequenceOrTableGeneratorName) {
        this.sequenceOrTableGeneratorName = sequenceOrTableGeneratorName;
    }

    @Override
    public int getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(int initialValue) {
        this.initialValue = initialValue;
    }

    @Override
    public int getAllocationSize() {
        return allocationSize;
    }

    public void setAllocationSize(int allocationSize) {
        this.allocationSize = allocationSize;
    }

    @Override
    public SequenceItem getSequenceType() {
        return sequenceType;
    }

    public void setSequenceType(SequenceItem sequenceType) {
        this.sequenceType = sequenceType;
    }

    @Override
    public CustomTypeModel getConverter() {
        return converter;
    }

    public void setConverter(CustomTypeModel converter) {
        this.converter = converter;
    }

    @Override
    public boolean isTodoComment() {
        return todoComment;
    }

    public void setTodoComment(boolean todoComment) {
        this.todoComment = todoComment;
    }

    @Override
    public String getTargetEntityFqn() {
        return targetEntityFqn;
    }

    public void setTargetEntityFqn(String targetEntityFqn) {
        this.targetEntityFqn = targetEntityFqn;
    }

    @Override
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public boolean isRevisionNumber() {
        return revisionNumber;
    }

    public void setRevisionNumber(boolean revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    @Override
    public boolean isRevisionTimestamp() {
        return revisionTimestamp;
    }

    public void setRevisionTimestamp(boolean revisionTimestamp) {
        this.revisionTimestamp = revisionTimestamp;
    }

    @Override
    public Integer getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    @Override
    public @Nullable CollectionTable getCollectionTable(@Nullable Entity entity) {
        // The entity argument is not used. A table is built only when a collection table name is
        // set, so join columns alone give null, and each call creates a new CollectionTable
        // object.
        return collectionTable == null ? null : new CollectionTable(collectionTable, getCollectionTableJoinColumns());
    }

    @Override
    public JoinTable getJoinTable(@Nullable Entity entity) {
        // Ignores the entity and returns the stored JoinTable, the same object that getJoinTable()
        // returns.
        return getJoinTable();
    }

    private @Nullable Integer parseLength() {
        // Null text returns before any parsing is tried.
        if (length == null) return null;
        try {
            // Trims first, so spaces around typed input still parse. Integer.valueOf rejects
            // decimals, units and values beyond int range: "12.5", "255px" and "3000000000" all
            // fail here.
            return Integer.valueOf(length.trim());
        } catch (NumberFormatException e) {
            // Unparsable text maps to null rather than an exception, so the raw text in length is
            // kept while the numeric view stays empty.
            return null;
        }
    }

    public @Nullable EntityMemberReference getMemberRef() {
        return memberRef;
    }

    /**
     * For callers that already know the declaring class and member name;
     * copyFromWithMemberReference derives the same pair from PSI instead.
     */
    public void setMemberRef(@Nullable EntityMemberReference memberRef) {
        this.memberRef = memberRef;
    }

    /** The field this model was read from, looked up in its class and the class's superclasses. */
    public @Nullable PsiMember findMember(@NotNull Project project) {
        // Without a reference the attribute has no source member yet, so there is nothing to look
        // up.
        if (memberRef == null) return null;
        // Resolves the class by its qualified name on every call, so the lookup follows the
        // current state of the project, and a class that was renamed or removed gives null.
        PsiClass psiClass = ClassFinder.findClass(project, memberRef.getEntityFqn());
        // The true argument also searches superclasses. Only fields are searched, so a reference
        // that names a method resolves to null.
        return psiClass == null ? null : psiClass.findFieldByName(memberRef.getAttrName(), true);
    }

    /** Sets the collection type by its name; a name of no known collection clears it. */
    public void setCollectionTypeFqn(@Nullable String fqn) {
        this.collectionType = Datatypes.CollectionDatatype.getByFqn(fqn);
    }

    /** The entity class the attribute is seen in (set for attributes shown in another entity, as audit copies are). */
    @Nullable
    private PsiClass ownerEntityClass;

    @Nullable
    public PsiClass getOwnerEntityClass() {
        return ownerEntityClass;
    }

    /**
     * Held as a PSI class, which can become invalid when the sources change; getOwnerEntity checks
     * validity, while getOwnerEntityClass returns the class as stored.
     */
    public void setOwnerEntityClass(@Nullable PsiClass ownerEntityClass) {
        this.ownerEntityClass = ownerEntityClass;
    }

    @Nullable
    public EntityPsi getOwnerEntity() {
        // Returns null both when no owner is set and when the owner's PSI class is no longer
        // valid, so callers cannot assume a non-null owner even after setting one. A valid class
        // is wrapped through EntityPsi.getInstance on each call.
        return ownerEntityClass == null || !ownerEntityClass.isValid() ? null : EntityPsi.getInstance(ownerEntityClass);
    }
}
