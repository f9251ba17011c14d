/*
 * Answers questions about one JPA entity attribute, given as a PSI field or getter, by reading its
 * annotations and type through IntelliJ's PSI: persistence and nullability flags, column, join
 * column and map key details, datatype, cardinality and association kind, converters and Hibernate
 * custom types, fetch settings, and Lombok, Spring auditing and Envers markers. Nearly every
 * public method wraps its work in EntityUtil.raPsiCached or EntityUtil.ra and returns the result.
 * Several methods build on each other: getFetchType uses getCardinality, getAssociationType
 * combines getDatatype, getCardinality and getMappedBy, and getColumnNameValue uses
 * isPotentiallyHaveColumn and getColumnNamePhysical. The class keeps no fields. getDatatype and
 * getMappingType cache through CachedValuesManager with dependency lists that name the member and,
 * in some cases, the classes its type refers to.
 */
package com.telsaria.ampjpb.model;

import com.telsaria.ampintellij.model.ConstantAttributeValue;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.backend.ed.annotation.Annotation;
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper;
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEnum;
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeService;
import com.telsaria.ampjpb.backend.ed.indexing.JdbcCodeCustomTypeModel;
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterModel;
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterService;
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy;
import com.telsaria.ampjpb.liquibase.ns.SpringImplicitNamingStrategy;
import com.telsaria.ampjpb.model.constraint.AnnotationConstraintProcessorEP;
import com.telsaria.ampjpb.model.constraint.Constraint;
import com.telsaria.ampjpb.pojo.PojoBeanUtils;
import com.telsaria.ampjpb.util.AttributeUtil;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.PsiUtilsKt;
import com.telsaria.ampjpb.util.StudioAnnotationUtil;
import com.telsaria.ampjpb.util.StudioPropertyUtil;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiNameValuePair;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiWildcardType;
import com.intellij.psi.impl.source.PsiClassReferenceType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ClassUtil;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declared as a project-level IntelliJ service, so the platform keeps one instance per project,
 * which callers reach through getInstance.
 */
@Service(Service.Level.PROJECT)
public final class EntityAttributeCacheProvider {

    /**
     * Fetches this class's project-level instance from the project's service container.
     */
    public static EntityAttributeCacheProvider getInstance(Project project) {
        return project.getService(EntityAttributeCacheProvider.class);
    }

    /**
     * Delegates to AnnotationHelper. The callers below look up the result by the simple class name
     * that ClassUtil.extractClassName takes from an annotation FQN, and treat a miss as an
     * annotation this model does not know.
     */
    private Map<String, Annotation> getAttrAnnotations(PsiElement psiElement) {
        return AnnotationHelper.getAttrAnnotations(psiElement);
    }

    @SuppressWarnings("ConstantConditions")
    public boolean isMandatory(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            // Identifier attributes are always mandatory, whatever their column annotations say.
            if (StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.Id, JpaAttributeAnnotation.EmbeddedId)) {
                return true;
            }

