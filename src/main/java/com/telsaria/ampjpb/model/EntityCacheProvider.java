/*
 * Answers questions about a PSI class, such as its persistence annotations, Lombok annotations,
 * Table and Hibernate settings, attributes and superclass. Each public query runs its computation
 * inside EntityUtil.raPsiCached. It finds the relevant annotation, reads attributes through
 * StudioAnnotationUtil and turns them into strings, enums or model objects. Shared private helpers
 * decide the empty cases: find and stringValue turn a missing annotation or empty attribute into
 * null, parseEnum maps enum references by their last name segment, columns splits a columnList,
 * and PsiAnnotationMemberValueHolder supplies defaults for a nested column annotation.
 * getAttributes relies on isPropertyAccess, and getParent reuses the kind checks on the
 * superclass.
 */
package com.telsaria.ampjpb.model;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.util.PropertyUtilBase;
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateEnversAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeService;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.StudioAnnotationUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

/**
 * Reads what an entity class declares (its persistence annotations, Lombok annotations, members)
 * for {@link EntityPsi}; each answer is cached on the class until it changes.
 */
@Service(Service.Level.PROJECT)
public final class EntityCacheProvider {
    /**
     * Prefix joined with simple names to form Lombok's fully qualified annotation names, e.g.
     * LOMBOK + "Getter" gives "lombok.Getter"; SuperBuilder sits one package deeper, under
     * "experimental".
     */
    private static final String LOMBOK = "lombok.";

    /**
     * Held only so getHibernateTypes can reach the project's HibernateCustomTypeService.
     */
    private final Project project;

    public EntityCacheProvider(Project project) {
        this.project = project;
    }

    /**
     * Returns the single instance of this project-level service; the platform constructs it
     * through the Project constructor above.
     */
    public static EntityCacheProvider getInstance(Project project) {
        return project.getService(EntityCacheProvider.class);
    }

    /**
     * Looks an annotation up by its raw fully qualified name through AnnotationUtil rather than
     * through a descriptor as find does, which is how every Lombok check here is made.
     */
    private static boolean has(PsiClass psiClass, String fqn) {
        return EntityUtil.raPsiCached(psiClass, fqn, () -> AnnotationUtil.findAnnotation(psiClass, fqn) != null);
    }

    private static PsiAnnotation find(PsiClass psiClass, JpaEntityAnnotation descriptor) {
        return StudioAnnotationUtil.findJpbAnnotation(psiClass, descriptor);
    }

    private static String stringValue(PsiClass psiClass, JpaEntityAnnotation descriptor, String attribute) {
        PsiAnnotation annotation = find(psiClass, descriptor);
        if (annotation == null) {
            return null;
        }
        String value = StudioAnnotationUtil.getStringAttributeValue(annotation, attribute, null);
        return value == null || value.isEmpty() ? null : value;
    }

