/*
 * Models one persistent entity attribute on top of a live PSI member, either a field or a method.
 * The member is held through a smart pointer and fetched again on each call. Nearly every getter
 * passes that member to a project-level EntityAttributeCacheProvider, and a few compute their
 * value through EntityUtil or from other getters. An optional owner class, set through
 * setOwnerEntityClass, lets getType resolve generic attribute types for a specific subclass. Once
 * the pointer stops resolving, getMember and every getter built on it throw IllegalStateException,
 * so callers check isExpired or isValid first.
 */
package com.telsaria.ampjpb.model;

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory;
import com.telsaria.ampintellij.model.ConstantAttributeValue;
import com.telsaria.ampjpb.action.creation.entity.ExistingItem;
import com.telsaria.ampjpb.action.creation.entity.SequenceItem;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaConstraintAnnotation;
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel;
import com.telsaria.ampjpb.model.constraint.Constraint;
import com.telsaria.ampjpb.util.AttributeUtil;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.StudioAnnotationUtil;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.SmartPsiElementPointer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntityAttributePsi extends EntityAttribute {
    /**
     * Points at the mapped field or method; the pointer factory is given a filter that accepts
     * only PsiMember elements, which is what makes the cast in getMember hold.
     */
    private final SmartPsiElementPointer<PsiElement> memberPointer;
    /**
     * Stays null until setOwnerEntityClass is called with a class; while it is null, getType skips
     * generic resolution and getOwnerEntity returns null.
     */
    private SmartPsiElementPointer<PsiClass> ownerEntityPointer;
    /**
     * Looked up once per project in the constructor and shared by all attributes of that project;
     * almost every getter delegates to it with the current member.
     */
    private final EntityAttributeCacheProvider cacheProvider;

    /**
     * Mutable map that belongs to this instance and starts empty; getAdditionalProperties hands it
     * out by reference, so callers' changes are kept here.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * Reads the project from the member before any pointer exists, then wraps pointer creation in
     * EntityUtil.ra.
     */
    public EntityAttributePsi(PsiMember member) {
        Project project = member.getProject();
        this.cacheProvider = EntityAttributeCacheProvider.getInstance(project);
        this.memberPointer = EntityUtil.ra(() -> KotlinAsJavaSmartPointerFactory.Companion.createPointer(member, psiElement -> psiElement instanceof PsiMember));
    }

    /**
     * Creates the attribute through EntityUtil.raPsiCached, passing the member and a factory that
     * builds a new instance around it.
     */
    public static EntityAttributePsi getInstance(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> new EntityAttributePsi(member));
    }

    @Override
    public int getPrecision() {
        return cacheProvider.getPrecision(getMember());
    }

    @Override
    public int getScale() {
        return cacheProvider.getScale(getMember());
    }

    @Override
    public String getMappedBy() {
        return cacheProvider.getMappedBy(getMember());
    }

    @Override
    public boolean isPersistent() {
        return cacheProvider.isPersistent(getMember());
    }

    @Override
    public boolean isMandatory() {
        return cacheProvider.isMandatory(getMember());
    }

    @Override
    public boolean isUnique() {
        return cacheProvider.isUnique(getMember());
    }

    @Override
    public boolean isVersion() {
        return cacheProvider.isVersion(getMember());
    }

    @Override
    public boolean isId() {
        return cacheProvider.isId(getMember());
    }

    @Override
    public boolean isElementCollection() {
        return cacheProvider.isElementCollection(getMember());
    }

    @Override
    public String getCollectionTable() {
        return cacheProvider.getCollectionTable(getMember());
    }

    @Override
    public List<JoinColumn> getCollectionTableJoinColumns() {
        return cacheProvider.getCollectionTableJoinColumns(getMember());
    }

    @Override
    public boolean isCreatedDateAudit() {
        return cacheProvider.isCreatedDateAudit(getMember());
    }

    @Override
    public boolean isCreatedByAudit() {
        return cacheProvider.isCreatedByAudit(getMember());
    }

    @Override
    public boolean isLastModifiedDateAudit() {
        return cacheProvider.isLastModifiedDateAudit(getMember());
    }

    @Override
    public boolean isLastModifiedByAudit() {
        return cacheProvider.isLastModifiedByAudit(getMember());
    }

    @Override
    public boolean isHibernateEnversAudited() {
        return cacheProvider.isHibernateEnversAudited(getMember());
    }

    @Override
    public boolean isHibernateEnversNotAudited() {
        return cacheProvider.isHibernateEnversNotAudited(getMember());
    }

    @Override
    public boolean isLombokGetter() {
        return cacheProvider.isLombokGetter(getMember());
    }

    @Override
    public boolean isLombokSetter() {
        return cacheProvider.isLombokSetter(getMember());
    }

    @Override
    public boolean isLombokToStringInclude() {
        return cacheProvider.isLombokToStringInclude(getMember());
    }

    @Override
    public boolean isOrphanRemoval() {
        return cacheProvider.isOrphanRemoval(getMember());
    }

    @Override
    public List<CascadeType> getCascadeTypes() {
        return cacheProvider.getCascadeTypes(getMember());
    }

    @Override
    public OnDeleteAction getOnDeleteAction() {
        return cacheProvider.getOnDeleteAction(getMember());
    }

    @Override
    public boolean isCreateField() {
        // Any member that is not a method counts as a field, so getter-mapped attributes report
        // false and field-mapped ones report true.
        return !(this.getMember() instanceof PsiMethod);
    }

    @Override
    public Datatypes.CollectionDatatype getCollectionType() {
        // Worked out by EntityUtil from the member rather than through the cache provider, like
        // getCollectionTypeFqn below.
        return EntityUtil.getCollectionType(getMember());
    }

    @Override
    public String getCollectionTypeFqn() {
        return EntityUtil.getCollectionTypeFqn(getMember());
    }

    @Override
    public boolean isSqlType() {
        return cacheProvider.isSqlType(getMember());
    }

    @Override
    public boolean isUnknownType() {
        // Goes through getType, so with an owner class set the answer reflects the generic type as
        // resolved for that owner.
        return getType() instanceof UnknownDatatype;
    }

    @Override
    public boolean isTransient() {
        return cacheProvider.isTransient(getMember());
    }

    @Override
    public boolean isSystem() {
        // Attributes read from source code are never reported as system attributes.
        return false;
    }

    @Override
    public Map<String, Object> getAdditionalProperties() {
        // Returns the field itself, not a copy.
        return additionalProperties;
    }

    @Override
    public Map<String, String> getUnknownAnnotations() {
        return cacheProvider.getUnknownAnnotations(getMember());
    }

    @Override
    public Map<String, Map<String, String>> getAnnotationUnknownParams() {
        return cacheProvider.getAnnotationUnknownParams(getMember());
    }

    @Override
    public String getForeignKeyName() {
        return cacheProvider.getForeignKeyName(getMember());
    }

    @Override
    public List<ConstantAttributeValue> getConstantAttributeValues() {
        return cacheProvider.getConstantAttributeValues(getMember());
    }

    @Override
    public boolean isEnum() {
        // getMappingType may return null, and in that case this check and the two that follow all
        // return false.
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
        return cacheProvider.isLob(getMember());
    }

    @Override
    public boolean isNaturalId() {
        return cacheProvider.isNaturalId(getMember());
    }

    @Override
    public boolean isGenericType() {
        return cacheProvider.isGenericType(getMember());
    }

    @Override
    public boolean isNationalized() {
        return cacheProvider.isNationalized(getMember());
    }

    @Override
    public TemporalType getTemporalType() {
        return cacheProvider.getTemporalType(getMember());
    }

    @Override
    public TimeZoneStorageType getTimeZoneStorageType() {
        return cacheProvider.getTimeZoneStorageType(getMember());
    }

    @Override
    public String getTimeZoneColumn() {
        return cacheProvider.getTimeZoneColumn(getMember());
    }

    @Override
    @Nullable
    public Integer getProcessedLength() {
        return cacheProvider.getProcessedLength(getMember());
    }

    @Override
    @Nullable
    public String getLength() {
        return cacheProvider.getLength(getMember());
    }

    @Override
    public String getOrderBy() {
        return cacheProvider.getOrderBy(getMember());
    }

    @Override
    @Nullable
    public MappingType getMappingType() {
        return cacheProvider.getMappingType(getMember());
    }

    @Override
    public String getColumn() {
        return cacheProvider.getColumnNameValue(getMember());
    }

    @Override
    @Nullable
    public String getReferencedColumnName() {
        return cacheProvider.getReferencedColumnName(getMember());
    }

    @Override
    @Nullable
    public OrderColumn getOrderColumn() {
        return cacheProvider.getOrderColumn(getMember());
    }

    @Override
    @Nullable
    public MapKeyColumn getMapKeyColumn() {
        return cacheProvider.getMapKeyColumn(getMember());
    }

    @Override
    @Nullable
    public Datatype getMapKeyType() {
        return cacheProvider.getMapKeyType(getMember());
    }

    @Override
    public String getColumnPhysical() {
        return cacheProvider.getColumnNamePhysical(getMember());
    }

    @Override
    public String getColumnDefinition() {
        return cacheProvider.getColumnDefinition(getMember());
    }

    @Override
    @Nullable
    public EnumType getEnumType() {
        return cacheProvider.getEnumType(getMember());
    }

    @Override
    public FetchType getFetchType() {
        return cacheProvider.getFetchType(getMember());
    }

    @Override
    @Nullable
    public FetchMode getFetchMode() {
        return cacheProvider.getFetchMode(getMember());
    }

    @Override
    public AssociationType getAssociationType() {
        return cacheProvider.getAssociationType(getMember());
    }

    @Override
    @Nullable
    public Cardinality getCardinality() {
        return cacheProvider.getCardinality(getMember());
    }

    @Override
    public boolean isMapsId() {
        return cacheProvider.isMapsId(getMember());
    }

    @Nullable
    @Override
    public String getMapsIdValue() {
        return cacheProvider.getMapsIdValue(getMember());
    }

    @Override
    public LinkedHashMap<String, String> getJoinColumns() {
        return cacheProvider.getJoinColumns(getMember());
    }

    @Override
    public LinkedHashSet<AttributeOverride> getAttributeOverrides() {
        return cacheProvider.getAttributeOverrides(getMember());
    }

    @Override
    @NotNull
    public JoinTable getJoinTable(@Nullable Entity ownerEntity) {
        // Passes the owner entity to the provider alongside the member; the overload below has no
        // owner argument.
        return cacheProvider.getJoinTable(ownerEntity, getMember());
    }


    @Override
    @NotNull
    public JoinTable getJoinTable() {
        return cacheProvider.getJoinTable(getMember());
    }

    @Override
    public @Nullable CollectionTable getCollectionTable(@Nullable Entity ownerEntity) {
        // The owner entity may be null; the result is nullable, unlike getJoinTable.
        return cacheProvider.getCollectionTable(ownerEntity, getMember());
    }

    @Override
    public boolean isOwner() {
        return cacheProvider.isOwner(getMember());
    }

    @Override
    public String getNumberFormat() {
        return cacheProvider.getNumberFormat(getMember());
    }

    @Override
    public NumberFormatStyle getNumberFormatStyle() {
        return cacheProvider.getNumberFormatStyle(getMember());
    }

    @Override
    public LinkedHashSet<Constraint> getConstraints() {
        return cacheProvider.getConstraints(getMember());
    }

    @Override
    public boolean isReadOnly() {
        return cacheProvider.isReadOnly(getMember());
    }

    @Override
    public String getName() {
        return cacheProvider.getName(getMember());
    }

    @Override
    @Nullable
    public String getGetterPropertyName() {
        return cacheProvider.getGetterPropertyName(getMember());
    }

    @Override
    @NotNull
    public Datatype getType() {
        // generic types are resolved on the specific owner class
        if (ownerEntityPointer != null && isGenericType()) {
            // The owner pointer can stop resolving while the member pointer still resolves, so a
            // null owner class falls back to the declared type.
            PsiClass ownerClass = ownerEntityPointer.getElement();
            if (ownerClass != null) {
                // A null from the resolver also falls through to the provider's datatype instead
                // of being returned.
                Datatype resolvedType = AttributeUtil.getResolvedGenericAttrType(ownerClass, this.getMember());
                if (resolvedType != null) {
                    return resolvedType;
                }
            }
        }
        // Always allows a cached datatype; use getType(false) to ask for a fresh one.
        return cacheProvider.getDatatype(getMember(), true);
    }

    @Override
    @Nullable
    public Integer getJdbcTypeCode() {
        return cacheProvider.getJdbcTypeCode(getMember());
    }

    /**
     * Unlike getType(), this overload never applies owner-based generic resolution, even when an
     * owner class is set.
     */
    public Datatype getType(boolean allowCached) {
        return cacheProvider.getDatatype(getMember(), allowCached);
    }

    public EntityPsi getEntity() {
        // Uses the declaring class of the member, not the owner class set through
        // setOwnerEntityClass.
        return EntityPsi.getInstance(getPsiClass());
    }

    @NotNull
    public PsiClass getPsiClass() {
        // The lookup runs inside EntityUtil.ra; a member with no containing class makes this throw
        // instead of returning null, which matches the NotNull contract.
        return EntityUtil.ra(() -> {
            PsiClass containingClass = this.getMember().getContainingClass();
            if (containingClass == null) {
                throw new IllegalStateException();
            }
            return containingClass;
        });
    }

    @Override
    public boolean isExpired() {
        // Checks only whether the member pointer still resolves, without going through getMember,
        // so it never throws.
        return EntityUtil.ra(this.memberPointer::getElement) == null;
    }

    @Override
    @Nullable
    public PsiElement getPsiElement() {
        // Returns null instead of letting getMember throw when the element is gone.
        return isExpired() ? null : getMember();
    }

    @NotNull
    public PsiMember getMember() {
        // The cast cannot fail, because the pointer was created with a filter that admits only
        // PsiMember.
        PsiMember member = (PsiMember) EntityUtil.ra(this.memberPointer::getElement);
        if (member == null) {
            // A stale pointer ends here, so every getter that delegates through getMember throws
            // on an expired attribute.
            throw new IllegalStateException();
        }
        return member;
    }

    @Override
    public boolean isColumnNameExist() {
        return cacheProvider.isColumnNameExists(getMember());
    }

    @Override
    public boolean isInsertable() {
        return cacheProvider.isInsertable(getMember());
    }

    @Override
    public boolean isUpdatable() {
        return cacheProvider.isUpdatable(getMember());
    }

    @Override
    @Nullable
    public GeneratedStrategy getGeneratedStrategy() {
        return cacheProvider.getGeneratedStrategy(getMember());
    }

    @Override
    public boolean isSequenceGeneratorOnAttribute() {
        return cacheProvider.isSequenceGeneratorOnAttribute(getMember());
    }

    @Override
    @Nullable
    public String getGeneratorName() {
        return cacheProvider.getGeneratorName(getMember());
    }

    @Override
    @Nullable
    public String getSequenceOrTableGeneratorName() {
        return cacheProvider.getSequenceOrTableGeneratorName(getMember());
    }

    @Override
    public int getInitialValue() {
        // Initial value and allocation size come from EntityUtil directly, not from the cache
        // provider.
        return EntityUtil.getInitialValue(getMember());
    }

    @Override
    public int getAllocationSize() {
        return EntityUtil.getAllocationSize(getMember());
    }

    @Override
    public SequenceItem getSequenceType() {
        // The generator name is read through EntityUtil here, while
        // getSequenceOrTableGeneratorName uses the cache provider.
        String sequenceName = EntityUtil.getSequenceOrTableGeneratorName(getMember());
        // A sequence item is returned only for the SEQUENCE strategy with a named generator; for
        // example, IDENTITY with any name, or SEQUENCE with a null name, both give null.
        return getGeneratedStrategy() == GeneratedStrategy.SEQUENCE && sequenceName != null
                ? new ExistingItem(sequenceName)
                : null;
    }

    @Override
    public CustomTypeModel getConverter() {
        return cacheProvider.getConverter(getMember());
    }

    @Override
    public String getTargetEntityFqn() {
        return cacheProvider.getTargetEntityFqn(getMember());
    }
    

    @Override
    @Nullable
    public String getComment() {
        return EntityUtil.getComment(getMember());
    }

    @Override
    public boolean isRevisionNumber() {
        return cacheProvider.isRevisionNumber(getMember());
    }

    @Override
    public boolean isRevisionTimestamp() {
        return cacheProvider.isRevisionTimestamp(getMember());
    }

    public boolean isValid() {
        // Same test as isExpired with the result inverted, but the pointer is read without the
        // EntityUtil.ra wrapper.
        return this.memberPointer.getElement() != null;
    }

    @Override
    public boolean isTodoComment() {
        return false;
    }

    /**
     * Decides NOT NULL in three steps: an enabled NotNull constraint, then nullability from
     * mapping annotations, then whether the type is primitive.
     */
    @Override
    public boolean isNotNullColumn(boolean embeddedEntity) {
        // The constraint is skipped for embedded-entity columns; any enabled constraint named
        // after JpaConstraintAnnotation.NotNull makes the column not null straight away.
        if (!embeddedEntity && getConstraints().stream().anyMatch(constraint -> constraint.isEnabled() && Objects.equals(
                constraint.getName(), JpaConstraintAnnotation.NotNull.name()))) {
            return true;
        }
        PsiMember property = getMember();
        // Checks for any one of the five listed annotations through EntityUtil.raPsiCached, keyed
        // on the member.
        boolean nullableOverridden = EntityUtil.raPsiCached(property, () -> StudioAnnotationUtil.hasJpbAnnotation(property,
                JpaAttributeAnnotation.Column, JpaAttributeAnnotation.JoinColumn, JpaAttributeAnnotation.JoinColumns,
                JpaAttributeAnnotation.OneToOne, JpaAttributeAnnotation.ManyToOne));
        if (nullableOverridden) {
            // With one of those annotations present, the mandatory flag alone decides, so an
            // annotated primitive field that isMandatory reports as false is treated as nullable.
            return isMandatory();
        }

        Datatype type = getType();
        // Without such annotations only primitive basic types are not null: an int attribute gives
        // true, while an Integer or String attribute gives false.
        return type instanceof Datatypes.BasicDatatype && ((Datatypes.BasicDatatype) type).isPrimitive();
    }

    public void setOwnerEntityClass(@Nullable PsiClass entityClass) {
        // Passing null clears the owner, which turns off generic resolution in getType.
        this.ownerEntityPointer = entityClass == null ?
                null :
                EntityUtil.ra(() -> KotlinAsJavaSmartPointerFactory.Companion.createPointer(entityClass));
    }

    @Nullable
    public EntityPsi getOwnerEntity() {
        // Returns null when no owner was set or the owner class no longer resolves; otherwise it
        // wraps the class through EntityPsi.getInstance.
        PsiClass ownerEntityClass = this.ownerEntityPointer == null ? null : this.ownerEntityPointer.getElement();
        return ownerEntityClass == null ? null : EntityPsi.getInstance(ownerEntityClass);
    }

    @Override
    public Integer getBatchSize() {
        // Delegates to the cache provider with the current member; the result may be null, since
        // it is a boxed Integer.
        return cacheProvider.getBatchSize(getMember());
    }

}
