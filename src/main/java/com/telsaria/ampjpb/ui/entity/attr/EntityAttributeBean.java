/*
 * Presents one EntityAttributeModel as named bean properties for a JGoodies-bound form. Nearly
 * every accessor forwards straight to the wrapped item, so the form edits that model directly and
 * the bean keeps only one value of its own, the equals/hashCode flag. A few accessors reshape
 * values between the form and the model: cleared precision and scale become 0, and a JDBC type
 * code integer becomes a HibernateSqlType and back. Mutable is the inverse of read-only, a length
 * string is also parsed into a processed integer, and the single join-column fields read and write
 * the first entry of the collection-table or join-table column lists. Join-table setters pass
 * through checkJoinTable, which drops a blank value when the join table is
 * JoinTable.NULL_ANNOTATION.
 */
package com.telsaria.ampjpb.ui.entity.attr;

import com.google.common.primitives.Ints;
import com.telsaria.ampjpb.action.creation.entity.SequenceItem;
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel;
import com.telsaria.ampjpb.db.HibernateSqlType;
import com.telsaria.ampjpb.model.AssociationType;
import com.telsaria.ampjpb.model.AttributeOverride;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes.CollectionDatatype;
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality;
import com.telsaria.ampjpb.model.EntityAttribute.CascadeType;
import com.telsaria.ampjpb.model.EntityAttribute.EnumType;
import com.telsaria.ampjpb.model.EntityAttribute.FetchType;
import com.telsaria.ampjpb.model.EntityAttribute.GeneratedStrategy;
import com.telsaria.ampjpb.model.EntityAttribute.MappingType;
import com.telsaria.ampjpb.model.EntityAttribute.NumberFormatStyle;
import com.telsaria.ampjpb.model.EntityAttribute.TemporalType;
import com.telsaria.ampjpb.model.EntityAttribute.TimeZoneStorageType;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.UnknownDatatype;
import com.telsaria.ampjpb.model.constraint.Constraint;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.jgoodies.binding.beans.Model;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends the JGoodies Model so binding code can reach these properties by name; none of the
 * setters shown here fire property change events themselves.
 */
public class EntityAttributeBean extends Model {

    /**
     * The model every delegating accessor reads and writes; the constructor keeps the given
     * reference, so edits made through the bean land in that same object.
     */
    protected EntityAttributeModel item;

    /**
     * The only state kept on the bean itself; no accessor passes it to item, so it exists only for
     * the life of this bean.
     */
    private boolean generateEqualsAndHashCode = false;

    public EntityAttributeBean(EntityAttributeModel item) {
        this.item = item;
    }

    public EntityAttributeModel getItem() {
        return item;
    }

    public Integer getPrecision() {
        return item.getPrecision();
    }

    /**
     * A cleared numeric field arrives as null and is stored as 0 instead, while a value such as 10
     * is passed through unchanged.
     */
    public void setPrecision(Integer precision) {
        if (precision == null) {
            item.setPrecision(0);
        } else {
            item.setPrecision(precision);
        }
    }

    public Integer getScale() {
        return item.getScale();
    }

    /**
     * Same null-to-0 rule as precision: clearing the field stores 0 rather than null.
     */
    public void setScale(Integer scale) {
        if (scale == null) {
            item.setScale(0);
        } else {
            item.setScale(scale);
        }
    }

    public SequenceItem getSequenceType() {
        return item.getSequenceType();
    }

    public void setSequenceType(SequenceItem sequenceType) {
        item.setSequenceType(sequenceType);
    }

    /**
     * May be null when the model holds no enum type.
     */
    @Nullable
    public EnumType getEnumType() {
        return item.getEnumType();
    }

    public void setEnumType(EnumType enumType) {
        item.setEnumType(enumType);
    }

    public String getMappedBy() {
        return item.getMappedBy();
    }

    public void setMappedBy(String mappedBy) {
        item.setMappedBy(mappedBy);
    }

    public boolean isPersistent() {
        return item.isPersistent();
    }

    public void setPersistent(boolean persistent) {
        item.setPersistent(persistent);
    }

    public boolean isMandatory() {
        return item.isMandatory();
    }