            PsiAnnotation columnAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.Column, JpaAttributeAnnotation.JoinColumn);
            if (columnAnn != null) {
                // A Column that only leaves nullable at its default does not decide the result, so
                // evaluation goes on to the cardinality checks.
                if (isColumnAnnMandatory(columnAnn)) {
                    return true;
                }
            }

            PsiAnnotation cardinalityAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.OneToOne, JpaAttributeAnnotation.ManyToOne);
            if (cardinalityAnn != null) {
                // Only an optional value that is written on the annotation counts. When optional
                // is left out, the JoinColumns check still runs.
                Boolean optionalValue = StudioAnnotationUtil.getDeclaredBooleanAttributeValue(cardinalityAnn, "optional");
                if (optionalValue != null) {
                    return !optionalValue;
                }
            }

            PsiAnnotation joinColumnsAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.JoinColumns);
            if (joinColumnsAnn != null) {
                // JoinColumns may hold one nested annotation or an array of them. Any other value
                // shape leaves the result false.
                PsiAnnotationMemberValue joinColumnValue = joinColumnsAnn.findAttributeValue("value");
                if (joinColumnValue instanceof PsiArrayInitializerMemberValue) {
                    PsiArrayInitializerMemberValue array = (PsiArrayInitializerMemberValue) joinColumnValue;
                    // With several join columns, one nullable = false column is enough to make the
                    // whole attribute mandatory.
                    return StreamEx.of(array.getInitializers())
                            .select(PsiAnnotation.class)
                            .anyMatch(this::isColumnAnnMandatory);
                } else if (joinColumnValue instanceof PsiAnnotation) {
                    return isColumnAnnMandatory((PsiAnnotation) joinColumnValue);
                }
            }
            return false;
        });
    }

    public boolean isPersistent(PsiMember member) {
        return EntityUtil.raPsiCached(member, () ->
                ReadAction.nonBlocking(() -> {
                    PsiClass containingClass = member.getContainingClass();
                    if (containingClass == null) {
                        return false;
                    }
                    EntityPsi entityPsi = EntityPsi.getInstance(containingClass);
                    // The Transient check comes before the JoinColumns check, so a member carrying
                    // both annotations counts as not persistent.
                    if (StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.Transient)) {
                        return false;
                    } else if (StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.JoinColumns)) {
                        return true;
                    } else {
                        return entityPsi.isPersistentEntity()
                                || entityPsi.isEmbeddable()
                                || entityPsi.isMappedSuperclass();
                    }
                }).executeSynchronously());
    }

    /**
     * True only when a Column or JoinColumn annotation's unique value resolves to Boolean.TRUE. A
     * missing annotation, or a value that resolves to false or null, gives false.
     */
    public boolean isUnique(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
                    PsiAnnotation columnAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.Column, JpaAttributeAnnotation.JoinColumn);
                    return columnAnn != null && Boolean.TRUE.equals(AnnotationUtil.getBooleanAttributeValue(columnAnn, "unique"));
                }
        );
    }

    /**
     * Reads the insertable flag through getBooleanColumnAttributeValue, so an attribute without
     * Column or JoinColumn counts as insertable.
     */
    public boolean isInsertable(PsiMember member) {
        return EntityUtil.raPsiCached(
                member,
                () -> getBooleanColumnAttributeValue(member, "insertable")
        );
    }

    /**
     * Same rule as isInsertable, applied to the updatable attribute.
     */
    public boolean isUpdatable(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> getBooleanColumnAttributeValue(member, "updatable"));
    }

    /**
     * Returns true when the member has neither Column nor JoinColumn. Otherwise it reads the
     * attribute with AnnotationUtil.getBooleanAttributeValue, which also considers the
     * annotation's default, and maps anything other than TRUE, including a null result, to false.
     */
    private Boolean getBooleanColumnAttributeValue(PsiMember member, String attrName) {
        PsiAnnotation columnAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.Column, JpaAttributeAnnotation.JoinColumn);
        if (columnAnn == null) {
            return true;
        } else {
            Boolean value = AnnotationUtil.getBooleanAttributeValue(columnAnn, attrName);
            return Boolean.TRUE.equals(value);
        }
    }

    public boolean isVersion(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.Version));
    }

    public boolean isLombokGetter(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiClass containingClass = member.getContainingClass();
            if (containingClass == null) return false;
            EntityPsi entityPsi = EntityPsi.getInstance(containingClass);

            PsiAnnotation annotation = AnnotationUtil.findAnnotation(member, "lombok.Getter");
            if (annotation == null) {
                return entityPsi.isLombokGetter();
            } else {
                // The declared enum value is compared by its constant name only, so any
                // qualification of AccessLevel in the source does not matter.
                String value = StudioAnnotationUtil.getDeclaredEnumStringValue(annotation, "value");
                return !"NONE".equals(value);
            }
        });
    }

    public boolean isLombokToStringInclude(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiClass containingClass = member.getContainingClass();
            if (containingClass == null) return false;
            EntityPsi entityPsi = EntityPsi.getInstance(containingClass);

            PsiAnnotation annotation = AnnotationUtil.findAnnotation(member, "lombok.ToString.Include");
            if (annotation != null) {
                return true;
            } else if (entityPsi.isLombokToString() && entityPsi.isLombokOnlyExplicitlyIncluded()) {
                return false;
            } else {
                return !EntityUtil.hasAnnotation(member, "lombok.ToString.Exclude");
            }
        });
    }

    /**
     * Only OneToOne and OneToMany are consulted. A null or false orphanRemoval value, and every
     * other cardinality, give false.
     */
    public boolean isOrphanRemoval(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
                    PsiAnnotation cardinalityAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.OneToOne, JpaAttributeAnnotation.OneToMany);
                    if (cardinalityAnn != null) {
                        Boolean value = AnnotationUtil.getBooleanAttributeValue(cardinalityAnn, "orphanRemoval");
                        return value != null && value;
                    }
                    return false;
                }
        );
    }

    /**
     * Mirrors isLombokGetter for lombok.Setter: the member annotation overrides the class setting,
     * and only AccessLevel.NONE turns it off.
     */
    public boolean isLombokSetter(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiClass containingClass = member.getContainingClass();
            if (containingClass == null) return false;
            EntityPsi entityPsi = EntityPsi.getInstance(containingClass);

            PsiAnnotation annotation = AnnotationUtil.findAnnotation(member, "lombok.Setter");
            if (annotation == null) {
                return entityPsi.isLombokSetter();
            } else {
                String value = StudioAnnotationUtil.getDeclaredEnumStringValue(annotation, "value");
                return !"NONE".equals(value);
            }
        });
    }

    /**
     * Returns the cascade types of a relationship annotation as enum values. The project is
     * captured outside the cached lambda so it can be used to resolve the enum FQN. A member
     * without any of the four cardinality annotations gets an empty list.
     */
    public List<EntityAttribute.CascadeType> getCascadeTypes(PsiMember member) {
        Project project = member.getProject();
        return EntityUtil.raPsiCached(member, () -> {
            PsiAnnotation cardinalityAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.OneToOne, JpaAttributeAnnotation.ManyToOne, JpaAttributeAnnotation.OneToMany, JpaAttributeAnnotation.ManyToMany);
            if (cardinalityAnn == null) {
                return Collections.emptyList();
            }

            // The array form covers both cascade = {A, B} and cascades the helper can already read
            // as a collection.
            Collection<String> arrayAttributeValue = StudioAnnotationUtil.getArrayAttributeValue(cardinalityAnn, "cascade");
            if (arrayAttributeValue.isEmpty()) {
                // When the array read is empty, a single unbraced value such as cascade =
                // CascadeType.ALL is read as its enum name and turned into a full FQN through
                // JpaEnum, so it goes through the same path as array entries.
                String declaredEnumStringValue = StudioAnnotationUtil.getDeclaredEnumStringValue(cardinalityAnn, "cascade");
                if (declaredEnumStringValue != null) {
                    arrayAttributeValue = Collections.singletonList(JpaEnum.CascadeType.getEnumEntryFqn(project, ModuleUtil.findModuleForPsiElement(member), declaredEnumStringValue));
                }
            }

            // Each FQN keeps only the text after its last dot and is parsed case-sensitively into
            // EntityAttribute.CascadeType. For example "x.CascadeType.MERGE" becomes MERGE. Names
            // that match no constant parse to null and are dropped.
            return StreamEx.of(arrayAttributeValue)
                    .map(fqn -> StringUtils.substringAfterLast(fqn, "."))
                    .map(s -> StringUtil.parseEnum(s, null, EntityAttribute.CascadeType.class))
                    .nonNull()
                    .toList();
        });
    }

    /**
     * True when the canonical text of the member type maps to the SqlDate or SqlTime basic
     * datatype. A member without a resolvable type gives false.
     */
    public boolean isSqlType(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiType type = AttributeUtil.getMemberType(member);
            if (type == null) return false;
            String typeFqn = type.getCanonicalText();
            return Datatypes.BasicDatatype.SqlDate == Datatypes.BasicDatatype.getInstance(typeFqn)
                    || Datatypes.BasicDatatype.SqlTime == Datatypes.BasicDatatype.getInstance(typeFqn);
        });
    }

    /**
     * Only the annotation counts here. The Java transient modifier is handled separately by
     * isPotentiallyHaveColumn.
     */
    public boolean isTransient(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.Transient));
    }

    public boolean isLob(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.Lob));
    }

    /**
     * Unlike most neighbours, goes through EntityUtil.ra rather than raPsiCached and checks the
     * Hibernate NaturalId FQN directly.
     */
    public boolean isNaturalId(PsiMember member) {
        return EntityUtil.ra((Computable<Boolean>) () -> AnnotationUtil.findAnnotation(member, "org.hibernate.annotations.NaturalId") != null);
    }

    public @Nullable Integer getJdbcTypeCode(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiAnnotation jdbcTypeCodeAnnotation = AnnotationUtil.findAnnotation(member, "org.hibernate.annotations.JdbcTypeCode");
            Long jdbcCode = jdbcTypeCodeAnnotation == null
                    ? null
                    : StudioAnnotationUtil.getDeclaredLongAttributeValue(jdbcTypeCodeAnnotation, "value");
            return jdbcCode != null ? jdbcCode.intValue() : null;
        });
    }

    public Integer getProcessedLength(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiAnnotation columnAnnotation = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.Column);
            Long lengthValue = columnAnnotation == null
                    ? null
                    : StudioAnnotationUtil.getDeclaredLongAttributeValue(columnAnnotation, "length");
            if (lengthValue != null) {
                return lengthValue.intValue();
            } else if (!StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.Lob) && isPotentiallyHaveColumn(member)) {
                return EntityAttribute.DEFAULT_LENGTH;
            } else {
                return null;
            }
        });
    }

    public String getLength(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            if (StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.Lob)) {
                return null;
            }
            PsiAnnotation columnAnnotation = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.Column);
            if (columnAnnotation == null) {
                return isPotentiallyHaveColumn(member) ? String.valueOf(EntityAttribute.DEFAULT_LENGTH) : null;
            }
            PsiAnnotationMemberValue lengthValue = columnAnnotation.findDeclaredAttributeValue("length");
            // Only a declared value that is an expression is used. Any other declared value shape
            // falls back to the default length, the same as when length is left out.
            if (lengthValue instanceof PsiExpression) {
                return lengthValue.getText();
            } else {
                return String.valueOf(EntityAttribute.DEFAULT_LENGTH);
            }
        });
    }

    public String getOrderBy(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiAnnotation orderByAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.OrderBy);
            if (orderByAnn != null) {
                String orderByValue = AnnotationUtil.getStringAttributeValue(orderByAnn, "value");
                if (StringUtils.isNotBlank(orderByValue)) {
                    return orderByValue;
                } else {
                    return "id";
                }
            }
            return null;
        });
    }

    /**
     * Mandatory only when nullable = false is written on the annotation. An omitted nullable,
     * which defaults to true, does not count.
     */
    private boolean isColumnAnnMandatory(@NotNull PsiAnnotation columnAnn) {
        Boolean nullableValue = StudioAnnotationUtil.getDeclaredBooleanAttributeValue(columnAnn, "nullable");
        return nullableValue != null && !nullableValue;
    }

    public Map<String, String> getUnknownAnnotations(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            Project project = member.getProject();
            Module module = ModuleUtil.findModuleForPsiElement(member);
            final Map<String, String> result = new LinkedHashMap<>();
            for (final PsiAnnotation psiAnnotation : member.getAnnotations()) {
                // Non-physical annotations, which have no source text of their own, are not
                // reported.
                if (psiAnnotation.isPhysical()) {
                    final String annFqn = psiAnnotation.getQualifiedName();
                    if (!StringUtils.isBlank(annFqn)
                            && !JpaAttributeAnnotation.Lob.getFqn(project, module).equals(annFqn)) {
                        final String annClassName = ClassUtil.extractClassName(annFqn);
                        final Annotation foundAnnotation = getAttrAnnotations(member).get(annClassName);

                        if (foundAnnotation == null) {
                            result.put(annFqn, psiAnnotation.getText());
                        }
                    }
                }
            }

            return result;
        });
    }

    /**
     * For each known attribute annotation, gathers the declared attributes that its descriptor
     * does not list among knownAttributes for this attribute. The result maps the annotation's
     * simple class name to an attribute name and source text map. Annotations with no such
     * attributes are left out. Unlike getUnknownAnnotations, non-physical annotations are not
     * filtered here.
     */
    public Map<String, Map<String, String>> getAnnotationUnknownParams(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            EntityAttributePsi entityAttributePsi = EntityAttributePsi.getInstance(member);
            Project project = member.getProject();
            Module module = ModuleUtil.findModuleForPsiElement(member);
            Map<String, Map<String, String>> result = new HashMap<>();

            for (PsiAnnotation psiAnnotation : member.getAnnotations()) {
                final String annFqn = psiAnnotation.getQualifiedName();

                if (!StringUtils.isBlank(annFqn) && !JpaAttributeAnnotation.Lob.getFqn(project, module).equals(annFqn)) {
                    final String annClassName = ClassUtil.extractClassName(annFqn);
                    final Annotation annotation = getAttrAnnotations(member).get(annClassName);

                    if (annotation != null) {
                        LinkedHashMap<String, String> unknownParams = new LinkedHashMap<>();

                        for (PsiNameValuePair annAttr : PsiUtilsKt.getDeclaredAttributes(psiAnnotation)) {
                            String annAttrName = annAttr.getName();
                            // An unnamed pair is the shorthand form, as in @Foo("x"), so it is
                            // matched against the descriptor as "value".
                            if (annAttrName == null) {
                                annAttrName = "value";
                            }

                            if (!annotation.knownAttributes(entityAttributePsi).contains(annAttrName)) {
                                // Keeps the raw source text of the value. A pair with no value is
                                // stored with a null text.
                                unknownParams.put(annAttrName, annAttr.getValue() == null ? null : annAttr.getValue().getText());
                            }
                        }

                        if (!unknownParams.isEmpty()) {
                            result.put(annClassName, unknownParams);
                        }
                    }
                }
            }

            return result;
        });
    }

    /**
     * Scans the member's annotations in order and returns the first foreign key name found inside
     * any of them, or null.
     */
    @Nullable
    public String getForeignKeyName(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            for (PsiAnnotation annotation : member.getAnnotations()) {
                String foreignKeyName = getForeignKeyName(member.getProject(), annotation);
                if (foreignKeyName != null) {
                    return foreignKeyName;
                }
            }
            return null;
        });
    }

    @Nullable
    private String getForeignKeyName(Project project, PsiAnnotation annotation) {
        Module module = ModuleUtil.findModuleForPsiElement(annotation);
        for (PsiNameValuePair attribute : PsiUtilsKt.getDeclaredAttributes(annotation)) {
            if (attribute.getValue() instanceof PsiAnnotation) {
                PsiAnnotation subAnnotation = (PsiAnnotation) attribute.getValue();
                // A foreignKey attribute holding some other annotation type is not searched
                // further, and the loop moves on to the next attribute.
                if ("foreignKey".equals(attribute.getName())) {
                    String subAnnotationFqn = subAnnotation.getQualifiedName();
                    if (JpaAttributeAnnotation.ForeignKey.getFqn(project, module).equals(subAnnotationFqn)
                            || "org.hibernate.annotations.ForeignKey".equals(subAnnotationFqn)) {
                        return StudioAnnotationUtil.getStringAttributeValue(subAnnotation, "name", null);
                    }
                } else {
                    String subAnnotationName = getForeignKeyName(project, subAnnotation);
                    if (subAnnotationName != null) {
                        return subAnnotationName;
                    }
                }
            }

        }
        return null;
    }

    public List<ConstantAttributeValue> getConstantAttributeValues(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            EntityAttributePsi entityAttributePsi = EntityAttributePsi.getInstance(member);
            Project project = member.getProject();
            Module module = ModuleUtil.findModuleForPsiElement(member);
            List<ConstantAttributeValue> result = new ArrayList<>();

            for (PsiAnnotation psiAnnotation : member.getAnnotations()) {
                final String annFqn = psiAnnotation.getQualifiedName();
                if (!StringUtils.isBlank(annFqn) && !JpaAttributeAnnotation.Lob.getFqn(project, module).equals(annFqn)) {
                    final String annClassName = ClassUtil.extractClassName(annFqn);
                    final Annotation annotation = getAttrAnnotations(member).get(annClassName);
                    if (annotation != null) {
                        for (PsiNameValuePair annAttr : PsiUtilsKt.getDeclaredAttributes(psiAnnotation)) {
                            String annAttrName = annAttr.getName();
                            // The unnamed shorthand value is treated as "value", the same as in
                            // getAnnotationUnknownParams.
                            if (annAttrName == null) {
                                annAttrName = "value";
                            }

                            if (annotation.knownAttributes(entityAttributePsi).contains(annAttrName)) {
                                PsiAnnotationMemberValue attrValue = annAttr.getValue();
                                if (attrValue instanceof PsiReferenceExpression) {
                                    PsiElement psiElement = ((PsiReferenceExpression) attrValue).resolve();
                                    if (psiElement instanceof PsiField && ((PsiField) psiElement).getType().equalsToText("java.lang.String")) {
                                        result.add(new ConstantAttributeValue(annFqn, annAttrName, psiElement, ((PsiReferenceExpression) attrValue).getText()));
                                    }
                                }

                            }
                        }
                    }
                }
            }

            return result;
        });
    }

    /**
     * The field type for fields and the return type for methods. Any other member kind gives null.
     * getConverter, getOrderColumn and the map key helpers rely on this rather than on
     * AttributeUtil.getMemberType.
     */
    public PsiType getMemberType(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            if (member instanceof PsiField) {
                return ((PsiField) member).getType();
            } else if (member instanceof PsiMethod) {
                return ((PsiMethod) member).getReturnType();
            }
            return null;
        });
    }

    /* Looks for the @Convert converter (unless conversion is disabled), then @JdbcType, then a Hibernate custom type.
    If nothing is found and conversion is not disabled, falls back to auto-apply converters for the attribute type. */
    public @Nullable CustomTypeModel getConverter(@NotNull PsiMember member) {
        // Only the explicit lookup chain, which is the Convert converter, then @JdbcType, then a
        // Hibernate custom type, runs inside raPsiCached. The auto-apply fallback runs outside it
        // on each call. A member without a containing class gives null.
        return EntityUtil.ra((Computable<CustomTypeModel>) () -> {
            Project project = member.getProject();
            JpaConverterService jpaConverterService = JpaConverterService.getInstance(project);
            PsiClass entityPsiClass = member.getContainingClass();
            if (entityPsiClass == null) {
                return null;
            }
            // Read once and passed into getJpaConverter, so the same flag governs both the
            // explicit lookup and the fallback below.
            Boolean isDisableConversion = isDisableConversion(member);

            CustomTypeModel model = EntityUtil.raPsiCached(member, () -> Optional.ofNullable(
                            Optional.<CustomTypeModel>ofNullable(getJpaConverter(member, isDisableConversion))
                                    .orElseGet(() -> getJdbcTypeModel(member)))
                    .orElseGet(() -> getHibernateCustomType(member)));

            // The fallback runs only when nothing explicit was found and the disable flag is a
            // non-null false. It asks JpaConverterService for auto-apply converters matching the
            // member type's canonical text within the entity's context and takes the first one. An
            // empty list gives null.
            if (model == null
                    && isDisableConversion != null
                    && !isDisableConversion
            ) {
                PsiType type = getMemberType(member);
                if (type == null) {
                    return null;
                }
                List<JpaConverterModel> converters = jpaConverterService.getAutoApplyConvertersForEntityType(type.getCanonicalText(), entityPsiClass);
                return StreamEx.of(converters).findFirst().orElse(null);
            }

            return model;
        });
    }

    private @Nullable JpaConverterModel getJpaConverter(@NotNull PsiMember member, Boolean isDisableConversion) {
        Project project = member.getProject();

        JpaConverterService jpaConverterService = JpaConverterService.getInstance(project);
        PsiAnnotation annotation = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.Convert);
        if (annotation != null && !Boolean.TRUE.equals(isDisableConversion)) {
            String converterFqn = StudioAnnotationUtil.getDeclaredReferenceFqnStringValue(annotation, "converter");
            if (converterFqn != null) {
                return jpaConverterService.getModelFromFqn(converterFqn);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private @Nullable CustomTypeModel getJdbcTypeModel(@NotNull PsiMember member) {
        return Optional.ofNullable(AnnotationUtil.findAnnotation(member, "org.hibernate.annotations.JdbcType"))
                .map(it -> StudioAnnotationUtil.getDeclaredReferenceTypeValue(it, "value"))
                .map(it -> it instanceof PsiClassType ? ((PsiClassType) it).resolve() : null)
                .map(JdbcCodeCustomTypeModel::new)
                .orElse(null);
    }

    private @Nullable HibernateCustomTypeModel getHibernateCustomType(@NotNull PsiMember member) {
        Project project = member.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(member);
        if (!HProjectUtils.isHibernateProject(project, module)) {
            return null;
        }
        HibernateCustomTypeService hibernateCustomTypeService = HibernateCustomTypeService.getInstance(project);
        PsiClass entityPsiClass = member.getContainingClass();
        if (entityPsiClass == null) {
            return null;
        }
        EntityPsi entityPsi = EntityPsi.getInstance(member.getContainingClass());
        PsiAnnotation annotation = AnnotationUtil.findAnnotation(member, "org.hibernate.annotations.Type");
        if (annotation != null) {
            final String converterFqn;
            // Hibernate 6 projects name the type by class reference in value. Older projects name
            // it by string in type, which can be a short registered name or a full class name.
            if (HProjectUtils.isHibernate6Project(project, module)) {
                converterFqn = StudioAnnotationUtil.getDeclaredReferenceFqnStringValue(annotation, "value");
            } else {
                converterFqn = AnnotationUtil.getDeclaredStringAttributeValue(annotation, "type");
            }
            if (converterFqn != null) {
                // A name without a dot is a registered short name. The entity's own Hibernate
                // types are searched by name, then @TypeDef declarations on the entity's package
                // and each parent package. Example: "json" on an entity in a.b.c checks a.b.c,
                // then a.b, then a. The loop stops at the default package, whose qualified name is
                // empty.
                if (!converterFqn.contains(".")) {
                    HibernateCustomTypeModel hibernateCustomType = StreamEx.of(entityPsi.getHibernateTypes())
                            .findFirst(it -> converterFqn.equals(it.getName())).orElse(null);
                    if (hibernateCustomType == null) {
                        PsiFile containingFile = entityPsiClass.getContainingFile();
                        final PsiDirectory classDir = containingFile == null ? null : containingFile.getContainingDirectory();
                        PsiPackage entityPackage = classDir == null ? null : JavaDirectoryService.getInstance().getPackage(classDir);
                        while (
                                hibernateCustomType == null
                                        && entityPackage != null
                                        && !entityPackage.getQualifiedName().isEmpty()
                        ) {
                            hibernateCustomType = getHibernateCustomTypePackageLevel(entityPackage, converterFqn, hibernateCustomTypeService);
                            entityPackage = entityPackage.getParentPackage();
                        }
                    }
                    // For a short name this result is returned even when it is null, so the
                    // JavaType and default-type fallbacks below are not tried.
                    return hibernateCustomType;
                } else {
                    // A dotted name is looked up as an FQN. When that finds nothing, evaluation
                    // falls through to the Java type descriptor and default-type fallbacks.
                    HibernateCustomTypeModel hibernateCustomTypeModel = hibernateCustomTypeService.getCustomTypeByFqn(converterFqn);
                    if (hibernateCustomTypeModel != null) {
                        return hibernateCustomTypeModel;
                    }
                }
            }
        }

        // Hibernate 6 descriptor lookup through @JavaType or @JavaTypeRegistration. It returns
        // null for other projects.
        HibernateCustomTypeModel javaTypeModel = getHibernateJavaType(member);
        if (javaTypeModel != null) {
            return javaTypeModel;
        }

        // Fall back to the entity's Hibernate type that is registered as default for the attribute type
        PsiType type = getMemberType(member);
        // Takes the first of the entity's Hibernate types whose Java type FQN equals the member
        // type's canonical text and that is flagged as the default for that type.
        return StreamEx.of(entityPsi.getHibernateTypes())
                .findFirst(it -> {
                    return it.getJavaTypeFqn().equals(type.getCanonicalText())
                            && it.getDefaultForType();
                })
                .orElse(null);
    }

    private HibernateCustomTypeModel getHibernateCustomTypePackageLevel(PsiPackage entityPackage, String converterFqn, HibernateCustomTypeService hibernateCustomTypeService) {
        List<PsiAnnotation> annotationsTypeDef = new ArrayList<>(AnnotationUtil.findAllAnnotations(entityPackage, Collections.singletonList("org.hibernate.annotations.TypeDef"), false));
        // TypeDefs containers are flattened into the same list, so container entries are checked
        // after the standalone TypeDefs.
        AnnotationUtil.findAllAnnotations(entityPackage, Collections.singletonList("org.hibernate.annotations.TypeDefs"), false)
                .forEach(typeDefsAnnotation -> annotationsTypeDef.addAll(StudioAnnotationUtil.getArrayValueAnnotations(typeDefsAnnotation, "value")));
        for (PsiAnnotation psiAnnotation : annotationsTypeDef) {
            String nameParameter = AnnotationUtil.getDeclaredStringAttributeValue(psiAnnotation, "name");
            if (nameParameter != null && nameParameter.equals(converterFqn)) {
                PsiNameValuePair typeClassParameter = AnnotationUtil.findDeclaredAttribute(psiAnnotation, "typeClass");
                if (typeClassParameter == null) {
                    continue;
                }

                PsiElement hibernateType = typeClassParameter.getValue();
                if (hibernateType == null) {
                    continue;
                }
                // For a class literal such as JsonType.class, the first child is the type element,
                // so its text is the class name as written without the .class suffix.
                hibernateType = hibernateType.getFirstChild();
                String hibernateTypeName = hibernateType.getText();

                List<HibernateCustomTypeModel> allCustomTypes = hibernateCustomTypeService.getAllCustomTypes(false);
                Optional<HibernateCustomTypeModel> hibernateCustomTypeModel = allCustomTypes.stream()
                        .filter(h -> {
                            PsiClass typeClass = h.getTypeClass();
                            return typeClass != null && Objects.equals(typeClass.getName(), hibernateTypeName);
                        })
                        .findFirst();

                // Without a matching custom type for this TypeDef, the scan goes on to the
                // remaining TypeDefs of the package before returning null.
                if (hibernateCustomTypeModel.isPresent()) {
                    return hibernateCustomTypeModel.get();
                }
            }
        }
        return null;
    }

    private @Nullable HibernateCustomTypeModel getHibernateJavaType(@NotNull PsiMember member) {
        Module module = ModuleUtil.findModuleForPsiElement(member);
        if (!HProjectUtils.isHibernate6Project(member.getProject(), module)) {
            return null;
        }
        PsiType memberType = getMemberType(member);
        if (memberType == null) {
            return null;
        }

        Optional<PsiType> descriptorClassType = Optional.ofNullable(AnnotationUtil.findAnnotation(member, "org.hibernate.annotations.JavaType"))
                .map(it -> StudioAnnotationUtil.getDeclaredReferenceTypeValue(it, "value"));
        if (descriptorClassType.isEmpty()) {
            // A class-level registration for a different javaType filters to empty, so the
            // container lookup below still runs.
            descriptorClassType =
                    Optional.ofNullable(AnnotationUtil.findAnnotation(member.getContainingClass(), "org.hibernate.annotations.JavaTypeRegistration"))
                            .filter(it -> memberType.equals(StudioAnnotationUtil.getDeclaredReferenceTypeValue(it, "javaType")))
                            .map(it -> StudioAnnotationUtil.getDeclaredReferenceTypeValue(it, "descriptorClass"));
        }
        if (descriptorClassType.isEmpty()) {
            descriptorClassType = Optional.ofNullable(
                            AnnotationUtil.findAnnotation(member.getContainingClass(), "org.hibernate.annotations.JavaTypeRegistrations"))
                    .map(it -> StudioAnnotationUtil.getArrayValueAnnotations(it, "value", "org.hibernate.annotations.JavaTypeRegistration"))
                    .orElse(Collections.emptyList())
                    .stream()
                    .filter(it -> memberType.equals(StudioAnnotationUtil.getDeclaredReferenceTypeValue(it, "javaType")))
                    .findFirst()
                    .map(it -> StudioAnnotationUtil.getDeclaredReferenceTypeValue(it, "descriptorClass"));
        }
        // The descriptor must be a class type that resolves. Otherwise, or when the service knows
        // no custom type for that class, the result is null.
        return descriptorClassType
                .filter(it -> it instanceof PsiClassType)
                .map(it -> ((PsiClassType) it).resolve())
                .map(it -> HibernateCustomTypeService.getInstance(member.getProject()).getCustomTypeByClass(it))
                .orElse(null);
    }

    public Boolean isDisableConversion(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiAnnotation annotation = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.Convert);
            if (annotation != null) {
                Boolean disableConversion = StudioAnnotationUtil.getDeclaredBooleanAttributeValue(annotation, "disableConversion");
                return disableConversion != null ? disableConversion : false;
            }
            return false;
        });
    }

    public EntityAttribute.TemporalType getTemporalType(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
                    PsiType memberType = AttributeUtil.getMemberType(member);
                    if (memberType == null) return null;
                    String typeFqn = memberType.getCanonicalText();
                    if (Datatypes.BasicDatatype.getInstance(typeFqn) == Datatypes.BasicDatatype.SqlDate) {
                        return EntityAttribute.TemporalType.DATE;
                    }
                    if (Datatypes.BasicDatatype.SqlTime == Datatypes.BasicDatatype.getInstance(typeFqn)) {
                        return EntityAttribute.TemporalType.TIME;
                    }
                    PsiAnnotation temporalAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.Temporal);
                    String temporalValue = temporalAnn == null ? null : StudioAnnotationUtil.getDeclaredEnumStringValue(temporalAnn, "value");
                    if (StringUtils.isNotBlank(temporalValue)) {
                        String correctPart = temporalValue.contains(".") ? StringUtils.substringAfterLast(temporalValue, ".") : temporalValue;
                        return StringUtil.parseEnum(correctPart, null, EntityAttribute.TemporalType.class);
                    }
                    return null;
                }
        );
    }

    public EntityAttribute.TimeZoneStorageType getTimeZoneStorageType(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            if (Optional.ofNullable(AttributeUtil.getMemberType(member))
                    .map(Datatypes.BasicDatatype::getInstanceStrict)
                    .filter(Datatypes.BasicDatatype::isZonedTime)
                    .isEmpty()
            ) {
                return null;
            }
            String timeZoneStorageTypeString = StudioAnnotationUtil.getDeclaredEnumStringValue(member, "org.hibernate.annotations.TimeZoneStorage", "value");
            if (timeZoneStorageTypeString != null) {
                return StringUtil.parseEnum(timeZoneStorageTypeString, null, EntityAttribute.TimeZoneStorageType.class);
            }
            return null;
        });
    }

    public String getTimeZoneColumn(PsiMember member) {
        return EntityUtil.raPsiCached(member,
                () -> StudioAnnotationUtil.getStringAttributeValue(member, "org.hibernate.annotations.TimeZoneColumn", "name")
        );
    }

    /**
     * True when the member type is itself a type variable, as in T value, or has exactly one type
     * argument that resolves to a type variable, as in List<T>. Types with two or more arguments,
     * such as Map<K, V>, non-reference types and wildcard arguments such as List<? extends T> all
     * give false.
     */
    public boolean isGenericType(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
                    PsiType memberType = AttributeUtil.getMemberType(member);
                    if (memberType instanceof PsiClassReferenceType) {
                        PsiClassReferenceType psiClassReferenceType = (PsiClassReferenceType) memberType;
                        PsiClass resolvedType = null;
                        if (!psiClassReferenceType.hasParameters()) {
                            resolvedType = ((PsiClassReferenceType) memberType).resolve();
                        } else if (psiClassReferenceType.getParameters().length == 1) {
                            PsiType innerType = psiClassReferenceType.getParameters()[0];
                            if (innerType instanceof PsiClassReferenceType) {
                                resolvedType = ((PsiClassReferenceType) innerType).resolve();
                            }
                        } else {
                            return false;
                        }
                        return resolvedType instanceof PsiTypeParameter;
                    }
                    return false;
                }
        );
    }

    /**
     * With allowCached false, the datatype is computed directly on each call. Otherwise it is
     * cached on the member through CachedValuesManager, with dependencies from
     * getExternalDependencies.
     */
    @NotNull
    public Datatype getDatatype(PsiMember member, boolean allowCached) {
        return EntityUtil.ra((Computable<Datatype>) () -> {
            if (!allowCached) {
                return getDatatypeNonCache(member);
            }
            return CachedValuesManager.getCachedValue(member, () -> {
                Datatype resultDatatype = getDatatypeNonCache(member);
                // An unknown datatype for a class type that does not resolve is cached against
                // PsiModificationTracker.EVER_CHANGED, whose count changes on every check, so that
                // result is never reused and is recomputed once the class becomes resolvable.
                if (resultDatatype instanceof UnknownDatatype) {
                    PsiType memberType = AttributeUtil.getMemberType(member);
                    if (memberType instanceof PsiClassType && ((PsiClassType) memberType).resolve() == null) {
                        return CachedValueProvider.Result.create(resultDatatype, PsiModificationTracker.EVER_CHANGED);
                    } else if (memberType != null) {
                        // Other unknown types are rebuilt by splitting the canonical text at its
                        // last dot. For example "a.b.Money" gives package "a.b" and name "Money".
                        String fqn = memberType.getCanonicalText();
                        resultDatatype = new UnknownDatatype(StringUtils.substringBeforeLast(fqn, "."), StringUtils.substringAfterLast(fqn, "."));
                    }
                }
                return CachedValueProvider.Result.create(resultDatatype, getExternalDependencies(member, resultDatatype));
            });
        });
    }

    public EntityAttribute.GeneratedStrategy getGeneratedStrategy(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
                    PsiAnnotation generatedAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.GeneratedValue);
                    if (generatedAnn == null) {
                        return null;
                    }

                    String strategyValue = StudioAnnotationUtil.getDeclaredEnumStringValue(generatedAnn, "strategy");
                    if (strategyValue != null) {
                        return StringUtil.parseEnum(strategyValue, null, EntityAttribute.GeneratedStrategy.class);
                    }

                    return EntityAttribute.GeneratedStrategy.AUTO;
                }
        );
    }

    public String getGeneratorName(PsiMember member) {
        return EntityUtil.raPsiCached(member,
                () -> StudioAnnotationUtil.getStringAttributeValue(member, JpaAttributeAnnotation.GeneratedValue.getFqn(member.getProject(), ModuleUtil.findModuleForPsiElement(member)), "generator")
        );
    }

    /**
     * Delegates to EntityUtil. Only the cached read wrapper is added here.
     */
    public String getSequenceOrTableGeneratorName(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> EntityUtil.getSequenceOrTableGeneratorName(member));
    }

    public boolean isSequenceGeneratorOnAttribute(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
                    PsiAnnotation seqGeneratorAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.SequenceGenerator);
                    if (seqGeneratorAnn != null) {
                        return true;
                    }

                    PsiAnnotation genericGeneratorAnn = AnnotationUtil.findAnnotation(member, "org.hibernate.annotations.GenericGenerator");
                    if (genericGeneratorAnn == null) {
                        return false;
                    }
                    String generationStrategy = AnnotationUtil.getStringAttributeValue(genericGeneratorAnn, "strategy");
                    return EntityAttribute.GENERIC_GENERATOR_SEQUENCE_STRATEGIES.contains(generationStrategy);
                }
        );
    }

    /**
     * Reads the targetEntity class reference from ManyToOne or OneToOne only. Collection
     * associations always give null here.
     */
    public String getTargetEntityFqn(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiAnnotation annotation = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.ManyToOne, JpaAttributeAnnotation.OneToOne);
            return annotation == null ? null : StudioAnnotationUtil.getDeclaredReferenceFqnStringValue(annotation, "targetEntity");
        });
    }

    /**
     * Builds cache dependencies for a to-one column name: the member, the referenced entity's
     * class and each valid ancestor entity class until a BaseEntity or an invalid parent is
     * reached. The cached name then follows changes anywhere in that chain. A non-entity or
     * invalid datatype leaves only the member.
     */
    private List<Object> getHierarchyTypeDependencies(@NotNull PsiMember member, @Nullable Datatype datatype) {
        List<Object> dependencies = new ArrayList<>();
        dependencies.add(EntityUtil.getCacheDependency(member));
        if (datatype instanceof EntityPsi) {
            EntityPsi entityDatatype = (EntityPsi) datatype;
            if (!entityDatatype.isValid()) {
                return dependencies;
            }
            dependencies.add(EntityUtil.getCacheDependency(entityDatatype.getPsiClass()));
            EntityPsi parent = entityDatatype.getParent();
            while (parent != null && !(parent instanceof BaseEntity) && parent.isValid()) {
                dependencies.add(EntityUtil.getCacheDependency(parent.getPsiClass()));
                parent = parent.getParent();
            }
        }
        return dependencies;
    }

    /**
     * The member is always a dependency. The class its type refers to is added only when the
     * datatype is null, unknown, or a basic datatype outside HARD_TYPES. Entity, enum and
     * collection results depend on the member alone. getMappingType passes null, so the referenced
     * class is always added there when one exists.
     */
    private Collection<Object> getExternalDependencies(@NotNull PsiMember member, @Nullable Datatype datatype) {
        List<Object> dependencies = new ArrayList<>();
        dependencies.add(EntityUtil.getCacheDependency(member));
        if (datatype == null
                || datatype instanceof UnknownDatatype
                || (datatype instanceof Datatypes.BasicDatatype && !Datatypes.BasicDatatype.HARD_TYPES.contains(datatype))) {
            PsiClass referencedClass = AttributeUtil.getReferencedClass(member);
            if (referencedClass != null) {
                dependencies.add(EntityUtil.getCacheDependency(referencedClass));
            }
        }
        return dependencies;
    }

    /**
     * Classifies the member type. The order of the checks below decides precedence, so for example
     * an element collection is recognised before a plain array or a generic collection would be.
     */
    private @NotNull Datatype getDatatypeNonCache(PsiMember member) {
        PsiType memberType = AttributeUtil.getMemberType(member);

        if (memberType != null) {
            // A strict basic datatype match, such as a primitive, a wrapper or a String, ends the
            // search before any annotation is looked at.
            Datatypes.BasicDatatype basicDatatype = Datatypes.BasicDatatype.getInstanceStrict(memberType);
            if (basicDatatype != null) {
                return basicDatatype;
            }
        }

        Datatype elementCollectionDatatype = AttributeUtil.getElementCollectionType(member);
        if (elementCollectionDatatype != null) {
            return elementCollectionDatatype;
        }

        // Java arrays become an ArrayDatatype whose element is the component's basic datatype,
        // wrapped when the component is not a basic type.
        if (memberType instanceof PsiArrayType) {
            PsiType componentType = ((PsiArrayType) memberType).getComponentType();
            return new ArrayDatatype(memberType.getCanonicalText(), Datatypes.BasicDatatype.getInstanceWrapIfNull(componentType));
        }

        PsiClass referencedClass = AttributeUtil.getReferencedClass(member);
        // An unresolvable reference becomes an UnknownDatatype. A member with no type at all is
        // named "<unknown>".
        if (referencedClass == null) {
            String canonicalText = memberType != null ? memberType.getCanonicalText() : "<unknown>";
            return new UnknownDatatype(ClassUtil.extractPackageName(canonicalText), ClassUtil.extractClassName(canonicalText));
        }

        // Domain entities, embeddables and members marked @Embedded resolve to the referenced
        // class's EntityPsi, which getAssociationType and getJoinColumns later test for.
        if (PojoBeanUtils.isDomainEntity(referencedClass)
                || EntityUtil.isEmbeddable(referencedClass)
                || StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.Embedded)) {
            return EntityPsi.getInstance(referencedClass);
        }

        if (referencedClass.isEnum()) {
            return SimpleEnumPsiType.getInstance(referencedClass);
        }

        // Reaching here without a member type means only the referenced class is known, so the
        // unknown datatype is named after it.
        if (memberType == null) {
            String qualifiedName = referencedClass.getQualifiedName();
            return new UnknownDatatype(ClassUtil.extractPackageName(qualifiedName), referencedClass.getName());
        }

        // A single-argument type that extends Collection becomes an ArrayDatatype of its element.
        // A bounded wildcard is unwrapped, so List<? extends Foo> uses Foo. An unbounded wildcard
        // has a null bound and falls through to the generic case at the end.
        if (memberType instanceof PsiClassType && ((PsiClassType) memberType).getParameters().length == 1) {
            PsiClassType refType = (PsiClassType) memberType;
            PsiClass collectionClass = refType.resolve();
            if (InheritanceUtil.isInheritor(collectionClass, false, Datatypes.CollectionDatatype.Collection.getFqn())) {
                PsiType arrayType = refType.getParameters()[0];
                if (arrayType instanceof PsiWildcardType) {
                    arrayType = ((PsiWildcardType) arrayType).getBound();
                }
                if (arrayType != null) {
                    return new ArrayDatatype(memberType.getCanonicalText(), Datatypes.BasicDatatype.getInstanceWrapIfNull(arrayType));
                }
            } else if (collectionClass != null && Datatypes.BasicDatatype.Class.isSame(collectionClass.getQualifiedName())) {
                // A single-argument Class type, such as Class<?>, maps to the Class basic
                // datatype.
                return Datatypes.BasicDatatype.Class;
            }
        }

        // Everything else becomes an ad-hoc basic datatype named by the canonical type text and
        // flagged by whether the referenced class implements java.io.Serializable.
        return Datatypes.BasicDatatype.createUnsafe(memberType.getCanonicalText(), InheritanceUtil.isInheritor(referencedClass, "java.io.Serializable"));
    }

    /**
     * Cached on the member through CachedValuesManager. Because getExternalDependencies gets a
     * null datatype, the cached mapping type depends on both the member and its referenced class.
     */
    public EntityAttribute.MappingType getMappingType(PsiMember member) {
        return EntityUtil.ra((Computable<EntityAttribute.MappingType>) () -> {
                    return CachedValuesManager.getCachedValue(member, () -> {
                                EntityAttribute.MappingType mappingType = AttributeUtil.getMappingType(member);
                                return CachedValueProvider.Result.create(mappingType, getExternalDependencies(member, null));
                            }
                    );
                }
        );
    }

    public EntityAttribute.FetchType getFetchType(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiAnnotation cardinalityAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.OneToOne, JpaAttributeAnnotation.ManyToOne, JpaAttributeAnnotation.OneToMany, JpaAttributeAnnotation.ManyToMany, JpaAttributeAnnotation.Basic);
            EntityAttribute.FetchType defaultFetchType = EntityAttribute.FetchType.getDefault(getCardinality(member));

            if (cardinalityAnn == null) {
                return defaultFetchType;
            } else {
                String fetchValue = StudioAnnotationUtil.getDeclaredEnumStringValue(cardinalityAnn, "fetch");
                if (fetchValue != null) {
                    return StringUtil.parseEnum(fetchValue, defaultFetchType, EntityAttribute.FetchType.class);
                }
                return defaultFetchType;
            }
        });
    }

    @Nullable
    public EntityAttribute.FetchMode getFetchMode(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiAnnotation fetchAnn = AnnotationUtil.findAnnotation(member, "org.hibernate.annotations.Fetch");
            if (fetchAnn == null) {
                return null;
            }

            String fetchModeValue = StudioAnnotationUtil.getDeclaredEnumStringValue(fetchAnn, "value");
            if (fetchModeValue != null) {
                return StringUtil.parseEnum(fetchModeValue, null, EntityAttribute.FetchMode.class);
            }

            return null;
        });
    }

    /**
     * Joins both EntityUtil.getAttributeOverrides variants, first the false call and then the true
     * call. The LinkedHashSet keeps that order and drops repeats by AttributeOverride equality.
     */
    public LinkedHashSet<AttributeOverride> getAttributeOverrides(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            LinkedHashSet<AttributeOverride> attributeOverrides = new LinkedHashSet<>();
            attributeOverrides.addAll(EntityUtil.getAttributeOverrides(member, false));
            attributeOverrides.addAll(EntityUtil.getAttributeOverrides(member, true));
            return attributeOverrides;
        });
    }

    /**
     * Delegates to AttributeUtil inside EntityUtil.ra, without the per-member cache used by most
     * getters.
     */
    @NotNull
    public JoinTable getJoinTable(PsiMember member) {
        return EntityUtil.ra((Computable<JoinTable>) () -> AttributeUtil.getJoinTable(member));
    }

    /**
     * Variant with an explicit owning entity, which may be null. It is not cached either.
     */
    @NotNull
    public JoinTable getJoinTable(@Nullable Entity ownerEntity, PsiMember member) {
        return EntityUtil.ra((Computable<JoinTable>) () -> AttributeUtil.getJoinTable(ownerEntity, member));
    }

    /**
     * Only an EntityPsi owner goes through raPsiCached. Any other owner, including null, is
     * computed directly on each call.
     */
    public @Nullable CollectionTable getCollectionTable(@Nullable Entity ownerEntity, PsiMember member) {
        if (ownerEntity instanceof EntityPsi) {
            return EntityUtil.raPsiCached(member,
                    () -> AttributeUtil.getCollectionTable(ownerEntity, member)
            );
        }
        return AttributeUtil.getCollectionTable(ownerEntity, member);
    }

    /**
     * Asks the constraint processors about every annotation on the member and keeps the non-null
     * constraints in annotation order. Equal constraints collapse in the set.
     */
    public LinkedHashSet<Constraint> getConstraints(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            LinkedHashSet<Constraint> constraints = new LinkedHashSet<>();

            for (PsiAnnotation annotation : member.getAnnotations()) {
                Constraint constraint = processConstraintAnnotations(annotation);
                if (constraint != null) {
                    constraints.add(constraint);
                }
            }

            return constraints;
        });
    }

    /**
     * Read-only means no setter method exists for the property name and Lombok generates no
     * setter. A member without a containing class always counts as read-only.
     */
    public boolean isReadOnly(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            if (member.getContainingClass() != null) {
                List<PsiMethod> setters = StudioPropertyUtil.getSetters(member.getContainingClass(), getName(member));
                return setters.isEmpty() && !isLombokSetter(member);
            }
            return true;

        });
    }

    /**
     * Delegates to EntityUtil. isReadOnly and the default order and map key column names use this
     * property name.
     */
    public String getName(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            return EntityUtil.getPropertyName(member);
        });
    }

    /**
     * Delegates to EntityUtil, with only the cached read wrapper added.
     */
    public String getGetterPropertyName(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            return EntityUtil.getGetterPropertyName(member);
        });
    }

    /**
     * Runs the registered annotation constraint processor extensions in registration order and
     * returns the first non-null constraint. Results are cached per annotation rather than per
     * member.
     */
    @Nullable
    @SuppressWarnings("UnstableApiUsage")
    private Constraint processConstraintAnnotations(PsiAnnotation annotation) {
        return EntityUtil.raPsiCached(annotation, () -> {
            ExtensionPointName<AnnotationConstraintProcessorEP> extensionName = ExtensionPointName.create("com.telsaria.ampjpb.annotationConstraintProcessor");
            return StreamEx.of(extensionName.getExtensions())
                    .map(it -> it.getConstraint(annotation))
                    .findFirst(Objects::nonNull)
                    .orElse(null);
        });
    }

    /**
     * Declared Column scale, or 0 when it is absent or unreadable.
     */
    public int getScale(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            Long scale = StudioAnnotationUtil.getDeclaredLongAttributeValue(member, JpaAttributeAnnotation.Column, "scale");
            return scale == null ? 0 : scale.intValue();
        });
    }

    /**
     * Declared Column precision, or 0 when it is absent or unreadable.
     */
    public int getPrecision(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            Long precision = StudioAnnotationUtil.getDeclaredLongAttributeValue(member, JpaAttributeAnnotation.Column, "precision");
            return precision == null ? 0 : precision.intValue();
        });
    }

    /**
     * Column name used for the attribute: the first JoinColumn, including one inside a JoinColumns
     * container, otherwise Column. Without either annotation, members that cannot have a column
     * give null. Otherwise the physical name is used when not blank, else a generated default.
     */
    @Nullable
    @SuppressWarnings("UnstableApiUsage")
    public String getColumnNameValue(PsiMember member) {
        return EntityUtil.raPsiCachedWithDependencies(
                member,
                "com.telsaria.ampjpb.model.EntityAttributeCacheProvider.getColumnNameValue",
                () -> {
                    PsiAnnotation columnAnn = ReadAction.nonBlocking(() ->
                            StudioAnnotationUtil.findAllJpbAnnotationsWithContainer(member, JpaAttributeAnnotation.JoinColumns, JpaAttributeAnnotation.JoinColumn)
                                    .stream()
                                    .findFirst()
                                    .orElseGet(() -> StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.Column))
                    ).executeSynchronously();

                    // Without a column annotation, a member ruled out by isPotentiallyHaveColumn,
                    // such as a mappedBy OneToOne or a collection association, caches a null name
                    // that depends only on the member.
                    if (columnAnn == null) {
                        if (!isPotentiallyHaveColumn(member)) {
                            return new EntityUtil.ResultWithDependenciesWrapper<>(null, List.of(EntityUtil.getCacheDependency(member)));
                        }
                    }

                    String columnName = getColumnNamePhysical(member);
                    String result = StringUtils.isNotBlank(columnName) ? columnName : generateDefaultColumnName(member);

                    List<Object> dependencies = List.of(EntityUtil.getCacheDependency(member));

                    // An unannotated OneToOne or ManyToOne takes its dependencies from the
                    // referenced entity hierarchy, so the cached default name changes when that
                    // entity or its superclasses change. Annotated columns depend on the member
                    // alone.
                    if (columnAnn == null) {
                        PsiAnnotation toOneAnnotation = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.OneToOne,
                                JpaAttributeAnnotation.ManyToOne);
                        if (toOneAnnotation != null) {
                            Datatype datatype = getDatatype(member, true);
                            dependencies = getHierarchyTypeDependencies(member, datatype);
                        }
                    }

                    return new EntityUtil.ResultWithDependenciesWrapper<>(result, dependencies);
                }
        );
    }

    @Nullable
    public OrderColumn getOrderColumn(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
                    PsiType memberType = getMemberType(member);
                    if (!(memberType instanceof PsiArrayType)) {
                        Datatypes.CollectionDatatype collectionType = EntityUtil.getCollectionType(member);
                        if (collectionType != Datatypes.CollectionDatatype.List) {
                            return null;
                        }
                    }

                    Project project = member.getProject();
                    PsiAnnotation columnAnn = ReadAction.nonBlocking(() -> StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.OrderColumn)).executeSynchronously();
                    if (columnAnn == null) {
                        return null;
                    }
                    String columnName = AnnotationUtil.getStringAttributeValue(columnAnn, "name");

                    if (StringUtil.isEmpty(columnName)) {
                        String defaultColumnName = generateDefaultColumnName(member);
                        // When no default column name can be generated, the physical naming
                        // strategy applied to the property name stands in before the suffix is
                        // added.
                        defaultColumnName = defaultColumnName != null && !defaultColumnName.isEmpty() ?
                                defaultColumnName : PhysicalNamingStrategy.getInstance(project).toColumnName(getName(member));
                        columnName = defaultColumnName + "_order";
                    }

                    if (StringUtil.isEmpty(columnName)) {
                        return null;
                    }

                    OrderColumn orderColumn = new OrderColumn(columnName);
                    orderColumn.setColumnDefinition(AnnotationUtil.getDeclaredStringAttributeValue(columnAnn, "columnDefinition"));
                    // nullable is applied only when it resolves. Otherwise OrderColumn keeps its
                    // own default.
                    Boolean nullable = AnnotationUtil.getBooleanAttributeValue(columnAnn, "nullable");
                    if (nullable != null) {
                        orderColumn.setNullable(nullable);
                    }
                    return orderColumn;
                }
        );
    }

    @Nullable
    public MapKeyColumn getMapKeyColumn(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            Project project = member.getProject();
            PsiAnnotation columnAnn = ReadAction.nonBlocking(() -> StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.MapKeyColumn, JpaAttributeAnnotation.MapKeyJoinColumn)).executeSynchronously();
            if (columnAnn == null && !isPotentiallyHaveMapKeyColumn(member)) {
                return null;
            }
            String columnName = columnAnn == null ? null : AnnotationUtil.getStringAttributeValue(columnAnn, "name");

            if (columnAnn == null || StringUtil.isEmpty(columnName)) {
                String defaultColumnName = generateDefaultColumnName(member);
                defaultColumnName = defaultColumnName != null && !defaultColumnName.isEmpty() ?
                        defaultColumnName : PhysicalNamingStrategy.getInstance(project).toColumnName(getName(member));
                columnName = defaultColumnName + "_key";
            }

            if (StringUtil.isEmpty(columnName)) {
                return null;
            }

            MapKeyColumn mapKeyColumn = new MapKeyColumn(columnName);

            // @MapKeyEnumerated is read even when no key column annotation exists, so an implicit
            // key column can still carry an enum type.
            PsiAnnotation enumeratedAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.MapKeyEnumerated);
            if (enumeratedAnn != null) {
                String enumTypeValue = StudioAnnotationUtil.getDeclaredEnumStringValue(enumeratedAnn, "value");
                if (enumTypeValue != null) {
                    EntityAttribute.EnumType enumType = StringUtil.parseEnum(enumTypeValue, null, EntityAttribute.EnumType.class);
                    if (enumType != null) {
                        mapKeyColumn.setEnumType(enumType);
                    }
                }
            }

            // An implicit key column stops here, keeping MapKeyColumn's defaults for uniqueness,
            // nullability, definition and sizes.
            if (columnAnn == null) {
                return mapKeyColumn;
            }

            Boolean unique = AnnotationUtil.getBooleanAttributeValue(columnAnn, "unique");
            if (unique != null) {
                mapKeyColumn.setUnique(unique);
            }

            Boolean nullable = AnnotationUtil.getBooleanAttributeValue(columnAnn, "nullable");
            if (nullable != null) {
                mapKeyColumn.setNullable(nullable);
            }

            mapKeyColumn.setColumnDefinition(AnnotationUtil.getDeclaredStringAttributeValue(columnAnn, "columnDefinition"));

            // getLongAttributeValue also considers annotation defaults, so length, precision and
            // scale may be set even when the source leaves them out.
            Long length = AnnotationUtil.getLongAttributeValue(columnAnn, "length");
            if (length != null) {
                mapKeyColumn.setLength(length.intValue());
            }

            Long precision = AnnotationUtil.getLongAttributeValue(columnAnn, "precision");
            if (precision != null) {
                mapKeyColumn.setPrecision(precision.intValue());
            }
            Long scale = AnnotationUtil.getLongAttributeValue(columnAnn, "scale");
            if (scale != null) {
                mapKeyColumn.setScale(scale.intValue());
            }

            return mapKeyColumn;
        });
    }

    /**
     * Key datatype of a Map-typed attribute. Null for non-class types, or when AttributeUtil finds
     * no map datatype.
     */
    @Nullable
    public Datatype getMapKeyType(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
                    PsiType memberType = getMemberType(member);
                    if (!(memberType instanceof PsiClassType)) {
                        return null;
                    }

                    MapDatatype mapDatatype = AttributeUtil.getMapDatatype((PsiClassType) memberType);
                    return mapDatatype != null ? mapDatatype.getKeyType() : null;
                }
        );
    }

    @Nullable
    public String getColumnNamePhysical(PsiMember member) {
        return EntityUtil.raPsiCached(member,
                () -> {
                    PsiAnnotation columnAnn;
                    if (isElementCollection(member)) {
                        columnAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.Column);
                    } else {
                        columnAnn = StudioAnnotationUtil.findAllJpbAnnotationsWithContainer(member, JpaAttributeAnnotation.JoinColumns, JpaAttributeAnnotation.JoinColumn)
                                .stream()
                                .findFirst()
                                .orElseGet(() -> StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.Column));
                    }

                    String columnName = columnAnn == null ? null : EntityUtil.getAttributeValue(columnAnn, "name", "");
                    // Names containing a double quote, single quote or backtick are Java-escaped.
                    // For example, a name of "order" written with its double quotes becomes
                    // \"order\". Escaping changes only characters that escapeJava treats as
                    // special.
                    if (StringUtils.isNotBlank(columnName)
                            && (columnName.contains("\"")
                            || columnName.contains("'")
                            || columnName.contains("`"))) {
                        return StringEscapeUtils.escapeJava(columnName);
                    }
                    return columnName;
                }
        );
    }

    /**
     * columnDefinition from Column or JoinColumn, or null when neither annotation exists.
     */
    public String getColumnDefinition(PsiMember member) {
        return EntityUtil.raPsiCached(member,
                () -> {
                    PsiAnnotation columnAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.Column, JpaAttributeAnnotation.JoinColumn);
                    return columnAnn == null ? null : AnnotationUtil.getStringAttributeValue(columnAnn, "columnDefinition");
                }
        );
    }

    public EntityAttribute.EnumType getEnumType(PsiMember member) {
        Project project = member.getProject();
        return EntityUtil.raPsiCached(member, () -> {
                    PsiAnnotation enumeratedAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.Enumerated);
                    if (enumeratedAnn == null) {
                        if (AnnotationUtil.findAnnotation(member,
                                JpaAttributeAnnotation.Convert.getFqn(project, ModuleUtil.findModuleForPsiElement(member)),
                                "org.hibernate.annotations.Type"
                        ) != null) {
                            return null;
                        }
                        PsiClass referencedClass = AttributeUtil.getReferencedClass(member);
                        return referencedClass != null && referencedClass.isEnum() ? EntityAttribute.EnumType.ORDINAL : null;
                    } else {
                        String enumTypeValue = StudioAnnotationUtil.getEnumStringValue(enumeratedAnn, "value");
                        if (enumTypeValue != null) {
                            return StringUtil.parseEnum(enumTypeValue, null, EntityAttribute.EnumType.class);
                        }
                    }
                    return null;
                }
        );
    }

    /**
     * Builds the EntityAttributePsi wrapper for the member and lets EntityUtil generate the
     * default column name for the project. The result may be null or empty, and callers fall back
     * to the naming strategy in that case.
     */
    @Nullable
    private static String generateDefaultColumnName(@NotNull PsiMember member) {
        EntityAttributePsi attr = EntityAttributePsi.getInstance(member);
        return EntityUtil.generateDefaultColumnName(member.getProject(), attr);
    }

    private boolean isPotentiallyHaveMapKeyColumn(PsiMember member) {
        PsiAnnotation elementCollectionAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.ElementCollection, JpaAttributeAnnotation.OneToMany, JpaAttributeAnnotation.ManyToMany);
        if (elementCollectionAnn != null
                && !StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.MapKey)) {
            PsiType type = getMemberType(member);
            if (!(type instanceof PsiClassType)) {
                return false;
            }
            PsiClass resolvedRefClass = ((PsiClassType) type).resolve();
            return InheritanceUtil.isInheritor(resolvedRefClass, false, "java.util.Map");
        }
        return false;
    }

    /**
     * Static so it can be called without the service instance. Static members, Java members marked
     * final and transient-modifier members never have a column. The final check applies only to
     * Java, so final members in other languages still pass.
     */
    public static boolean isPotentiallyHaveColumn(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            if (member.hasModifierProperty(PsiModifier.STATIC)
                    || member.getLanguage() == JavaLanguage.INSTANCE && member.hasModifierProperty(PsiModifier.FINAL)
                    || member.hasModifierProperty(PsiModifier.TRANSIENT)) {
                return false;
            }

            // The inverse side of a OneToOne, marked by a non-empty mappedBy, owns no column. An
            // owning OneToOne continues to the checks below.
            PsiAnnotation oneToOneAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.OneToOne);
            if (oneToOneAnn != null
                    && StringUtil.isNotEmpty(AnnotationUtil.getStringAttributeValue(oneToOneAnn, "mappedBy"))) {
                return false;
            } else if (StudioAnnotationUtil.findJpbAnnotation(member,
                    JpaAttributeAnnotation.OneToMany, JpaAttributeAnnotation.ManyToMany, JpaAttributeAnnotation.Transient, JpaAttributeAnnotation.EmbeddedId, JpaAttributeAnnotation.Embedded,
                    JpaAttributeAnnotation.AttributeOverrides, JpaAttributeAnnotation.AssociationOverrides
            ) != null) {
                return false;
            } else {
                // Element collections get a column in the entity's sense only when the element, or
                // the value of a Map, is a basic or enum type. For a Map the key type is not
                // considered.
                PsiAnnotation elemColl = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.ElementCollection);
                if (elemColl != null) {
                    Datatype elementCollectionType = AttributeUtil.getElementCollectionType(member);
                    if (elementCollectionType instanceof MapDatatype) {
                        elementCollectionType = ((MapDatatype) elementCollectionType).getValueType();
                    }
                    return elementCollectionType instanceof Datatypes.BasicDatatype
                            || elementCollectionType instanceof EnumType;
                }
                return true;
            }
        });
    }

    /**
     * Only attributes with a cardinality whose datatype is an EntityPsi get an association type,
     * cached against the target entity's class. Every other case returns null tied to
     * EVER_CHANGED, so that null is not reused on later calls.
     */
    @SuppressWarnings("UnstableApiUsage")
    public AssociationType getAssociationType(PsiMember member) {
        return EntityUtil.raPsiCachedWithDependencies(member,
                "com.telsaria.ampjpb.model.EntityAttributeCacheProvider.getAssociationType",
                () -> {
                    Datatype datatype = getDatatype(member, true);
                    EntityAttribute.Cardinality cardinality = getCardinality(member);
                    if (cardinality != null && datatype instanceof EntityPsi) {
                        AssociationType result = getAssociationTypeNotCached(cardinality, member);
                        return new EntityUtil.ResultWithDependenciesWrapper<>(result, Collections.singletonList(
                                ((EntityPsi) datatype).getPsiClass()));
                    }
                    return new EntityUtil.ResultWithDependenciesWrapper<>(null, Collections.singletonList(
                            PsiModificationTracker.EVER_CHANGED));
                }
        );
    }

    /**
     * Maps cardinality and annotations to an association kind. mappedBy marks the inverse side. A
     * JoinColumn or a related attribute on the other entity decides between the owning variants.
     * Example: a ManyToMany without mappedBy but with a related attribute gives JoinTableMappedBy.
     * A member with no containing class gives null.
     */
    @Nullable
    private AssociationType getAssociationTypeNotCached(EntityAttribute.Cardinality cardinality, PsiMember member) {
        PsiClass containingClass = member.getContainingClass();
        if (containingClass != null) {
            PsiMember relatedAttributeMember = getRelatedAttributeMember(member, cardinality);
            PsiAnnotation joinColumnAnnotation = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.JoinColumn);
            String mappedBy = getMappedBy(member);
            switch (cardinality) {
                case ONE_TO_MANY: {
                    if (mappedBy != null) {
                        return AssociationType.MappedByJoinColumn;
                    }
                    if (joinColumnAnnotation != null) {
                        return AssociationType.JoinColumnUnidirectional;
                    }
                    return AssociationType.WithoutJoinColumnOtM;
                }
                case MANY_TO_MANY: {
                    if (mappedBy != null) {
                        return AssociationType.MappedByJoinTable;
                    }
                    if (relatedAttributeMember != null) {
                        return AssociationType.JoinTableMappedBy;
                    }
                    return AssociationType.JoinTableMtM;
                }
                // ManyToOne never consults mappedBy or JoinColumn. Only the presence of a related
                // attribute on the target entity matters.
                case MANY_TO_ONE:
                {
                    if (relatedAttributeMember != null) {
                        return AssociationType.JoinColumnMappedBy;
                    } else {
                        return AssociationType.JoinColumnUnidirectional;
                    }
                }
                // Without mappedBy, a OneToOne gives JoinColumnMappedBy whenever a related
                // attribute exists and JoinColumnUnidirectional otherwise, with or without a
                // JoinColumn.
                case ONE_TO_ONE: {
                    if (mappedBy != null) {
                        return AssociationType.MappedByJoinColumn;
                    }
                    if (joinColumnAnnotation != null) {
                        if (relatedAttributeMember != null) {
                            return AssociationType.JoinColumnMappedBy;
                        }
                        return AssociationType.JoinColumnUnidirectional;
                    }
                    if (relatedAttributeMember != null) {
                        return AssociationType.JoinColumnMappedBy;
                    }
                    return AssociationType.JoinColumnUnidirectional;
                }
            }
        }
        return null;
    }

    /**
     * Finds the attribute on the opposite entity that EntityDesignHelper pairs with this one for
     * the given cardinality, and returns its PSI element as a member. Null when no pairing or no
     * PSI element exists.
     */
    @Nullable
    private PsiMember getRelatedAttributeMember(PsiMember member, EntityAttribute.Cardinality cardinality) {
        PsiClass containingClass = member.getContainingClass();
        if (containingClass != null) {
            EntityAttribute relatedAttr = EntityDesignHelper.getRelatedAttr(
                    EntityPsi.getInstance(containingClass), EntityAttributePsi.getInstance(member), cardinality
            );
            if (relatedAttr != null) {
                PsiElement relatedAttrPsiElement = relatedAttr.getPsiElement();
                if (relatedAttrPsiElement != null) {
                    return (PsiMember) relatedAttrPsiElement;
                }
            }
        }
        return null;
    }

    public EntityAttribute.Cardinality getCardinality(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
                    if (StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.OneToOne)) {
                        return EntityAttribute.Cardinality.ONE_TO_ONE;
                    } else if (StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.OneToMany)) {
                        return EntityAttribute.Cardinality.ONE_TO_MANY;
                    } else if (StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.ManyToOne)) {
                        return EntityAttribute.Cardinality.MANY_TO_ONE;
                    } else if (StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.ManyToMany)) {
                        return EntityAttribute.Cardinality.MANY_TO_MANY;
                    }
                    PsiAnnotation joinColumnAnnotation = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.JoinColumn);
                    if (joinColumnAnnotation != null) {
                        return EntityAttribute.Cardinality.MANY_TO_ONE;
                    }
                    return null;
                }
        );
    }

    public boolean isMapsId(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.MapsId));
    }

    public String getMapsIdValue(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> StudioAnnotationUtil.getDeclaredStringAttributeValue(member, JpaAttributeAnnotation.MapsId, "value"));
    }

    public LinkedHashMap<String, String> getJoinColumns(PsiMember member) {
        return EntityUtil.ra((Computable<LinkedHashMap<String, String>>) () -> {
            Project project = member.getProject();

            LinkedHashMap<String, String> annJoinColumns;
            PsiAnnotation joinColumnAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.JoinColumns);
            if (joinColumnAnn != null) {
                annJoinColumns = new LinkedHashMap<>(AttributeUtil.getJoinColumns(joinColumnAnn, "value"));
            } else {
                annJoinColumns = new LinkedHashMap<>();
                for (PsiAnnotation joinColumnAnnotation : StudioAnnotationUtil.findAllJpbAnnotations(member, JpaAttributeAnnotation.JoinColumn)) {
                    JoinColumn joinColumnModel = AttributeUtil.createJoinColumnModel(joinColumnAnnotation);
                    // Join columns that AttributeUtil cannot model are skipped. A repeated column
                    // name overwrites the earlier pair.
                    if (joinColumnModel != null) {
                        annJoinColumns.put(joinColumnModel.getName(), joinColumnModel.getReferencedColumnName());
                    }
                }
            }

            Datatype type = getDatatype(member, true);
            if (!(type instanceof Entity)) {
                return annJoinColumns;
            }

            List<EntityAttribute> compKeyIdAttrs = ((Entity) type).getCompKeyIdAttrs();

            if (compKeyIdAttrs.isEmpty()) {
                return annJoinColumns;
            }

            // A partial set of annotated join columns for a composite key cannot be lined up with
            // the key attributes, so it is returned as annotated.
            if (!annJoinColumns.isEmpty() && compKeyIdAttrs.size() != annJoinColumns.size()) {
                return annJoinColumns;
            }

            final LinkedHashMap<String, String> result = new LinkedHashMap<>();

            SpringImplicitNamingStrategy implicitNamingStrategy = SpringImplicitNamingStrategy.getInstance(project);

            for (int i = 0; i < compKeyIdAttrs.size(); i++) {
                EntityAttribute embAttr = compKeyIdAttrs.get(i);
                String embAttrColumnName = EntityDesignHelper.getEmbeddedAttrColumnName((Entity) type, embAttr);
                // Key attributes whose embedded column name cannot be found are skipped, so the
                // result can hold fewer pairs than the key has attributes.
                if (embAttrColumnName != null) {
                    // First tries the annotated join column whose referenced column equals this
                    // key column. If none, the annotated entry at the same index is used, which is
                    // in range because the counts match at this point. With nothing annotated, the
                    // implicit naming strategy derives a name from the member name and the key
                    // column.
                    String columnName = HProjectUtils.getKeyFromValue(annJoinColumns, embAttrColumnName);
                    if (!StringUtils.isBlank(columnName)) {
                        result.put(columnName, embAttrColumnName);
                    } else if (!annJoinColumns.isEmpty()) {
                        Map.Entry<String, String> entry = new ArrayList<>(annJoinColumns.entrySet()).get(i);
                        result.put(entry.getKey(), entry.getValue());
                    } else {
                        result.put(implicitNamingStrategy.determineJoinColumnName(member.getName(), embAttrColumnName), embAttrColumnName);
                    }
                }
            }
            return result;
        });
    }

    public boolean isOwner(PsiMember member) {
        Project project = member.getProject();
        return EntityUtil.raPsiCached(member, () -> {
                    if (StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.JoinTable)) {
                        return true;
                    } else {
                        PsiAnnotation cardinalityAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.OneToOne, JpaAttributeAnnotation.ManyToOne, JpaAttributeAnnotation.OneToMany, JpaAttributeAnnotation.ManyToMany);
                        if (cardinalityAnn == null) {
                            return false;
                        }
                        if (StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.JoinColumn)) {
                            return true;
                        }
                        String mappedByValue = AnnotationUtil.getStringAttributeValue(cardinalityAnn, "mappedBy");
                        Module module = ModuleUtil.findModuleForPsiElement(member);
                        return StringUtils.isBlank(mappedByValue)
                                && Arrays.asList(
                                        JpaAttributeAnnotation.OneToOne.getFqn(project, module),
                                        JpaAttributeAnnotation.ManyToMany.getFqn(project, module)
                                ).contains(cardinalityAnn.getQualifiedName()
                        );
                    }
                }
        );
    }

    public EntityAttribute.NumberFormatStyle getNumberFormatStyle(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
                    PsiAnnotation numberFormatAnn = AnnotationUtil.findAnnotation(member, "org.springframework.format.annotation.NumberFormat");
                    if (numberFormatAnn == null) {
                        return null;
                    }

                    String styleValue = StudioAnnotationUtil.getDeclaredEnumStringValue(numberFormatAnn, "style");
                    if (styleValue != null) {
                        return StringUtil.parseEnum(styleValue, null, EntityAttribute.NumberFormatStyle.class);
                    }
                    return EntityAttribute.NumberFormatStyle.DEFAULT;
                }
        );
    }

    /**
     * True when a Column or JoinColumn annotation is present, even one that declares no name.
     */
    public boolean isColumnNameExists(PsiMember member) {
        return EntityUtil.raPsiCached(member,
                () -> StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.Column, JpaAttributeAnnotation.JoinColumn)
        );
    }

    /**
     * Value of mappedBy on any cardinality annotation. Null when there is no such annotation or it
     * reports no mappedBy attribute. A present but empty mappedBy is returned as the empty string.
     */
    public String getMappedBy(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiAnnotation cardinalityAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.OneToOne, JpaAttributeAnnotation.ManyToOne, JpaAttributeAnnotation.OneToMany, JpaAttributeAnnotation.ManyToMany);
            return cardinalityAnn != null && cardinalityAnn.hasAttribute("mappedBy")
                    ? AnnotationUtil.getStringAttributeValue(cardinalityAnn, "mappedBy")
                    : null;
        });
    }

    public String getNumberFormat(PsiMember member) {
        return EntityUtil.raPsiCached(member, () ->
                StudioAnnotationUtil.getStringAttributeValue(member, "org.springframework.format.annotation.NumberFormat", "pattern")
        );
    }

    public @Nullable Integer getBatchSize(PsiMember member) {
        return EntityUtil.raPsiCached(member, () ->
                StudioAnnotationUtil.getDeclaredIntAttributeValue(member, HibernateAnnotation.BatchSize, "size")
        );
    }

    /**
     * Same identifier test as the first rule of isMandatory, run inside a synchronous non-blocking
     * read action.
     */
    public boolean isId(PsiMember member) {
        return EntityUtil.raPsiCached(member, () ->
                ReadAction.nonBlocking(
                        () -> StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.Id, JpaAttributeAnnotation.EmbeddedId)
                ).executeSynchronously()
        );
    }

    public boolean isElementCollection(PsiMember member) {
        return EntityUtil.raPsiCached(member, () ->
                StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.ElementCollection)
        );
    }

    public boolean isNationalized(PsiMember member) {
        return EntityUtil.raPsiCached(member, () ->
            EntityUtil.hasOneOfAnnotations(member, "org.hibernate.annotations.Nationalized")
        );
    }

    /**
     * Across the member's join columns, including those inside a JoinColumns container, returns
     * the first non-empty referencedColumnName, or null.
     */
    public String getReferencedColumnName(PsiMember member) {
        return EntityUtil.raPsiCached(member,
                () -> (String) StudioAnnotationUtil.findAllJpbAnnotationsWithContainer(member, JpaAttributeAnnotation.JoinColumns, JpaAttributeAnnotation.JoinColumn)
                        .stream()
                        .map(it -> AnnotationUtil.getStringAttributeValue(it, "referencedColumnName"))
                        .filter(it -> it != null && !it.isEmpty())
                        .findFirst()
                        .orElse(null));
    }

    /**
     * Table name from the collection table annotation that AttributeUtil finds. findAttributeValue
     * also considers the annotation default, and null means no annotation or no name value.
     */
    public String getCollectionTable(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
           PsiAnnotation collectionTableAnnotation = AttributeUtil.getCollectionTableAnnotation(member);
           if (collectionTableAnnotation != null) {
               PsiAnnotationMemberValue memberValue = collectionTableAnnotation.findAttributeValue("name");
               if (memberValue != null) {
                   return AnnotationUtil.getStringAttributeValue(memberValue);
               }
           }
           return null;
        });
    }

    /**
     * Join column models from the collection table's joinColumns, or an empty list when there is
     * no collection table annotation.
     */
    public List<JoinColumn> getCollectionTableJoinColumns(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiAnnotation collectionTableAnnotation = AttributeUtil.getCollectionTableAnnotation(member);
            if (collectionTableAnnotation != null) {
                return AttributeUtil.getJoinColumnModels(collectionTableAnnotation, "joinColumns");
            }
            return Collections.emptyList();
        });
    }

    /**
     * Spring Data auditing marker. The three methods that follow check CreatedBy, LastModifiedBy
     * and LastModifiedDate the same way.
     */
    public boolean isCreatedDateAudit(PsiMember member) {
        return EntityUtil.raPsiCached(member, () ->
                EntityUtil.hasOneOfAnnotations(member, "org.springframework.data.annotation.CreatedDate")
        );
    }

    public boolean isCreatedByAudit(PsiMember member) {
        return EntityUtil.raPsiCached(member, () ->
                EntityUtil.hasOneOfAnnotations(member, "org.springframework.data.annotation.CreatedBy")
        );
    }

    public boolean isLastModifiedByAudit(PsiMember member) {
        return EntityUtil.raPsiCached(member, () ->
                EntityUtil.hasOneOfAnnotations(member, "org.springframework.data.annotation.LastModifiedBy")
        );
    }

    public boolean isLastModifiedDateAudit(PsiMember member) {
        return EntityUtil.raPsiCached(member, () ->
                EntityUtil.hasOneOfAnnotations(member, "org.springframework.data.annotation.LastModifiedDate")
        );
    }

    public boolean isHibernateEnversAudited(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> EntityUtil.hasOneOfAnnotations(member, "org.hibernate.envers.Audited"));
    }

    public boolean isHibernateEnversNotAudited(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> EntityUtil.hasOneOfAnnotations(member, "org.hibernate.envers.NotAudited"));
    }

    /**
     * Envers revision number marker, checked with hasAnnotation rather than hasOneOfAnnotations.
     */
    public boolean isRevisionNumber(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> EntityUtil.hasAnnotation(member, "org.hibernate.envers.RevisionNumber"));
    }

    public boolean isRevisionTimestamp(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> EntityUtil.hasAnnotation(member, "org.hibernate.envers.RevisionTimestamp"));
    }

    public @Nullable EntityAttribute.OnDeleteAction getOnDeleteAction(PsiMember member) {
        return EntityUtil.raPsiCached(member, () -> {
            PsiAnnotation annotation = member.getAnnotation("org.hibernate.annotations.OnDelete");
            if (annotation != null) {
                String stringValue = StudioAnnotationUtil.getDeclaredEnumStringValue(annotation, "action");
                if (stringValue != null) {
                    return EntityAttribute.OnDeleteAction.valueOf(stringValue);
                }
            }
            return null;
        });
    }
}
