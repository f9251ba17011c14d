/*
 * Works out the database side of JPA entities for Liquibase generation: column types with their
 * sizes and scales, foreign keys, indexes, unique constraints and the names of all of these.
 * getJavaType resolves a column type through _getJavaType, which builds its result with
 * createDatatypeJavaType, and that in turn asks getColumnSize and getDecimalDigits for the
 * numbers. The constraint and index generators walk an entity's attributes, embedded values and
 * inheritance hierarchy into JForeignKey and JIndex objects, and generateConstraintName names
 * them. Every method shares the project, database type and generation context fixed at
 * construction, and the context supplies the per-database type rules and the identifier length
 * limit.
 */
package com.telsaria.ampjpb.db.ddl;

import com.google.common.base.CaseFormat;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterModel;
import com.telsaria.ampjpb.config.DatabaseMigrationConfig;
import com.telsaria.ampjpb.config.DatabaseMigrationState;
import com.telsaria.ampjpb.config.MappingType;
import com.telsaria.ampjpb.db.HibernateSqlType;
import com.telsaria.ampjpb.db.ddl.model.JForeignKey;
import com.telsaria.ampjpb.db.ddl.model.JIndex;
import com.telsaria.ampjpb.db.ddl.model.JTable;
import com.telsaria.ampjpb.liquibase.ColumnDefinitionType;
import com.telsaria.ampjpb.liquibase.DatatypeJavaType;
import com.telsaria.ampjpb.liquibase.JavaType;
import com.telsaria.ampjpb.liquibase.LiquibaseGenerationContext;
import com.telsaria.ampjpb.liquibase.UnknownType;
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy;
import com.telsaria.ampjpb.model.ArrayDatatype;
import com.telsaria.ampjpb.model.AttributeOverride;
import com.telsaria.ampjpb.model.BaseEntity;
import com.telsaria.ampjpb.model.CachedEntityAttributeModel;
import com.telsaria.ampjpb.model.CollectionTable;
import com.telsaria.ampjpb.model.CollectionTableAttribute;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype;
import com.telsaria.ampjpb.model.DbIdentifierHelper;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.Entity.InheritanceType;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality;
import com.telsaria.ampjpb.model.EntityAttribute.OnDeleteAction;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.model.EnumType;
import com.telsaria.ampjpb.model.Index;
import com.telsaria.ampjpb.model.JdbcAttributePsi;
import com.telsaria.ampjpb.model.JdbcTablePsi;
import com.telsaria.ampjpb.model.JoinTableAttribute;
import com.telsaria.ampjpb.model.MapDatatype;
import com.telsaria.ampjpb.model.MapKeyColumn;
import com.telsaria.ampjpb.model.UnknownDatatype;
import com.telsaria.ampjpb.model.audit.AuditEntity;
import com.telsaria.ampjpb.model.audit.AuditEntityAttribute;
import com.telsaria.ampjpb.model.audit.RevAttribute;
import com.telsaria.ampjpb.model.constraint.Constraint;
import com.telsaria.ampjpb.model.constraint.SizeConstraint;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.telsaria.ampjpb.model.dbtype.MysqlType;
import com.telsaria.ampjpb.pojo.DomainEntitySearch;
import com.telsaria.ampjpb.service.EnversService;
import com.telsaria.ampjpb.util.AttributeUtil;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.RecursionGuard;
import com.telsaria.ampjpb.util.StudioAnnotationUtil;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import liquibase.structure.core.ForeignKeyConstraintType;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for the per-database generators. getEnumAttributeLength is abstract here, and the
 * protected hooks such as _getJavaType, createDatatypeJavaType and isCompatibleStringByConverter
 * can be overridden to change a database's rules.
 */
public abstract class AbstractLiquibaseGenerator implements LiquibaseGenerator {
    protected static Logger log = Logger.getInstance(AbstractLiquibaseGenerator.class);

    public static final String INDEX_PREFIX = "IDX_";
    public static final String CONSTRAINT_PREFIX = "UC_";
    public static final int HIBERNATE_LONG_LENGTH = 32600;
    /**
     * getColumnLength returns these two lengths for ZoneOffset and InetAddress attributes in place
     * of the processed length, but only when that length equals EntityAttribute.DEFAULT_LENGTH.
     */
    public static final int DEFAULT_ZONE_OFFSET_LENGTH = 6;
    public static final int DEFAULT_INET_ADDRESS_LENGTH = 19;
    /**
     * Cache keys for getAllJoinTables, one for each value of its includeAudit flag, so the two
     * variants are stored on the project side by side and never overwrite each other.
     */
    private static final Key<CachedValue<Map<String, JoinTableAttribute>>> ALL_JOIN_TABLES_WITH_AUDIT =
            Key.create("LiquibaseGenerator#allJoinTablesWithAudit");
    private static final Key<CachedValue<Map<String, JoinTableAttribute>>> ALL_JOIN_TABLES_WITHOUT_AUDIT =
            Key.create("LiquibaseGenerator#allJoinTablesWithoutAudit");

    protected final Project project;
    protected final LiquibaseGeneratorManager ddlGeneratorManager;
    private final DatabaseMigrationState dbMigrationState;
    /**
     * dbType selects the per-database rules in every context lookup and in
     * isCompatibleStringByConverter. context supplies the SQL type parameter rules, the mapping
     * settings and the identifier length limit used in constraint names.
     */
    protected final DbType dbType;
    protected final LiquibaseGenerationContext context;
    private final EntitySearch entitySearch;

    /**
     * Looks up the generator manager, the migration state and the entity search for the project
     * once, and keeps them for the generator's lifetime together with the given dbType and
     * context.
     */
    public AbstractLiquibaseGenerator(Project project, DbType dbType, LiquibaseGenerationContext context) {
        this.project = project;
        this.ddlGeneratorManager = LiquibaseGeneratorManager.getInstance(project);
        this.dbMigrationState = DatabaseMigrationConfig.getInstance(project).getState();
        this.context = context;
        this.dbType = dbType;
        this.entitySearch = EntitySearch.getInstance(project);
    }

    @Override
    public JavaType getJavaType(@Nullable Entity entity, @NotNull EntityAttribute attribute) {
        JavaType javaType = _getJavaType(entity, attribute);
        // Tries the declared type first, then the resolved generic type, then a byte-array
        // fallback for serializable basic types. Only when all of these fail does the result
        // become an UnknownType.
        if (javaType.isValid(context)) {
            return javaType;
        }
        // A null result means the attribute is not generic or its type could not be resolved. In
        // that case the generic retry is skipped and only the serializable fallback remains.
        EntityAttribute extractedAttr = tryToExtractGenericAttribute(entity, attribute);
        if (extractedAttr != null) {

            javaType = _getJavaType(entity, extractedAttr);
            if (javaType.isValid(context)) {
                return javaType;
            }
        }

        Datatype type = attribute.getType();
        // The byte-array fallback still passes the attribute's JDBC type code, so a JdbcType
        // annotation is kept. Length and scale stay null and nationalization is false.
        if (type instanceof BasicDatatype && ((BasicDatatype) type).isSerializable()) {
            // serializable type
            return new DatatypeJavaType(BasicDatatype.ByteArray, null, null, false, getJdbcTypeCode(attribute));
        }

        // The unknown type wraps the caller's original attribute, not the generic copy tried
        // above.
        return createUnknownType(attribute);
    }

    @NotNull
    private PhysicalNamingStrategy getNamingStrategy() {
        return PhysicalNamingStrategy.getInstance(project);
    }

    private UnknownType createUnknownType(@NotNull EntityAttribute attribute) {
        return new UnknownType(attribute);
    }

    @Nullable
    private EntityAttribute tryToExtractGenericAttribute(@Nullable Entity entity, @NotNull EntityAttribute attribute) {
        // Callers read null as "use the attribute as it is", so returning early here is the normal
        // path for every non-generic attribute.
        if (!attribute.isGenericType()) {
            return null;
        }
        // A model attribute carries its owner entity, which lets a null entity still resolve
        // generics.
        if (entity == null && attribute instanceof EntityAttributeModel) {
            entity = ((EntityAttributeModel) attribute).getOwnerEntity();
        }
        if (entity == null) return null;

        // The member comes from a live PSI attribute or, for a model attribute, from a lookup in
        // the project. Any other attribute kind leaves it null and ends the attempt.
        PsiMember attrMember = null;
        // An expired PSI attribute has a stale member, so it is not used.
        if (attribute instanceof EntityAttributePsi && !attribute.isExpired()) {
            attrMember = ((EntityAttributePsi) attribute).getMember();
        } else if (attribute instanceof EntityAttributeModel) {
            attrMember = ((EntityAttributeModel) attribute).findMember(project);
        }

        if (attrMember == null) {
            return null;
        }
        // Resolution needs both the entity's PSI class and the attribute's member. If either is
        // missing, or the type cannot be resolved against that class, the method returns null.
        PsiClass entityClass = EntityUtil.getPsiClass(entity, project);

        if (entityClass == null) {
            return null;
        }
        Datatype resolvedGenericAttrType = AttributeUtil.getResolvedGenericAttrType(entityClass, attrMember);

        if (resolvedGenericAttrType == null) {
            return null;
        }

        CachedEntityAttributeModel newAttr = new CachedEntityAttributeModel();
        // Works on a copy so the caller's attribute is left unchanged. The physical column is
        // copied explicitly before the type is replaced.
        newAttr.copyFrom(attribute);
        newAttr.setColumnPhysical(attribute.getColumn());
        newAttr.setType(resolvedGenericAttrType);

        // A resolved entity type also needs a mapping type that matches it: embeddable types
        // become EMBEDDED and all other entities become ASSOCIATION.
        if (resolvedGenericAttrType instanceof Entity) {
            if (((Entity) resolvedGenericAttrType).isEmbeddable()) {
                newAttr.setMappingType(EntityAttribute.MappingType.EMBEDDED);
            } else {
                newAttr.setMappingType(EntityAttribute.MappingType.ASSOCIATION);
            }
        }

        return newAttr;
    }