    public void setMandatory(boolean mandatory) {
        item.setMandatory(mandatory);
    }

    public boolean isElementCollection() {
        return item.isElementCollection();
    }

    public void setElementCollection(boolean elementCollection) {
        item.setElementCollection(elementCollection);
    }

    public String getCollectionTable() {
        return item.getCollectionTable();
    }

    public void setCollectionTable(String collectionTable) {
        item.setCollectionTable(collectionTable);
    }

    /**
     * Only the first collection-table join column is exposed to the form; an empty list yields
     * null, and any further columns are neither shown nor changed.
     */
    public String getCollectionTableJoinColumn() {
        List<JoinColumn> collectionTableJoinColumns = item.getCollectionTableJoinColumns();
        if (collectionTableJoinColumns.isEmpty()) {
            return null;
        }
        return collectionTableJoinColumns.get(0).getName();
    }

    /**
     * When the list is empty, a new JoinColumn is appended to the list the model returns, so the
     * model gains an entry even when column is null. The name is then set on the first entry,
     * which for a freshly added column repeats the same assignment.
     */
    public void setCollectionTableJoinColumn(String column) {
        List<JoinColumn> collectionTableJoinColumns = item.getCollectionTableJoinColumns();
        if (collectionTableJoinColumns.isEmpty()) {
            JoinColumn joinColumn = new JoinColumn();
            joinColumn.setName(column);
            collectionTableJoinColumns.add(joinColumn);
        }
        collectionTableJoinColumns.get(0).setName(column);
    }

    public boolean isUnique() {
        return item.isUnique();
    }

    public void setUnique(boolean unique) {
        item.setUnique(unique);
    }

    public AssociationType getAssociationType() {
        return item.getAssociationType();
    }

    public void setAssociationType(AssociationType associationType) {
        item.setAssociationType(associationType);
    }

    public boolean isId() {
        return item.isId();
    }

    public void setId(boolean id) {
        item.setId(id);
    }

    public boolean isCreateField() {
        return item.isCreateField();
    }

    public void setCreateField(boolean createField) {
        item.setCreateField(createField);
    }

    public CollectionDatatype getCollectionType() {
        return item.getCollectionType();
    }

    public void setSqlType(boolean sqlType) {
        item.setSqlType(sqlType);
    }

    public boolean isSqlType() {
        return item.isSqlType();
    }

    /**
     * Uses instanceof, so subclasses of UnknownDatatype also count and a null type yields false.
     */
    public boolean isUnknownType() {
        return item.getType() instanceof UnknownDatatype;
    }

    public void setCollectionType(CollectionDatatype collectionType) {
        item.setCollectionType(collectionType);
    }

    public boolean isTransient() {
        return item.isTransient();
    }

    public void setTransient(boolean transientField) {
        item.setTransient(transientField);
    }

    public void setSystem(boolean system) {
        item.setSystem(system);
    }

    public boolean isSystem() {
        return item.isSystem();
    }

    /**
     * A stored null code maps to null; any other integer is resolved through findBySqlCode.
     */
    public HibernateSqlType getJdbcTypeCode() {
        Integer jdbcTypeCode = item.getJdbcTypeCode();
        return jdbcTypeCode == null ? null : HibernateSqlType.findBySqlCode(jdbcTypeCode);
    }

    /**
     * The reverse mapping: null clears the code, otherwise the enum's SQL code integer is stored.
     */
    public void setJdbcTypeCode(HibernateSqlType sqlType) {
        item.setJdbcTypeCode(sqlType == null ? null : sqlType.getSqlCode());
    }

    public CustomTypeModel getConverter() {
        return item.getConverter();
    }

    public void setConverter(CustomTypeModel converter) {
        item.setConverter(converter);
    }

    public Map<String, String> getUnknownAnnotations() {
        return item.getUnknownAnnotations();
    }

    public void setUnknownAnnotations(Map<String, String> unknownAnnotations) {
        item.setUnknownAnnotations(unknownAnnotations);
    }

    public Map<String, Map<String, String>> getAnnotationUnknownParams() {
        return item.getAnnotationUnknownParams();
    }

