/*
 * Reads JPA mapping facts from IntelliJ PSI fields and getter methods and turns them into the
 * plugin's model objects. getMemberType is the common starting point: it gives a member's type,
 * which getReferencedClass, getMappingType and getElementCollectionType unwrap from arrays,
 * single-argument generics and Maps into a target class and then into Datatype, MappingType or
 * column names. Join-table and collection-table models are built by reading the explicit
 * annotation values first and then filling the gaps from the project's ImplicitNamingStrategy,
 * with createJoinColumns merging the two lists. Static entry points reach the instance-level
 * methods through the project service returned by getInstance.
 */
package com.telsaria.ampjpb.util;

import com.google.common.base.Strings;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.SpringAnnotation;
import com.telsaria.ampjpb.liquibase.IntellijDatabaseManager;
import com.telsaria.ampjpb.liquibase.ns.ImplicitNamingStrategy;
import com.telsaria.ampjpb.model.CollectionTable;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.DbIdentifierHelper;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.model.MapDatatype;
import com.telsaria.ampjpb.model.SimpleEnumPsiType;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiWildcardType;
import com.intellij.psi.impl.source.PsiClassReferenceType;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiUtil;
import com.intellij.psi.util.TypeConversionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class AttributeUtil {
    /**
     * Written to only once, when an annotated join table's attribute type is not an entity.
     */
    private static final Logger log = Logger.getInstance(AttributeUtil.class);

    /**
     * Static helpers call this to reach the instance methods getAssociationMappingType,
     * isPersistent_ and generateAttributeColumnName_.
     */
    public static AttributeUtil getInstance(Project project) {
        return project.getService(AttributeUtil.class);
    }

    @Nullable
    public static Datatype getElementCollectionType(PsiMember member) {
        PsiAnnotation elementCollAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.ElementCollection);
        if (elementCollAnn == null) {
            return null;
        }
        PsiType type = getMemberType(member);
        PsiClass resolvedType = null;
        if (type instanceof PsiArrayType) {
            PsiType arrayType = ((PsiArrayType) type).getComponentType();
            if (arrayType instanceof PsiPrimitiveType) {
                // The component's canonical text is looked up strictly, e.g. "int" for an int[]
                // element collection, so no class has to be resolved for primitives.
                return Datatypes.BasicDatatype.getInstanceStrict(arrayType.getCanonicalText());
            } else { //...@ElementCollection Color[] colorsArray
                resolvedType = resolveTypeParameter(arrayType);
            }
        } else if (type instanceof PsiClassType refType) {
            // The count of type arguments decides the shape: one means a collection such as
            // List<X> and two means a Map. Any other count is left unresolved.
            if (refType.getParameters().length == 1) {
                // @ElementCollection List<SimpleRgb> SimpleRBGs;
                PsiType targetType = refType.getParameters()[0];
                resolvedType = resolveTypeParameter(targetType);
            } else if (refType.getParameters().length == 2) {
                // @ElementCollection Map<BasicDatatype.String, SimpleEnumPsiType.SimpleEnum> enumMap1
                MapDatatype mapFqn = getMapDatatype(refType);
                // When the Map's key or value can't be resolved, control falls through to the
                // final return with resolvedType still null, so the result is null rather than a
                // partial type.
                if (mapFqn != null) return mapFqn;
            }
        }
        return resolvedType == null ? null : resolveDatatype(resolvedType);
    }

    /**
     * Builds a MapDatatype only when the raw class is java.util.Map or extends it; with the
     * non-strict check, Map itself qualifies. The key and value are read from argument slots 0 and
     * 1, so the caller must pass a type that has at least two arguments. All three parts (key
     * datatype, value datatype and the map's qualified name) must be found, otherwise the result
     * is null.
     */
    @Nullable
    public static MapDatatype getMapDatatype(PsiClassType refType) {
        PsiClass resolvedRefClass = refType.resolve();
        if (InheritanceUtil.isInheritor(resolvedRefClass, false, "java.util.Map")) {
            PsiClass keyTypeClass = resolveTypeParameter(refType.getParameters()[0]);
            PsiClass valueTypeClass = resolveTypeParameter(refType.getParameters()[1]);
            Datatype resolvedKeyDatatype = resolveDatatype(keyTypeClass);
            Datatype resolvedValueDatatype = resolveDatatype(valueTypeClass);
            String mapFqn = resolvedRefClass.getQualifiedName();
            if (resolvedKeyDatatype != null && resolvedValueDatatype != null && mapFqn != null) {
                return new MapDatatype(mapFqn, resolvedKeyDatatype, resolvedValueDatatype);
            }
        }
        return null;
    }

    /**
     * The checks run in order: entity, then enum, then a basic datatype looked up by qualified
     * name. A class that is both an entity and something else therefore always becomes an
     * EntityPsi. Null input, or a class without a qualified name, gives null.
     */
    @Nullable
    private static Datatype resolveDatatype(@Nullable PsiClass typeClass) {
        if (typeClass == null) return null;
        if (EntityUtil.isEntity(typeClass)) {
            return EntityPsi.getInstance(typeClass);
        } else if (typeClass.isEnum()) {
            return SimpleEnumPsiType.getInstance(typeClass);
        } else {
            String qualifiedName = typeClass.getQualifiedName();
            return qualifiedName == null ? null : Datatypes.BasicDatatype.getInstance(qualifiedName);
        }
    }

    /**
     * A wildcard is replaced by its bound, e.g. "? extends Color" becomes Color, before resolving.
     * An unbounded "?" has no bound, and any type that isn't a class type gives null.
     */
    @Nullable
    private static PsiClass resolveTypeParameter(PsiType targetType) {
        if (targetType instanceof PsiWildcardType) {
            targetType = ((PsiWildcardType) targetType).getBound();
        }
        return PsiUtil.resolveClassInClassTypeOnly(targetType);
    }

    /**
     * Default hook: every entity reference counts as an association. getMappingType calls it
     * through the project service instance.
     */
    protected EntityAttribute.MappingType getAssociationMappingType(PsiMember member) {
        return EntityAttribute.MappingType.ASSOCIATION;
    }

    @Nullable
    public static EntityAttribute.MappingType getMappingType(PsiMember member) {
        PsiType type = getMemberType(member);
        boolean isPrimitiveArrayType = type instanceof PsiArrayType
                && ((PsiArrayType) type).getComponentType() instanceof PsiPrimitiveType;
        if (isPrimitiveArrayType) {
            PsiType primitiveType = ((PsiArrayType) type).getComponentType();
            // Only byte[] is taken as a basic value here. Other primitive arrays, such as int[],
            // fall through to the later checks and become DATATYPE only when no class is
            // referenced.
            if (primitiveType.equalsToText(byte.class.getSimpleName())) {
                return EntityAttribute.MappingType.DATATYPE;
            }
        }
        if (type instanceof PsiPrimitiveType) {
            return EntityAttribute.MappingType.DATATYPE;
        }

        Project project = member.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(member);
        // The annotation's FQN is resolved for this project and module rather than hard-coded, and
        // the same holds for the other annotation lookups below.
        if (AnnotationUtil.findAnnotation(member, JpaAttributeAnnotation.ElementCollection.getFqn(project, module)) != null)
            return EntityAttribute.MappingType.ELEMENT_COLLECTION;

        PsiClass referencedClass = getReferencedClass(member);
        // No referenced class means the type is not a resolvable class type. That counts as
        // DATATYPE only for a primitive array or when Hibernate @Type or a JPA @Convert is
        // present; otherwise the member can't be classified and the result is null.
        if (referencedClass == null)
            return isPrimitiveArrayType
                    || AnnotationUtil.findAnnotation(member, "org.hibernate.annotations.Type",
                    JpaAttributeAnnotation.Convert.getFqn(project, module)) != null
                    ? EntityAttribute.MappingType.DATATYPE
                    : null;
        if (EntityUtil.isEmbeddable(referencedClass)
                || AnnotationUtil.findAnnotation(member, JpaAttributeAnnotation.Embedded.getFqn(project, module)) != null) {
            return EntityAttribute.MappingType.EMBEDDED;
        }

        if (EntityUtil.isEntity(referencedClass)) {
            return getInstance(project).getAssociationMappingType(member);
        } else if (referencedClass.isEnum()) {
            return EntityAttribute.MappingType.ENUM;
        }
        return EntityAttribute.MappingType.DATATYPE;
    }

    /**
     * Resolves an attribute declared in a generic superclass as seen from the concrete
     * entityClass. Members declared in entityClass itself, or with no containing class, give null.
     * Example from the comment below: DomainEntity<T> declares a field of type T and the entity
     * extends DomainEntity<JpaStatus>, so the substitutor maps T to JpaStatus. Only strict basic
     * datatypes and entities are returned; anything else is null.
     */
    @Nullable
    public static Datatype getResolvedGenericAttrType(@NotNull PsiClass entityClass, @NotNull PsiMember attrMember) {
        PsiClass memberClass = attrMember.getContainingClass();
        if (memberClass == null || memberClass == entityClass) return null;
        PsiType memberType = getMemberType(attrMember);
        if (memberType instanceof PsiClassType
                && ((PsiClassType) memberType).getParameters().length == 1
        ) {
            //...@Convert(converter = MoneyConverter<T> ...) BigDecimalMoney<T> amount; ... class ... extends DomainEntity<JpaStatus>
            PsiType targetType = ((PsiClassType) memberType).getParameters()[0];
            // A single wildcard or type-parameter argument replaces the container type, so
            // BigDecimalMoney<T> is resolved through T. A concrete argument keeps the full
            // container type.
            if (targetType instanceof PsiWildcardType) {
                memberType = ((PsiWildcardType) targetType).getBound();
            } else if (targetType instanceof PsiClassReferenceType
                    && ((PsiClassReferenceType) targetType).resolve() instanceof PsiTypeParameter
            ) {
                memberType = targetType;
            }
        }

        Project project = attrMember.getProject();
        // The substitutor starts from memberClass's own type. getSuperClassSubstitutor then maps
        // memberClass's type parameters to the arguments that entityClass supplies along its
        // extends chain.
        PsiSubstitutor attributeConverterSubstitutor = PsiElementFactory.getInstance(project)
                .createType(memberClass)
                .resolveGenerics()
                .getSubstitutor();
        PsiSubstitutor mySubstitutor = TypeConversionUtil.getSuperClassSubstitutor(memberClass, entityClass, attributeConverterSubstitutor);
        PsiType attrType = mySubstitutor.substitute(memberType);
        if (attrType == null) return null;
        // A basic datatype is tried before entity resolution, so a substituted String or Long ends
        // the lookup here.
        Datatypes.BasicDatatype basicDatatype = Datatypes.BasicDatatype.getInstanceStrict(attrType);
        if (basicDatatype != null) return basicDatatype;

        PsiClass referencedClass = PsiUtil.resolveClassInClassTypeOnly(attrType);
        return EntityUtil.isEntity(referencedClass) ? EntityPsi.getInstance(referencedClass) : null;
    }

    /**
     * Finds the class that an attribute points at. An entity type is returned as is. A
     * single-argument type yields its argument, and a Map yields its value class. For other
     * argument counts, a field whose only getter returns a different enum type yields that enum.
     * Otherwise the raw resolved class is returned, which may be null when it doesn't resolve.
     */
    @Nullable
    public static PsiClass getReferencedClass(PsiMember member) {
        PsiType type = getMemberType(member);

        if (!(type instanceof PsiClassType))
            return null;

        PsiClassType refType = (PsiClassType) type;
        PsiClass resolvedRefType = refType.resolve();

        // Entities are checked before the type arguments are looked at, so a generic entity type
        // is never unwrapped to its argument.
        if (EntityUtil.isEntity(resolvedRefType)) {
            return resolvedRefType;
        }
        if (refType.getParameters().length == 1) {
            PsiType targetType = refType.getParameters()[0];
            if (targetType instanceof PsiWildcardType) {
                targetType = ((PsiWildcardType) targetType).getBound();
            }
            // A null or invalid argument, such as an unbounded "?", counts only when the raw type
            // matches BasicDatatype.Class. That type then references itself; every other case
            // gives null.
            if (targetType==null || !targetType.isValid()) {
                if (resolvedRefType != null && Datatypes.BasicDatatype.Class.isSame(resolvedRefType.getQualifiedName())) {
                    return resolvedRefType;
                }
            } else {
                PsiClass resolvedClass = PsiUtil.resolveClassInClassTypeOnly(targetType);
                if(resolvedClass!=null && resolvedClass.isValid()){
                    return resolvedClass;
                }
            }
            return null;
        }

        else if(refType.getParameters().length == 2) {
            PsiClass resolvedRefClass = refType.resolve();
            if (InheritanceUtil.isInheritor(resolvedRefClass, false, "java.util.Map")) {
                PsiClass valueTypeClass = resolveTypeParameter(refType.getParameters()[1]);
                if (valueTypeClass != null) return valueTypeClass;
            }
            return null;
        }

        else if (member instanceof PsiField && member.getContainingClass()!=null && member.getName()!=null) {
            List<PsiMethod> getters = StudioPropertyUtil.getGetters(member.getContainingClass(), member.getName());
            if (getters.size() ==1) {
                PsiMethod typeGetter = getters.get(0);
                if (typeGetter.getReturnType()!=null) {
                    PsiType returnType = typeGetter.getReturnType();
                    // A getter that returns the field's own type adds nothing, so that case is
                    // skipped and the raw class is used.
                    if (!returnType.equals(type) && returnType instanceof PsiClassType) {
                        PsiClass returnedTypeResolved = ((PsiClassType) returnType).resolve();
                        if (returnedTypeResolved!=null && returnedTypeResolved.isEnum()) {
                            return returnedTypeResolved;
                        }
                    }
                }
            }
        }
        return resolvedRefType;
    }

    public static boolean isEmbedded(PsiMember field) {
        EntityAttribute.MappingType mappingType = getMappingType(field);
        return mappingType == EntityAttribute.MappingType.EMBEDDED;
    }

    /**
     * True when the field references an entity whose id member is itself embedded, i.e. the target
     * has a composite key. A non-entity target or a missing id member gives false.
     */
    public static boolean isCompKeyType(PsiField field) {
        PsiClass referencedClass = getReferencedClass(field);
        if (!EntityUtil.isEntity(referencedClass)) {
            return false;
        }
        PsiMember idField = EntityUtil.getIdMember(referencedClass);
        return idField != null && isEmbedded(idField);
    }

    public static String getColumnName(PsiField psiField) {
        return EntityUtil.ra(() -> {
            PsiClass containingClass = psiField.getContainingClass();
            Project project = psiField.getProject();
            Module module = ModuleUtil.findModuleForPsiElement(psiField);
            if (containingClass != null) {// Try to find in @AttributeOverrides
                // The overrides are read from the containing class, not from the field, because
                // the field name is the lookup key.
                PsiAnnotation annotation = StudioAnnotationUtil.findJpbAnnotation(containingClass, JpaAttributeAnnotation.AttributeOverrides);
                Map<String, String> attributeOverrides = EntityUtil.getAttributeOverrides(annotation, false);
                String fieldName = psiField.getName();
                String overriddenColumnName = attributeOverrides.get(fieldName);
                if (StringUtils.isNotBlank(overriddenColumnName)) {
                    return overriddenColumnName;
                }
            }
            //if not find in @AttributeOverrides
            String columnName = EntityUtil.getAnnotationAttribute(psiField, JpaAttributeAnnotation.Column.getFqn(project, module), "name");
            if (columnName == null) {
                columnName = EntityUtil.getAnnotationAttribute(psiField, JpaAttributeAnnotation.JoinColumn.getFqn(project, module), "name");
            }
            return columnName;
        });
    }

    public static Map<String, String> getJoinColumns(PsiField field) {
        PsiAnnotation joinColumnAnn = StudioAnnotationUtil.findJpbAnnotation(field, JpaAttributeAnnotation.JoinColumns);
        return joinColumnAnn == null
                ? Collections.emptyMap()
                : getJoinColumns(joinColumnAnn, "value");
    }

    public static List<JoinColumn> getJoinColumnModels(PsiAnnotation annotation, @Nullable String attrName) {
        List<JoinColumn> joinColumns = new ArrayList<>();

        PsiAnnotationMemberValue joinColumnValue = annotation.findDeclaredAttributeValue(attrName);
        if (joinColumnValue == null) return joinColumns;
        if (joinColumnValue instanceof PsiArrayInitializerMemberValue) {
            PsiArrayInitializerMemberValue array = (PsiArrayInitializerMemberValue) joinColumnValue;
            PsiAnnotationMemberValue[] members = array.getInitializers();
            for (PsiAnnotationMemberValue member : members) {
                // JoinColumn for redefined Id attribute can be null:
                // @AttributeOverride(name = "id", column = @Column(name="id"))
                // @AttributeOverride(name = "code", column = @Column(name = "code"))
                // @JoinColumn(name = "level1_id", referencedColumnName = "id"),
                // @JoinColumn(name = "level1_code", referencedColumnName = "code")
                if (member instanceof PsiAnnotation) {
                    JoinColumn joinColumnModel = createJoinColumnModel((PsiAnnotation) member);
                    if (joinColumnModel != null) joinColumns.add(joinColumnModel);
                }
            }
        } else if (joinColumnValue instanceof PsiAnnotation) {
            JoinColumn joinColumnModel = createJoinColumnModel((PsiAnnotation) joinColumnValue);
            if (joinColumnModel != null) joinColumns.add(joinColumnModel);
        }

        return joinColumns;
    }

    /**
     * A LinkedHashMap keeps the annotation's order, which createJoinColumns relies on: it takes
     * the first entry for a simple key and pairs entries by position for a composite key. A
     * repeated name keeps its first position but takes the later referencedColumnName.
     */
    public static Map<String, String> getJoinColumns(@NotNull PsiAnnotation annotation, @Nullable String attrName) {
        Map<String, String> result = new LinkedHashMap<>();
        for (JoinColumn joinColumnModel : getJoinColumnModels(annotation, attrName)) {
            result.put(joinColumnModel.getName(), joinColumnModel.getReferencedColumnName());
        }
        return result;
    }

    public static boolean isIdField(PsiMember psiMember) {
        return StudioAnnotationUtil.hasJpbAnnotation(psiMember, JpaAttributeAnnotation.Id, JpaAttributeAnnotation.EmbeddedId)
                || AnnotationUtil.findAnnotation(psiMember, "org.springframework.data.annotation.Id") != null;
    }

    public static boolean isVersionField(PsiMember psiMember) {
        return StudioAnnotationUtil.hasJpbAnnotation(psiMember, JpaAttributeAnnotation.Version);
    }

    public static boolean isCreatedDateField(PsiMember psiMember) {
        return StudioAnnotationUtil.hasJpbAnnotation(psiMember, SpringAnnotation.CreatedDate);
    }

    public static boolean isCreatedByField(PsiMember psiMember) {
        return StudioAnnotationUtil.hasJpbAnnotation(psiMember, SpringAnnotation.CreatedBy);
    }

    public static boolean isLastModifiedDateField(PsiMember psiMember) {
        return StudioAnnotationUtil.hasJpbAnnotation(psiMember, SpringAnnotation.LastModifiedDate);
    }

    public static boolean isLastModifiedByField(PsiMember psiMember) {
        return StudioAnnotationUtil.hasJpbAnnotation(psiMember, SpringAnnotation.LastModifiedBy);
    }

    /**
     * Goes through the project instance so that the instance-level isPersistent_ decides.
     */
    public static boolean isPersistent(PsiField field) {
        return getInstance(field.getProject()).isPersistent_(field);
    }

    protected boolean isPersistent_(PsiField field) {
        if (StudioAnnotationUtil.hasJpbAnnotation(field, JpaAttributeAnnotation.Transient))
            return false;
        PsiClass entity = field.getContainingClass();
        if (entity == null) {
            return false; // is not field
        }
        return true;
    }

    /**
     * Annotation-based only, like isPersistent_; the Java transient modifier is not looked at.
     */
    public static boolean isTransient(PsiField field) {
        return StudioAnnotationUtil.hasJpbAnnotation(field, JpaAttributeAnnotation.Transient);
    }

    /**
     * Collects the mapping type, cardinality, referenced class and ownership from the field's
     * annotations and delegates. A field with no name or an unclassifiable type gives null.
     */
    @Nullable
    public static String generateAttributeColumnName(PsiField attr) {
        String attributeName = attr.getName();
        EntityAttribute.MappingType mappingType = getMappingType(attr);
        if (attributeName == null || mappingType == null) return null;
        return getInstance(attr.getProject())
                .generateAttributeColumnName_(
                        attributeName, mappingType, getCardinality(attr), getReferencedClass(attr), isOwner(attr)
                );
    }

    /**
     * attrType supplies the project, so it must be non-null even though null names and mapping
     * types are tolerated.
     */
    @Nullable
    public static String generateAttributeColumnName(String attributeName,
                                                     EntityAttribute.MappingType mappingType,
                                                     @Nullable EntityAttribute.Cardinality cardinality,
                                                     PsiClass attrType, boolean isOwner) {
        if (attributeName == null || mappingType == null) return null;
        return getInstance(attrType.getProject())
                .generateAttributeColumnName_(
                        attributeName, mappingType, cardinality, attrType, isOwner
                );
    }

    /**
     * DATATYPE and ENUM give the upper-snake name, e.g. "firstName" gives "FIRST_NAME". A to-one
     * association gives name plus "_ID", e.g. "customer" gives "CUSTOMER_ID". A one-to-one without
     * ownership is excluded. Every other case gives null: to-many, null cardinality, EMBEDDED,
     * ELEMENT_COLLECTION and the inverse one-to-one.
     */
    protected String generateAttributeColumnName_(@NotNull String attributeName,
                                                  @NotNull EntityAttribute.MappingType mappingType,
                                                  @Nullable EntityAttribute.Cardinality cardinality,
                                                  @Nullable PsiClass attrType, boolean isOwner) {
        String column = null;
        String underscored = toUnderscore(attributeName);
        if (mappingType == EntityAttribute.MappingType.DATATYPE
                || mappingType == EntityAttribute.MappingType.ENUM) {//local attributes
            column = underscored;
        } else if (mappingType == EntityAttribute.MappingType.ASSOCIATION && cardinality != null && !cardinality.isToMany() &&
                !(cardinality == EntityAttribute.Cardinality.ONE_TO_ONE && !isOwner)
        ) {//reference, but not collection
            String postfix = "ID";
            // If the target entity's id is a String, the postfix becomes that id's name
            // upper-cased, e.g. an id "code" gives "CUSTOMER_CODE". An id that is itself an entity
            // leaves no single column to name, so the result is null.
            if (attrType instanceof Entity) {
                Entity typeEntity = (Entity) attrType;
                EntityAttribute idAttr = typeEntity.getIdAttributeOrNull();
                if (idAttr != null && idAttr.getType() == Datatypes.BasicDatatype.String) {
                    postfix = idAttr.getName().toUpperCase();
                } else if (idAttr != null && idAttr.getType() instanceof Entity) {
                    return null;
                }
            }
            // underscored is empty only for an empty attribute name, which gives "" rather than a
            // bare "_ID".
            column = !Strings.isNullOrEmpty(underscored) ? underscored + "_" + postfix : "";
        }
        return column != null ? column : null;
    }

    public static boolean isOwner(PsiField field) {
        if (StudioAnnotationUtil.hasJpbAnnotation(field, JpaAttributeAnnotation.JoinTable))
            return true;
        PsiAnnotation one2OneAnn = StudioAnnotationUtil.findJpbAnnotation(field, JpaAttributeAnnotation.OneToOne);
        if (one2OneAnn != null) {
            String mappedByValue = AnnotationUtil.getDeclaredStringAttributeValue(one2OneAnn, "mappedBy");
            return StringUtils.isBlank(mappedByValue);
        }
        return false;
    }

    /**
     * Finds whichever of the four association annotations is present and maps its qualified name
     * back to the Cardinality constant with the same FQN. The result is null when none is present
     * or no constant's FQN matches.
     */
    @Nullable
    public static EntityAttribute.Cardinality getCardinality(PsiField field) {
        PsiAnnotation cardinalityAnnotation = StudioAnnotationUtil.findJpbAnnotation(
                field, JpaAttributeAnnotation.OneToOne, JpaAttributeAnnotation.ManyToOne,
                JpaAttributeAnnotation.OneToMany, JpaAttributeAnnotation.ManyToMany
        );
        if (cardinalityAnnotation == null) return null;

        String className = cardinalityAnnotation.getQualifiedName();
        Project project = field.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(field);
        for (EntityAttribute.Cardinality cardinality : EntityAttribute.Cardinality.values()) {
            if (Objects.equals(cardinality.getFqn(project, module), className)) {
                return cardinality;
            }
        }
        return null;
    }

    /**
     * Converts camelCase to upper snake case. Lower-case letters are upper-cased and other
     * characters pass through, and appendUnderscore decides about a separator before each capital.
     * Traces: "firstName" gives "FIRST_NAME", and "URLPath" gives "URL_PATH" because only the P is
     * followed by a lower-case letter. str must be non-null.
     */
    public static String toUnderscore(String str) {
        char[] chars = str.toCharArray();
        int length = chars.length;
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char currChar = chars[i];
            if (Character.isUpperCase(currChar)) {
                appendUnderscore(chars, length, result, i);
                result.append(currChar);
            } else {
                result.append(Character.toUpperCase(currChar));
            }
        }
        return result.toString();
    }

    /**
     * Adds no separator at position 0 or right after an existing '_'. It adds one after a
     * lower-case letter, or between two capitals when the capital starts a new word. The check on
     * i != length - 1 keeps chars[i + 1] in bounds.
     */
    private static void appendUnderscore(char[] chars, int length, StringBuilder result, int i) {
        if (i == 0) return;

        char prevChar = chars[i - 1];
        if (prevChar == '_')
            return;
        if (Character.isLowerCase(prevChar)) {
            result.append("_");
        } else if (
                i != length - 1 && Character.isLowerCase(chars[i + 1])
        ) {
            result.append("_"); //add underscore for extract words: PRELast-> PRE_LAST but PRELast2 -> PRE_LAST2
        }
    }

    public static boolean isUnique(PsiField field) {
        PsiAnnotation columnAnn = StudioAnnotationUtil.findJpbAnnotation(field, JpaAttributeAnnotation.Column,
                JpaAttributeAnnotation.JoinColumn);
        if (columnAnn == null) return false;
        Boolean uniqueValue = AnnotationUtil.getBooleanAttributeValue(columnAnn, "unique");
        return uniqueValue != null && uniqueValue;
    }

    @Nullable
    public static String getLength(PsiField field) {
        PsiAnnotation columnAnn = StudioAnnotationUtil.findJpbAnnotation(field, JpaAttributeAnnotation.Column);
        if (columnAnn == null) return null;
        Long lengthValue = StudioAnnotationUtil.getDeclaredLongAttributeValue(columnAnn, "length");
        if (lengthValue != null) {
            return lengthValue.toString();
        } else {
            if (!StudioAnnotationUtil.hasJpbAnnotation(field, JpaAttributeAnnotation.Lob)) {
                return String.valueOf(EntityAttribute.DEFAULT_LENGTH);
            }
        }
        return null;
    }

    /**
     * Despite the name, this is true only for the ASSOCIATION mapping type.
     */
    public static boolean isClass(PsiField field) {
        EntityAttribute.MappingType mappingType = getMappingType(field);
        return mappingType == EntityAttribute.MappingType.ASSOCIATION;
    }

    @Nullable
    public static CollectionTable getCollectionTable(@Nullable Entity ownerEntity, PsiMember member) {
        PsiAnnotation collectionTableAnn = getCollectionTableAnnotation(member);
        if (collectionTableAnn != null) {
            return createCollectionTable(ownerEntity, member, collectionTableAnn);
        } else if (!StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.ElementCollection)) {
            return null;
        } else {
            return createCollectionTable(ownerEntity, member, null);
        }
    }

    @Nullable
    public static PsiAnnotation getCollectionTableAnnotation(@NotNull PsiMember member) {
        PsiAnnotation collectionTableAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.CollectionTable);
        if (collectionTableAnn != null) {
            return collectionTableAnn;
        } else if (!StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.ElementCollection)) {
            return null;
        } else {
            return StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.JoinTable);
        }
    }

    @NotNull
    public static JoinTable getJoinTable(@Nullable Entity ownerEntity, PsiMember member) {
        Project project = member.getProject();
        PsiAnnotation joinTableAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.JoinTable);
        if (joinTableAnn != null) {
            if (StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.ElementCollection)) {
                return JoinTable.NULL_ANNOTATION; // user set @JoinTable with @ElementCollection
            }
            return createJoinTable(ownerEntity, member, joinTableAnn);
        } else {
            PsiAnnotation anyToManyAnn = StudioAnnotationUtil.findJpbAnnotation(member, JpaAttributeAnnotation.ManyToMany,
                    JpaAttributeAnnotation.OneToMany);
            if (anyToManyAnn == null) {
                return JoinTable.NULL_ANNOTATION;
            }
            String mappedByValue = AnnotationUtil.getStringAttributeValue(anyToManyAnn, "mappedBy");
            if (StringUtil.isNotEmpty(mappedByValue)) {
                return JoinTable.NULL_ANNOTATION;
            } else if (anyToManyAnn.hasQualifiedName(
                    JpaAttributeAnnotation.OneToMany.getFqn(project, ModuleUtil.findModuleForPsiElement(member))
            ) && StudioAnnotationUtil.hasJpbAnnotation(member, JpaAttributeAnnotation.JoinColumn)) {
                return JoinTable.NULL_ANNOTATION;
            }
        }
        return createJoinTable(ownerEntity, member);
    }

    /**
     * The owner entity is taken from the attribute's own entity.
     */
    @NotNull
    public static JoinTable getJoinTable(PsiMember member) {
        return getJoinTable(null, member);
    }

    /**
     * When given, ownerEntity replaces the attribute's own entity in every naming call. If the
     * strategy yields no inverse join columns, the name and join columns already computed are
     * discarded in favour of NULL_ANNOTATION.
     */
    private static JoinTable createJoinTable(@Nullable Entity ownerEntity, PsiMember member) {
        ImplicitNamingStrategy implicitNameStrategy = IntellijDatabaseManager
                .getInstance(member.getProject())
                .getImplicitNameStrategy();
        EntityAttributePsi attribute = EntityAttributePsi.getInstance(member);
        Entity entity = ownerEntity != null ? ownerEntity : attribute.getEntity();
        JoinTable joinTable = new JoinTable();
        joinTable.setName(implicitNameStrategy.determineJoinTableName(entity, attribute));
        joinTable.setJoinColumns(implicitNameStrategy.determineJoinColumnName(entity, attribute));
        List<JoinColumn> inverseJoinColumn = implicitNameStrategy.determineInverseJoinColumn(entity, attribute);
        if (inverseJoinColumn.isEmpty()) {
            return JoinTable.NULL_ANNOTATION;
        }
        joinTable.setInverseJoinColumns(inverseJoinColumn);
        return joinTable;
    }

    /**
     * The name and the join columns are resolved separately, each preferring the annotation and
     * falling back to the naming strategy.
     */
    private static CollectionTable createCollectionTable(@Nullable Entity ownerEntity, @NotNull PsiMember member, @Nullable PsiAnnotation collectionTableAnn) {
        ImplicitNamingStrategy implicitNameStrategy = IntellijDatabaseManager
                .getInstance(member.getProject())
                .getImplicitNameStrategy();

        String collectionTableName = getCollectionTableName(ownerEntity, member, collectionTableAnn, implicitNameStrategy);
        List<JoinColumn> joinColumns = getCollectionTableJoinColumns(ownerEntity, member, collectionTableAnn, implicitNameStrategy);
        return new CollectionTable(collectionTableName, joinColumns);
    }

    /**
     * With an annotation, explicit joinColumns are merged with the implicit ones for the owner. An
     * annotation whose joinColumns are empty still ends up with implicit columns through
     * createJoinColumns. Without one, the strategy's columns are used directly.
     */
    private static List<JoinColumn> getCollectionTableJoinColumns(@Nullable Entity ownerEntity, @NotNull PsiMember member, @Nullable PsiAnnotation collectionTableAnn, ImplicitNamingStrategy implicitNameStrategy) {
        if (collectionTableAnn != null) {
            Map<String, String> joinColumns = getJoinColumns(collectionTableAnn, "joinColumns");
            EntityAttributePsi attribute = EntityAttributePsi.getInstance(member);
            Entity entity = ownerEntity != null ? ownerEntity : attribute.getEntity();
            return createJoinColumns(entity, attribute, joinColumns, implicitNameStrategy, false);
        } else {
            EntityAttributePsi attribute = EntityAttributePsi.getInstance(member);
            Entity entity = ownerEntity != null ? ownerEntity : attribute.getEntity();
            return implicitNameStrategy.determineJoinColumnName(entity, attribute);
        }
    }

    @NotNull
    private static String getCollectionTableName(@Nullable Entity ownerEntity, @NotNull PsiMember member, @Nullable PsiAnnotation collectionTableAnn, ImplicitNamingStrategy implicitNameStrategy) {
        // A null or empty name from the annotation, or no annotation at all, falls back to the
        // naming strategy.
        String collectionTableName = collectionTableAnn == null ?  null : StudioAnnotationUtil.getStringAttributeValue(collectionTableAnn, "name", "");
        if (StringUtil.isNotEmpty(collectionTableName)) {
            return collectionTableName;
        } else {
            EntityAttributePsi attribute = EntityAttributePsi.getInstance(member);
            Entity entity = ownerEntity != null ? ownerEntity : attribute.getEntity();
            return implicitNameStrategy.determineCollectionTableName(entity, attribute);
        }
    }

    /**
     * The join columns are merged against the owner entity and the inverse join columns against
     * the attribute's target entity. That target must be an Entity; otherwise a warning is logged
     * and NULL_ANNOTATION is returned, discarding the name and join columns already set.
     */
    @NotNull
    private static JoinTable createJoinTable(@Nullable Entity ownerEntity, PsiMember member, PsiAnnotation annotation) {
        ImplicitNamingStrategy implicitNameStrategy = IntellijDatabaseManager
                .getInstance(member.getProject())
                .getImplicitNameStrategy();

        JoinTable joinTable = new JoinTable();
        String joinTableName = StudioAnnotationUtil.getStringAttributeValue(annotation, "name", "");
        EntityAttributePsi attribute = EntityAttributePsi.getInstance(member);
        Entity entity = ownerEntity != null ? ownerEntity : attribute.getEntity();
        if (StringUtil.isEmpty(joinTableName)) {
            joinTable.setName(implicitNameStrategy.determineJoinTableName(entity, attribute));
        } else {
            joinTable.setName(joinTableName);
        }

        Map<String, String> joinColumns = getJoinColumns(annotation, "joinColumns");
        joinTable.setJoinColumns(createJoinColumns(entity, attribute, joinColumns, implicitNameStrategy, false));
        // joinColumns is reused for the inverse side, so the owner-side map must already be used
        // up at this point.
        joinColumns = getJoinColumns(annotation, "inverseJoinColumns");
        Datatype attributeType = attribute.getType(false);
        if (!(attributeType instanceof Entity)) {
            log.warn("Incorrect java type of attribute '" + entity.getFqn() + "#" + attribute.getName() + "' for JoinTable! Expected: JPA Entity; Actual: " + attributeType.getFqn());
            return JoinTable.NULL_ANNOTATION;
        }

        joinTable.setInverseJoinColumns(createJoinColumns((Entity) attributeType, attribute, joinColumns, implicitNameStrategy, true));
        joinTable.setUniqueConstraints(EntityUtil.getUniqueConstraints(annotation));

        return joinTable;
    }

    /**
     * ownerEntity must be non-null. For a simple key, only the first explicit entry is used, e.g.
     * {ORDER_FK: ""} with implicit [ORDER_ID→ID] gives ORDER_FK→ID. For a composite key there are
     * two paths, shown at 694 and 702. In both, explicit entries that can't be matched are
     * dropped.
     */
    public static List<JoinColumn> createJoinColumns(Entity ownerEntity, EntityAttribute attribute, Map<String, String> joinColumns, ImplicitNamingStrategy implicitNameStrategy, boolean inverseJoinColumn) {
        Entity compKeyTypeEntity = ownerEntity.getCompKeyType();
        List<JoinColumn> implicitJoinColumns;
        if (inverseJoinColumn) {
            implicitJoinColumns = implicitNameStrategy.determineInverseJoinColumn(ownerEntity, attribute);
        } else {
            implicitJoinColumns = implicitNameStrategy.determineJoinColumnName(ownerEntity, attribute);
        }

        EntityAttribute ownerIdAttr = ownerEntity.getIdAttributeOrNull();
        if (compKeyTypeEntity == null) { // Simple pk
            // No explicit columns, or an owner without an id attribute, leaves the strategy's
            // implicit columns unchanged.
            if (joinColumns.isEmpty() || ownerIdAttr == null) {
                return implicitJoinColumns;
            }
            Map.Entry<String, String> joinColumnEntry = joinColumns.entrySet().iterator().next();
            String referencedColumnName = joinColumnEntry.getValue();
            if (StringUtil.isEmpty(referencedColumnName) && !implicitJoinColumns.isEmpty()) {
                referencedColumnName = implicitJoinColumns.get(0).getReferencedColumnName();
            }
            JoinColumn joinColumn = new JoinColumn(joinColumnEntry.getKey(), referencedColumnName);
            return Collections.singletonList(joinColumn);
        } else { // Composite key
            List<JoinColumn> result = new ArrayList<>();
            // When the explicit entries are names only and match the implicit count, they are
            // paired by position. Example: explicit [A, B] with implicit refs [X, Y] gives A→X and
            // B→Y. A count of one never takes this path.
            if (implicitJoinColumns.size() > 1 && joinColumns.size() == implicitJoinColumns.size()
                    && joinColumns.values().stream().allMatch(StringUtil::isEmpty)
            ) {
                List<String> joinColumnNames = new ArrayList<>(joinColumns.keySet());
                for (int i = 0; i < joinColumnNames.size(); i++) {
                    result.add(new JoinColumn(joinColumnNames.get(i), implicitJoinColumns.get(i).getReferencedColumnName()));
                }
            } else {
                // Each embedded id column yields one join column, e.g. embedded ["ID", "CODE"]
                // with explicit {L_ID: "ID", L_CODE: "CODE"} gives L_ID→ID and L_CODE→CODE.
                // Columns with a blank embedded name are skipped. When neither list matches, the
                // embedded column name is used as the join column's name.
                for (EntityAttribute embAttr : compKeyTypeEntity.getAttributes()) {
                    String embAttrColumnName = embAttr.getEmbeddedColumnName(ownerIdAttr);
                    if (StringUtils.isBlank(embAttrColumnName)) continue;
                    String columnName = getJoinColumnName(joinColumns, implicitJoinColumns, embAttrColumnName);
                    result.add(new JoinColumn(
                            StringUtils.isBlank(columnName) ? embAttrColumnName : columnName, embAttrColumnName
                    ));
                }
            }
            return result;
        }
    }

    /**
     * Looks first for an explicit entry whose referenced column matches under
     * DbIdentifierHelper.compareIdentifier and returns its key. If none matches, it looks at the
     * implicit columns' referenced names. The result is null when neither matches.
     */
    private static String getJoinColumnName(Map<String, String> joinColumns, List<JoinColumn> implicitJoinColumns, String embAttrColumnName) {
        String columnName = StreamEx.of(joinColumns.entrySet())
                .findFirst(entry -> DbIdentifierHelper.compareIdentifier(entry.getValue(), embAttrColumnName))
                .map(Map.Entry::getKey)
                .orElse(null);
        if (StringUtil.isEmpty(columnName)) {
            columnName = StreamEx.of(implicitJoinColumns)
                    .findFirst(joinColumn -> DbIdentifierHelper.compareIdentifier(joinColumn.getReferencedColumnName(), embAttrColumnName))
                    .map(JoinColumn::getName)
                    .orElse(null);
        }
        return columnName;
    }

    /**
     * A method gives its return type, which is null for a constructor, and a field gives its
     * declared type. Any other member kind, such as a nested class, gives null.
     */
    @Nullable
    public static PsiType getMemberType(@NotNull PsiMember member) {
        if (member instanceof PsiMethod) {
            return ((PsiMethod) member).getReturnType();
        } else if (member instanceof PsiField) {
            return ((PsiField) member).getType();
        }
        return null;
    }

    /**
     * A blank name gives null, which callers treat as "skip this entry". A missing
     * referencedColumnName becomes "", which createJoinColumns reads as "take the implicit one".
     * nullable is true unless it is explicitly declared false.
     */
    @Nullable
    public static JoinColumn createJoinColumnModel(PsiAnnotation joinColumnAnnotation) {
        String name = AnnotationUtil.getStringAttributeValue(joinColumnAnnotation, "name");
        String referencedColumnName = AnnotationUtil.getStringAttributeValue(joinColumnAnnotation, "referencedColumnName");
        if (StringUtils.isBlank(name)) return null;
        if (referencedColumnName == null) referencedColumnName = "";
        JoinColumn joinColumn = new JoinColumn(name, referencedColumnName);
        Boolean isNullable = StudioAnnotationUtil.getDeclaredBooleanAttributeValue(joinColumnAnnotation, "nullable");
        joinColumn.setNullable(isNullable == null || isNullable);
        return joinColumn;
    }
}