    @NotNull
    protected JavaType _getJavaType(@Nullable Entity entity, @NotNull EntityAttribute attribute) {
        // The order of the checks below sets precedence: column definition, converter, reference
        // or id, temporal type, zoned date and time types, enums, very long strings, the LOB
        // rules, and finally the declared type with size and scale.
        String columnDefinition = attribute.getColumnDefinition(entity);
        // An explicit columnDefinition beats every type rule below.
        if (StringUtil.isNotEmpty(columnDefinition)) return new ColumnDefinitionType(columnDefinition);

        Datatype attrType = attribute.getType();
        CustomTypeModel converter = attribute.getConverter();
        if (converter != null) {
            PsiClass converterClass = converter.getTypeClass();
            if (converterClass != null) {
                String qualifiedName = converterClass.getQualifiedName();
                if (qualifiedName != null) {
                    final Datatypes.BasicDatatype datatype = BasicDatatype.getInstance(qualifiedName);
                    // Size and scale are computed from this attribute's own settings, but against
                    // the converter's class taken as a basic type.
                    DatatypeJavaType javaType = createDatatypeJavaType(entity, attribute, datatype, true, true);
                    // If the converter's own class is not a known basic type, the result is
                    // invalid and the code falls through to the JPA converter's database type.
                    if (javaType.isValid(context)) {
                        return javaType;
                    }
                }
            }
            // A JPA converter is decided by its database type. Any other converter that did not
            // give a valid basic type falls through to the rules below, which work on the
            // attribute's declared type.
            if (converter instanceof JpaConverterModel) {
                return getJpaConverterDatatype(entity, attribute, (JpaConverterModel) converter);
            }
        }


        // References and ids take their column type from the referenced primary key, or from the
        // column named by referencedColumnName when one is given.
        if (attribute.isClass() || attribute.isId()) {
            // For an id that is not a reference, getPrimaryKeyAttribute returns the attribute
            // itself, so the id keeps its own type.
            EntityAttribute pkAttr = getPrimaryKeyAttribute(attribute);
            if (attribute.isClass()) {
                String referencedColumnName = attribute.getReferencedColumnName();
                if (referencedColumnName != null) {
                    // The cast assumes that a reference attribute's type is an Entity. If the
                    // referenced column name matches no attribute of the target, the primary key
                    // stays in place.
                    EntityAttribute referencedAttribute = getAttributeByColumnName((Entity) attribute.getType(), referencedColumnName);
                    if (referencedAttribute != null) {
                        pkAttr = referencedAttribute;
                    }
                }
            }
            // A columnDefinition on the referenced key is copied as it stands.
            columnDefinition = pkAttr.getColumnDefinition(entity);
            if (StringUtil.isNotEmpty(columnDefinition)) return new ColumnDefinitionType(columnDefinition);

            Datatype pkAttrType = pkAttr.getType();
            // The enum rule is applied with the key attribute's own enum settings, so a STRING
            // enum id gives the referencing column a String type.
            if (pkAttrType instanceof EnumType) return createEnumDatatype(entity, pkAttr, (EnumType) pkAttrType);

            // Size and scale are requested for the referencing attribute using the key's type.
            // getColumnSize then sends ids and references that have no converter to the primary
            // key's size.
            return createDatatypeJavaType(entity, attribute, pkAttrType, true, true);
        } else {
            EntityAttribute.TemporalType temporalType = attribute.getTemporalType();
            // DATE computes neither size nor scale. TIME and TIMESTAMP compute only the size. The
            // temporal checks run before the declared type is looked at.
            if (temporalType == EntityAttribute.TemporalType.DATE) {
                return createDatatypeJavaType(entity, attribute, BasicDatatype.SqlDate, false, false);
            } else if (temporalType == EntityAttribute.TemporalType.TIME) {
                return createDatatypeJavaType(entity, attribute, BasicDatatype.SqlTime, true, false);
            } else if (temporalType == EntityAttribute.TemporalType.TIMESTAMP) {
                return createDatatypeJavaType(entity, attribute, BasicDatatype.SqlTimestamp, true, false);
            } else if (attrType == BasicDatatype.OffsetTime
                    || attrType == BasicDatatype.OffsetDateTime
                    || attrType == BasicDatatype.ZonedDateTime) {
                return createZonedDateTimeDatatype(entity, attribute, attrType);
            } else if (attrType instanceof EnumType) {
                return createEnumDatatype(entity, attribute, (EnumType) attrType);
            } else if (attrType instanceof BasicDatatype && ((BasicDatatype) attrType).isString()) {
                // A string length of Integer.MAX_VALUE or more maps to Clob. The size is computed
                // only for PostgreSQL on Hibernate 5.6 and later.
                Integer length = getColumnSize(entity, attribute, BasicDatatype.Clob);
                // getColumnSize is asked with Clob as the completed type, so the context's rule
                // for Clob decides whether a length is read. For example, a length of
                // Integer.MAX_VALUE gives Clob here.
                if (length != null && length >= Integer.MAX_VALUE) {
                    boolean isCalculatedColumnSize = dbType == DbType.POSTGRES && HProjectUtils.isHibernateVersionPlus(project, 5, 6);
                    return createDatatypeJavaType(entity, attribute, BasicDatatype.Clob, isCalculatedColumnSize, false);
                }
            }
            // The LOB checks run only for plain datatype attributes, and only when the Clob check
            // above did not return.
            if (attribute.isDatatype()) {
                // A String with no explicit length is treated as a LOB string here.
                if (isLobStringDatatype(attribute, attrType)) {
                    return createDatatypeJavaType(entity, attribute, BasicDatatype.LobString, false, false);
                } else if (BasicDatatype.ByteArray.equalsWithPrimitive(attrType) && attribute.isLob()) {
                    // A byte array marked as LOB becomes Blob, with no size and no scale.
                    return createDatatypeJavaType(entity, attribute, BasicDatatype.Blob, false, false);
                }
            }

            // Every remaining attribute uses its declared type with both size and scale computed.
            // This includes strings with an explicit length and byte arrays that are not LOBs.
            return createDatatypeJavaType(entity, attribute, attrType, true, true);
        }
    }

    private DatatypeJavaType createZonedDateTimeDatatype(@Nullable Entity entity, @NotNull EntityAttribute attribute, Datatype attrType) {
        EntityAttribute.TimeZoneStorageType timeZoneStorageType = attribute.getTimeZoneStorageType();
        // The plain type is built first so that the zone-keeping variants can reuse its computed
        // length. Those variants force nationalized to false.
        DatatypeJavaType type = createDatatypeJavaType(entity, attribute, attrType, true, true);
        // With no storage type or a normalising one, the plain type is used. Any other storage
        // type keeps the zone, so the JDBC code becomes TIME or TIMESTAMP WITH TIMEZONE and the
        // scale is dropped.
        if (timeZoneStorageType == null ||
                timeZoneStorageType == EntityAttribute.TimeZoneStorageType.NORMALIZE
                || timeZoneStorageType == EntityAttribute.TimeZoneStorageType.NORMALIZE_UTC) {
            return type;
        } else {
            // OffsetTime gets TIME_WITH_TIMEZONE. OffsetDateTime and ZonedDateTime both go to the
            // else branch and get TIMESTAMP_WITH_TIMEZONE.
            if (attrType == BasicDatatype.OffsetTime) {
                return new DatatypeJavaType(type.getDatatype(),
                        type.getLength(),
                        null,
                        false, Types.TIME_WITH_TIMEZONE);
            } else {
                return new DatatypeJavaType(type.getDatatype(),
                        type.getLength(),
                        null,
                        false, Types.TIMESTAMP_WITH_TIMEZONE);
            }
        }
    }

    private DatatypeJavaType createEnumDatatype(@Nullable Entity entity, @NotNull EntityAttribute attribute, EnumType attrType) {
        EntityAttribute.EnumType enumType = attribute.getEnumType();
        // STRING enums map to a String column and ORDINAL enums to a Short column. With no enum
        // type, the enum datatype itself is kept.
        if (enumType == EntityAttribute.EnumType.STRING) {
            // STRING enums get a size but no scale. When the context has no rule for String and
            // the attribute sets no length, getColumnSize falls back to getEnumAttributeLength for
            // the size.
            return createDatatypeJavaType(entity, attribute, BasicDatatype.String, true, false);
        } else if (enumType == EntityAttribute.EnumType.ORDINAL) {
            return createDatatypeJavaType(entity, attribute, BasicDatatype.Short, true, false);
        }
        return createDatatypeJavaType(entity, attribute, attrType, true, true);
    }

    /**
     * Shared factory for most of the type rules. The two flags decide whether getColumnSize and
     * getDecimalDigits are asked at all, and a skipped value stays null. Nationalization and the
     * JDBC type code always come from the attribute, never from the completed type.
     */
    protected DatatypeJavaType createDatatypeJavaType(@Nullable Entity entity, @NotNull EntityAttribute attribute,
                                                      @NotNull Datatype completedAttrType, boolean isCalculateColumnSize,
                                                      boolean isCalculateDecimalDigits) {
        return new DatatypeJavaType(completedAttrType,
                isCalculateColumnSize ? getColumnSize(entity, attribute, completedAttrType) : null,
                isCalculateDecimalDigits ? getDecimalDigits(entity, attribute, completedAttrType) : null,
                attribute.isNationalized(), getJdbcTypeCode(attribute));
    }

    /**
     * Uses the converter's declared database type instead of the attribute's Java type. A String
     * database type with no length becomes a LOB string, the same as a plain String attribute
     * would.
     */
    @NotNull
    protected DatatypeJavaType getJpaConverterDatatype(@Nullable Entity entity, @NotNull EntityAttribute attribute, JpaConverterModel converter) {
        final Datatypes.BasicDatatype datatype = BasicDatatype.getInstance(converter.getDbTypeFqn());
        if (isLobStringDatatype(attribute, datatype)) {
            return createDatatypeJavaType(entity, attribute, BasicDatatype.LobString, false, false);
        } else {
            return createDatatypeJavaType(entity, attribute, datatype, true, true);
        }
    }

    /**
     * The check is an identity comparison with BasicDatatype.String, so only that exact instance
     * counts as a string here.
     */
    private boolean isLobStringDatatype(@NotNull EntityAttribute attribute, Datatype attrType) {
        // An empty or null length counts as unset, which means LOB.
        return attrType == BasicDatatype.String && Strings.isNullOrEmpty(attribute.getLength());
    }

    /**
     * Returns the attribute whose column type a reference should copy: the target entity's id, or
     * a copy of it with the generic type resolved. An attribute that is not a reference is
     * returned unchanged. The target is expected to have an id attribute.
     */
    @NotNull
    public EntityAttribute getPrimaryKeyAttribute(@NotNull EntityAttribute attribute) {
        if (!attribute.isClass()) return attribute;

        Entity attrType = (Entity) attribute.getType();
        EntityAttribute idAttribute = attrType.getIdAttribute();
        Datatype idAttrType = idAttribute.getType();
        // A basic id type that is not strictly known is treated as possibly generic and is
        // resolved against the referenced entity.
        if (idAttrType instanceof BasicDatatype && BasicDatatype.getInstanceStrict(idAttrType.getFqn()) == null) {
            // The referenced entity is passed as the owner, so the id's type is resolved in that
            // entity's class and not in the referencing one.
            EntityAttribute extractedGenericAttr = tryToExtractGenericAttribute(attrType, idAttribute);
            if (extractedGenericAttr != null) {
                return extractedGenericAttr;
            }
        }

        return idAttribute;
    }

    /**
     * Returns the length or precision to emit, or null for none. An attribute override on the
     * entity replaces the attribute's column definition and precision. The context's rule for the
     * completed type chooses the source: LENGTH reads getColumnLength, PRECISION_AND_SCALE reads
     * the precision, and no rule falls back to checks on the attribute itself.
     */
    @Override
    public Integer getColumnSize(@Nullable Entity entity, EntityAttribute attribute, @NotNull Datatype completedAttrType) {
        AttributeOverride attributeOverride = entity == null ? null : entity.getAttributeOverrideEx(attribute.getName());
        String columnDefinition = attributeOverride == null ? attribute.getColumnDefinition() : attributeOverride.getColumnDefinition();
        // A columnDefinition takes precedence, so no size is derived.
        if (StringUtil.isNotEmpty(columnDefinition)) return null;
        CustomTypeModel converter = attribute.getConverter();
        // Ids and references without a converter take their size from the referenced primary key.
        if ((attribute.isId() || attribute.isClass()) && converter == null) {
            return getPrimaryKeyDefinitionColumnSize(attribute);
        }
        // The rule is keyed by the completed type, the database and the JDBC code, so the same
        // attribute can get a length under one mapping and none under another.
        MappingType.SqlTypeParameter sqlTypeParameter = context.getSqlTypeParameter(completedAttrType, dbType, getJdbcTypeCode(attribute));
        int precision = attributeOverride == null ? attribute.getPrecision() : attributeOverride.getPrecision();
        if (sqlTypeParameter == null) {
            Datatype attributeType = attribute.getType();
            // With no rule, an explicit length is used only when isCompatibleStringType accepts
            // the attribute for this database, for example a String or a type the mapping settings
            // list as string-compatible.
            if (StringUtil.isNotEmpty(attribute.getLength()) && isCompatibleStringType(attribute)) {
                Integer columnLength = getColumnLength(attribute, attributeOverride);
                // For JDBC attributes, a length of 255 is treated as the default and is not
                // emitted.
                if (attribute instanceof JdbcAttributePsi && columnLength != null && columnLength.equals(EntityAttribute.DEFAULT_LENGTH)) {
                    return null;
                }
                return columnLength;
            }

            // These checks look at the attribute's declared type, not at the completed type passed
            // in.
            if (attribute.isEnum()) {
                return getEnumAttributeLength(attribute);
            } else if (BasicDatatype.BigDecimal.equals(attributeType)
                    || BasicDatatype.BigInteger.equals(attributeType)
                    || hasDecimalJdbcCode(attribute)) {
                // A precision of 0 or less gives null, meaning no precision is emitted.
                return processPrecisionOrScaleValue(precision);
            } else if (attributeType instanceof ArrayDatatype) {
                // The array length comes only from a digits-only length on Hibernate's Array
                // annotation. Any other value gives null.
                return getArrayLength(attribute);
            }
        } else if (sqlTypeParameter == MappingType.SqlTypeParameter.LENGTH) {
            // Trace: a String under a LENGTH rule with processed length 100, and no JDBC-specific
            // length, override or Size constraint, gives 100.
            return getColumnLength(attribute, attributeOverride);
        } else if (sqlTypeParameter == MappingType.SqlTypeParameter.PRECISION_AND_SCALE) {
            // Trace: a precision of 10 gives 10, while a precision of 0 gives null and no
            // precision is written.
            return processPrecisionOrScaleValue(precision);
        }
        return null;
    }

