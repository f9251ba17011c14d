/*
 * Models one persistent attribute of an entity as an abstract base: subclasses answer the many
 * abstract getters, and the concrete helpers here derive further facts from them. Examples of
 * derived facts are column names after entity-level overrides, the attribute overrides split into
 * association and basic ones, join-column summaries, not-null status and composite-key detection.
 * Nested enums fix the allowed choices for id generation, fetching, cascading, cardinality,
 * mapping kind and temporal or time-zone storage. The string constants name attribute properties,
 * and the numeric constants hold defaults. Ordering puts id attributes first and then sorts by
 * name, and inspector presentation uses the name, type class name and an icon.
 */
package com.telsaria.ampjpb.model;

import com.google.common.base.Joiner;
import com.telsaria.ampintellij.model.ConstantAttributeValue;
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel;
import com.telsaria.ampjpb.action.creation.entity.SequenceItem;
import com.telsaria.ampjpb.action.insight.GenerateEntityAttributeHandler;
import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEnum;
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel;
import com.telsaria.ampjpb.model.constraint.Constraint;
import com.telsaria.ampjpb.ui.re.bulk.IdGeneratedStrategy;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.telsaria.ampjpb.msg.EntityResourceBundle.message;

/**
 * Representation of Entity attribute.
 */
public abstract class EntityAttribute implements Comparable<EntityAttribute>, InspectorModel {

    /**
     * Property keys, one per attribute setting; each constant's value is the camel-case key string
     * itself, so renaming a value changes the key seen by anything that looks properties up by
     * these names.
     */
    public static final String COLUMN = "column";
    public static final String FETCH_TYPE = "fetchType";
    public static final String ENUM_TYPE = "enumType";
    public static final String CARDINALITY = "cardinality";
    public static final String MAPPING = "mappingType";
    public static final String VERSION = "version";
    public static final String COLLECTION_TYPE = "collectionType";
    public static final String COLLECTION_TABLE = "collectionTable";
    public static final String JOIN_COLUMN = "joinColumn";

    public static final String MANDATORY = "mandatory";
    public static final String UNIQUE = "unique";

    public static final String LENGTH = "length";
    public static final String MAPPED_BY = "mappedBy";

    public static final String PRECISION = "precision";
    public static final String SCALE = "scale";

    public static final String ID = "id";
    public static final String OWNER = "owner";
    public static final String DIRECTION = "direction";
    public static final String ASSOCIATION_TYPE = "associationType";

    public static final String TRANSIENT = "transient";

    public static final String CREATE_FIELD = "createField";

    public static final String JOIN_TABLE = "joinTable";
    public static final String JOIN_TABLE_NAME = "joinTableName";
    public static final String JOIN_TABLE_JOIN_COLUMN_NAME = "joinColumnName";
    public static final String JOIN_TABLE_JOIN_COLUMN_REFERENCED_NAME = "joinColumnReferencedColumnName";
    public static final String JOIN_TABLE_INVERSE_JOIN_COLUMN_NAME = "inverseJoinColumnName";
    public static final String JOIN_TABLE_INVERSE_JOIN_COLUMN_REFERENCED_NAME = "inverseJoinColumnReferencedColumnName";

    public static final String COLLECTION_TABLE_JOIN_COLUMN = "collectionTableJoinColumn";
    public static final String ORDER_BY = "orderBy";
    public static final String COLUMN_DEFINITION = "columnDefinition";
    public static final String NUMBER_FORMAT = "numberFormat";
    public static final String NUMBER_FORMAT_STYLE = "numberFormatStyle";

    public static final String TEMPORAL_TYPE = "temporalType";

    public static final String TIME_ZONE_STORAGE_TYPE = "timeZoneStorageType";
    public static final String TIME_ZONE_COLUMN = "timeZoneColumn";
    public static final String ORPHAN_REMOVAL = "orphanRemoval";
    public static final String CONVERTER = "converter";
    public static final String ATTRIBUTE_OVERRIDES = "attributeOverrides";
    public static final String GENERATE_EQUALS_HASHCODE = "generateEqualsAndHashCode";
    public static final String CASCADE = "cascade";
    public static final String SQL_TYPE = "sqlType";