    public boolean isPersistentEntity(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> find(psiClass, JpaEntityAnnotation.Entity) != null);
    }

    public boolean isMappedSuperClass(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> find(psiClass, JpaEntityAnnotation.MappedSuperclass) != null);
    }

    public boolean isEmbeddable(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> find(psiClass, JpaEntityAnnotation.Embeddable) != null);
    }

    /**
     * Lombok's Data annotation also generates getters (and setters below), so either annotation
     * makes this true.
     */
    public boolean isLombokGetter(PsiClass psiClass) {
        return has(psiClass, LOMBOK + "Getter") || isLombokData(psiClass);
    }

    public boolean isLombokSetter(PsiClass psiClass) {
        return has(psiClass, LOMBOK + "Setter") || isLombokData(psiClass);
    }

    public boolean isLombokAllArgsConstructor(PsiClass psiClass) {
        return has(psiClass, LOMBOK + "AllArgsConstructor");
    }

    public boolean isLombokNoArgsConstructor(PsiClass psiClass) {
        return has(psiClass, LOMBOK + "NoArgsConstructor");
    }

    public boolean isLombokBuilder(PsiClass psiClass) {
        return has(psiClass, LOMBOK + "Builder");
    }

    public boolean isLombokSuperBuilder(PsiClass psiClass) {
        return has(psiClass, LOMBOK + "experimental.SuperBuilder");
    }

    public boolean isLombokToString(PsiClass psiClass) {
        return has(psiClass, LOMBOK + "ToString");
    }

    /** Whether the class's ToString takes only the members marked to be included. */
    public boolean isLombokOnlyExplicitlyIncluded(PsiClass psiClass) {
        // Uses the annotation itself rather than has, because the attribute value is needed;
        // Boolean.TRUE.equals yields false when the attribute is undeclared (null) or false.
        return EntityUtil.raPsiCached(psiClass, () -> {
            PsiAnnotation toString = AnnotationUtil.findAnnotation(psiClass, LOMBOK + "ToString");
            return toString != null && Boolean.TRUE.equals(StudioAnnotationUtil.getDeclaredBooleanAttributeValue(toString, "onlyExplicitlyIncluded"));
        });
    }

    public boolean isLombokData(PsiClass psiClass) {
        return has(psiClass, LOMBOK + "Data");
    }

    public boolean isLombokEqualsAndHashCode(PsiClass psiClass) {
        return has(psiClass, LOMBOK + "EqualsAndHashCode");
    }

    public boolean isLombokRequiredArgsConstructor(PsiClass psiClass) {
        return has(psiClass, LOMBOK + "RequiredArgsConstructor");
    }

    /** The Inheritance strategy declared on the class, or null when it declares none. */
    @Nullable
    public Entity.InheritanceType getInheritanceType(PsiClass psiClass) {
        // Three outcomes: no Inheritance annotation gives null, an annotation without a declared
        // strategy gives InheritanceType.getDefault(), and a declared strategy is mapped by
        // parseEnum, giving null if no constant has that name.
        return EntityUtil.raPsiCached(psiClass, () -> {
            PsiAnnotation inheritance = find(psiClass, JpaEntityAnnotation.Inheritance);
            if (inheritance == null) {
                return null;
            }
            // The value is an enum reference such as "InheritanceType.JOINED"; parseEnum keeps
            // only the part after the last dot.
            String strategy = StudioAnnotationUtil.getDeclaredEnumStringValue(inheritance, "strategy");
            return strategy == null ? Entity.InheritanceType.getDefault() : parseEnum(Entity.InheritanceType.class, strategy);
        });
    }

    public String getDiscriminatorColumnName(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> stringValue(psiClass, JpaEntityAnnotation.DiscriminatorColumn, "name"));
    }

    public String getDiscriminatorLength(PsiClass psiClass) {
        // The length is returned as text and only when it is written on DiscriminatorColumn; an
        // absent annotation or undeclared length gives null, with no default filled in.
        return EntityUtil.raPsiCached(psiClass, () -> {
            PsiAnnotation column = find(psiClass, JpaEntityAnnotation.DiscriminatorColumn);
            Integer length = column == null ? null : StudioAnnotationUtil.getDeclaredIntAttributeValue(column, "length");
            return length == null ? null : length.toString();
        });
    }

    @Nullable
    public Entity.DiscriminatorType getDiscriminatorType(PsiClass psiClass) {
        // Unlike getInheritanceType, an annotation that declares no discriminatorType yields null
        // rather than a default constant.
        return EntityUtil.raPsiCached(psiClass, () -> {
            PsiAnnotation column = find(psiClass, JpaEntityAnnotation.DiscriminatorColumn);
            String type = column == null ? null : StudioAnnotationUtil.getDeclaredEnumStringValue(column, "discriminatorType");
            return type == null ? null : parseEnum(Entity.DiscriminatorType.class, type);
        });
    }

    public String getDiscriminator(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> stringValue(psiClass, JpaEntityAnnotation.DiscriminatorValue, "value"));
    }

    /** The AttributeOverride annotations of the class (alone or inside AttributeOverrides). */
    public LinkedHashSet<AttributeOverride> getAttributeOverrides(PsiClass psiClass) {
        // A LinkedHashSet keeps the overrides in declaration order, and any two that
        // AttributeOverride's equality treats as the same are kept once.
        return EntityUtil.raPsiCached(psiClass, () -> {
            LinkedHashSet<AttributeOverride> result = new LinkedHashSet<>();
            for (PsiAnnotation override : StudioAnnotationUtil.findAllJpbAnnotationsWithContainer(psiClass,
                    JpaAttributeAnnotation.AttributeOverrides, JpaAttributeAnnotation.AttributeOverride)) {
                String name = StudioAnnotationUtil.getStringAttributeValue(override, "name", "");
                // The column attribute may be missing or not an annotation; the holder then
                // supplies every default, so such an override gets nullable true, unique false,
                // length EntityAttribute.DEFAULT_LENGTH, empty columnDefinition and precision and
                // scale 0.
                PsiAnnotationMemberValueHolder column = PsiAnnotationMemberValueHolder.of(override.findDeclaredAttributeValue("column"));
                AttributeOverride attributeOverride = new AttributeOverride(name, column.string("name", ""));
                attributeOverride.setNullable(column.bool("nullable", true));
                attributeOverride.setUnique(column.bool("unique", false));
                attributeOverride.setLength(column.integer("length", EntityAttribute.DEFAULT_LENGTH));
                attributeOverride.setColumnDefinition(column.string("columnDefinition", ""));
                attributeOverride.setPrecision(column.integer("precision", 0));
                attributeOverride.setScale(column.integer("scale", 0));
                result.add(attributeOverride);
            }
            return result;
        });
    }

    public List<String> getPrimaryKeyJoinColumnNames(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> {
            List<String> result = new ArrayList<>();
            for (PsiAnnotation column : StudioAnnotationUtil.findAllJpbAnnotationsWithContainer(psiClass,
                    JpaEntityAnnotation.PrimaryKeyJoinColumns, JpaEntityAnnotation.PrimaryKeyJoinColumn)) {
                // A PrimaryKeyJoinColumn without a name reads as "" and is skipped, so the list
                // can be shorter than the number of annotations.
                String name = StudioAnnotationUtil.getStringAttributeValue(column, "name", "");
                if (!name.isEmpty()) {
                    result.add(name);
                }
            }
            return result;
        });
    }

    public String getPrimaryKeyReferencedColumnName(PsiClass psiClass) {
        // Null when the annotation found by find is absent or its referencedColumnName is empty.
        return EntityUtil.raPsiCached(psiClass, () -> stringValue(psiClass, JpaEntityAnnotation.PrimaryKeyJoinColumn, "referencedColumnName"));
    }

    public String getPrimaryKeyColumnDefinition(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> stringValue(psiClass, JpaEntityAnnotation.PrimaryKeyJoinColumn, "columnDefinition"));
    }

    /** The indexes of the class's Table annotation. */
    public List<Index> getIndexes(PsiClass psiClass) {
        // Returns an empty list, never null, when the class has no Table annotation; the same
        // holds for getUniqueConstraints.
        return EntityUtil.raPsiCached(psiClass, () -> {
            List<Index> result = new ArrayList<>();
            PsiAnnotation table = find(psiClass, JpaEntityAnnotation.Table);
            if (table == null) {
                return result;
            }
            for (PsiAnnotation index : StudioAnnotationUtil.getArrayValueAnnotations(table, "indexes")) {
                String name = StudioAnnotationUtil.getStringAttributeValue(index, "name", null);
                // An index counts as unique only when unique = true is written; undeclared reads
                // as null and becomes false.
                boolean unique = Boolean.TRUE.equals(StudioAnnotationUtil.getDeclaredBooleanAttributeValue(index, "unique"));
                // The columnList string is parsed by columns, and the index's name is null when
                // not given.
                result.add(new Index(name, columns(StudioAnnotationUtil.getStringAttributeValue(index, "columnList", "")), unique, false));
            }
            return result;
        });
    }

    /** The unique constraints of the class's Table annotation. */
    public List<Index> getUniqueConstraints(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> {
            List<Index> result = new ArrayList<>();
            PsiAnnotation table = find(psiClass, JpaEntityAnnotation.Table);
            if (table == null) {
                return result;
            }
            for (PsiAnnotation constraint : StudioAnnotationUtil.getArrayValueAnnotations(table, "uniqueConstraints")) {
                String name = StudioAnnotationUtil.getStringAttributeValue(constraint, "name", null);
                // columnNames are copied into a LinkedHashSet, keeping their order but dropping
                // repeats; every constraint is built with unique set to true.
                LinkedHashSet<String> columns = new LinkedHashSet<>(StudioAnnotationUtil.getArrayAttributeValue(constraint, "columnNames"));
                result.add(new Index(name, columns, true, true));
            }
            return result;
        });
    }

    /**
     * Splits on commas and keeps the first whitespace-separated word of each piece, dropping sort
     * keywords and empty pieces. Example: "a ASC, b desc,,c" splits to "a ASC", " b desc", "", "c"
     * and yields {a, b, c}; an empty columnList yields an empty set.
     */
    private static LinkedHashSet<String> columns(String columnList) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (String column : columnList.split(",")) {
            String name = column.trim().split("\\s+")[0];
            if (!name.isEmpty()) {
                result.add(name);
            }
        }
        return result;
    }

    /** The NamedQuery annotations of the class (alone or inside NamedQueries). */
    public List<NamedQuery> getNamedQueries(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> {
            List<NamedQuery> result = new ArrayList<>();
            for (PsiAnnotation query : StudioAnnotationUtil.findAllJpbAnnotationsWithContainer(psiClass,
                    JpaEntityAnnotation.NamedQueries, JpaEntityAnnotation.NamedQuery)) {
                // A missing lockMode and a lockMode naming no LockModeType constant both end as
                // LockModeType.NONE; name and query default to "".
                String lockMode = StudioAnnotationUtil.getDeclaredEnumStringValue(query, "lockMode");
                result.add(new NamedQuery(
                        StudioAnnotationUtil.getStringAttributeValue(query, "name", ""),
                        StudioAnnotationUtil.getStringAttributeValue(query, "query", ""),
                        lockMode == null ? LockModeType.NONE : parseEnum(LockModeType.class, lockMode, LockModeType.NONE)));
            }
            return result;
        });
    }

    /** The custom types the class declares with Hibernate's TypeDef annotations, as the type service knows them. */
    public List<HibernateCustomTypeModel> getHibernateTypes(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> {
            List<HibernateCustomTypeModel> result = new ArrayList<>();
            HibernateCustomTypeService service = HibernateCustomTypeService.getInstance(project);
            for (PsiAnnotation typeDef : StudioAnnotationUtil.findAllJpbAnnotationsWithContainer(psiClass,
                    HibernateAnnotation.TypeDefs, HibernateAnnotation.TypeDef)) {
                String typeClass = StudioAnnotationUtil.getDeclaredReferenceFqnStringValue(typeDef, "typeClass");
                // A TypeDef is skipped when its typeClass cannot be resolved to a name or when the
                // service knows no custom type for that name.
                HibernateCustomTypeModel model = typeClass == null ? null : service.getCustomTypeByFqn(typeClass);
                if (model != null) {
                    // The name is the TypeDef's own name attribute, null when not declared; an
                    // empty name is kept, as stringValue is not used here.
                    model.setName(StudioAnnotationUtil.getStringAttributeValue(typeDef, "name", null));
                    result.add(model);
                }
            }
            return result;
        });
    }

    /** The methods the class declares (constructors left out). */
    public List<Method> getMethods(PsiClass psiClass) {
        // Copies into a new mutable list, since getAllMethodsPsi builds its list with
        // Stream.toList, which cannot be modified; each MethodPsi is taken as a Method.
        return new ArrayList<>(getAllMethodsPsi(psiClass));
    }

    public List<MethodPsi> getAllMethodsPsi(PsiClass psiClass) {
        // Constructors are dropped first, then any method for which
        // MethodPsi.Companion.getInstance returns null; the remaining order follows
        // psiClass.getMethods().
        return EntityUtil.raPsiCached(psiClass, () -> Arrays.stream(psiClass.getMethods())
                .filter(method -> !method.isConstructor())
                .map(MethodPsi.Companion::getInstance)
                .filter(Objects::nonNull)
                .toList());
    }

    public String getParentFqn(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> {
            // A superclass that is java.lang.Object counts as no parent, as does one that cannot
            // be resolved.
            PsiClass parent = psiClass.getSuperClass();
            return parent == null || Object.class.getName().equals(parent.getQualifiedName()) ? null : parent.getQualifiedName();
        });
    }

    /** The entity or mapped superclass the class extends, or null. */
    @Nullable
    public EntityPsi getParent(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> {
            // Only the direct superclass is inspected: if it is an entity, mapped superclass or
            // embeddable it is wrapped with EntityPsi.getInstance, otherwise the result is null
            // and no class higher up is tried.
            PsiClass parent = psiClass.getSuperClass();
            if (parent == null || Object.class.getName().equals(parent.getQualifiedName())) {
                return null;
            }
            return isPersistentEntity(parent) || isMappedSuperClass(parent) || isEmbeddable(parent) ? EntityPsi.getInstance(parent) : null;
        });
    }

    public String getCatalog(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> stringValue(psiClass, JpaEntityAnnotation.Table, "catalog"));
    }

    public String getSchema(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> stringValue(psiClass, JpaEntityAnnotation.Table, "schema"));
    }

    public String getTable(PsiClass psiClass) {
        // Delegates without its own raPsiCached wrapper; any caching happens inside
        // EntityUtil.getTable.
        return EntityUtil.getTable(psiClass);
    }

    @Nullable
    public SequenceGenerator getSequenceGenerator(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> {
            // name defaults to "" and sequenceName to null, while initialValue and allocationSize
            // are read only when written, so they are null rather than defaulted when left out.
            PsiAnnotation generator = StudioAnnotationUtil.findJpbAnnotation(psiClass, JpaAttributeAnnotation.SequenceGenerator);
            if (generator == null) {
                return null;
            }
            return new SequenceGenerator(
                    StudioAnnotationUtil.getStringAttributeValue(generator, "name", ""),
                    StudioAnnotationUtil.getStringAttributeValue(generator, "sequenceName", null),
                    StudioAnnotationUtil.getDeclaredLongAttributeValue(generator, "initialValue"),
                    StudioAnnotationUtil.getDeclaredLongAttributeValue(generator, "allocationSize"));
        });
    }

    /**
     * The attributes the class declares: its persistent fields, or with property access (Id on a
     * getter) its getters; Transient ones are left out.
     */
    public List<EntityAttribute> getAttributes(PsiClass psiClass) {
        // The access type decides which members are read. With property access these are
        // non-static simple getters without Transient; otherwise they are fields that
        // EntityUtil.isActualEntityField accepts and that lack Transient. The result follows the
        // declaration order of getMethods or getFields.
        return EntityUtil.raPsiCached(psiClass, () -> {
            List<PsiMember> members = new ArrayList<>();
            if (isPropertyAccess(psiClass)) {
                for (PsiMethod method : psiClass.getMethods()) {
                    if (PropertyUtilBase.isSimplePropertyGetter(method) && !method.hasModifierProperty(PsiModifier.STATIC)
                            && !StudioAnnotationUtil.hasJpbAnnotation(method, JpaAttributeAnnotation.Transient)) {
                        members.add(method);
                    }
                }
            } else {
                for (PsiField field : psiClass.getFields()) {
                    if (EntityUtil.isActualEntityField(field)
                            && !StudioAnnotationUtil.hasJpbAnnotation(field, JpaAttributeAnnotation.Transient)) {
                        members.add(field);
                    }
                }
            }
            List<EntityAttribute> result = new ArrayList<>();
            for (PsiMember member : members) {
                result.add(EntityAttributePsi.getInstance(member));
            }
            return result;
        });
    }

    private boolean isPropertyAccess(PsiClass psiClass) {
        // Walks from the class up the superclass chain, which ends when getSuperClass returns
        // null. The first class that carries Id or EmbeddedId on any member decides, and methods
        // are checked before fields, so a class with Id on both a getter and a field counts as
        // property access. Example: a class with no Id extending a mapped superclass whose getId()
        // has Id gives true.
        for (PsiClass current = psiClass; current != null; current = current.getSuperClass()) {
            for (PsiMethod method : current.getMethods()) {
                if (StudioAnnotationUtil.hasJpbAnnotation(method, JpaAttributeAnnotation.Id, JpaAttributeAnnotation.EmbeddedId)) {
                    return true;
                }
            }
            for (PsiField field : current.getFields()) {
                if (StudioAnnotationUtil.hasJpbAnnotation(field, JpaAttributeAnnotation.Id, JpaAttributeAnnotation.EmbeddedId)) {
                    return false;
                }
            }
        }
        // No Id or EmbeddedId anywhere in the hierarchy means field access.
        return false;
    }

    /** The class's Envers AuditTable annotation, or null. */
    @Nullable
    public AuditTable getAuditTable(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> {
            PsiAnnotation auditTable = StudioAnnotationUtil.findJpbAnnotation(psiClass, HibernateEnversAnnotation.AuditTable);
            if (auditTable == null) {
                return null;
            }
            // The table name defaults to "" and the schema to null when not written.
            return new AuditTable(StudioAnnotationUtil.getStringAttributeValue(auditTable, "value", ""),
                    StudioAnnotationUtil.getStringAttributeValue(auditTable, "schema", null));
        });
    }

    /** The listener classes of the class's EntityListeners annotation. */
    public List<EntityListener> getEntityListeners(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> {
            List<EntityListener> result = new ArrayList<>();
            PsiAnnotation listeners = find(psiClass, JpaEntityAnnotation.EntityListeners);
            if (listeners == null) {
                return result;
            }
            // The listeners are class literals (Foo.class), not strings
            for (PsiClass listener : com.telsaria.ampjpb.util.AnnotationParser.Companion.getInstance(listeners).getParameterElementsClasses(listeners)) {
                // Each listener class is held through a smart pointer, which the platform keeps
                // pointing at the class as the PSI is reparsed.
                result.add(new EntityListener(SmartPointerManager.createPointer(listener), false));
            }
            return result;
        });
    }

    /** The size of Hibernate's BatchSize annotation on the class, or null. */
    @Nullable
    public Integer getBatchSize(PsiClass psiClass) {
        return EntityUtil.raPsiCached(psiClass, () -> {
            PsiAnnotation batchSize = StudioAnnotationUtil.findJpbAnnotation(psiClass, HibernateAnnotation.BatchSize);
            // Null when BatchSize is absent or its size is not written.
            return batchSize == null ? null : StudioAnnotationUtil.getDeclaredIntAttributeValue(batchSize, "size");
        });
    }

    private static <E extends Enum<E>> E parseEnum(Class<E> type, String value) {
        // Null stands for a value that names no constant of the enum.
        return parseEnum(type, value, null);
    }

    private static <E extends Enum<E>> E parseEnum(Class<E> type, String value, E defaultValue) {
        // Keeps only what follows the last dot, e.g. "LockModeType.OPTIMISTIC" becomes
        // "OPTIMISTIC"; with no dot lastIndexOf gives -1 and the whole string is used. Matching
        // against constant names is case-sensitive.
        String name = value.substring(value.lastIndexOf('.') + 1);
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        return defaultValue;
    }

    /** The attributes of an annotation-valued attribute (e.g. an override's column), read with defaults. */
    private record PsiAnnotationMemberValueHolder(@Nullable PsiAnnotation annotation) {
        /**
         * Any value that is not a PsiAnnotation, including null, gives a holder with no
         * annotation, whose readers then return only their defaults.
         */
        static PsiAnnotationMemberValueHolder of(@Nullable Object value) {
            return new PsiAnnotationMemberValueHolder(value instanceof PsiAnnotation annotation ? annotation : null);
        }

        String string(String name, String defaultValue) {
            // The default applies both when there is no annotation and when the attribute is not
            // set.
            return annotation == null ? defaultValue : StudioAnnotationUtil.getStringAttributeValue(annotation, name, defaultValue);
        }

        boolean bool(String name, boolean defaultValue) {
            // Only a declared value counts; otherwise the caller's default is returned, not any
            // default the annotation type itself defines.
            Boolean value = annotation == null ? null : StudioAnnotationUtil.getDeclaredBooleanAttributeValue(annotation, name);
            return value == null ? defaultValue : value;
        }

        int integer(String name, int defaultValue) {
            // As with bool, an undeclared attribute yields the caller's default, e.g. 0 for
            // precision in getAttributeOverrides.
            Integer value = annotation == null ? null : StudioAnnotationUtil.getDeclaredIntAttributeValue(annotation, name);
            return value == null ? defaultValue : value;
        }
    }
}