    /**
     * An attribute with a DECIMAL or NUMERIC JDBC type code is treated like a BigDecimal for
     * precision and scale, whatever its Java type.
     */
    private boolean hasDecimalJdbcCode(EntityAttribute attribute) {
        Integer jdbcTypeCode = getJdbcTypeCode(attribute);
        return HibernateSqlType.DECIMAL.equalsByCode(jdbcTypeCode) || HibernateSqlType.NUMERIC.equalsByCode(jdbcTypeCode);
    }

    /**
     * Shared by precision and scale. For example, 10 stays 10, while 0 and -1 become null.
     */
    private Integer processPrecisionOrScaleValue(int value) {
        return value <= 0 ? null : value;
    }

    /**
     * Mirrors getColumnSize for the scale, with the same override and column definition handling
     * but no shortcut for ids or references. A reference column's scale therefore comes from the
     * referencing attribute's own scale setting.
     */
    @Override
    public Integer getDecimalDigits(@Nullable Entity entity, EntityAttribute attribute, @NotNull Datatype completedAttrType) {
        AttributeOverride attributeOverride = entity == null ? null : entity.getAttributeOverrideEx(attribute.getName());
        String columnDefinition = attributeOverride == null ? attribute.getColumnDefinition() : attributeOverride.getColumnDefinition();
        if (StringUtil.isNotEmpty(columnDefinition)) return null;
        // In the condition below, && binds tighter than ||. It reads as "no rule and a decimal
        // attribute" or "a PRECISION_AND_SCALE rule".
        MappingType.SqlTypeParameter sqlTypeParameter = context.getSqlTypeParameter(completedAttrType, dbType, getJdbcTypeCode(attribute));
        // The scale is emitted only for decimals with no type rule, or when the rule asks for
        // precision and scale.
        if (sqlTypeParameter == null && (BasicDatatype.BigDecimal.equals(attribute.getType()) || hasDecimalJdbcCode(attribute)) ||
                sqlTypeParameter == MappingType.SqlTypeParameter.PRECISION_AND_SCALE) {

            int scale = attributeOverride == null ? attribute.getScale() : attributeOverride.getScale();
            return processPrecisionOrScaleValue(scale);
        }

        return null;
    }

    private String prepareJoinTableNameForConstraint(String joinTableName) {
        String result = joinTableName;
        // The match ignores case, so "_LINK" and "_link" endings are both cut. The method is used
        // only to build acronyms for long join table names.
        if (StringUtils.endsWithIgnoreCase(result, "link")) {
            // Cuts five characters although "link" has four, so one extra character before "link"
            // (usually a separator such as "_") goes too. For "USER_ROLE_LINK" this gives
            // "USER_ROLE". A name of exactly "link" would give a negative index and throw.
            result = result.substring(0, result.length() - 5);
        }
        return result;
    }