    public void setOrphanRemoval(boolean orphanRemoval) {
        item.setOrphanRemoval(orphanRemoval);
    }

    /**
     * Uses a get prefix on a boolean, so bean introspection sees a readable orphanRemoval property
     * through this method.
     */
    public boolean getOrphanRemoval() {
        return item.isOrphanRemoval();
    }

    public void setCascade(List<CascadeType> cascadeType) {
        item.setCascadeTypes(cascadeType);
    }

    public List<CascadeType> getCascade() {
        return item.getCascadeTypes();
    }


    public void setAnnotationUnknownParams(Map<String, Map<String, String>> annotationUnknownParams) {
        item.setAnnotationUnknownParams(annotationUnknownParams);
    }

    /**
     * Derived from the mapping type and has no setter; changing it means calling setMappingType
     * with MappingType.ENUM.
     */
    public boolean isEnum() {
        return item.getMappingType() == MappingType.ENUM;
    }

    public boolean isDatatype() {
        return item.getMappingType() == MappingType.DATATYPE;
    }

    public boolean isEmbedded() {
        return item.getMappingType() == MappingType.EMBEDDED;
    }

    public TemporalType getTemporalType() {
        return item.getTemporalType();
    }

    public void setTemporalType(TemporalType temporalType) {
        item.setTemporalType(temporalType);
    }

    public TimeZoneStorageType getTimeZoneStorageType() {
        return item.getTimeZoneStorageType();
    }

    public void setTimeZoneStorageType(TimeZoneStorageType timeZoneStorageType) {
        item.setTimeZoneStorageType(timeZoneStorageType);
    }

    public String getTimeZoneColumn() {
        return item.getTimeZoneColumn();
    }

    public void setTimeZoneColumn(String timeZoneColumn) {
        item.setTimeZoneColumn(timeZoneColumn);
    }

    /**
     * Null when no length was parsed or the model holds none.
     */
    @Nullable
    public Integer getProcessedLength() {
        return item.getProcessedLength();
    }

    public void setProcessedLength(Integer processedLength) { item.setProcessedLength(processedLength); }

    public String getLength() {
        return item.getLength();
    }

    /**
     * The raw text is always stored, but the processed length changes only for non-blank text, so
     * clearing the field leaves the earlier processed value in place. Ints.tryParse returns null
     * for text that is not a valid int. For example, "255" gives 255, while "255a" or
     * "99999999999" gives null.
     */
    public void setLength(String length) {
        item.setLength(length);
        if (StringUtils.isNotBlank(length)) {
            Integer processedLong = Ints.tryParse(length);
            setProcessedLength(processedLong);
        }
    }

    public String getOrderBy() {
        return item.getOrderBy();
    }

    public void setOrderBy(String orderBy) {
        item.setOrderBy(orderBy);
    }

    public MappingType getMappingType() {
        return item.getMappingType();
    }

    public void setMappingType(MappingType mappingType) {
        item.setMappingType(mappingType);
    }

    public String getColumn() {
        return item.getColumn();
    }

    /**
     * Writes the same value to both the column and the physical column, so after any edit through
     * the form the two are equal.
     */
    public void setColumn(String column) {
        item.setColumn(column);
        item.setColumnPhysical(column);
    }

    public boolean isVersion() {
        return item.isVersion();
    }

    public void setVersion(boolean isVersion) {
        item.setVersion(isVersion);
    }

    public String getColumnDefinition() {
        return item.getColumnDefinition();
    }

    public void setColumnDefinition(String columnDefinition) {
        item.setColumnDefinition(columnDefinition);
    }

    public FetchType getFetchType() {
        return item.getFetchType();
    }

    public void setFetchType(FetchType fetchType) {
        item.setFetchType(fetchType);
    }

    public Cardinality getCardinality() {
        return item.getCardinality();
    }

    public void setCardinality(Cardinality cardinality) {
        item.setCardinality(cardinality);
    }

    public void setMapsId(boolean mapsId) {
        item.setMapsId(mapsId);
    }

    public boolean isMapsId() {
        return item.isMapsId();
    }

    public LinkedHashMap<String, String> getJoinColumns() {
        return item.getJoinColumns();
    }