    /**
     * Numeric defaults: column length 255, generator initial value 1 and allocation size 50; the
     * two increment-size defaults differ, 1 and 50, and are kept as separate constants.
     */
    public static final int DEFAULT_LENGTH = 255;
    public static final int DEFAULT_INITIAL_VALUE = 1;
    public static final int DEFAULT_ALLOCATION_SIZE = 50;
    public static final int DEFAULT_HIBERNATE_INCREMENT_SIZE = 1;
    public static final int DEFAULT_HIBERNATE6_INCREMENT_SIZE = 50;

    public static final String NAME = "name";
    public static final String GETTER_PROPERTY_NAME = "getterPropertyName";
    public static final String TYPE = "type";
    public static final String READ_ONLY = "readOnly";
    public static final String MUTABLE = "mutable";
    public static final String JDBC_TYPE_CODE = "jdbcTypeCode";
    public static final String GENERATED_STRATEGY = "generatedStrategy";
    public static final String SEQUENCE_TYPE = "sequenceType";
    public static final String GENERATOR_NAME = "generatorName";
    public static final String SEQUENCE_OR_TABLE_GENERATOR_NAME = "sequenceOrTableGeneratorName";
    public static final String INITIAL_VALUE = "initialValue";
    public static final String ALLOCATION_SIZE = "allocationSize";
    @SuppressWarnings("SpellCheckingInspection")
    public static final List<String> GENERIC_GENERATOR_SEQUENCE_STRATEGIES = List.of("enhanced-sequence", "sequence", "org.hibernate.id.enhanced.SequenceStyleGenerator");
    @SuppressWarnings("SpellCheckingInspection")
    public static final String SEQUENCE_PARAM = "sequence_name";
    @SuppressWarnings("SpellCheckingInspection")
    public static final String INITIAL_PARAM = "initial_value";
    @SuppressWarnings("SpellCheckingInspection")
    public static final String INCREMENT_PARAM = "increment_size";
    @SuppressWarnings("SpellCheckingInspection")
    public static final String CONFIG_PREFER_SEQUENCE_PER_ENTITY = "prefer_sequence_per_entity";
    public static final String CONFIG_SEQUENCE_PER_ENTITY_SUFFIX = "sequence_per_entity_suffix";
    /**
     * Suffix value for per-entity sequence names when no suffix is configured.
     */
    public static final String DEF_SEQUENCE_SUFFIX = "_SEQ";
    public static final String UPDATABLE = "updatable";
    public static final String LOB = "lob";
    public static final String GENERATE_ATTRIBUTE_OVERRIDES = "generateAttributeOverrides";
    public static final String ON_DELETE = "onDelete";
    public static final String ON_DELETE_INVERSE = "onDeleteInverse";
    public static final String META_PROPERTY = "metaProperty";
    public static final String CONVERSION_TYPE = "conversionType";
    public static final String DECIMAL_SEP = "decimalSep";
    public static final String GROUP_SEP = "groupSep";
    /**
     * Default numeric column sizing: precision 19 with scale 2, giving 17 integer digits.
     */
    public static final int DEFAULT_PRECISION = 19;
    public static final int DEFAULT_SCALE = 2;

    @SuppressWarnings("ImplicitEnumToString")
    public enum NumberFormatStyle {
        DEFAULT,
        NUMBER,
        PERCENT,
        CURRENCY
    }

    @SuppressWarnings("ImplicitEnumToString")
    public enum GeneratedStrategy {
        /**
         * Each constant carries a display caption that toString returns, so UI lists show
         * "Identity" rather than the raw constant name.
         */
        AUTO("Auto"),
        IDENTITY("Identity"),
        SEQUENCE("Sequence"),
        TABLE("Table"),
        UUID("UUID");

        private final String caption;