    /**
     * Converts a lowerCamel name to UPPER_UNDERSCORE. For example, "orderItem" becomes
     * "ORDER_ITEM". The result is used as the postfix of foreign key names.
     */
    protected String toUnderscore(String str) {
        return CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, str);
    }

    /**
     * Builds the foreign keys of an element collection table. One key runs from the collection
     * table's join columns to the owning entity's id columns. For a map keyed by a non-embeddable
     * entity, a second key runs from the map key column to that entity's id columns.
     */
    @Override
    public List<JForeignKey> generateCollectionTableConstraints(Entity entity, EntityAttribute attribute) {
        // if not supported java entity inherit strategy and one element has persistent child then no impact liquibase
        if (attribute instanceof EntityAttributePsi entityAttributePsi) {
            // For a TABLE_PER_CLASS entity with persistent children, no collection table
            // constraints are generated.
            if (entityAttributePsi.getEntity().isPersistentEntity() && entityAttributePsi.getEntity().getInheritanceType() == InheritanceType.TABLE_PER_CLASS && EntityDesignHelper.existPersistentChild(entityAttributePsi.getEntity(), project)) {
                return Collections.emptyList();
            }
        }

        CollectionTable collectionTable = attribute.getCollectionTable(entity);
        if (collectionTable == null) {
            return Collections.emptyList();
        }

        List<EntityAttribute> entityIdAttrs = entity.getIdAttributes();
        // With no id, the foreign key would have no referenced columns, so nothing is generated.
        if (entityIdAttrs.isEmpty()) return Collections.emptyList();

        String collectionTableName = collectionTable.getName();
        String postfixConstrainName = toUnderscore(entity.getClassName());
        // The name is computed before the audit check but is only used for ordinary entities. An
        // explicit foreign key name on the attribute replaces the generated one.
        String constraintName = foreignKeyConstraintName(collectionTableName, Collections.singletonList(postfixConstrainName), attribute);
        PhysicalNamingStrategy namingStrategy = getNamingStrategy();
        // Audit tables only reference the revision entity.
        if (entity instanceof AuditEntity auditEntity) {
            return generateAuditTableConstraints(auditEntity, collectionTableName);
        } else {
            // The owning entity is the referenced side and the collection table is the referencing
            // side. The collection table takes the owner's catalog and its schema as mapped by the
            // naming strategy.
            JForeignKey foreignKey = new JForeignKey(constraintName, JTable.create(project, entity),
                    new JTable(collectionTableName, entity.getCatalog(), namingStrategy.toSchemaName(entity.getSchema())), convertOnDeleteAction(attribute.getOnDeleteAction()));

            // Join columns keep the order of the collection table. An id attribute may contribute
            // more than one column name, so composite ids give several referenced columns.
            foreignKey.getForeignKeyColumns().addAll(StreamEx.of(collectionTable.getJoinColumns()).map(JoinColumn::getName).toList());
            for (EntityAttribute entityIdAttr : entityIdAttrs) {
                foreignKey.getPrimaryKeyColumns().addAll(entity.getColumnNames(project, entityIdAttr));
            }

            List<JForeignKey> result = new ArrayList<>();
            result.add(foreignKey);

            MapKeyColumn mapKeyColumn = attribute.getMapKeyColumn();
            Datatype attributeType = attribute.getType();
            if (mapKeyColumn != null && attributeType instanceof MapDatatype) {
                Datatype mapKeyType = ((MapDatatype) attributeType).getKeyType();
                if (mapKeyType instanceof Entity && !((Entity) mapKeyType).isEmbeddable()) {
                    postfixConstrainName = toUnderscore(mapKeyType.getClassName());
                    // The map key's key gets its own name, built from the key entity's class name,
                    // and is constructed without an on-delete argument.
                    constraintName = foreignKeyConstraintName(collectionTableName, Collections.singletonList(postfixConstrainName), attribute);
                    Entity mapKeyEntity = (Entity) mapKeyType;
                    JForeignKey mapKeyForeignKey = new JForeignKey(constraintName, JTable.create(project, mapKeyEntity),
                            new JTable(collectionTableName, mapKeyEntity.getCatalog(), namingStrategy.toSchemaName(mapKeyEntity.getSchema())));

                    mapKeyForeignKey.getForeignKeyColumns().add(mapKeyColumn.getName());
                    // The referenced columns come from the map key entity's own id attributes.
                    for (EntityAttribute mapKeyIdAttr : mapKeyEntity.getIdAttributes()) {
                        mapKeyForeignKey.getPrimaryKeyColumns().addAll(mapKeyEntity.getColumnNames(project, mapKeyIdAttr));
                    }

                    result.add(mapKeyForeignKey);
                }
            }
            return result;
        }

    }

    /**
     * Builds the keys of a join table: join columns to the owning entity, and inverse join columns
     * to the target entity. Each side is added only when that entity maps to a single table. In
     * both maps the keys are the foreign key columns and the values are the referenced columns.
     */
    @Override
    public List<JForeignKey> generateJoinTableConstraints(Entity entity, EntityAttribute attribute) {
        JoinTable joinTable = attribute.getJoinTable(entity);
        Datatype attrType;
        // Only a PSI attribute of a PSI entity can have its generic type resolved here. Other
        // generic attributes keep their declared type.
        if (attribute.isGenericType() && attribute instanceof EntityAttributePsi && entity instanceof EntityPsi) {
            attrType = AttributeUtil.getResolvedGenericAttrType(((EntityPsi) entity).getPsiClass(), ((EntityAttributePsi) attribute).getMember());
        } else {
            attrType = attribute.getType();
        }
        // A join table whose resolved type is not an entity gets no constraints at all.
        if (!(attrType instanceof Entity inverseEntity)) {
            return Collections.emptyList();
        }
        List<JForeignKey> constraints = new ArrayList<>();
        Map<String, String> joinColumnNames = joinTable.getMapJoinColumns();
        PhysicalNamingStrategy namingStrategy = getNamingStrategy();
        String processedJoinTableName = namingStrategy.toTableName(joinTable.getName());
        // Join table names under 10 characters are used as written. Longer ones become a
        // three-letters-per-word acronym, so "USER_ROLE_LINK" becomes "USEROL".
        String tableAcronym = processedJoinTableName.length() < 10 ? joinTable.getName() : getAcronym(prepareJoinTableNameForConstraint(processedJoinTableName), 3);
        // For a self association, the entity name alone cannot tell the two foreign keys apart, so
        // their names use the join column names instead.
        boolean itselfAssociation = Objects.equals(entity.getFqn(), inverseEntity.getFqn());

        // Trace for a self association with join columns PARENT_ID and CHILD_ID: the postfix
        // becomes the two-letter acronym PAIDCHID.
        List<String> postfixConstrainNames = itselfAssociation ?
                new ArrayList<>(joinColumnNames.keySet()) : Collections.singletonList(toUnderscore(entity.getClassName()));
        // Trace: join table ORDERS_PRODUCTS (15 characters) gives the acronym ORDPRO. With the
        // postfix ORDER and no length limit, the name is FK_ORDPRO_ON_ORDER.
        String constraintName = foreignKeyConstraintName(tableAcronym, postfixConstrainNames, attribute);

        if (entity instanceof AuditEntity auditEntity) {
            return generateAuditTableConstraints(auditEntity, processedJoinTableName);
        } else {
            // With TABLE_PER_CLASS, a single referenced table exists only when there is no
            // persistent child. For a mapped superclass, exactly one child is required.
            if (isOnlyOneTablePossible(entity)) {
                JForeignKey foreignKey = new JForeignKey(constraintName, JTable.create(project, entity),
                        new JTable(joinTable.getName(), entity.getCatalog(), namingStrategy.toSchemaName(entity.getSchema())), convertOnDeleteAction(attribute.getOnDeleteAction()));

                foreignKey.getForeignKeyColumns().addAll(joinColumnNames.keySet());
                foreignKey.getPrimaryKeyColumns().addAll(joinColumnNames.values());
                constraints.add(foreignKey);
            }

            List<EntityAttribute> inverseEntityIdAttrs = inverseEntity.getIdAttributes();
            if (!inverseEntityIdAttrs.isEmpty() && isOnlyOneTablePossible(inverseEntity)) {
                Map<String, String> inverseJoinColumns = joinTable.getMapInverseJoinColumns();
                postfixConstrainNames = itselfAssociation ?
                        new ArrayList<>(inverseJoinColumns.keySet()) : Collections.singletonList(toUnderscore(inverseEntity.getClassName()));
                constraintName = foreignKeyConstraintName(tableAcronym, postfixConstrainNames, attribute);

                // The inverse key is placed on the join table using the owning entity's catalog
                // and schema, not the target's.
                JForeignKey inverseForeignKey = new JForeignKey(constraintName, JTable.create(project, inverseEntity),
                        new JTable(joinTable.getName(), entity.getCatalog(), namingStrategy.toSchemaName(entity.getSchema())));

                inverseForeignKey.getForeignKeyColumns().addAll(inverseJoinColumns.keySet());
                inverseForeignKey.getPrimaryKeyColumns().addAll(inverseJoinColumns.values());
                constraints.add(inverseForeignKey);
            }
        }

        return constraints;
    }

    /**
     * Audit join and collection tables get one key: the table's revision column points to the
     * revision entity's id column. The name is built from the table name and the revision field
     * with no attribute, so no explicit name can replace it.
     */
    private List<JForeignKey> generateAuditTableConstraints(AuditEntity entity, String tableName) {
        EnversService enversService = EnversService.Companion.getInstance(project);
        String revisionFieldName = enversService.getActualEnversProperties().getRevisionFieldName();
        JForeignKey foreignKey = new JForeignKey(foreignKeyConstraintName(tableName,
                Collections.singletonList(revisionFieldName), null),
                JTable.create(project, enversService.getRevisionEntity()),
                new JTable(tableName, entity.getCatalog(), getNamingStrategy().toSchemaName(entity.getSchema())));

        foreignKey.getPrimaryKeyColumns().add(enversService.getRevisionEntity().getIdAttribute().getColumn(enversService.getRevisionEntity()));
        foreignKey.getForeignKeyColumns().add(revisionFieldName);

        return Collections.singletonList(foreignKey);
    }

    /**
     * Decides whether a key may point at this entity's table. Any strategy other than
     * TABLE_PER_CLASS gives one table. Under TABLE_PER_CLASS, a mapped superclass needs exactly
     * one persistent child and any other entity needs none. For example, a TABLE_PER_CLASS entity
     * with two persistent subclasses returns false.
     */
    private boolean isOnlyOneTablePossible(Entity entity) {
        if (EntityDesignHelper.getInheritanceType(entity) != InheritanceType.TABLE_PER_CLASS) {
            return true;
        }

        long childrenCount = entitySearch.getChildProjectEntities(entity.getFqn(), true).stream()
                .filter(EntityUtil::isPersistentEntity)
                .count();
        if (entity.isMappedSuperclass()) {
            return childrenCount == 1;
        }
        return childrenCount < 1;
    }

    /**
     * Collects the foreign keys of an entity's table. They come from references in its attributes,
     * including single-table children, mapped superclasses and unidirectional one-to-many
     * attributes, or mapped collections for JDBC tables. A joined subclass also gets a key to its
     * parent's table.
     */
    @Override
    public List<JForeignKey> generateForeignKeysConstraints(@NotNull Entity entity) {
        List<JForeignKey> cons = new ArrayList<>();

        Entity root = EntityDesignHelper.getHierarchyRoot(entity);
        Entity closestParentWithStrategy = EntityDesignHelper.getParentWithStrategy(entity);
        Entity persistentParent = EntityDesignHelper.getPersistentParent(entity);
        // Further attributes are appended to this list below, so it has to be mutable.
        List<EntityAttribute> attributes = EntityDesignHelper.getAttributesUseFromTablePerClass(entity);
        if (entity instanceof JdbcTablePsi) {
            attributes.addAll(LiquibaseGeneratorManager.getInstance(project).getMappedCollectionAttributes(entity));
        } else {
            List<Entity> hierarchyEntities = ddlGeneratorManager.getChildEntitiesHierarchyWithSingleTableStrategy(entity);
            for (Entity hierarchyEntity : hierarchyEntities) {
                attributes.addAll(hierarchyEntity.getAttributes());
            }
            attributes.addAll(EntityDesignHelper.getMappedSuperClassAttributes(entity));
            attributes.addAll(ddlGeneratorManager.getUnidirectionalO2MAttributes(entity));
        }

        for (EntityAttribute attr : attributes) {
            // Audit entities produce foreign keys only for their revision attribute.
            if (entity instanceof AuditEntity && !(attr instanceof RevAttribute)) {
                continue;
            }
            // When a generic-resolved copy exists it replaces the attribute for every check below,
            // so the reference type is concrete.
            EntityAttribute processedFkAttr = tryToExtractGenericAttribute(entity, attr);
            if (processedFkAttr == null) {
                processedFkAttr = attr;
            }
            // A converted attribute is stored as a value, not as a reference.
            if (processedFkAttr.getConverter() != null) {
                continue;
            }

            // Three kinds of attribute qualify: a plain reference column, an attribute with an
            // explicit target entity, and an embedded value, whose members
            // generateForeignKeyConstraint walks.
            if (isPersistenceClass(processedFkAttr) || processedFkAttr.getTargetEntityFqn() != null
                    || processedFkAttr.isEmbedded()) {
                Datatype attrType = processedFkAttr.getType();
                // TABLE_PER_CLASS targets that have persistent children span several tables, so no
                // single foreign key can point to them.
                if (attrType instanceof Entity
                        && EntityDesignHelper.getInheritanceType((Entity) attrType) == InheritanceType.TABLE_PER_CLASS
                        && EntityDesignHelper.existPersistentChild((Entity) attrType, project)) {
                    continue;
                }

                // Null means that, after target resolution, the type is neither embedded nor an
                // entity.
                List<JForeignKey> foreignKeyConstraint = generateForeignKeyConstraint(entity, processedFkAttr, null);
                if (foreignKeyConstraint != null) {
                    cons.addAll(foreignKeyConstraint);
                }
            }
        }

        // A joined subclass table gets a key to its parent when the nearest strategy comes from a
        // JOINED root, when it declares JOINED itself, or when it sits under an intermediate
        // JOINED parent.
        if (((persistentParent != null) && (root != null) && (root.getInheritanceType() == InheritanceType.JOINED) &&
                (root == closestParentWithStrategy) && (entity.getInheritanceType() == null))
                || ((persistentParent != null) && (entity.getInheritanceType() == InheritanceType.JOINED)) ||
                (closestParentWithStrategy != null) && (root != closestParentWithStrategy)
                        && (closestParentWithStrategy.getInheritanceType() == InheritanceType.JOINED)) {
            // A subclass without its own table gets no parent key, even when the strategy
            // conditions hold.
            if (!Strings.isNullOrEmpty(entity.getTable())) {
                cons.add(joinedInheritanceForeignKey(entity));
            }
        }

        return cons;
    }

    /**
     * Returns the non-unique annotation indexes, then the unique ones, then one index per
     * indexable reference column when the migration settings ask for it. An entity with no table,
     * or one that is not persistent, gets no indexes.
     */
    @Override
    public List<JIndex> generateIndexes(Entity entity) {
        if (Strings.isNullOrEmpty(entity.getTable()) || !entity.isPersistentEntity()) {
            return Collections.emptyList();
        }
        List<JIndex> result = new ArrayList<>();
        for (Map.Entry<String, LinkedHashSet<String>> entry : getAnnotationIndexes(entity).entrySet()) {
            result.add(new JIndex(entry.getKey(), false, new ArrayList<>(entry.getValue())));
        }
        for (Map.Entry<String, LinkedHashSet<String>> entry : getUniqueIndexes(entity).entrySet()) {
            result.add(new JIndex(entry.getKey(), true, new ArrayList<>(entry.getValue())));
        }

        if (dbMigrationState.isCreateIndexForFk() && !(entity instanceof AuditEntity)) {
            List<EntityAttribute> attributes = EntityDesignHelper.getAttributesUseFromTablePerClass(entity);
            List<Entity> hierarchyEntities = ddlGeneratorManager.getChildEntitiesHierarchyWithSingleTableStrategy(entity);
            for (Entity hierarchyEntity : hierarchyEntities) {
                attributes.addAll(hierarchyEntity.getAttributes());
            }
            attributes.addAll(EntityDesignHelper.getMappedSuperClassAttributes(entity));

            for (EntityAttribute attr : attributes) {
                // Embedded attributes are walked recursively for indexable references.
                if (toCreateForeignKeyIndex(attr) || attr.isEmbedded()) {
                    result.addAll(generateForeignKeyIndex(entity, attr, null));
                }
            }
        }
        return result;
    }

    /**
     * Returns one index for a reference column. For an embedded attribute it returns the indexes
     * of its nested references, recursing through nested embeddables. The index is unique when the
     * attribute is unique.
     */
    protected List<JIndex> generateForeignKeyIndex(Entity entity, EntityAttribute refAttr, @Nullable String columnName) {
        if (refAttr.isEmbedded()) {
            List<JIndex> embeddedIndexes = new ArrayList<>();
            Map<String, EntityDesignHelper.AttributeOverrideStore> embeddedAttrs = EntityDesignHelper.getInstance(project).fetchEmbeddedAttributes(refAttr);
            for (Map.Entry<String, EntityDesignHelper.AttributeOverrideStore> entry : embeddedAttrs.entrySet()) {
                EntityAttribute embeddedAttr = entry.getValue().getAttribute();
                if (!toCreateForeignKeyIndex(embeddedAttr) && !embeddedAttr.isEmbedded()) {
                    continue;
                }
                // The map key is the overridden column name, which is passed down for the index.
                List<JIndex> indexes = generateForeignKeyIndex(entity, embeddedAttr, entry.getKey());
                embeddedIndexes.addAll(indexes);
            }
            return embeddedIndexes;
        }

        // Throws NullPointerException when the entity has no table.
        Preconditions.checkNotNull(entity.getTable(), "Table not found for " + entity.getFqn());
        List<String> actualColumnNames = getColumnNames(refAttr, columnName);
        // Trace: a clear table name ORDERS with column CUSTOMER_ID gives IDX_ORDERS_ON_CUSTOMER,
        // because a single column loses its trailing _ID segment.
        String indexName = indexName(entity.getClearValidTable(), actualColumnNames).toUpperCase();

        return Collections.singletonList(new JIndex(indexName, refAttr.isUnique(), actualColumnNames));
    }

    /**
     * Index names use the prefix IDX and the suffix ON, with acronyms for several columns. The
     * three-argument overload below lets the caller turn acronyms off.
     */
    @Override
    public String indexName(String tableName, List<String> columnNames) {
        return generateConstraintName("IDX", tableName, "ON", columnNames, true);
    }

    @Override
    public String indexName(String tableName, List<String> columnNames, Boolean useAcronyms) {
        return generateConstraintName("IDX", tableName, "ON", columnNames, useAcronyms);
    }

    /**
     * Maps each non-unique declared index name to its columns with escape quotes trimmed, in
     * declared order. A later index with the same name replaces an earlier one. The map is a
     * HashMap, so its iteration order is unspecified.
     */
    protected Map<String, LinkedHashSet<String>> getAnnotationIndexes(Entity entity) {
        Map<String, LinkedHashSet<String>> annotationIndexes = new HashMap<>();
        // BaseEntity contributes no annotation indexes.
        if (StringUtils.isBlank(entity.getTable()) || (entity instanceof BaseEntity)) {
            return annotationIndexes;
        }
        for (Index idx : entity.getIndexes()) {
            if (idx.isUnique()) continue;

            LinkedHashSet<String> processedAttrs = idx.getAttributes().stream()
                    .map(a -> DbIdentifierHelper.trimEscapeQuotes(a, false))
                    .collect(Collectors.toCollection(LinkedHashSet::new));

            String idxName = idx.getNameNN(entity);
            annotationIndexes.put(idxName, processedAttrs);
        }
        return annotationIndexes;
    }

    /**
     * Combines the table-level unique constraints declared on the entity with those derived from
     * unique columns and natural ids among its table attributes.
     */
    @Override
    public List<Index> getUniqueConstraints(@NotNull Entity entity) {
        List<Index> result = new ArrayList<>(entity.getUniqueConstraints());
        List<EntityAttribute> tableAttributes = getTableAttributes(entity);
        result.addAll(getUniqueConstraints(entity.getClearValidTable(), tableAttributes, entity));
        return result;
    }

    /**
     * Builds one single-column unique constraint per unique attribute, then one shared constraint
     * over all natural-id columns. Each stored column keeps its spelling with escape quotes
     * trimmed, while the constraint name is built from the clear valid identifier.
     */
    @Override
    public List<Index> getUniqueConstraints(String clearValidTableName,
                                            Collection<EntityAttribute> tableAttributes,
                                            @Nullable Entity entity) {
        List<Index> result = new ArrayList<>();
        for (EntityAttribute attr : tableAttributes) {
            // Ids are skipped only when an entity is known, because a primary key is already
            // unique.
            if (attr.isId() && entity != null) continue;
            AttributeOverride attributeOverride = entity == null ? null : entity.getAttributeOverrideEx(attr.getName());
            String columnName = attr.getColumn();
            boolean isUnique = attr.isUnique();
            if (attributeOverride != null) {
                String overrideColumnName = attributeOverride.getColumn();
                if (StringUtil.isNotEmpty(overrideColumnName)) {
                    columnName = overrideColumnName;
                }
                // The override decides uniqueness even when it leaves the column name unset.
                isUnique = attributeOverride.isUnique();
            }
            if (!Strings.isNullOrEmpty(columnName) && isUnique) {
                LinkedHashSet<String> columnNames = new LinkedHashSet<>(Collections.singletonList(DbIdentifierHelper.trimEscapeQuotes(columnName, false)));
                LinkedHashSet<String> columnNamesForIndexName = new LinkedHashSet<>(Collections.singletonList(DbIdentifierHelper.convertToClearValidIdentifier(columnName)));
                // Trace: table ORDERS with a unique column CODE gives UC_ORDERS_CODE, because
                // unique constraint names have no suffix.
                result.add(new Index(uniqueConstraintName(clearValidTableName, columnNamesForIndexName), columnNames, true, true));
            }
        }
        if (entity != null) {
            Index naturalIdsUnqConstraint = createNaturalIdsUnqConstraint(clearValidTableName, tableAttributes, entity);
            if (naturalIdsUnqConstraint != null) {
                result.add(naturalIdsUnqConstraint);
            }
        }
        return result;
    }

    /**
     * Puts all natural-id columns into one constraint in attribute order. Columns without a name
     * are skipped, and null is returned when none remain. Unlike the loop above, an override here
     * only renames a column. Trace: FIRST_NAME and LAST_NAME on PERSON give UC_PERSON_FINALANA.
     */
    @Nullable
    private Index createNaturalIdsUnqConstraint(String clearValidTableName,
                                                Collection<EntityAttribute> tableAttributes,
                                                @NotNull Entity entity) {
        List<EntityAttribute> naturalIds = StreamEx.of(tableAttributes).filter(EntityAttribute::isNaturalId).toList();
        if (naturalIds.isEmpty()) return null;
        LinkedHashSet<String> columnNames = new LinkedHashSet<>();
        LinkedHashSet<String> columnNamesForIndexName = new LinkedHashSet<>();

        for (EntityAttribute naturalIdAttr : naturalIds) {
            AttributeOverride attributeOverride = entity.getAttributeOverrideEx(naturalIdAttr.getName());
            String columnName = naturalIdAttr.getColumn();
            if (attributeOverride != null) {
                String overrideColumnName = attributeOverride.getColumn();
                if (StringUtil.isNotEmpty(overrideColumnName)) {
                    columnName = overrideColumnName;
                }
            }
            if (!Strings.isNullOrEmpty(columnName)) {
                columnNames.add(DbIdentifierHelper.trimEscapeQuotes(columnName, false));
                columnNamesForIndexName.add(DbIdentifierHelper.convertToClearValidIdentifier(columnName));
            }
        }

        return columnNames.isEmpty() ? null : new Index(uniqueConstraintName(clearValidTableName, columnNamesForIndexName),
                columnNames, true, true);
    }

    /**
     * Unlike getUniqueConstraints, this gathers every unique column into one composite constraint.
     * It uses each attribute's own DDL spelling and ignores overrides, and it returns null when no
     * attribute is both unique and has a column.
     */
    @Override
    @Nullable
    public Index getUniqueConstraint(String clearValidTableName, Collection<EntityAttribute> tableAttributes) {
        LinkedHashSet<String> columnNames = new LinkedHashSet<>();
        LinkedHashSet<String> columnNamesForIndexName = new LinkedHashSet<>();
        for (EntityAttribute attr : tableAttributes) {
            if (!Strings.isNullOrEmpty(attr.getColumn()) && attr.isUnique()) {
                columnNames.add(attr.getDdlManipulationColumn());
                columnNamesForIndexName.add(attr.getClearValidColumnName());
            }
        }
        if (!columnNames.isEmpty() && !columnNamesForIndexName.isEmpty()) {
            return new Index(uniqueConstraintName(clearValidTableName, columnNamesForIndexName), columnNames, true, true);
        }
        return null;
    }

    /**
     * Counterpart of getAnnotationIndexes for declared indexes marked unique, with the same
     * behaviour on name clashes and map order. Base entities contribute none.
     */
    protected Map<String, LinkedHashSet<String>> getUniqueIndexes(Entity entity) {
        if (StringUtils.isBlank(entity.getTable())) return Collections.emptyMap();
        Map<String, LinkedHashSet<String>> uniqueIndexes = new HashMap<>();

        boolean isBaseEntity = entity instanceof BaseEntity;
        if (!isBaseEntity) {
            for (Index uc : entity.getIndexes()) {
                if (!uc.isUnique()) continue;

                LinkedHashSet<String> processedAttrs = uc.getAttributes().stream()
                        .map(a -> DbIdentifierHelper.trimEscapeQuotes(a, false))
                        .collect(Collectors.toCollection(LinkedHashSet::new));

                uniqueIndexes.put(uc.getNameNN(entity), processedAttrs);
            }
        }
        return uniqueIndexes;
    }

    /**
     * Tells whether an index column belongs to the entity, either as an attribute's column or,
     * when the entity needs one, as the discriminator column. The discriminator match ignores
     * case.
     */
    @Override
    public boolean checkIndexAttribute(Entity entity, String indexAttribute, List<EntityAttribute> attributesForSearch) {
        if (EntityDesignHelper.getAttributeByColumn(entity, indexAttribute, attributesForSearch) != null) {
            return true;
        }
        if (EntityDesignHelper.mustHaveDiscriminator(entity, project)) {
            String discriminatorColumnName = entity.getDiscriminatorColumnName();
            if (StringUtils.isBlank(discriminatorColumnName)) {
                // With no discriminator column name set, "DTYPE" is used as the default.
                discriminatorColumnName = "DTYPE";
            }
            return discriminatorColumnName.equalsIgnoreCase(indexAttribute);
        }
        return false;
    }

    /**
     * Delegates to the manager with this generator's database type, so the result can differ
     * between databases.
     */
    @Override
    public List<EntityAttribute> getTableAttributes(@NotNull Entity entity) {
        return ddlGeneratorManager.getTableAttributes(entity, dbType);
    }

    /**
     * Finds the entity that owns a physical table and returns its attributes. A table owned by no
     * entity is looked up as a join or collection table instead, which may return null.
     */
    @Override
    @Nullable
    public TableAttributesInfo getTableAttributes(@Nullable String schemaName, @NotNull String tableName, List<Entity> entities) {
        Entity entity = findEntityByTable(schemaName, tableName, entities);
        if (entity != null) {
            return new TableAttributesInfo(entity, getTableAttributes(entity));
        } else {
            return ddlGeneratorManager.getJoinOrCollectionTableAttributesInfo(tableName, entities, true);
        }
    }

    @Nullable
    private Entity findEntityByTable(@Nullable String schemaName, @NotNull String tableName, List<Entity> entities) {
        PhysicalNamingStrategy namingStrategy = PhysicalNamingStrategy.getInstance(project);
        // Each entity's logical table is mapped through the naming strategy before comparison, so
        // the lookup works on physical names.
        Collection<Entity> theSameTableEntities = StreamEx.of(entities).filter(entity -> DbIdentifierHelper.compareIdentifier(tableName,
                namingStrategy.toTableName(entity.getTable()))).toList();
        if (theSameTableEntities.isEmpty()) {
            return null;
        }
        Entity firstEntity = theSameTableEntities.iterator().next();
        if (theSameTableEntities.size() == 1) {
            return firstEntity;
        } else {
            // Several entities can share a table name. Schema is used to tell them apart only when
            // every schema is distinct. Failing that, the entity that all the others extend is
            // chosen.
            if (isAllTablesHaveDiffSchema(namingStrategy, theSameTableEntities)) {
                // With distinct schemas, the first entity whose schema matches wins. If none
                // matches, the inheritance rule below still applies.
                Entity foundEntityBySchema = StreamEx.of(theSameTableEntities).findFirst(entity -> {
                    if (StringUtil.isEmpty(schemaName)) {
                        String entitySchema = entity.getSchema();
                        // An empty requested schema matches entities with no schema or with the
                        // database's default schema.
                        return StringUtil.isEmpty(entitySchema) || StringUtil.equalsIgnoreCase(entitySchema, dbType.getDefaultSchema());
                    } else {
                        return namingStrategy.compareSchema(entity.getSchema(), schemaName);
                    }
                }).orElse(null);
                if (foundEntityBySchema != null) {
                    return foundEntityBySchema;
                }
            }
            // Trace: Animal and Dog, which extends Animal, both map to ANIMAL. Animal is returned
            // because every other candidate extends it. If no candidate qualifies, the first match
            // is returned.
            return StreamEx.of(theSameTableEntities).findFirst(rootEntity -> theSameTableEntities.stream()
                    .filter(childEntity -> !Objects.equals(childEntity.getFqn(), rootEntity.getFqn()))
                    .allMatch(childEntity -> childEntity.isExtends(rootEntity))
            ).orElse(firstEntity);
        }
    }

    /**
     * Blank schemas become null before the naming strategy sees them, so an empty schema and a
     * blank one count as the same. The set is filled by the stream itself and is new on each call.
     */
    private boolean isAllTablesHaveDiffSchema(PhysicalNamingStrategy namingStrategy, Collection<Entity> entities) {
        Set<String> existSchemaNames = new HashSet<>();
        // Set.add returns false on the first repeated schema, which makes allMatch false.
        return StreamEx.of(entities).allMatch(entity -> existSchemaNames.add(namingStrategy.toSchemaName(StringUtil.nullize(entity.getSchema(), true))));
    }


    /**
     * Searches the table attributes for this database type, as returned by getTableAttributes.
     */
    @Override
    @Nullable
    public EntityAttribute getAttributeByColumnName(Entity entity, String columnName) {
        List<EntityAttribute> attributes = getTableAttributes(entity);
        return getAttributeByColumnName(entity, attributes, columnName);
    }

    @Override
    @Nullable
    public EntityAttribute getAttributeByColumnName(@Nullable Entity entity, Collection<EntityAttribute> tableAttributes, String columnName) {
        return ddlGeneratorManager.findAttributeByColumnName(entity, tableAttributes, columnName);
    }

    /**
     * Unique constraint names use the prefix UC, no suffix, and acronyms when there are several
     * columns.
     */
    @Override
    public String uniqueConstraintName(String tableName, Collection<String> columnNames) {
        return generateConstraintName("UC", tableName, null, columnNames, true);
    }

    @Override
    public String uniqueConstraintName(String tableName, Collection<String> columnNames, Boolean useAcronyms) {
        return generateConstraintName("UC", tableName, null, columnNames, useAcronyms);
    }

    @Override
    @NotNull
    public String generateConstraintName(@Nullable String prefix, @NotNull String tableName, @Nullable String suffix, Collection<String> columnNames) {
        return generateConstraintName(prefix, tableName, suffix, columnNames, true);
    }

    /**
     * Assembles PREFIX_table_SUFFIX_columns and upper-cases it with Locale.ROOT, so the result
     * does not depend on the default locale. Trace: FK, ORDERS, ON and CUSTOMER_ID give
     * FK_ORDERS_ON_CUSTOMER. A name over a positive limit is rebuilt by getShortName.
     */
    @NotNull
    public String generateConstraintName(@Nullable String prefix, @NotNull String tableName, @Nullable String suffix, Collection<String> columnNames, Boolean useAcronyms) {
        int identifierMaxLength = context.getIdentifierMaxLength();
        String result = "";
        if (StringUtil.isNotEmpty(prefix)) {
            result += prefix + "_";
        }
        result += DbIdentifierHelper.convertToClearValidIdentifier(tableName);
        if (!columnNames.isEmpty()) {
            result += "_";
        }
        if (suffix != null) {
            result += suffix + "_";
        }
        result += processedAttrName(columnNames, useAcronyms);
        // A limit of zero or less means no limit. Only names longer than the limit fall back to
        // the shortened form.
        if (identifierMaxLength > 0 && identifierMaxLength < result.length()) {
            return getShortName(prefix, tableName, suffix, columnNames).toUpperCase(Locale.ROOT);
        }
        return result.toUpperCase(Locale.ROOT);
    }

    /**
     * Trace: an owning ONE_TO_ONE with a join table returns false. A MANY_TO_ONE returns true
     * whether or not it has a join table, as long as it is not transient or MapsId.
     */
    protected boolean toCreateForeignKeyIndex(EntityAttribute attr) {
        Cardinality cardinality = attr.getCardinality();
        // Only owned one-to-one or many-to-one references are indexed, and never transient or
        // MapsId ones. A one-to-one with a join table is excluded.
        return !attr.isTransient() && !attr.isMapsId() && attr.isClass() && (cardinality == Cardinality.MANY_TO_ONE ||
                (cardinality == Cardinality.ONE_TO_ONE) && attr.isOwner()) && (cardinality != Cardinality.ONE_TO_ONE || attr.getJoinTable() == JoinTable.NULL_ANNOTATION);
    }

    /**
     * Builds the key from a joined subclass table to its persistent parent's table. Join and
     * referenced columns are added in matching order. Trace: Car with no primary key join columns
     * and id column ID gives [ID] on both sides and the name FK_CAR_ON_ID.
     */
    private JForeignKey joinedInheritanceForeignKey(Entity entity) {
        // Only subclasses may be passed in. A root entity throws IllegalArgumentException here.
        if (entity.getParent() == null) {
            throw new IllegalArgumentException("Parent entity is null");
        }
        EntityAttribute id = entity.getIdAttribute();

        List<String> joinColumns = new ArrayList<>();
        if (!entity.getPrimaryKeyJoinColumnNames().isEmpty()) {
            joinColumns.addAll(entity.getPrimaryKeyJoinColumnNames());
        } else {
            Datatype idType = id.getType();
            if (idType instanceof Entity) {
                joinColumns.addAll(((Entity) idType).getColumnNames(project, id));
            } else {
                joinColumns.add(id.getDdlManipulationColumn());
            }
        }

        // The parent is resolved before the referenced columns, so an entity with no persistent
        // parent throws even when it names its columns explicitly.
        Entity persistentParent = getJoinedPersistenceParentEntity(entity);
        List<String> referencedColumns = new ArrayList<>();
        if (!Strings.isNullOrEmpty(entity.getPrimaryKeyReferencedColumnName())) {
            // The referenced columns come from, in order: an explicit referenced column, the
            // parent's primary key join columns, and then the entity's own id columns.
            referencedColumns.add(entity.getPrimaryKeyReferencedColumnName());
        } else {
            List<String> parentPkJoinColumnNames = persistentParent.getPrimaryKeyJoinColumnNames();
            if (!parentPkJoinColumnNames.isEmpty()) {
                referencedColumns.addAll(parentPkJoinColumnNames);
            } else {
                Datatype idType = id.getType();
                if (idType instanceof Entity) {
                    referencedColumns.addAll(((Entity) idType).getColumnNames(project, id));
                } else {
                    referencedColumns.add(id.getDdlManipulationColumn());
                }
            }
        }

        // Audit rows are keyed by id plus revision, so both sides gain the revision column.
        if (entity instanceof AuditEntity) {
            String revisionFieldName = EnversService.Companion.getInstance(project).getActualEnversProperties().getRevisionFieldName();
            joinColumns.add(revisionFieldName);
            referencedColumns.add(revisionFieldName);
        }

        String constraintName = foreignKeyConstraintName(entity.getClearValidTable(), joinColumns, null);
        JForeignKey jForeignKey = new JForeignKey(constraintName, JTable.create(project, persistentParent), JTable.create(project, entity));
        jForeignKey.getPrimaryKeyColumns().addAll(referencedColumns);
        jForeignKey.getForeignKeyColumns().addAll(joinColumns);
        return jForeignKey;
    }

    /**
     * Trace: Car extends Vehicle, which has no table, and Vehicle extends Asset, which has table
     * ASSET. Outside EclipseLink the loop skips Vehicle and returns Asset.
     */
    @NotNull
    private Entity getJoinedPersistenceParentEntity(@NotNull Entity entity) {
        Entity persistentParent;
        // On EclipseLink the key points to the root. Otherwise it points to the nearest persistent
        // parent that has a table.
        if (HProjectUtils.isEclipseLinkProject(project)) {
            persistentParent = EntityDesignHelper.getHierarchyRoot(entity);
        } else {
            persistentParent = EntityDesignHelper.getPersistentParent(entity);
            while (persistentParent != null && Strings.isNullOrEmpty(persistentParent.getTable())) {
                persistentParent = EntityDesignHelper.getPersistentParent(persistentParent);
            }
        }
        if (persistentParent == null) {
            throw new IllegalStateException("Not found persistent parent for entity: " + entity.getFqn());
        }
        return persistentParent;
    }

    /**
     * Returns the keys for one attribute. An embedded attribute yields those of its nested
     * reference and embedded members, keyed by their overridden column names. An entity reference
     * yields a single key to the target table. Anything else yields null. A non-null columnName
     * replaces the attribute's own column.
     */
    protected List<JForeignKey> generateForeignKeyConstraint(Entity entity, EntityAttribute persistOrEmbeddedAttr, @Nullable String columnName) {
        Datatype persistOrEmbeddedType = persistOrEmbeddedAttr.getType();
        if (persistOrEmbeddedAttr.getTargetEntityFqn() != null) {
            // If no entity has the target name, the type becomes null and the method returns null
            // unless the attribute is embedded.
            persistOrEmbeddedType = entitySearch.findEntityByQualifiedName(persistOrEmbeddedAttr.getTargetEntityFqn());
        }

        if (persistOrEmbeddedAttr.isEmbedded()) {
            List<JForeignKey> embeddedConstraints = new ArrayList<>();
            Map<String, EntityDesignHelper.AttributeOverrideStore> embeddedAttrs = EntityDesignHelper.getInstance(project).fetchEmbeddedAttributes(persistOrEmbeddedAttr);
            for (Map.Entry<String, EntityDesignHelper.AttributeOverrideStore> entry : embeddedAttrs.entrySet()) {
                EntityAttribute embeddedAttr = entry.getValue().getAttribute();
                if (!isPersistenceClass(embeddedAttr) && !embeddedAttr.isEmbedded()) {
                    continue;
                }
                List<JForeignKey> foreignKeyConstraint = this.generateForeignKeyConstraint(entity, embeddedAttr, entry.getKey());
                if (foreignKeyConstraint != null) embeddedConstraints.addAll(foreignKeyConstraint);
            }

            return embeddedConstraints;
        } else if (persistOrEmbeddedType instanceof Entity) {
            Preconditions.checkNotNull(entity.getTable(), "Table not found for " + entity.getFqn());
            List<String> columnNames = getColumnNames(persistOrEmbeddedAttr, columnName);
            String constraintName = foreignKeyConstraintName(entity.getClearValidTable(), columnNames, persistOrEmbeddedAttr);
            // The referenced table is found by walking up parents until one has a table, so a
            // reference to a subclass without its own table points at the parent's table.
            String attrTable = getAttributeTable(persistOrEmbeddedAttr);
            Entity persistEntity = (Entity) persistOrEmbeddedType;
            OnDeleteAction onDeleteAction = OnDeleteAction.NO_ACTION;
            // An explicit on-delete action wins. Otherwise the key cascades when the inverse side
            // mapped by this attribute cascades, and it defaults to NO_ACTION.
            if (persistOrEmbeddedAttr.getOnDeleteAction() != null) {
                onDeleteAction = persistOrEmbeddedAttr.getOnDeleteAction();
            } else if (persistEntity.getAttributes().stream().anyMatch(attr ->
                    Objects.equals(attr.getMappedBy(), persistOrEmbeddedAttr.getName()) &&
                            attr.getOnDeleteAction() == OnDeleteAction.CASCADE)) {
                // Trace: Order.customer has no action, and Customer has an attribute with mappedBy
                // "customer" and CASCADE. The key on ORDERS then cascades.
                onDeleteAction = OnDeleteAction.CASCADE;
            }

            // The referenced columns are the non-blank names in the attribute's join column map,
            // or else the target's primary key columns.
            List<String> referencedColumnNames = getReferencedColumnNames(persistOrEmbeddedAttr, persistEntity);
            JForeignKey foreignKey = createForeignKey(constraintName, attrTable, persistEntity, entity, columnNames, referencedColumnNames, onDeleteAction);
            return Collections.singletonList(foreignKey);
        }
        return null;
    }

    /**
     * The referenced table is given by name and takes the target entity's catalog and mapped
     * schema, while the referencing table is built from the owning entity.
     */
    @NotNull
    private JForeignKey createForeignKey(String constraintName, String primaryKeyTableName, Entity primaryKeyEntity,
                                         Entity foreignKeyEntity, List<String> foreignKeyColumnNames, List<String> referencedColumnNames, OnDeleteAction onDeleteAction) {
        JForeignKey foreignKey = new JForeignKey(constraintName,
                new JTable(primaryKeyTableName, primaryKeyEntity.getCatalog(), getNamingStrategy().toSchemaName(primaryKeyEntity.getSchema())),
                JTable.create(project, foreignKeyEntity),
                convertOnDeleteAction(onDeleteAction));
        foreignKey.getPrimaryKeyColumns().addAll(referencedColumnNames);
        foreignKey.getForeignKeyColumns().addAll(foreignKeyColumnNames);
        return foreignKey;
    }

    /**
     * Returns the referencing columns: the override column when one is given, all join column
     * names for a composite key, and otherwise the single DDL column.
     */
    public List<String> getColumnNames(EntityAttribute attribute, @Nullable String columnName) {
        if (columnName != null) {
            // An override column that matches the attribute is given in its DDL spelling.
            if (attribute != null && attribute.compareColumn(columnName)) {
                columnName = attribute.getDdlManipulationColumn();
            }
            return Collections.singletonList(columnName);
        }
        if (attribute.isCompKeyType()) {
            // Only the map keys are used here. The values are the referenced names that
            // getReferencedColumnNames reads.
            return new ArrayList<>(attribute.getJoinColumns().keySet());
        }
        return Collections.singletonList(attribute.getDdlManipulationColumn());
    }

    public List<String> getReferencedColumnNames(EntityAttribute attribute, @Nullable Entity referencedEntity) {
        // Explicit referenced columns win. Blank values fall back to the target's primary key.
        List<String> explicitNames = attribute.getJoinColumns().values().stream()
                .filter(it -> it != null && !it.isEmpty())
                .toList();
        if (!explicitNames.isEmpty()) {
            return explicitNames;
        }
        // If only some join columns name a referenced column, just those are returned, without
        // falling back to the primary key.
        return getPrimaryKeyColumns(referencedEntity);
    }

    /**
     * An explicit target entity name wins over the declared type. A non-entity type is looked up
     * by its qualified name, and getTableName throws IllegalStateException when no entity has that
     * name.
     */
    protected String getAttributeTable(@NotNull EntityAttribute attr) {
        if (StringUtils.isNotBlank(attr.getTargetEntityFqn())) {
            return getTableName(attr.getTargetEntityFqn());
        } else {
            Datatype attributeType = attr.getType();
            if (attributeType instanceof Entity) {
                return getTableName((Entity) attr.getType());
            } else {
                return getTableName(attr.getType().getFqn());
            }
        }
    }

    private String getTableName(String fqn) {
        Entity entity = entitySearch.findEntityByQualifiedName(fqn);
        if (entity == null) {
            throw new IllegalStateException("Cannot find entity " + fqn);
        }
        return getTableName(entity);
    }

    /**
     * Throws IllegalStateException when neither the entity nor any parent has a non-blank table.
     */
    private String getTableName(Entity entity) {
        String tableName = entity.getTable();
        Entity parent = entity.getParent();
        // Inherited tables are found by walking up the parents until one has a table name.
        while (Strings.isNullOrEmpty(tableName) && parent != null) {
            tableName = parent.getTable();
            parent = parent.getParent();
        }
        if (StringUtils.isBlank(tableName)) {
            throw new IllegalStateException("Cannot find table for entity: " + entity.getFqn());
        }
        return tableName;
    }

    /**
     * Returns the columns a foreign key to this entity references.
     */
    public List<String> getPrimaryKeyColumns(Entity entity) {
        Entity closestParentPersistent = EntityDesignHelper.getPersistentParent(entity);
        // Joined hierarchies use the entity's own primary key join columns. Single-table children
        // reuse their parent's.
        if (((closestParentPersistent != null) &&
                ((EntityDesignHelper.getInheritanceType(closestParentPersistent) == InheritanceType.JOINED) ||
                        (EntityDesignHelper.getInheritanceType(entity) == InheritanceType.JOINED)
                ) && (!entity.getPrimaryKeyJoinColumnNames().isEmpty()))) {
            return entity.getPrimaryKeyJoinColumnNames();
        }
        if ((closestParentPersistent != null) && !(closestParentPersistent.getPrimaryKeyJoinColumnNames().isEmpty()) &&
                (EntityDesignHelper.getInheritanceType(entity) == InheritanceType.SINGLE_TABLE)) {
            return closestParentPersistent.getPrimaryKeyJoinColumnNames();
        }
        // Ids are read from the table attributes for this database. When none match the id
        // predicate, the entity's own id attribute is used instead. Each id may contribute several
        // columns.
        List<EntityAttribute> tableAttributes = getTableAttributes(entity);
        List<EntityAttribute> idAttrs = StreamEx.of(tableAttributes).filter(new Entity.IdPredicate()).toList();
        if (idAttrs.isEmpty()) {
            EntityAttribute idAttributeOrNull = entity.getIdAttributeOrNull();
            if (idAttributeOrNull != null) {
                idAttrs.add(idAttributeOrNull);
            }
        }
        if (idAttrs.isEmpty()) {
            throw new IllegalStateException("Id attribute is null for entity: " + entity.getFqn());
        }
        return StreamEx.of(idAttrs).flatMap(a -> entity.getColumnNames(project, a).stream()).toList();
    }

    /**
     * An explicit name on the attribute is returned exactly as written, with no upper-casing or
     * length limit. A generated name uses the prefix FK and the suffix ON.
     */
    public String foreignKeyConstraintName(String tableName, List<String> columnNames, EntityAttribute attribute) {
        if (attribute != null) {
            String explicitName = attribute.getForeignKeyName();
            if (explicitName != null) {
                return explicitName;
            }
        }
        return generateConstraintName("FK", tableName, "ON", columnNames).toUpperCase();
    }

    /**
     * Trace with limit 12 for FK, ORDERS, ON and CUSTOMER_ID: the elements FK, ORDERS, ON and
     * CUSTOMER have length 21. The longest elements are cut in turn to ORDE and CUST (15), then
     * ORD and CUS (13), then OR and CU (11), which gives FK_OR_ON_CU.
     */
    protected String getShortName(@Nullable String prefix, @Nullable String tableName, @Nullable String suffix,
                                  @NotNull Collection<String> columnNames) {
        List<String> nameElems = new ArrayList<>();
        if (StringUtils.isNotBlank(prefix)) {
            // Underscores are removed from the prefix so it counts as one word when lengths are
            // measured.
            nameElems.add(prefix.replace("_", ""));
        }

        if (StringUtils.isNotBlank(tableName)) {
            nameElems.add(tableName);
        }
        if (StringUtils.isNotBlank(suffix)) {
            nameElems.add(suffix);
        }
        if (!columnNames.isEmpty()) {
            nameElems.add(processedAttrName(columnNames, true));
        }


        int identifierMaxLength = context.getIdentifierMaxLength();
        // Underscores inside elements are dropped first, before any truncation, so that whole
        // words are kept when only the separators were over the limit.
        if (isInvalidIdentifierName(nameElems, identifierMaxLength)) {
            for (int i = 0; i < nameElems.size(); i++) {
                String elemName = nameElems.get(i);
                if (elemName.contains("_")) {
                    nameElems.set(i, elemName.replace("_", ""));
                }
            }
        }

        // Shrinks every longest element by one character per pass until the joined length fits.
        // With a limit of 10 and elements "FK", "ORDERS", "CUST", the longest ("ORDERS") loses a
        // character each pass. All tied elements shrink together.
        while (isInvalidIdentifierName(nameElems, identifierMaxLength)) {
            int maxLength = StreamEx.of(nameElems)
                    .map(String::length)
                    .max(Integer::compareTo)
                    .orElse(0);
            for (int i = 0; i < nameElems.size(); i++) {
                String elemName = nameElems.get(i);
                int currElemLength = elemName.length();
                if (currElemLength >= maxLength) {
                    nameElems.set(i, elemName.substring(0, currElemLength - 1));
                } else {
                    nameElems.set(i, elemName);
                }
            }
        }

        // The elements can still exceed the limit when the limit is smaller than the separators
        // alone, so the joined name is hard-truncated to the limit.
        StringBuilder sb = new StringBuilder(Joiner.on("_").skipNulls().join(nameElems));
        // generateConstraintName calls this only with a positive limit, so the cut always leaves
        // some characters.
        if (sb.length() > identifierMaxLength) {
            sb.delete(identifierMaxLength, sb.length());
        }
        return sb.toString();
    }

    private boolean isInvalidIdentifierName(List<String> nameElems, int identifierMaxLength) {
        return shortNameLength(nameElems) > identifierMaxLength;
    }

    /**
     * An empty list gives -1, and a single element gives its own length.
     */
    private int shortNameLength(List<String> name) {
        int length = 0;
        for (String elem : name) {
            length += elem.length() + 1;
        }
        // Counts one "_" separator between elements. For ["FK", "T", "COL"] this is 2+1+1+1+3 = 8.
        return length - 1;
    }

    /**
     * Turns column names into the column part of a constraint name. Trace: ORDER_LINE_ID alone
     * gives ORDER_LINE.
     */
    @NotNull
    protected String processedAttrName(Collection<String> columnNames, Boolean useAcronyms) {
        // Columns are normalised before distinct, so two spellings of the same column count once.
        // Columns that become empty are dropped.
        Collection<String> validColumnNames = StreamEx.of(columnNames)
                .map(DbIdentifierHelper::convertToClearValidIdentifier)
                .distinct()
                .filter(StringUtil::isNotEmpty)
                .toList();
        if (validColumnNames.isEmpty()) {
            return "";
        } else if (validColumnNames.size() == 1) {
            String columnName = validColumnNames.iterator().next();
            int idx = columnName.lastIndexOf('_');
            // A single column ending in "_ID" loses its last "_" segment, so "CUSTOMER_ID" becomes
            // "CUSTOMER". The suffix check ignores case, but the cut uses the last underscore.
            return columnName.toUpperCase().endsWith("_ID") ? columnName.substring(0, idx) : columnName;
        } else {
            if (useAcronyms) {
                // Several columns are collapsed to two letters per word when acronyms are on, so
                // ["FIRST_NAME", "LAST_NAME"] becomes "FINALANA".
                return getAcronym(StreamEx.of(validColumnNames).joining("_"), 2);
            }
            // With acronyms off, several columns are joined whole, so FIRST_NAME and LAST_NAME
            // give FIRST_NAME_LAST_NAME.
            return StreamEx.of(validColumnNames).joining("_");
        }
    }

    /**
     * Trace with length 3: ORDER_ITEM_X gives ORD, ITE and X, that is ORDITEX. The result is
     * always upper-cased.
     */
    protected String getAcronym(String name, int acronymLength) {
        StringBuilder acronym = new StringBuilder();
        for (String s : name.split("_")) {
            if (!s.isEmpty()) {
                // Words shorter than the acronym length are kept whole. Empty pieces from doubled
                // underscores are skipped.
                acronym.append(s.length() < acronymLength ? s : s.substring(0, acronymLength));
            }
        }
        return acronym.toString().toUpperCase();
    }

    /**
     * True for a single-valued reference stored as a column in the entity's own table. It needs a
     * column name, or joined column names for a composite key, and must be a class reference that
     * is not to-many and not a mapped JDBC collection. A one-to-one or many-to-one must also have
     * no join table.
     */
    protected boolean isPersistenceClass(EntityAttribute attribute) {
        Cardinality attrCardinality = attribute.getCardinality();
        return (StringUtils.isNotBlank(attribute.getColumn()) ||
                (attribute.isCompKeyType() && StringUtils.isNotBlank(attribute.getConcatJoinColumns()))) &&
                attribute.isClass() &&
                !attribute.isCardinalityMany() &&
                (!(attribute instanceof JdbcAttributePsi) || !((JdbcAttributePsi) attribute).isMappedCollection()) &&
                (attrCardinality != Cardinality.ONE_TO_ONE && attrCardinality != Cardinality.MANY_TO_ONE ||
                        attribute.getJoinTable() == JoinTable.NULL_ANNOTATION);
    }

    /**
     * Only string-like keys give a size: a String id or a STRING enum id copies the key's
     * processed length. Other keys give null, so a reference to a Long id has no size.
     */
    @Nullable
    private Integer getPrimaryKeyDefinitionColumnSize(EntityAttribute attribute) {
        EntityAttribute pkAttr = getPrimaryKeyAttribute(attribute);
        Datatype pkAttrType = pkAttr.getType();
        if (BasicDatatype.String.equals(pkAttrType) ||
                (pkAttrType instanceof EnumType && pkAttr.getEnumType() == EntityAttribute.EnumType.STRING)
        ) {
            return pkAttr.getProcessedLength();
        }
        return null;
    }

    @Override
    public Map<String, JoinTableAttribute> getJoinTables(Collection<? extends Entity> entities) {
        return ddlGeneratorManager.getJoinTables(entities, true);
    }

    /**
     * Project-wide map from join table name to the attribute that declares it. It is built from
     * all persistent wrap entities and, when includeAudit is set, from their audit entities too.
     */
    public static Map<String, JoinTableAttribute> getAllJoinTables(Project project, boolean includeAudit) {
        Key<CachedValue<Map<String, JoinTableAttribute>>> key = includeAudit ? ALL_JOIN_TABLES_WITH_AUDIT : ALL_JOIN_TABLES_WITHOUT_AUDIT;
        // Cached per project and audit flag, and dropped on any PSI modification.
        return CachedValuesManager.getManager(project).getCachedValue(project, key, () -> {
            Map<String, JoinTableAttribute> map = new HashMap<>();

            List<Entity> allWrapEntities = DomainEntitySearch.getInstance(project).getAllWrapEntities();
            for (Entity e : allWrapEntities) {
                if (!e.isPersistentEntity()) {
                    continue;
                }

                // A new guard for each entity means a cycle is tracked only within that entity's
                // own embeddables.
                collectJoinTables(map, e, e.getAllAttributes(), new RecursionGuard());

                if (e instanceof EntityPsi entityPsi && includeAudit) {
                    AuditEntity auditEntity = AuditEntity.getInstance(entityPsi);
                    if (auditEntity != null) {
                        collectJoinTables(map, auditEntity, auditEntity.getAllAttributes(), new RecursionGuard());
                    }
                }
            }

            return CachedValueProvider.Result.create(map, PsiModificationTracker.MODIFICATION_COUNT);
        }, false);
    }

    /**
     * Walks the attributes, descends into embeddables, and records each one-to-many, many-to-many,
     * one-to-one or many-to-one attribute that uses a join table, under the table's name. Trace:
     * if Dog's ANIMAL_TAGS is seen before that of Animal, which Dog extends, the Dog entry does
     * not block Animal's.
     */
    private static void collectJoinTables(Map<String, JoinTableAttribute> map, Entity ownerEntity, List<EntityAttribute> attributes, RecursionGuard recursionGuard) {
        for (EntityAttribute attribute : attributes) {
            if (attribute.getType() instanceof UnknownDatatype) {
                continue;
            }

            JoinTable attrJoinTable = attribute.getJoinTable(ownerEntity);
            if (attrJoinTable == JoinTable.NULL_ANNOTATION) {
                if (attribute.isEmbedded()) {
                    Datatype attrType = attribute.getType();
                    if (attrType instanceof Entity && ((Entity) attrType).isEmbeddable()) {
                        // The guard stops a cycle of embeddables from looping forever.
                        recursionGuard.runWithAssertionNoRecursion(attrType, () -> collectJoinTables(map, ownerEntity, ((Entity) attrType).getAllAttributes(), recursionGuard));
                    }
                }
                continue;
            }

            // Check duplication of join table
            String attrJoinTableName = attrJoinTable.getName();
            JoinTableAttribute existingJT = map.entrySet().stream()
                    .filter(jtn -> StringUtil.equalsIgnoreCase(jtn.getKey(), attrJoinTableName))
                    .findFirst()
                    .map(Map.Entry::getValue)
                    .orElse(null);
            // Names are compared ignoring case. The first holder is kept unless it extends the
            // current entity, in which case the current entity replaces it.
            if (existingJT != null && !existingJT.getEntity().isExtends(ownerEntity)) {
                // Already there is such join table attribute and its entity does not extend the current entity
                continue;
            }

            // Attributes whose cardinality is not one of the four above are skipped even when they
            // name a join table.
            Cardinality cardinality = attribute.getCardinality();
            boolean isOneToMany = cardinality == Cardinality.ONE_TO_MANY;
            if (!isOneToMany && cardinality != Cardinality.MANY_TO_MANY
                    && cardinality != Cardinality.ONE_TO_ONE && cardinality != Cardinality.MANY_TO_ONE) {
                continue;
            }

            JoinTableAttribute joinTableAttribute = new JoinTableAttribute(ownerEntity, attribute, isOneToMany);
            map.put(attrJoinTableName, joinTableAttribute);
        }
    }


    @Override
    public List<CollectionTableAttribute> getCollectionTables(Collection<? extends Entity> entities) {
        return ddlGeneratorManager.getCollectionTables(entities);
    }

    /**
     * Reads the length from the Hibernate Array annotation on the attribute's PSI member. A
     * missing member, annotation or length gives null, and so does any value whose extracted text
     * is not all digits. The cast assumes the PSI element is a member.
     */
    @Nullable
    private Integer getArrayLength(EntityAttribute attribute) {
        return Optional.ofNullable(((PsiMember) attribute.getPsiElement()))
                .map(member -> AnnotationUtil.findAnnotation(member, "org.hibernate.annotations.Array"))
                .map(annotation -> annotation.findAttributeValue("length"))
                .map(StudioAnnotationUtil::extractStringFromAnnotationAttrValue)
                .filter(NumberUtils::isDigits)
                .map(Integer::parseInt)
                .orElse(null);
    }

    /**
     * Length sources are tried in order: a database-specific length for the JDBC type code, the
     * entity's attribute override, an enabled Size constraint with an upper bound, and the
     * processed length. An override's length is returned as is, even when it is null.
     */
    @Nullable
    public Integer getColumnLength(EntityAttribute attribute, @Nullable AttributeOverride attributeOverride) {
        Integer jdbcTypeCode = getJdbcTypeCode(attribute);
        if (jdbcTypeCode != null) {
            // A per-database length for the JDBC type code beats all other length sources.
            Integer specificLength = context.getMappingSettings(dbType).getSpecificLengthByJdbcTypeCode(jdbcTypeCode);
            if (specificLength != null) {
                return specificLength;
            }
        }

        if (attributeOverride != null) {
            return attributeOverride.getLength();
        }

        // Trace: @Size(max = 50) on a String whose processed length is the default gives 50,
        // because the constraint is checked before the processed length.
        Constraint sizeConstraint = attribute.getConstraints().stream()
                .filter(constraint -> constraint.isEnabled() && constraint instanceof SizeConstraint)
                .findFirst()
                .orElse(null);
        if (sizeConstraint instanceof SizeConstraint) {
            Integer max = ((SizeConstraint) sizeConstraint).getMax();
            // Integer.MAX_VALUE means the Size constraint has no upper bound.
            if (max != null && max != Integer.MAX_VALUE) {
                return max;
            }
        }
        Integer processedLength = attribute.getProcessedLength();
        // 255 counts as the default length, so ZoneOffset and InetAddress get tighter sizes.
        if (Objects.equals(processedLength, EntityAttribute.DEFAULT_LENGTH)) {
            Datatype type = attribute.getType();
            if (BasicDatatype.ZoneOffset.equals(type)) {
                return DEFAULT_ZONE_OFFSET_LENGTH;
            } else if (BasicDatatype.InetAddress.equals(type)) {
                return DEFAULT_INET_ADDRESS_LENGTH;
            }
        }
        return processedLength;
    }

    /**
     * Decides whether a length applies. An explicit JDBC type code is decided by the mapping
     * settings alone. Otherwise the declared type is checked, then a JPA converter's database
     * type, then any other converter through isCompatibleStringByConverter.
     */
    @Override
    public boolean isCompatibleStringType(@NotNull EntityAttribute attribute) {
        Integer jdbcTypeCode = getJdbcTypeCode(attribute);
        DbMappingSettings mappingSettings = context.getMappingSettings(dbType);
        if (jdbcTypeCode != null) {
            return mappingSettings.isJdbcTypeCodeLengthAvailable(jdbcTypeCode);
        }

        Datatype attrType = attribute.getType();
        if (isCompatibleStringType(mappingSettings, attrType)) {
            return true;
        }
        CustomTypeModel converter = attribute.getConverter();
        if (converter instanceof JpaConverterModel) {
            String dbTypeFqn = ((JpaConverterModel) converter).getDbTypeFqn();
            return isCompatibleStringType(mappingSettings, BasicDatatype.getInstance(dbTypeFqn));
        }
        return converter != null && isCompatibleStringByConverter(converter);
    }

    /**
     * On other databases only a converter whose class is the project's JsonStringType counts as a
     * string with a length.
     */
    protected boolean isCompatibleStringByConverter(@NotNull CustomTypeModel converter) {
        // MySQL and MariaDB never treat a JSON string converter as a string with a length.
        if (dbType instanceof MysqlType || dbType == DbType.MARIA) return false;
        PsiClass typeClass = converter.getTypeClass();
        return typeClass != null && Objects.equals(typeClass.getQualifiedName(), VladmihalceaHibernateTypes.getInstance(project).JsonStringType.getFqn());
    }

    /**
     * Grouping: a basic type that is a string or is listed as string-compatible, or else the
     * library's ZoneId type.
     */
    private boolean isCompatibleStringType(DbMappingSettings mappingSettings, Datatype attrType) {
        return attrType instanceof BasicDatatype &&
                (((BasicDatatype) attrType).isString() ||
                        mappingSettings.isCompatibleStringType(attrType)) ||
                attrType.equals(VladmihalceaHibernateTypes.getInstance(project).ZoneId);
    }

    @Override
    @Nullable
    public JoinTableAttribute findJoinTableAttribute(String tableName, List<Entity> projectEntities) {
        return ddlGeneratorManager.findJoinTableAttribute(tableName, projectEntities, true);
    }

    @Nullable
    @Override
    public CollectionTableAttribute findCollectionTableAttribute(String tableName, List<Entity> projectEntities) {
        return ddlGeneratorManager.findCollectionTableAttribute(tableName, projectEntities);
    }

    @Override
    public List<EntityAttribute> getCollectionTableAttributes(CollectionTableAttribute tableAttribute) {
        return ddlGeneratorManager.getCollectionTableAttributes(tableAttribute, project);
    }

    @Override
    public List<EntityAttribute> getJoinTableAttributes(@NotNull JoinTableAttribute joinTableAttribute) {
        return ddlGeneratorManager.getJoinTableAttributes(joinTableAttribute);
    }

    /**
     * Builds a plain SQL update. The value is inserted as given, so the caller passes it already
     * formatted for SQL, and only the column name is upper-cased. Trace: ORDERS, status, 'NEW' and
     * true give: update ORDERS set STATUS = 'NEW' where STATUS is null.
     */
    @Override
    public String generateUpdateScript(String tableName, String columnName, String value, boolean isNull) {
        Preconditions.checkNotNull(tableName, "Table not found");
        Preconditions.checkNotNull(columnName, "column is null");
        String script = String.format("update %1$s set %2$s = %3$s", tableName, columnName.toUpperCase(), value);
        if (isNull) {
            script += " where " + columnName.toUpperCase() + " is null";
        }
        return script;
    }

    /**
     * Resolves a physical table and column to an attribute and renders its column type for this
     * database. Returns null when the table or the column is not known.
     */
    @Override
    @Nullable
    public String getColumnDefinition(@Nullable String schemaName, @NotNull String tableName,
                                      @NotNull String columnName, List<Entity> entities) {
        TableAttributesInfo tableAttributes = getTableAttributes(schemaName, tableName, entities);
        if (tableAttributes == null) {
            return null;
        }

        Entity entity = tableAttributes.getEntity();
        EntityAttribute attribute = getAttributeByColumnName(entity, tableAttributes.getAttributes(), columnName);
        if (attribute == null) {
            return null;
        }
        JavaType javaType = getJavaType(entity, attribute);
        return javaType.render(context);
    }

    /**
     * Subclasses supply the column length for enum attributes. getColumnSize uses it when there is
     * no type rule and no explicit string length.
     */
    public abstract Integer getEnumAttributeLength(EntityAttribute attribute);

    @Override
    @NotNull
    public Project getProject() {
        return project;
    }

    /**
     * Only PSI and audit attributes are checked for the annotation. Its class reference is mapped
     * to a code through HibernateSqlType, and any step that finds nothing gives null.
     */
    private Integer getJdbcTypeCode(EntityAttribute entityAttribute) {
        Integer jdbcTypeCode = entityAttribute.getJdbcTypeCode();
        // Fall back to the @JdbcType annotation on the PSI member
        if (jdbcTypeCode == null && (entityAttribute instanceof EntityAttributePsi || entityAttribute instanceof AuditEntityAttribute)) {
            return Optional.ofNullable((PsiMember) entityAttribute.getPsiElement())
                    .map(it -> AnnotationUtil.findAnnotation(it, "org.hibernate.annotations.JdbcType"))
                    .map(it -> StudioAnnotationUtil.getDeclaredReferenceFqnStringValue(it, "value"))
                    .map(HibernateSqlType::findByJdbcTypeFqn)
                    .map(HibernateSqlType::getSqlCode).orElse(null);
        }
        return jdbcTypeCode;
    }

    /**
     * Maps the model's delete action to Liquibase's constraint type. NO_ACTION and every value not
     * listed fall to importedKeyNoAction.
     */
    private ForeignKeyConstraintType convertOnDeleteAction(OnDeleteAction entityAttributeAction) {
        // Null means no referential action is set.
        if (entityAttributeAction == null) {
            return null;
        }
        ForeignKeyConstraintType importedKeyCascade;
        switch (entityAttributeAction) {
            case CASCADE -> importedKeyCascade = ForeignKeyConstraintType.importedKeyCascade;
            case SET_NULL -> importedKeyCascade = ForeignKeyConstraintType.importedKeySetNull;
            case SET_DEFAULT -> importedKeyCascade = ForeignKeyConstraintType.importedKeySetDefault;
            case RESTRICT -> importedKeyCascade = ForeignKeyConstraintType.importedKeyRestrict;
            default -> importedKeyCascade = ForeignKeyConstraintType.importedKeyNoAction;
        }
        return importedKeyCascade;
    }
}