    public void setJoinColumns(LinkedHashMap<String, String> joinColumns) {
        item.setJoinColumns(joinColumns);
    }

    public LinkedHashSet<AttributeOverride> getAttributeOverrides() {
        return item.getAttributeOverrides();
    }

    public void setAttributeOverrides(LinkedHashSet<AttributeOverride> attributeOverrides) {
        item.setAttributeOverrides(attributeOverrides);
    }

    /**
     * Declared non-null, which is why the join-table name and column accessors below dereference
     * it without checks.
     */
    @NotNull
    public JoinTable getJoinTable() {
        return item.getJoinTable();
    }

    public void setJoinTable(JoinTable joinTable) {
        item.setJoinTable(joinTable);
    }

    public boolean isOwner() {
        return item.isOwner();
    }

    public void setOwner(boolean owner) {
        item.setOwner(owner);
    }

    public boolean isCreatedDate() {
        return item.isCreatedDateAudit();
    }

    public void setCreatedDate(boolean createdDateAudit) {
        item.setCreatedDateAudit(createdDateAudit);
    }

    public boolean isCreatedBy() {
        return item.isCreatedByAudit();
    }

    public void setCreatedBy(boolean createdByAudit) {
        item.setCreatedByAudit(createdByAudit);
    }

    public boolean isLastModifiedDate() {
        return item.isLastModifiedDateAudit();
    }

    public void setLastModifiedDate(boolean lastModifiedDateAudit) {
        item.setLastModifiedDateAudit(lastModifiedDateAudit);
    }

    public boolean isLastModifiedBy() {
        return item.isLastModifiedByAudit();
    }

    public void setLastModifiedBy(boolean lastModifiedByAudit) {
        item.setLastModifiedByAudit(lastModifiedByAudit);
    }

    public boolean isReadOnly() {
        return item.isReadOnly();
    }

    public void setReadOnly(boolean readOnly) {
        item.setReadOnly(readOnly);
    }

    /**
     * Mutable and read-only share the single read-only flag in the model: setMutable(false) stores
     * readOnly=true, and isMutable then returns false.
     */
    public boolean isMutable() {
        return !item.isReadOnly();
    }

    public void setMutable(boolean mutable) {
        item.setReadOnly(!mutable);
    }

    public boolean isLob() {
        return item.isLob();
    }

    public void setLob(boolean lob) {
        item.setLob(lob);
    }

    public String getName() {
        return item.getName();
    }

    public void setName(String name) {
        item.setName(name);
    }

    public Datatype getType() {
        return item.getType();
    }

    public void setType(Datatype type) {
        item.setType(type);
    }

    public String getTargetEntityFqn() {
        return item.getTargetEntityFqn();
    }

    public void setTargetEntityFqn(String targetEntityFqn) {
        item.setTargetEntityFqn(targetEntityFqn);
    }

    public String getNumberFormat() {
        return item.getNumberFormat();
    }

    public void setNumberFormat(String numberFormat) {
        item.setNumberFormat(numberFormat);
    }

    public NumberFormatStyle getNumberFormatStyle() {
        return item.getNumberFormatStyle();
    }

    public void setNumberFormatStyle(NumberFormatStyle numberFormatStyle) {
        item.setNumberFormatStyle(numberFormatStyle);
    }

    public LinkedHashSet<Constraint> getConstraints() {
        return item.getConstraints();
    }

    public void setConstraints(LinkedHashSet<Constraint> constraints) {
        item.setConstraints(constraints);
    }

    /**
     * Reads the name straight from the join table; for JoinTable.NULL_ANNOTATION this is whatever
     * that shared instance holds.
     */
    public String getJoinTableName() {
        return item.getJoinTable().getName();
    }

    /**
     * Writes only when checkJoinTable accepts the value; otherwise the call has no effect.
     */
    public void setJoinTableName(String tableName) {
        if (checkJoinTable(tableName)) {
            item.getJoinTable().setName(tableName);
        }
    }

    /**
     * Exposes only the first join column of the join table; further columns are not reachable
     * through this property.
     */
    public String getJoinColumnName() {
        return item.getJoinTable().getFirstJoinColumn().getName();
    }