        GeneratedStrategy(String caption) {
            this.caption = caption;
        }

        public static GeneratedStrategy getDefault() {
            return AUTO;
        }

        @Override
        public String toString() {
            return caption;
        }

        public IdGeneratedStrategy toIdGeneratedStrategy() {
            // Maps by identical name; TABLE has no case of its own, so it falls to the default
            // branch and yields NONE.
            switch (this) {
                case AUTO: return IdGeneratedStrategy.AUTO;
                case IDENTITY: return IdGeneratedStrategy.IDENTITY;
                case SEQUENCE: return IdGeneratedStrategy.SEQUENCE;
                case UUID: return IdGeneratedStrategy.UUID;
                default: return IdGeneratedStrategy.NONE;
            }
        }
    }

    public enum EnumType {
        ORDINAL,
        STRING;

        public static EnumType getDefault() {
            // ORDINAL matches the JPA default for an enum mapping that does not name a type.
            return ORDINAL;
        }
    }

    public enum CascadeType {
        ALL,
        PERSIST,
        MERGE,
        REMOVE,
        REFRESH,
        DETACH
    }

    @SuppressWarnings("ImplicitEnumToString")
    public enum OnDeleteAction {
        NO_ACTION,
        CASCADE,
        RESTRICT,
        SET_NULL,
        SET_DEFAULT
    }

    public enum FetchType {

        LAZY,
        EAGER;

        public static FetchType getDefault(@Nullable Cardinality c) {
            // To-many cardinalities default to LAZY, while to-one cardinalities and a null
            // cardinality default to EAGER, e.g. MANY_TO_ONE gives EAGER and ONE_TO_MANY gives
            // LAZY.
            return c != null && c.isToMany() ? LAZY : EAGER;
        }
    }

    public enum LazyToOneOption {
        NO_PROXY,
        FALSE,
        PROXY;
    }

    public enum FetchMode {
        SELECT,
        JOIN,
        SUBSELECT
    }

    /**
     * Enum representing Entity Entity mapping cardinality.
     */
    public enum Cardinality {
        /**
         * Each constant pairs its annotation, a label already resolved from the resource bundle
         * when the enum loads, and hint message keys; ONE_TO_MANY and MANY_TO_MANY pass one key,
         * so their hint does not vary with the mandatory flag.
         */
        MANY_TO_ONE(JpaAttributeAnnotation.ManyToOne,
                message("AttributePropertiesPanel.cardinality.manyToOne"),
                "AttributePropertiesPanel.cardinality.manyToOne.mandatoryHint",
                "AttributePropertiesPanel.cardinality.manyToOne.nonMandatoryHint"),
        ONE_TO_MANY(JpaAttributeAnnotation.OneToMany,
                message("AttributePropertiesPanel.cardinality.oneToMany"),
                "AttributePropertiesPanel.cardinality.oneToMany.hint"),
        MANY_TO_MANY(JpaAttributeAnnotation.ManyToMany,
                message("AttributePropertiesPanel.cardinality.manyToMany"),
                "AttributePropertiesPanel.cardinality.manyToMany.hint"),
        ONE_TO_ONE(JpaAttributeAnnotation.OneToOne,
                message("AttributePropertiesPanel.cardinality.oneToOne"),
                "AttributePropertiesPanel.cardinality.oneToOne.mandatoryHint",
                "AttributePropertiesPanel.cardinality.oneToOne.nonMandatoryHint");

        /**
         * The three cardinalities other than ONE_TO_MANY, in the order ONE_TO_ONE, MANY_TO_ONE,
         * MANY_TO_MANY.
         */
        public static final Cardinality[] WITHOUT_ONE_TO_MANY =
                new Cardinality[]{ONE_TO_ONE, MANY_TO_ONE, MANY_TO_MANY};

        public final String label;
        private final String mandatoryHintKey;
        private final String nonMandatoryHintKey;
        /**
         * Annotation backing this cardinality; getPresentableName and getFqn both delegate to it.
         */
        private final AnnotationDescriptor annotationDescriptor;

        Cardinality(JpaAttributeAnnotation annotation, String label, String mandatoryHintKey) {
            // Reuses the single key for both hint variants.
            this(annotation, label, mandatoryHintKey, mandatoryHintKey);
        }

        Cardinality(JpaAttributeAnnotation annotation, String label, String mandatoryHintKey, String nonMandatoryHintKey) {
            this.label = label;
            this.mandatoryHintKey = mandatoryHintKey;
            this.nonMandatoryHintKey = nonMandatoryHintKey;
            annotationDescriptor = annotation;
        }

        public String getPresentableName() {
            return annotationDescriptor.toString();
        }

        public String getFqn(Project project, Module module) {
            return annotationDescriptor.getFqn(project, module);
        }

        /**
         * Returns inverse cardinality.
         *
         * @return inverse cardinality
         */
        public Cardinality getInverse() {
            // The two one-sided cardinalities swap with each other, and the symmetric ones map to
            // themselves; the null default applies only to a constant not listed here.
            switch (this) {
                case MANY_TO_ONE:
                    return ONE_TO_MANY;
                case ONE_TO_MANY:
                    return MANY_TO_ONE;
                case MANY_TO_MANY:
                    return MANY_TO_MANY;
                case ONE_TO_ONE:
                    return ONE_TO_ONE;
                default:
                    return null;
            }
        }

        @NotNull
        public String getHint(@NotNull String firstEntityName, @Nullable String secondEntityName, boolean mandatory) {
            // A null or whitespace-only second name becomes an empty string; otherwise it is
            // quoted with a trailing space, e.g. Order becomes 'Order' followed by a space, and
            // both names fill the chosen message key.
            String secondName = StringUtil.isEmptyOrSpaces(secondEntityName) ? "" : "'" + secondEntityName + "' ";
            return message(mandatory ? mandatoryHintKey : nonMandatoryHintKey, firstEntityName, secondName);
        }

        public boolean isToMany() {
            return this == ONE_TO_MANY || this == MANY_TO_MANY;
        }

        public boolean isToOne() {
            return this == ONE_TO_ONE || this == MANY_TO_ONE;
        }