    public void setJoinColumnName(String joinColumnName) {
        if (checkJoinTable(joinColumnName)) {
            item.getJoinTable().getFirstJoinColumn().setName(joinColumnName);
        }
    }

    public String getJoinColumnReferencedColumnName() {
        return item.getJoinTable().getFirstJoinColumn().getReferencedColumnName();
    }

    /**
     * Guarded like the other join-table setters, so a blank referenced column name is dropped when
     * the join table is JoinTable.NULL_ANNOTATION.
     */
    public void setJoinColumnReferencedColumnName(String referencedColumnName) {
        if (checkJoinTable(referencedColumnName)) {
            item.getJoinTable().getFirstJoinColumn().setReferencedColumnName(referencedColumnName);
        }
    }

    public String getInverseJoinColumnName() {
        return item.getJoinTable().getFirstInverseJoinColumn().getName();
    }

    /**
     * Besides the shared guard, this skips the write when the join table has no inverse join
     * columns, so the setter never asks for a first inverse column from an empty list.
     */
    public void setInverseJoinColumnName(String inverseJoinColumnName) {
        if (checkJoinTable(inverseJoinColumnName)) {
            JoinTable joinTable = item.getJoinTable();
            if (!joinTable.getInverseJoinColumns().isEmpty()) {
                joinTable.getFirstInverseJoinColumn().setName(inverseJoinColumnName);
            }
        }
    }

    public String getInverseJoinColumnReferencedColumnName() {
        return item.getJoinTable().getFirstInverseJoinColumn().getReferencedColumnName();
    }

    public void setInverseJoinColumnReferencedColumnName(String referencedColumnName) {
        if (checkJoinTable(referencedColumnName)) {
            item.getJoinTable().getFirstInverseJoinColumn().setReferencedColumnName(referencedColumnName);
        }
    }

    public boolean isUpdatable() { return item.isUpdatable(); }

    public void setUpdatable(boolean updatable) { item.setUpdatable(updatable); }

    public boolean isGenerateEqualsAndHashCode() {
        return generateEqualsAndHashCode;
    }

    /**
     * Plain field write on the bean; nothing in the model changes.
     */
    public void setGenerateEqualsAndHashCode(boolean generateEqualsAndHashCode) {
        this.generateEqualsAndHashCode = generateEqualsAndHashCode;
    }

    /**
     * May be null when no generation strategy is set.
     */
    @Nullable
    public GeneratedStrategy getGeneratedStrategy() {
        return item.getGeneratedStrategy();
    }

    public void setGeneratedStrategy(GeneratedStrategy generatedStrategy) {
        item.setGeneratedStrategy(generatedStrategy);
    }

    @Nullable
    public String getGeneratorName() {
        return item.getGeneratorName();
    }

    public void setGeneratorName(String generatorName) {
        item.setGeneratorName(generatorName);
    }

    @Nullable
    public String getSequenceOrTableGeneratorName() {
        return item.getSequenceOrTableGeneratorName();
    }

    public void setSequenceOrTableGeneratorName(String sequenceOrTableGeneratorName) {
        item.setSequenceOrTableGeneratorName(sequenceOrTableGeneratorName);
    }

    /**
     * A primitive int, so the form always receives a number and never null.
     */
    public int getInitialValue() {
        return item.getInitialValue();
    }

    public void setInitialValue(int initialValue) {
        item.setInitialValue(initialValue);
    }

    public int getAllocationSize() {
        return item.getAllocationSize();
    }

    public void setAllocationSize(int allocationSize) {
        item.setAllocationSize(allocationSize);
    }

    /**
     * Returns true for any non-blank value. For a blank one, it returns true only when the join
     * table is not the JoinTable.NULL_ANNOTATION instance (compared by reference). For example, ""
     * with the null annotation gives false and the setter does nothing, while "" with a real join
     * table gives true and the name is cleared.
     */
    private boolean checkJoinTable(String newValue) {
        return !StringUtils.isBlank(newValue) || item.getJoinTable() != JoinTable.NULL_ANNOTATION;
    }
}