        /**
         * Returns true if the cardinality is equal to the {@link Cardinality#ONE_TO_ONE} or
         * {@link Cardinality#ONE_TO_MANY}
         */
        public boolean isOneTo() {
            return this == ONE_TO_ONE || this == ONE_TO_MANY;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Enum representing attribute mapping type. Datatype like types (e.g. String, Integer) represented by the
     * single {@link EntityAttribute.MappingType#DATATYPE} mapping type.
     */
    @SuppressWarnings("ImplicitEnumToString")
    public enum MappingType {
        DATATYPE,
        ENUM,
        ASSOCIATION,
        EMBEDDED,
        ELEMENT_COLLECTION;

        /**
         * Each call returns a new array; the transient and JPA-transient sets are identical, and
         * none of the four subsets includes ELEMENT_COLLECTION.
         */
        public static MappingType[] valuesForTransient() {
            return new MappingType[] {DATATYPE, ENUM, ASSOCIATION};
        }

        public static MappingType[] valuesForJpaTransient() {
            return new MappingType[] {DATATYPE, ENUM, ASSOCIATION};
        }

        public static MappingType[] valuesForMappedSuperClass() {
            return new MappingType[] {DATATYPE, ENUM, ASSOCIATION, EMBEDDED};
        }

        public static MappingType[] uiSupportedValues() {
            return new MappingType[] {DATATYPE, ENUM, ASSOCIATION, EMBEDDED};
        }
    }

    public enum TemporalType {
        DATE("DATE"),
        TIME("TIME"),
        TIMESTAMP("TIMESTAMP");

        private final String id;

        TemporalType(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public String getFqn(Project project, Module module) {
            // Resolves the enum entry by this constant's id string in the given project and
            // module.
            return JpaEnum.TemporalType.getEnumEntryFqn(project, module, id);
        }

        @Nullable
        public static TemporalType findById(String id) {
            // Linear, case-sensitive scan over the three constants; a null or unmatched id returns
            // null.
            for (TemporalType temporalType : values()) {
                if (temporalType.getId().equals(id)) {
                    return temporalType;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public enum TimeZoneStorageType {
        NATIVE,
        NORMALIZE,
        NORMALIZE_UTC,
        COLUMN,
        AUTO;

        public String getFqn() {
            // Builds the Hibernate enum constant name from this constant's name, e.g.
            // NORMALIZE_UTC becomes org.hibernate.annotations.TimeZoneStorageType.NORMALIZE_UTC.
            return "org.hibernate.annotations.TimeZoneStorageType." + name();
        }
    }

    /**
     * The abstract getters below are the state that every helper in this class reads; subclasses
     * decide where each value comes from.
     */
    public abstract int getPrecision();

    public abstract int getScale();

    public abstract String getMappedBy();

    public abstract boolean isPersistent();

    public abstract boolean isMandatory();

    public abstract boolean isUnique();

    public abstract boolean isVersion();

    public abstract boolean isId();

    public abstract boolean isElementCollection();

    public abstract String getCollectionTable();

    public abstract List<JoinColumn> getCollectionTableJoinColumns();

    public abstract boolean isCreatedDateAudit();

    public abstract boolean isLastModifiedDateAudit();

    public abstract boolean isCreatedByAudit();

    public abstract boolean isLastModifiedByAudit();

    public abstract boolean isHibernateEnversAudited();

    public abstract boolean isHibernateEnversNotAudited();

    public abstract boolean isLombokGetter();

    public abstract boolean isLombokSetter();

    public abstract boolean isLombokToStringInclude();

    /**
     * Method checks that this attribute has {@link javax.persistence.GeneratedValue} annotation with
     * {@link javax.persistence.GenerationType#IDENTITY}.
     */
    public boolean isIdentity() {
        // A null generated strategy yields false, since only IDENTITY matches.
        return getGeneratedStrategy() == GeneratedStrategy.IDENTITY;
    }

    public abstract boolean isCreateField();

    @Nullable
    public abstract Datatypes.CollectionDatatype getCollectionType();

    @Nullable
    public abstract String getCollectionTypeFqn();

    public abstract boolean isSqlType();

    public abstract boolean isUnknownType();

    public abstract boolean isTransient();

    public abstract boolean isSystem();

    public abstract boolean isOrphanRemoval();

    public abstract List<CascadeType> getCascadeTypes();

    public abstract OnDeleteAction getOnDeleteAction();

    public abstract Map<String, Object> getAdditionalProperties();

    public abstract Map<String, String> getUnknownAnnotations();

    public abstract Map<String, Map<String, String>> getAnnotationUnknownParams();

    public abstract String getForeignKeyName();

    public abstract List<ConstantAttributeValue> getConstantAttributeValues();

    public abstract boolean isEnum();

    public abstract boolean isDatatype();

    public abstract boolean isEmbedded();

    public abstract boolean isLob();

    public abstract boolean isNationalized();

    public abstract TemporalType getTemporalType();

    public abstract TimeZoneStorageType getTimeZoneStorageType();

    public abstract String getTimeZoneColumn();

    @Nullable
    public abstract Integer getProcessedLength();

    public abstract String getLength();

    public abstract String getOrderBy();

    @Nullable
    public abstract EntityAttribute.MappingType getMappingType();

    @Nullable
    public abstract String getColumn();

    @Nullable
    public abstract String getReferencedColumnName();

    /**
     * Returns order column (for collections of natives).
     *
     * @return order column could be {@code null}
     */
    @Nullable
    public abstract OrderColumn getOrderColumn();

    /**
     * Returns map key column specific to the Map (for collections of natives, like map).
     *
     * @return map key column could be {@code null}
     */
    @Nullable
    public abstract MapKeyColumn getMapKeyColumn();

    @Nullable
    public abstract Datatype getMapKeyType();

    /**
     * Returns physical column name.
     *
     * @return physical column name
     */
    public abstract String getColumnPhysical();

    public abstract String getColumnDefinition();

    public abstract FetchType getFetchType();

    @Nullable
    public abstract FetchMode getFetchMode();

    @Nullable
    public abstract EnumType getEnumType();

    @Nullable
    public abstract Cardinality getCardinality();

    public abstract AssociationType getAssociationType();

    public abstract boolean isReadOnly();

    public abstract String getName();

    @Nullable
    public abstract String getGetterPropertyName();

    public abstract Datatype getType();

    @Nullable
    public abstract Integer getJdbcTypeCode();

    public abstract boolean isNaturalId();

    public abstract boolean isGenericType();

    public abstract LinkedHashMap<String, String> getJoinColumns();

    @Nullable
    public abstract CollectionTable getCollectionTable(@Nullable Entity entity);

    public abstract boolean isMapsId();

    @Nullable
    public abstract String getMapsIdValue();

    public abstract LinkedHashSet<AttributeOverride> getAttributeOverrides();

    @NotNull
    public abstract JoinTable getJoinTable();

    @NotNull
    public abstract JoinTable getJoinTable(@Nullable Entity entity);

    public abstract boolean isOwner();

    public abstract String getNumberFormat();

    public abstract NumberFormatStyle getNumberFormatStyle();

    /**
     * Returns the attribute constraints.
     *
     * @return set of attribute constraints. Should be a non-null value
     */
    public abstract LinkedHashSet<Constraint> getConstraints();

    public abstract boolean isUpdatable();

    public abstract boolean isInsertable();

    @Nullable
    public abstract GeneratedStrategy getGeneratedStrategy();

    @SuppressWarnings("SpellCheckingInspection")
    public abstract boolean isSequenceGeneratorOnAttribute();

    /**
     * Returns generator name of the attribute's id generator.
     *
     * @return non empty generator name or null
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public abstract String getGeneratorName();

    @Nullable
    public abstract String getSequenceOrTableGeneratorName();

    public abstract int getInitialValue();

    public abstract int getAllocationSize();

    @Nullable
    public abstract SequenceItem getSequenceType();

    public abstract CustomTypeModel getConverter();

    public abstract boolean isTodoComment();

    public abstract String getTargetEntityFqn();

    @Nullable
    public abstract String getComment();

    public abstract boolean isRevisionNumber();

    public abstract boolean isRevisionTimestamp();

    @Nullable
    public abstract Integer getBatchSize();

    public EntityAttributeModel getModel() {
        // Builds a new wrapper model around this attribute on each call.
        return new EntityAttributeModel(this);
    }

    public boolean isClass() {
        MappingType mappingType = getMappingType();
        // Only ASSOCIATION counts; a null mapping type gives false.
        return mappingType == MappingType.ASSOCIATION;
    }

    public Map<String, String> getAnnotationUnknownParams(String annotation) {
        // An annotation with no entry yields a fresh empty map that getOrDefault does not add to
        // the backing map.
        return getAnnotationUnknownParams().getOrDefault(annotation, new HashMap<>());
    }

    public String getClearValidColumnName() {
        return DbIdentifierHelper.convertToClearValidIdentifier(getColumn());
    }

    /**
     * The column name which used for create table, alter table and so on
     */
    public String getClearDbColumn() {
        String column = getColumn();
        // A non-null column, even an empty one, goes through quote trimming; only a null column
        // falls back to the attribute name.
        if (column != null) {
            return DbIdentifierHelper.trimEscapeQuotes(getColumn(), true);
        }
        return getName();
    }

    public String getDdlManipulationColumn() {
        // Unlike getClearDbColumn there is no fallback to the attribute name, and a null column is
        // passed on as is.
        return DbIdentifierHelper.trimEscapeQuotes(getColumn(), false);
    }

    @Nullable
    public AttributeOverride getAttributeOverride(String attrName) {
        // Returns the first override whose name equals attrName; Objects.equals lets a null name
        // match a null argument.
        return StreamEx.of(getAttributeOverrides())
                .findFirst(attributeOverride -> Objects.equals(attributeOverride.getName(), attrName))
                .orElse(null);
    }

    @Nullable
    public String getEmbeddedColumnName(@Nullable EntityAttribute idAttribute) {
        // Start from this attribute's own DDL column; a transient attribute or a blank column
        // returns null before any override is consulted, so an override cannot supply a column
        // that is missing here.
        String embAttrColumnName = getDdlManipulationColumn();
        if (isTransient() || StringUtils.isBlank(embAttrColumnName)) {
            return null;
        }

        // The override is looked up on the id attribute by this attribute's name, e.g. an id
        // override for "code" with column "ORDER_CODE" replaces "code".
        AttributeOverride attributeOverride = idAttribute == null
                ? null
                : idAttribute.getAttributeOverride(getName());

        if (attributeOverride != null && StringUtil.isNotEmpty(attributeOverride.getColumn())) {
            embAttrColumnName = attributeOverride.getColumn();
        }

        return embAttrColumnName;
    }

    public boolean compareColumn(@Nullable String c) {
        return DbIdentifierHelper.compareIdentifier(getColumn(), c);
    }

    public Set<AttributeOverride> getAttributeOverrides(boolean isAssociation) {
        // Only attributes typed by an Entity with at least one override are considered; for any
        // other type, or when there are no overrides, the result is an empty set.
        LinkedHashSet<AttributeOverride> attributeOverrides = getAttributeOverrides();
        Datatype type = getType();
        if (!(type instanceof Entity) || attributeOverrides.isEmpty()) {
            return Collections.emptySet();
        }

        LinkedHashSet<AttributeOverride> result = new LinkedHashSet<>();
        Entity embEntity = (Entity) type;
        for (AttributeOverride entry : attributeOverrides) {
            // Overrides naming no attribute of the embedded entity are dropped from both results.
            EntityAttribute attribute = embEntity.getAttribute(entry.getName());
            if (attribute == null) {
                continue;
            }
            // Overrides whose target has a cardinality go to the association result and the rest
            // to the basic one, so each matched override lands in exactly one of the two calls.
            if ((attribute.getCardinality() != null && isAssociation) || (attribute.getCardinality() == null && !isAssociation)) {
                result.add(entry);
            }
        }
        return result;
    }

    @Nullable
    public String getConcatJoinColumns() {
        LinkedHashMap<String, String> joinColumns = getJoinColumns();
        // Only the keys are joined, in map order, e.g. keys a and b give "a, b"; an empty map
        // gives null rather than an empty string.
        return joinColumns.isEmpty() ? null : Joiner.on(", ").join(joinColumns.keySet());
    }

    public boolean isCompKeyType() {
        // Composite when the embedded type has more than one id attribute, or exactly one whose
        // type is itself an Entity; zero id attributes or a non-entity type gives false.
        Datatype type = getType();
        if (!(type instanceof Entity)) {
            return false;
        }
        List<EntityAttribute> idAttrs = ((Entity) type).getIdAttributes();
        boolean isOneIdAndJoinColumn = idAttrs.size() == 1 && idAttrs.get(0).getType() instanceof Entity;
        return isOneIdAndJoinColumn || idAttrs.size() > 1;
    }

    public boolean isCardinalityMany() {
        Cardinality cardinality = getCardinality();
        // A null cardinality counts as not to-many.
        return cardinality != null && cardinality.isToMany();
    }

    public boolean isOneToMany() {
        return getCardinality() == Cardinality.ONE_TO_MANY;
    }

    public boolean isManyToMany() {
        return getCardinality() == Cardinality.MANY_TO_MANY;
    }

    /**
     * An attribute that no longer gets a field of its own (the Java writer's equals/hashCode skip it too).
     */
    public boolean isObsolete() {
        // Exact negation of isCreateField.
        return !isCreateField();
    }

    @Override
    public int compareTo(@NotNull EntityAttribute attr) {
        // The key !isId sorts false before true, so id attributes come first and ties sort by
        // name, e.g. "id" precedes "code" only because it is an id; names must be non-null here.
        return Comparator.comparing((EntityAttribute entityAttribute) -> !entityAttribute.isId())
                .thenComparing(EntityAttribute::getName)
                .compare(this, attr);
    }

    @Override
    public String toString() {
        return getName();
    }

    public boolean isColumnNameExist() {
        // Returns true in this base class regardless of the attribute's state.
        return true;
    }

    @Override
    public @NotNull InspectorModel.InfoPresentation getPresentation() {
        // Combines the attribute name, its type's class name and the icon of the new-attribute
        // kind resolved for this attribute; getType must not return null here.
        GenerateEntityAttributeHandler.NewAttributeType newAttributeType =
                GenerateEntityAttributeHandler.NewAttributeType.getInstance(this);
        return new InspectorModel.InfoPresentation(getName(), getType().getClassName(), newAttributeType.getIcon());
    }

    public Map<String, String> getCompletedJoinColumns() {
        // With no explicit join columns but a non-empty column, the result is a new map holding
        // that column with an empty value, e.g. owner_id maps to ""; otherwise the map from
        // getJoinColumns is returned, which is empty when both are missing.
        LinkedHashMap<String, String> joinColumns = getJoinColumns();
        String column = getColumn();
        if (joinColumns.isEmpty() && StringUtil.isNotEmpty(column)) {
            HashMap<String, String> result = new HashMap<>();
            result.put(column, "");
            return result;
        } else {
            return joinColumns;
        }
    }

    @Nullable
    public String getColumn(@Nullable Entity entity) {
        // A non-empty override column from the given entity wins; with a null entity or no
        // override, the attribute's own column is kept, which may be null.
        String attrColumnName = getColumn();
        if (entity != null) {
            String overrideColumn = entity.getOverrideColumn(this);
            if (StringUtil.isNotEmpty(overrideColumn)) {
                attrColumnName = overrideColumn;
            }
        }
        return attrColumnName;
    }

    public String getColumnDefinition(Entity entity) {
        // The override is looked up by attribute name on the entity, and its column definition
        // wins only when non-empty; otherwise the attribute's own definition is used.
        AttributeOverride attributeOverride = entity == null ? null : entity.getAttributeOverrideEx(getName());
        if (attributeOverride != null) {
            String overColumnDefinition = attributeOverride.getColumnDefinition();
            if (StringUtil.isNotEmpty(overColumnDefinition)) {
                return overColumnDefinition;
            }
        }
        return getColumnDefinition();
    }

    public boolean isNotNullColumn(boolean embeddedEntity) {
        // Not-null comes from three sources checked in order: an enabled NotNull constraint
        // (skipped for embedded entities), the mandatory flag, or a primitive basic datatype, e.g.
        // an int attribute is not-null even without a constraint.
        if (!embeddedEntity) {
            // A disabled NotNull constraint does not count here.
            if (getConstraints().stream().anyMatch(constraint -> constraint.isEnabled()
                    && Objects.equals(constraint.getName(), JpaConstraintAnnotation.NotNull.name()))) {
                return true;
            }
        }
        if (isMandatory()) {
            return true;
        }
        Datatype type = getType();
        return type instanceof Datatypes.BasicDatatype && ((Datatypes.BasicDatatype) type).isPrimitive();
    }

    public Datatype getDtoType() {
        // Aggregate references of JDBC attributes expose the referenced id's type instead of their
        // own type; every other attribute returns getType unchanged.
        if (this instanceof JdbcAttributePsi) {
            JdbcAttributePsi jdbcAttributePsi = (JdbcAttributePsi) this;
            if (jdbcAttributePsi.isAggregateReference()) {
                return jdbcAttributePsi.getAggregateReferencedIdType();
            }
        }
        return getType();
    }
}
