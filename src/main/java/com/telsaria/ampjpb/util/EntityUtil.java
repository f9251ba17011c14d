/*
 * Project-level service whose members, mostly static, read JPA and Hibernate mapping facts from
 * PSI: entity status, property names and types, table, schema and catalog names, generators,
 * indexes, overrides, named queries and entity graphs. Most readers run inside a read action
 * through ra. Many also cache their result on the PSI element through raPsiCached, which keys the
 * cache by the computation's lambda class name in a shared ConcurrentMap. Several static entry
 * points fetch the project instance with getInstance and call an instance method whose name ends
 * in an underscore, so those checks go through the service object. getTable adds its own cache key
 * and a recursion guard, because resolving a hierarchy root can lead back to the same class. A few
 * members change code or config: addClassTag edits persistence or metadata XML, and
 * createInverseAttribute builds a mapped-by attribute, optionally shows a dialog, and writes it to
 * the related entity in a write command.
 */
package com.telsaria.ampjpb.util;

import com.telsaria.ampintellij.CacheKeyStore;
import com.telsaria.ampintellij.multilanguage.SupportedLanguagesManager;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.backend.ed.EntityWriter;
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation;
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeService;
import com.telsaria.ampjpb.ed.AttrColumnInfo;
import com.telsaria.ampjpb.ed.JpaAnnotationHelper;
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy;
import com.telsaria.ampjpb.model.AttributeOverride;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeCacheProvider;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.model.GenericGenerator;
import com.telsaria.ampjpb.model.Index;
import com.telsaria.ampjpb.model.JdbcTablePsi;
import com.telsaria.ampjpb.model.LockModeType;
import com.telsaria.ampjpb.model.NamedQuery;
import com.telsaria.ampjpb.model.SequenceGenerator;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.pojo.PojoBeanUtils;
import com.telsaria.ampjpb.reference.TemplateHelper;
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog;
import com.telsaria.ampjpb.ui.entity.attr.CreateAttributeWindow;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.MappedByValueChangeListener;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.lang.java.beans.PropertyKind;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.pom.Navigatable;
import com.intellij.psi.CommonClassNames;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiLiteral;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ClassUtil;
import com.intellij.psi.util.PropertyUtil;
import com.intellij.psi.util.PropertyUtilBase;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTypesUtil;
import com.intellij.psi.util.PsiUtil;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ConcurrencyUtil;
import com.intellij.util.Query;
import com.intellij.util.containers.FactoryMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import liquibase.ext.intellij.snapshot.SequenceSnapshotGenerator;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class EntityUtil {

    public static final String MAP_FQN = "java.util.Map";
    /**
     * Tag names used by registerEntity and addClassTag: a root named persistence selects the
     * persistence-unit child, and any other root selects the metadata-model child.
     */
    private static final String PERSISTENCE_ROOT_TAG = "persistence";
    private static final String PERSISTENCE_UNIT = "persistence-unit";
    private static final String METADATA_MODEL = "metadata-model";
    /**
     * Getter prefixes taken from the platform's PropertyKind; getPropertyNameByGetter strips get
     * or is with them before it decapitalizes the rest.
     */
    private static final String GET_PREFIX = PropertyKind.GETTER.prefix;
    private static final String IS_PREFIX = PropertyKind.BOOLEAN_GETTER.prefix;
    private static final Logger log = Logger.getInstance(EntityUtil.class);
    /**
     * Shared by getKeyForClass and getKeyForClassWithId so that one Key object exists per provider
     * name; a fresh Key.create on every call would be a different key and would never find the
     * value cached earlier.
     */
    private static final ConcurrentMap<String, Key<CachedValue>> globalKeyForProvider = new ConcurrentHashMap<>();

    /** Runs the computation in a read action and returns its result. */
    public static <T> T runInReadAction(@NotNull Computable<T> computation) {
        // Behaves the same as ra(Computable): it runs the computation under the application read
        // lock and passes its result through.
        return ApplicationManager.getApplication().runReadAction(computation);
    }

    public static EntityUtil getInstance(@NotNull Project project) {
        // Returns the project-level instance of this service; the static helpers call it to reach
        // the instance methods whose names end in an underscore.
        return project.getService(EntityUtil.class);
    }

    /**
     * Returns the raw collection type only for types with exactly one generic argument segment.
     * For example, "java.util.List<Foo>" splits into ["java.util.List","Foo"] and yields
     * "java.util.List", while a Map<K,V> or a nested generic gives null.
     */
    public static String getCollectionTypeFqn(PsiMember member) {
        // The result is cached on the member and recomputed once the member changes; a member
        // whose type cannot be determined also yields null.
        return raPsiCached(member, () -> {
            PsiType type = AttributeUtil.getMemberType(member);
            if (type != null) {
                String typeFqn = type.getCanonicalText();
                String[] splitted = typeFqn.split("[<>]");
                if (splitted.length == 2) {
                    return splitted[0];
                }
            }
            return null;
        });
    }

    @Nullable
    public static Datatypes.CollectionDatatype getCollectionType(@NotNull PsiMember member) {
        // The id "getCollectionType" becomes part of the cache key. The FQN is reduced to its
        // simple class name before the lookup, so java.util.List becomes List.
        return raPsiCached(member, "getCollectionType", () -> {
            String typeFqn = getCollectionTypeFqn(member);
            return typeFqn != null
                    ? Datatypes.CollectionDatatype.getByClassname(ClassUtil.extractClassName(typeFqn))
                    : null;
        });
    }

    /**
     * Returns an insertion offset, or -1 when the needed brace is not found.
     */
    public static int getCaretOffset(PsiClass aClass, Editor editor,
                                     EntityAttributeEditDialog.InsertPosition insertPosition) {

        // TemplateHelper supplies the brace elements for the class's language; the assert requires
        // such a helper to exist for the class.
        TemplateHelper templateHelper = TemplateHelper.Companion.getInstance(aClass);
        assert templateHelper != null;

        PsiField[] fields = aClass.getFields();

        // Stays -1 when the chosen branch needs a brace that is missing.
        int caretOffset = -1;
        PsiElement rBrace = templateHelper.getRBrace(aClass);

        if (insertPosition == EntityAttributeEditDialog.InsertPosition.Caret) {
            caretOffset = editor.getCaretModel().getOffset();
            // A caret past the closing brace is clamped to just before it.
            int maxOffset = Integer.MAX_VALUE;
            if (rBrace != null) {
                maxOffset = rBrace.getNavigationElement().getTextOffset() - 1;
            }
            // Example: a caret at 500 with the closing brace at 420 gives maxOffset 419, so the
            // insertion moves to 419; without a brace maxOffset stays at Integer.MAX_VALUE and the
            // caret offset is kept.
            if (maxOffset < caretOffset) {
                caretOffset = maxOffset;
            }
        } else if (insertPosition == EntityAttributeEditDialog.InsertPosition.First) {
            // Static fields are skipped so new attributes go before the first instance field.
            PsiField firstField = StreamEx.of(fields).findFirst(psiField -> !psiField.hasModifierProperty(PsiModifier.STATIC)).orElse(null);
            // With no instance fields the insertion goes just after the opening brace, so a brace
            // at 100 gives 101; otherwise the offset is one character before the first instance
            // field's start.
            if (firstField == null) {
                PsiElement lBrace = templateHelper.getLBrace(aClass);
                if (lBrace != null) {
                    caretOffset = lBrace.getNavigationElement().getTextOffset() + 1;
                }
            } else {
                caretOffset = firstField.getNavigationElement().getTextRange().getStartOffset() - 1;
            }
        } else if (insertPosition == EntityAttributeEditDialog.InsertPosition.Last) {
            if (rBrace != null) {
                caretOffset = rBrace.getNavigationElement().getTextOffset() - 1;
            }
        } else {
            // Any other position (neither Caret, First nor Last) inserts after the last field,
            // static ones included, or after the opening brace when the class has no fields; here
            // the brace comes from the class itself, not from TemplateHelper.
            if (fields.length != 0) {
                PsiField lastField = fields[fields.length - 1];
                caretOffset = lastField.getNavigationElement().getTextRange().getEndOffset() + 1;
            } else {
                PsiElement lBrace = aClass.getLBrace();
                if (lBrace != null) {
                    caretOffset = lBrace.getNavigationElement().getTextOffset() + 1;
                }
            }
        }
        return caretOffset;
    }

    @Nullable
    public static String generateDefaultColumnName(@NotNull Project project, @NotNull EntityAttribute attr) {
        // Builds the column info from the attribute's name, mapping type, cardinality, type, owner
        // flag and generic flag, passes an identity converter, and delegates naming to
        // EntityDesignHelper.
        return EntityDesignHelper.getInstance(project)
                .generateAttributeColumnName(new AttrColumnInfo(attr.getName(), attr.getMappingType(), attr.getCardinality(),
                        attr.getType(), attr.isOwner()).withConverter(s -> s).withGenericType(attr.isGenericType())
                );
    }

    public static boolean isCollectionType(PsiType field) {
        // Only class types can be collections; primitives, arrays and unresolvable classes give
        // false. The class counts when it is java.util.Collection itself or any deep inheritor, so
        // List and Set implementations qualify while Map does not.
        if (!(field instanceof PsiClassType)) return false;
        PsiClass aClass = ((PsiClassType) field).resolve();
        if (aClass == null) return false;
        PsiClass collectionClass = JavaPsiFacade.getInstance(aClass.getProject())
                .findClass(CommonClassNames.JAVA_UTIL_COLLECTION, GlobalSearchScope.allScope(aClass.getProject()));
        return collectionClass != null && (aClass.isInheritor(collectionClass, true)
                || aClass.isEquivalentTo(collectionClass));
    }

    @Nullable
    public static String getPropertyName(PsiMember member) {
        // A method counts only if it is a simple getter, a field gives its own name as is, and any
        // other member kind gives null.
        if (member instanceof PsiMethod) return getPropertyName((PsiMethod) member);
        if (member instanceof PsiField) return member.getName();
        return null;
    }

    @Nullable
    public static String getPropertyName(@NotNull PsiMethod method) {
        // The platform's simple-getter test runs first, so setters and methods with parameters
        // return null instead of a guessed name.
        if (PropertyUtilBase.isSimplePropertyGetter(method)) {
            return getPropertyNameByGetter(method);
        }
        return null;
    }

    @NotNull
    public static String getPropertyNameByGetter(PsiMethod getterMethod) {
        @NonNls String methodName = getterMethod.getName();
        // Example: getFirstName gives firstName and isActive gives active, while a name with
        // neither prefix comes back unchanged. The substring offsets 3 and 2 are the lengths of
        // the get and is prefixes.
        if (methodName.startsWith(GET_PREFIX)) {
            return decapitalize(methodName.substring(3));
        }
        if (methodName.startsWith(IS_PREFIX)) {
            return decapitalize(methodName.substring(2));
        }
        return methodName;
    }


    private static String decapitalize(String name) {
        // Only the first character is lowered, so URLValue becomes uRLValue; null and empty names
        // are returned as they are.
        if (name == null || name.isEmpty()) return name;
        char[] chars = name.toCharArray();
        chars[0] = Character.toLowerCase(chars[0]);
        return new String(chars);
    }

    public static String getGetterPropertyName(PsiMember member) {
        // Unlike getPropertyName, a field is reported only when a matching getter exists, as
        // decided in getGetterPropertyByField; other member kinds give null.
        if (member instanceof PsiMethod) {
            return getPropertyName((PsiMethod) member);
        } else if (member instanceof PsiField) {
            return getGetterPropertyByField((PsiField) member);
        }
        return null;
    }

    /**
     * For Java, the field counts as a property only if a simple getter of the same (boxed) type
     * exists. A getter whose name matches the convention yields the field name; a getter tied to
     * the field by PSI yields the getter's property name; otherwise null. Non-Java classes return
     * the field name directly.
     */
    private static String getGetterPropertyByField(PsiField member) {
        PsiClass containingClass = member.getContainingClass();
        if (containingClass == null) {
            return null;
        }
        if (!containingClass.getLanguage().equals(JavaLanguage.INSTANCE)) {
            return member.getName();
        }

        // The candidates are all simple getters of the class, inherited ones included, whose
        // return type equals the field type after boxing, so an int field matches an Integer
        // getter.
        String suggestedGetterName = PropertyUtil.suggestGetterName(member);
        PsiType memberType = member.getType();

        List<PsiMethod> getterCandidates =
                StreamEx.of(containingClass.getAllMethods())
                        .filter(method -> {
                            PsiType returnType = method.getReturnType();
                            if (returnType != null
                                    && PropertyUtil.isSimplePropertyGetter(method)) {
                                return Objects.equals(
                                        PsiTypesUtil.boxIfPossible(returnType.getCanonicalText()),
                                        PsiTypesUtil.boxIfPossible(memberType.getCanonicalText())
                                );
                            }
                            return false;
                        })
                        .collect(Collectors.toList());

        PsiMethod getterByName = StreamEx.of(getterCandidates)
                .findFirst(method -> Objects.equals(method.getName(), suggestedGetterName))
                .orElse(null);
        // A getter with the conventional name wins over one linked to the field through PSI, and
        // in that case the field's own name is returned rather than the getter's property name.
        if (getterByName != null) {
            return member.getName();
        }

        PsiMethod getterByField = StreamEx.of(getterCandidates)
                .findFirst(method -> member.isEquivalentTo(PropertyUtilBase.findPropertyFieldByMember(method)))
                .orElse(null);
        if (getterByField != null) {
            return getPropertyName(getterByField);
        }

        return null;
    }

    public static List<PsiField> getAnnotatedSingleFields(PsiClass clazz) {
        // Fields are collected inside one read action into a local list; only the class's own
        // fields are scanned, not inherited ones.
        List<PsiField> result = new ArrayList<>();
        ra(() -> {
            for (final PsiField psiField : clazz.getFields()) {
                if (hasSingleAnnotation(psiField))
                    result.add(psiField);
            }
        });
        return result;
    }


    /**
     * A field counts as single-valued if it has a column or to-one/embedded annotation, or if it
     * may have an implicit column.
     */
    public static boolean hasSingleAnnotation(PsiField psiField) {
        // The annotation FQNs are resolved for this field's project and module before they are
        // matched.
        Project project = psiField.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(psiField);
        boolean hasPhysicalAnn = hasOneOfAnnotations(psiField,
                JpaAttributeAnnotation.Column.getFqn(project, module),
                JpaAttributeAnnotation.ManyToOne.getFqn(project, module),
                JpaAttributeAnnotation.OneToOne.getFqn(project, module),
                JpaAttributeAnnotation.Embedded.getFqn(project, module),
                JpaAttributeAnnotation.EmbeddedId.getFqn(project, module)
        );
        // A field without any of these annotations can still count when the attribute cache
        // provider reports that it may have an implicit column.
        return hasPhysicalAnn || EntityAttributeCacheProvider.isPotentiallyHaveColumn(psiField);
    }

    public static List<PsiField> getAnnotatedMultiFields(PsiClass clazz) {
        // Same pattern as getAnnotatedSingleFields, but keeps only fields with to-many association
        // annotations.
        List<PsiField> result = new ArrayList<>();
        ra(() -> {
            for (final PsiField psiField : clazz.getFields()) {
                if (hasMultiAnnotation(psiField))
                    result.add(psiField);
            }
        });
        return result;
    }

    public static boolean hasMultiAnnotation(PsiField psiField) {
        Project project = psiField.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(psiField);
        return hasOneOfAnnotations(psiField,
                JpaAttributeAnnotation.OneToMany.getFqn(project, module),
                JpaAttributeAnnotation.ManyToMany.getFqn(project, module)
        );
    }

    /**
     * Walks superclasses first, so inherited reference fields come before the class's own fields.
     * Only fields whose target is an entity are kept.
     */
    public static List<PsiField> collectAllReferenceFields(PsiClass clazz) {
        // The recursion up the superclass chain runs inside the read action, and each recursive
        // call looks up the module of its own class before resolving FQNs.
        List<PsiField> result = new ArrayList<>();
        Module module = ModuleUtil.findModuleForPsiElement(clazz);
        ra(
                () -> {
                    PsiClass parentClass = clazz.getSuperClass();
                    if (parentClass != null) {
                        result.addAll(collectAllReferenceFields(parentClass));
                    }

                    PsiField[] ownFields = clazz.getFields();
                    Project project = clazz.getProject();
                    for (PsiField field : ownFields) {
                        // Embedded fields are checked along with the four association kinds, but
                        // each candidate must still point to a class that isEntity accepts: an
                        // entity, a mapped superclass or an embeddable.
                        if (hasOneOfAnnotations(field, JpaAttributeAnnotation.OneToOne.getFqn(project, module), JpaAttributeAnnotation.ManyToOne.getFqn(project, module), JpaAttributeAnnotation.OneToMany.getFqn(project, module), JpaAttributeAnnotation.ManyToMany.getFqn(project, module), JpaAttributeAnnotation.Embedded.getFqn(project, module))) {
                            PsiClass referencedClass = AttributeUtil.getReferencedClass(field);
                            if (EntityUtil.isEntity(referencedClass))
                                result.add(field);
                        }
                    }
                }
        );
        return result;
    }

    @NotNull
    public String getEntityName(PsiClass entityClass) {
        // Falls back from the @Entity name attribute to the simple class name, and to an empty
        // string when the class has no name, so this method never returns null.
        return ra(() -> {
            String entityName = getEntityNameFromAnnotation(entityClass);
            if (StringUtils.isEmpty(entityName)) {
                entityName = entityClass.getName();
            }
            return entityName == null ? "" : entityName;
        });
    }

    @Nullable
    public String getEntityNameFromAnnotation(PsiClass clazz) {
        // An explicit empty name is treated like an absent one and cached as null.
        return raPsiCached(clazz, () -> {
            PsiAnnotation nameOwnerAnnotation = StudioAnnotationUtil.findJpbAnnotation(clazz, JpaEntityAnnotation.Entity);
            String name = nameOwnerAnnotation != null ? AnnotationUtil.getStringAttributeValue(nameOwnerAnnotation, "name") : null;
            return StringUtils.isEmpty(name) ? null : name;
        });
    }

    /**
     * Groups entity simple names by schema; blank schemas are skipped. The FactoryMap creates each
     * set on first access.
     */
    public static Map<String, Set<String>> getAllSchemas(Project project) {
        // Example: entities A and B with schema sales and C with a blank schema give {sales=[A,
        // B]}. Reading a schema that is not in the map returns a new empty set rather than null.
        Map<String, Set<String>> result = FactoryMap.create(key -> new HashSet<>());
        Collection<PsiClass> entities = EntitySearch.getInstance(project).getEntities(GlobalSearchScope.allScope(project));
        entities.forEach(entity -> {
            String schema = EntityUtil.getEntitySchema(entity);
            if (!StringUtils.isBlank(schema)) {
                result.get(schema).add(entity.getName());
            }
        });
        return result;
    }

    /**
     * Same grouping as getAllSchemas, keyed by the catalog attribute of the table annotation.
     */
    public static Map<String, Set<String>> getAllCatalogs(Project project) {
        Map<String, Set<String>> result = FactoryMap.create(key -> new HashSet<>());
        Collection<PsiClass> entities = EntitySearch.getInstance(project).getEntities(GlobalSearchScope.allScope(project));
        entities.forEach(entity -> {
            String catalog = EntityUtil.getEntityCatalog(entity);
            if (!StringUtils.isBlank(catalog)) {
                result.get(catalog).add(entity.getName());
            }
        });
        return result;
    }

    public static String getEntitySchema(PsiClass psiClass) {
        // Without a table annotation the result is null; otherwise it is whatever the schema
        // attribute yields, and getAllSchemas filters blank values afterwards.
        return raPsiCached(psiClass, () -> {
            PsiAnnotation annotation = psiClass.getAnnotation(JpaEntityAnnotation.Table.getFqn(psiClass.getProject(), ModuleUtil.findModuleForPsiElement(psiClass)));
            if (annotation != null) {
                String schema = AnnotationUtil.getStringAttributeValue(annotation, "schema");
                if (schema != null) {
                    return schema;
                }
            }
            return null;
        });
    }

    public static String getEntityCatalog(PsiClass psiClass) {
        // Same lookup as getEntitySchema, reading the catalog attribute of the module's table
        // annotation.
        return raPsiCached(psiClass, () -> {
            PsiAnnotation annotation = psiClass.getAnnotation(JpaEntityAnnotation.Table.getFqn(psiClass.getProject(), ModuleUtil.findModuleForPsiElement(psiClass)));
            if (annotation != null) {
                String catalog = AnnotationUtil.getStringAttributeValue(annotation, "catalog");
                if (catalog != null) {
                    return catalog;
                }
            }
            return null;
        });
    }

    public static List<SequenceGenerator> getAllGenerators(Project project) {
        // Cached project-wide and dropped on any PSI change.
        return CachedValuesManager.getManager(project).getCachedValue(project, () -> {
            // Entities come from getProjectEntities, and those without a sequence generator are
            // skipped.
            List<SequenceGenerator> result = new ArrayList<>();
            Collection<PsiClass> entities = EntitySearch.getInstance(project).getProjectEntities();
            for (PsiClass entity : entities) {
                SequenceGenerator sequenceGenerator = EntityPsi.getInstance(entity).getSequenceGenerator();
                if (sequenceGenerator != null) {
                    result.add(sequenceGenerator);
                }
            }
            return CachedValueProvider.Result.create(result, PsiModificationTracker.MODIFICATION_COUNT);
        });
    }

    public static EntityPsi getEntityWithGenerator(Project project, String generatorName) {
        // This is an uncached linear scan over project entities. It returns the first entity whose
        // sequence generator name equals generatorName, or null. generatorName must be non-null
        // because equals is called on it.
        Collection<PsiClass> entities = EntitySearch.getInstance(project).getProjectEntities();
        for (PsiClass entity : entities) {
            EntityPsi entityPsi = EntityPsi.getInstance(entity);
            SequenceGenerator sequenceGenerator = entityPsi.getSequenceGenerator();
            if (sequenceGenerator != null && generatorName.equals(sequenceGenerator.getName()))
                return entityPsi;
        }
        return null;
    }

    @Nullable
    public static String getAttributeValue(PsiAnnotation annotation, String attributeName) {
        // Overload with a null default, so a missing attribute yields null.
        return getAttributeValue(annotation, attributeName, null);
    }

    public static String getAttributeValue(@NotNull PsiAnnotation annotation, String attributeName, String defaultValue) {
        // Runs under a read action; defaultValue is returned only when the attribute lookup yields
        // null.
        return ra(() -> {
            String value = AnnotationUtil.getStringAttributeValue(annotation, attributeName);
            return value == null ? defaultValue : value;
        });
    }

    public static boolean hasAnnotation(PsiModifierListOwner owner, String annotationQualifiedName) {
        return ra(() -> {
            PsiAnnotation annotation = AnnotationUtil.findAnnotation(owner, annotationQualifiedName);
            return annotation != null;
        });
    }

    public static boolean hasAnnotationLight(PsiModifierListOwner owner, String annotationQualifiedName) {
        return ra(() -> owner.hasAnnotation(annotationQualifiedName));
    }

    @Contract("null, _ -> false")
    public static boolean hasOneOfAnnotationsLight(@Nullable PsiModifierListOwner owner, @NotNull String... annotationClasses) {
        // A null owner short-circuits to false before the read action is entered. Otherwise the
        // result is true on the first listed FQN the owner carries, and false for an empty array.
        return owner != null && ra(
                () -> Stream.of(annotationClasses)
                        .anyMatch(owner::hasAnnotation)
        );
    }

    @Contract("null, _ -> false")
    public static boolean hasOneOfAnnotationsLight(@Nullable PsiModifierListOwner owner, @NotNull Collection<String> annotationClasses) {
        // Collection form of the same check; isEntityNonStrict_ calls it with its set of FQN
        // variants.
        return owner != null && ra(
                () -> annotationClasses.stream()
                        .anyMatch(owner::hasAnnotation)
        );
    }

    @Contract("null, _ -> false")
    public static boolean hasOneOfAnnotations(@Nullable PsiModifierListOwner owner, @NotNull String... annotationClasses) {
        // A null owner gives false without a read action; AnnotationUtil takes the whole FQN array
        // and returns the first matching annotation.
        return owner != null && ra(() -> {
            PsiAnnotation annotation = AnnotationUtil.findAnnotation(owner, annotationClasses);
            return annotation != null;
        });
    }

    @Nullable
    public static String getAnnotationAttribute(PsiModifierListOwner owner, String annotationClass, String attributeName) {
        // The value comes back as text through getValue, which also resolves constants;
        // findAttributeValue returns the declared default when the attribute is not written.
        return ra(() -> {
            PsiAnnotation entityAnnotation = AnnotationUtil.findAnnotation(owner, annotationClass);
            if (entityAnnotation != null) {
                PsiAnnotationMemberValue memberValue = entityAnnotation.findAttributeValue(attributeName);
                return getValue(memberValue);
            }
            return null;
        });
    }

    @Nullable
    public static String getValue(PsiAnnotationMemberValue memberValue) {
        return ra(() -> {
            // Literals become String.valueOf of their value, so a null literal gives the text
            // null. A reference to a constant yields its computed value, so a field NAME = "users"
            // gives users, and a non-constant variable gives its simple reference name. Anything
            // else, such as an array or a class literal, falls back to the raw source text.
            if (memberValue == null)
                return null;
            if (memberValue instanceof PsiLiteral) {
                Object value = ((PsiLiteral) memberValue).getValue();
                return String.valueOf(value);
            } else if (memberValue instanceof PsiReferenceExpression) {
                PsiReferenceExpression expr = (PsiReferenceExpression) memberValue;
                PsiElement refElement = expr.resolve();
                if (refElement instanceof PsiVariable) {
                    Object constantValue = ((PsiVariable) refElement).computeConstantValue();
                    return constantValue != null ? String.valueOf(constantValue) : expr.getReferenceName();
                }
            }
            return memberValue.getText();
        });
    }

    public static boolean isEnum(@NotNull PsiClass enumClass) {
        // Delegates to the instance method isEnum_ on the project service.
        return getInstance(enumClass.getProject()).isEnum_(enumClass);
    }

    @Nullable
    public static HibernateCustomTypeModel getHibernateType(PsiAnnotation typeDefAnn) {
        // collectTypes reads the single type-definition annotation; the result is null when its
        // type class is blank or unknown to the custom-type service.
        return collectTypes(typeDefAnn);
    }

    public static List<HibernateCustomTypeModel> getHibernateTypes(PsiAnnotation typeDefsAnn) {
        // Each nested annotation in value is converted with collectTypes, and types that give null
        // are dropped rather than kept as nulls.
        Collection<PsiAnnotation> typeDefAnnotations = StudioAnnotationUtil.getArrayValueAnnotations(typeDefsAnn, "value");
        return StreamEx.of(typeDefAnnotations)
                .map(EntityUtil::collectTypes)
                .nonNull()
                .collect(Collectors.toList());
    }

    public boolean isEnum_(@NotNull PsiClass enumClass) {
        return enumClass.isEnum();
    }

    @Contract("null -> false")
    public static boolean isEntity(@Nullable PsiClass clazz) {
        // The language check runs before the annotation check, so classes in unsupported languages
        // are never reported as entities, and the cached check in isEntity_ is reached only for
        // supported ones.
        return clazz != null
                && SupportedLanguagesManager.isElementSupported(clazz)
                && getInstance(clazz.getProject()).isEntity_(clazz);
    }

    @Contract("null -> false")
    public static boolean isEntityNonStrict(@Nullable PsiClass clazz) {
        // Same gating as isEntity, but the annotation match ignores the module and accepts every
        // FQN variant.
        return clazz != null
                && SupportedLanguagesManager.isElementSupported(clazz)
                && getInstance(clazz.getProject()).isEntityNonStrict_(clazz);
    }

    public boolean isEntity_(@NotNull PsiClass clazz) {
        // Entities, mapped superclasses and embeddables all count; the result is cached on the
        // class and uses FQNs resolved for its module.
        return raPsiCached(clazz, () -> {
            Project project = clazz.getProject();
            Module module = ModuleUtil.findModuleForPsiElement(clazz);
            return hasOneOfAnnotationsLight(clazz, JpaEntityAnnotation.Entity.getFqn(project, module), JpaEntityAnnotation.MappedSuperclass.getFqn(project, module), JpaEntityAnnotation.Embeddable.getFqn(project, module));
        });
    }

    /**
     * Matches every known FQN variant of the entity annotations, whatever the module resolves to.
     */
    public boolean isEntityNonStrict_(@NotNull PsiClass clazz) {
        return raPsiCached(clazz, () -> {
            // The FQN set is rebuilt on each cache miss and matched with owner.hasAnnotation.
            Set<String> allAnnotations = new HashSet<>();
            allAnnotations.addAll(JpaEntityAnnotation.Entity.getAllPossibleFqns());
            allAnnotations.addAll(JpaEntityAnnotation.MappedSuperclass.getAllPossibleFqns());
            allAnnotations.addAll(JpaEntityAnnotation.Embeddable.getAllPossibleFqns());
            return hasOneOfAnnotationsLight(clazz, allAnnotations);
        });
    }

    @Nullable
    public static String getPropertyTypeName(PsiClass psiClass, String name) {
        // Looks up the property by name first (a field, then a qualifying getter) and then reports
        // its element type, so a List<Foo> field yields Foo's canonical name.
        return ra(() -> {
            PsiMember member = getProperty(psiClass, name);
            return member != null ? getPropertyTypeName(member) : null;
        });
    }

    @Nullable
    public static PsiType getPropertyType(@Nullable PsiMember member) {
        return ra(() -> {
            // Fields give their declared type and methods their return type; a constructor's null
            // return type and any other member kind give null.
            PsiType type;
            if (member instanceof PsiField) {
                type = ((PsiField) member).getType();
            } else if (member instanceof PsiMethod) {
                type = ((PsiMethod) member).getReturnType();
            } else {
                return null;
            }

            if (type == null)
                return null;

            // Unwraps single-argument generics to their element type; for example, List<Foo> gives
            // Foo. Map and raw types stay as they are.
            if (type instanceof PsiClassType refType && refType.getParameters().length == 1) {
                // A wildcard argument such as List<? extends Foo> returns the wildcard type
                // itself, not Foo.
                return refType.getParameters()[0];
            }
            return type;
        });
    }

    @Nullable
    public static String getPropertyTypeName(PsiMember member) {
        return ra(() -> {
            // Gives the canonical text of the unwrapped type, so a List<pkg.Foo> field gives
            // pkg.Foo.
            PsiType type = getPropertyType(member);
            if (type != null) {
                return type.getCanonicalText();
            }
            return null;
        });
    }

    /**
     * Follows a dotted path field by field, for example "customer.address.city". It stops with
     * null at the first step that does not resolve.
     */
    public static PsiMember getActualPropertyByPath(PsiClass psiClass, String path) {
        return ra(() -> {
            // Each step resolves the previous member's unwrapped property type, so a collection
            // step moves into its element class: orders.total on Customer goes from the
            // List<Order> field orders into Order and then finds total. Only fields are matched,
            // inherited ones included, so a getter-only property or a primitive step ends the walk
            // with null.
            String[] pathParts = path.split("\\.");
            PsiMember member = null;
            for (String pathPart : pathParts) {
                PsiClass aClass;
                if (member != null) {
                    PsiType type = getPropertyType(member);
                    aClass = PsiUtil.resolveClassInClassTypeOnly(type);
                } else {
                    aClass = psiClass;
                }
                if (aClass == null) {
                    return null;
                }
                member = getActualProperty(aClass, pathPart);
                if (member == null) {
                    return null;
                }
            }
            return member;
        });
    }

    @Nullable
    public static PsiMember getActualProperty(@NotNull PsiClass psiClass, String name) {
        return ra(() -> getInstance(psiClass.getProject()).getActualProperty_(psiClass, name));
    }

    public PsiMember getActualProperty_(@NotNull PsiClass psiClass, String name) {
        // Finds a field by name, searching superclasses too; unlike getProperty, methods are never
        // considered here.
        return psiClass.findFieldByName(name, true);
    }


    @Nullable
    public static PsiMember getProperty(PsiClass psiClass, String name) {
        return ra(() -> {
            // A blank name gives null at once; otherwise a field is looked up first, inherited
            // fields included.
            if (StringUtils.isBlank(name)) {
                return null;
            }
            PsiField field = psiClass.findFieldByName(name, true);
            if (field == null) {
                // Falls back to a getter only when it is public, non-static and @Transient.
                PsiMethod[] methods = psiClass.findMethodsByName(suggestGetterName(name), true);
                // Returns the first overload that passes isActualEntityMethod. suggestGetterName
                // always builds a get name, so is-style boolean getters are not found here.
                for (PsiMethod method : methods) {
                    if (isActualEntityMethod(method)) {
                        return method;
                    }
                }
                return null;
            }
            return field;
        });
    }

    public static boolean isActualEntityField(@NotNull PsiField field) {
        return getInstance(field.getProject()).isActualEntityField_(field);
    }

    private boolean isActualEntityField_(@NotNull PsiField field) {
        // Static, final and transient fields are never entity attributes.
        if (field.hasModifierProperty(PsiModifier.STATIC) || field.hasModifierProperty(PsiModifier.FINAL) || field.hasModifierProperty(PsiModifier.TRANSIENT)) {
            return false;
        }
        // A field that passes the modifier filter counts when either AttributeUtil check accepts
        // it, whether as persistent or as transient.
        return AttributeUtil.isPersistent(field) || AttributeUtil.isTransient(field);
    }

    public static boolean isActualEntityMethod(@NotNull PsiMethod method) {
        return getInstance(method.getProject()).isActualEntityMethod_(method);
    }

    private boolean isActualEntityMethod_(PsiMethod method) {
        // All three conditions must hold: an instance method, public, and carrying the JPA
        // transient annotation as resolved through StudioAnnotationUtil.
        return !method.getModifierList().hasModifierProperty(PsiModifier.STATIC)
                && method.getModifierList().hasModifierProperty(PsiModifier.PUBLIC)
                && StudioAnnotationUtil.hasJpbAnnotation(method, JpaAttributeAnnotation.Transient)
                ;
    }

    public static String suggestGetterName(@NotNull String propertyName) {
        // Uses the JavaBeans capitalization rule, so a name whose second letter is upper case is
        // left as is: url gives getUrl, while xCoord gives getxCoord.
        StringBuilder name = new StringBuilder(StringUtil.capitalizeWithJavaBeanConvention(propertyName));
        name.insert(0, "get");
        return name.toString();
    }


    public static boolean isPersistentEntity(@NotNull PsiClass psiClass) {
        return getInstance(psiClass.getProject()).isPersistentEntity_(psiClass);
    }

    private boolean isPersistentEntity_(@NotNull PsiClass psiClass) {
        // True only for @Entity, unlike isEntity, which also accepts mapped superclasses and
        // embeddables; the FQN is resolved for the class's module.
        return hasAnnotationLight(psiClass, JpaEntityAnnotation.Entity.getFqn(psiClass.getProject(), ModuleUtil.findModuleForPsiElement(psiClass)));
    }

    public static boolean isEmbeddable(PsiClass psiClass) {
        // Checks only the module's embeddable FQN, without the caching or the language check that
        // isEntity applies.
        return hasAnnotationLight(psiClass, JpaEntityAnnotation.Embeddable.getFqn(psiClass.getProject(), ModuleUtil.findModuleForPsiElement(psiClass)));
    }

    @Deprecated
    public static boolean isDeepInheritor(PsiClass psiClass, String ancestorClassName, boolean strict) {
        // Passes checkDeep as true, so indirect ancestors count.
        return isDeepInheritor(psiClass, ancestorClassName, strict, true);
    }

    public static boolean isDeepInheritor(PsiClass psiClass, String ancestorClassName, boolean strict, boolean checkDeep) {
        return ra(() -> {
            // A class whose FQN equals the ancestor name matches before any lookup. If the
            // ancestor cannot be found in project and library scope, the result is !strict: true
            // in lenient mode, false in strict mode. Otherwise isInheritor decides, and with
            // checkDeep false only a direct supertype matches.
            if (ancestorClassName.equals(psiClass.getQualifiedName())) {
                return true;
            }

            Project project = psiClass.getProject();
            PsiClass ancestorClass = getPsiClass(ancestorClassName, project);
            if (ancestorClass == null) {
                return !strict;
            }
            return psiClass.isInheritor(ancestorClass, checkDeep);
        });
    }

    @Nullable
    public static MetadataDatatype getDatatype(PsiClass psiClass, String propertyPath) {
        return ra(() -> {
            // The path is resolved to a field and then to its unwrapped element type. For a
            // java.util.Date field, the value of the temporal annotation, which may be null, picks
            // the datatype through findByTemporalValue. java.time types need no annotation:
            // LocalDateTime and OffsetDateTime map to DATE_TIME, LocalDate to DATE, and LocalTime
            // and OffsetTime to TIME.
            PsiMember property = getActualPropertyByPath(psiClass, propertyPath);
            if (property == null) {
                return null;
            }
            String propertyClass = getPropertyTypeName(property);
            if (propertyClass == null) {
                return null;
            }
            if (propertyClass.equals(MetadataDatatype.DATE.getFqn())) {
                String temporalValue = getAnnotationAttribute(property, JpaAttributeAnnotation.Temporal.getFqn(psiClass.getProject(), ModuleUtil.findModuleForPsiElement(psiClass)), "value");
                return MetadataDatatype.findByTemporalValue(temporalValue);
            } else if (Arrays.asList(Datatypes.BasicDatatype.LocalDateTime.getFqn(), Datatypes.BasicDatatype.OffsetDateTime.getFqn()).contains(propertyClass)) {
                return MetadataDatatype.DATE_TIME;
            } else if (Datatypes.BasicDatatype.LocalDate.getFqn().equals(propertyClass)) {
                return MetadataDatatype.DATE;
            } else if (Arrays.asList(Datatypes.BasicDatatype.LocalTime.getFqn(), Datatypes.BasicDatatype.OffsetTime.getFqn()).contains(propertyClass)) {
                return MetadataDatatype.TIME;
            }

            // Other types go to the simple FQN lookup first. If that fails, the type class is
            // resolved: enums map to ENUM, classes accepted by isEntity map to CLASS, and anything
            // else gives null.
            MetadataDatatype simpleDatatype = MetadataDatatype.findByFqn(propertyClass);
            if (simpleDatatype != null) {
                return simpleDatatype;
            }
            SearchHelper searchHelper = SearchHelper.getInstance(psiClass.getProject());
            PsiClass typeClass = searchHelper.findClass(propertyClass);
            if (typeClass == null) {
                return null;
            } else if (typeClass.isEnum()) {
                return MetadataDatatype.ENUM;
            } else if (isEntity(typeClass)) {
                return MetadataDatatype.CLASS;
            } else {
                return null;
            }
        });
    }

    public static boolean isMappedSuperclass(PsiClass psiClass) {
        // Uses the AnnotationUtil-based hasAnnotation, whereas isEmbeddable and isPersistentEntity
        // use the light variant.
        return hasAnnotation(psiClass, JpaEntityAnnotation.MappedSuperclass.getFqn(psiClass.getProject(), ModuleUtil.findModuleForPsiElement(psiClass)));
    }

    public static void registerEntity(@NotNull PsiClass entityClass, @NotNull XmlFile configFile) {
        // Root tag "persistence" selects persistence-unit, any other root selects metadata-model.
        XmlTag rootTag = configFile.getRootTag();
        // A config file without a root tag is logged and left untouched.
        if (rootTag == null) {
            log.warn("Root tag for config file: '" + configFile + "' is null");
            return;
        }
        boolean isPersistent = PERSISTENCE_ROOT_TAG.equals(rootTag.getName());

        addClassTag(configFile, entityClass.getQualifiedName(), isPersistent);
    }

    public static void addClassTag(XmlFile configFile, String qualifiedName, boolean isPersistenceConfig) {

        String configElementTagName = isPersistenceConfig ? PERSISTENCE_UNIT : METADATA_MODEL;

        XmlTag rootTag = configFile.getRootTag();
        // Does nothing when there is no root tag; registerEntity has already checked this before
        // calling.
        if (rootTag == null) {
            return;
        }
        XmlTag configTag = rootTag.findFirstSubTag(configElementTagName);
        // A missing persistence-unit or metadata-model element is created empty, added as the
        // first child of the root, and then used as the parent.
        if (configTag == null) {
            configTag = rootTag.addSubTag(rootTag.createChildTag(configElementTagName, "", null, false), true);
        }

        // A new <class> is placed after the last existing one to keep the class entries grouped.
        XmlTag[] classTags = configTag.findSubTags("class");
        XmlTag lastClassTag = null;
        if (classTags.length != 0) lastClassTag = classTags[classTags.length - 1];

        // The new tag holds the qualified name as its text, as in <class>pkg.Order</class>. There
        // is no check for an existing entry with the same name, so registering twice adds two
        // tags.
        XmlTag newClassTag = configTag.createChildTag("class", "", qualifiedName, false);

        if (lastClassTag == null) {
            // With no class entries yet, the tag is inserted as the first child of the config
            // element.
            configTag.addSubTag(newClassTag, true);
        } else {
            configTag.addAfter(newClassTag, lastClassTag);
        }
    }

    public static <T> T ra(Computable<T> computation) {
        // Short form used throughout this class, with the same behavior as runInReadAction.
        return ApplicationManager.getApplication().runReadAction(computation);
    }

    /**
     * Caches the result on the element under a key derived from the lambda's class name, so each
     * call site gets its own slot. Two call sites that share one lambda class would share a key;
     * the overload with an id exists to tell them apart.
     */
    public static <T> T raPsiCached(@NotNull PsiElement psiElement, @NotNull Computable<T> computation) {
        // CachedValuesManager needs the outer read action. On a cache hit the stored
        // AtomicReference is returned and get() unwraps it, so the computation does not run again
        // until the dependency changes.
        return ra(() -> CachedValuesManager.getCachedValue(psiElement,
                getKeyForClass(computation.getClass()), () -> {
                    // The value is wrapped in an AtomicReference so that a null result can still
                    // be cached and returned through get().
                    AtomicReference<T> result = new AtomicReference<>(computation.compute());
                    // The dependency is the element itself, or its Kotlin source, so the value is
                    // dropped when the platform sees that element change.
                    return CachedValueProvider.Result.create(result, getCacheDependency(psiElement));
                }
        )).get();
    }

    /**
     * Same as the two-argument variant, but the id is added to the key so several computations on
     * one element do not overwrite each other.
     */
    public static <T> T raPsiCached(PsiElement psiElement, String id, Computable<T> computation) {
        // The key name is the lambda class name followed by "_" and the id, as in <lambda class
        // name>_getCollectionType, so different ids on one lambda class get separate slots.
        return ra(() -> CachedValuesManager.getCachedValue(
                psiElement,
                getKeyForClassWithId(computation.getClass(), id),
                () -> {
                    AtomicReference<T> result = new AtomicReference<>(computation.compute());
                    return CachedValueProvider.Result.create(result, getCacheDependency(psiElement));
                }
        )).get();
    }

    /**
     * Like the id variant, but the computation also supplies extra dependencies; a change to any
     * of them drops the cached value.
     */
    public static <T> T raPsiCachedWithDependencies(PsiElement psiElement, String id, Computable<ResultWithDependenciesWrapper<T>> computation) {
        return ra(() -> CachedValuesManager.getCachedValue(
                psiElement,
                getKeyForClassWithId(computation.getClass(), id),
                () -> {
                    // The wrapper's result and dependency list are read right after the
                    // computation. The dependency list must be non-null because toArray is called
                    // on it, and its entries are registered alongside the element's own
                    // dependency.
                    ResultWithDependenciesWrapper<T> wrapper = computation.compute();
                    AtomicReference<T> result = new AtomicReference<>(wrapper.result);
                    return CachedValueProvider.Result.create(result, getCacheDependency(psiElement), wrapper.dependencies.toArray());
                }
        )).get();
    }


    /**
     * For Kotlin light elements, the navigation element (the Kotlin source) is used as the cache
     * dependency. Otherwise the element itself is used. The class is looked up by name so the code
     * also runs when the Kotlin plugin is absent.
     */
    public static PsiElement getCacheDependency(PsiElement psiElement) {
        try {
            Class<?> ktLightElement = Class.forName("org.jetbrains.kotlin.asJava.elements.KtLightElement");
            if (!ktLightElement.isAssignableFrom(psiElement.getClass())) {
                return psiElement;
            }
            return psiElement.getNavigationElement();
        } catch (ClassNotFoundException e) {
            return psiElement;
        }
    }

    @NotNull
    private static <T> Key<CachedValue<T>> getKeyForClass(@NotNull Class<?> providerClass) {
        // Each distinct lambda class has its own class name, and that name becomes the key name.
        final String name = providerClass.getName();
        assert name != null : providerClass + " doesn't have a name; can't be used for cache value provider";
        return getKeyForName(name, globalKeyForProvider);
    }

    @NotNull
    private static <T> Key<CachedValue<T>> getKeyForName(@NotNull String name, ConcurrentMap<String, Key<CachedValue>> keyForProvider) {
        // A plain get serves the common case. On a miss, cacheOrGet stores the new key only if no
        // other thread stored one first and returns the stored key, so racing callers end up
        // sharing one Key.
        Key<CachedValue> key = keyForProvider.get(name);
        if (key == null) {
            key = ConcurrencyUtil.cacheOrGet(keyForProvider, name, Key.create(name));
        }
        return (Key) key;
    }

    @NotNull
    private static <T> Key<CachedValue<T>> getKeyForClassWithId(@NotNull Class<?> providerClass, String id) {
        // Same get-then-cacheOrGet pattern as getKeyForName, on the same shared map, with the id
        // appended to the name.
        final String name = providerClass.getName() + "_" + id;
        Key<CachedValue> key = globalKeyForProvider.get(name);
        if (key == null) {
            key = ConcurrencyUtil.cacheOrGet(globalKeyForProvider, name, Key.create(name));
        }
        return (Key) key;
    }

    public static String calculateIndexName(String prefix, Entity entity, List<String> columns, boolean isUnique) {
        // When the entity has a PSI class, the table name goes through the project's physical
        // naming strategy.
        String tableName = getTableName(entity);
        // Prefix and table name are upper-cased, but appended column names keep their own case.
        StringBuilder text = new StringBuilder((prefix + tableName).toUpperCase());
        // The "_UNQ" suffix length is reserved up front so the suffix still fits after the columns
        // are appended.
        int suffixLength = isUnique ? "_UNQ".length() : 0;
        // Loop stops at the first null column, and appends a column only while the name plus "_",
        // the column and the optional "_UNQ" stay under 30 characters. Example: prefix "IDX_" and
        // table "ORDERS" give "IDX_ORDERS" (10); column "CUSTOMER_ID" (11) makes 10+11+1=22 < 30,
        // so it is added; a further 8-character column would reach 31 and is skipped.
        for (int i = 0; i < columns.size() && columns.get(i) != null && text.length() + columns.get(i).length() + 1 + suffixLength < 30; i++) {
            // The length test sits in the loop condition, so the first column that does not fit
            // ends the loop, and later, shorter columns are not tried.
            text.append("_").append(columns.get(i));
        }
        // Unique example: prefix UK_ and table ORDERS give UK_ORDERS (9). Column CODE (4) gives
        // 9+4+1+4=18 < 30 and is added, making 14 characters, and the final name is
        // UK_ORDERS_CODE_UNQ (18).
        if (isUnique) {
            text.append("_UNQ");
        }
        return text.toString();
    }

    private static String getTableName(Entity entity) {
        // An entity without a PSI class returns its raw table value with no naming strategy
        // applied.
        PsiClass psiClass = entity.getPsiClass();
        String table = entity.getTable();
        if (psiClass != null) {
            Project project = psiClass.getProject();
            return PhysicalNamingStrategy.getInstance(project).toTableName(table);
        } else {
            return table;
        }
    }

    public static void ra(Runnable action) {
        ApplicationManager.getApplication().runReadAction(action);
    }

    @Nullable
    public static Entity.InheritanceType getInheritanceType(PsiClass entityClass) {
        // Returns null when there is no inheritance annotation or no declared strategy; valueOf
        // throws IllegalArgumentException for a strategy name that is not an InheritanceType
        // constant.
        PsiAnnotation annotation = StudioAnnotationUtil.findJpbAnnotation(entityClass, JpaEntityAnnotation.Inheritance);
        if (annotation == null)
            return null;
        String strategyValue = StudioAnnotationUtil.getDeclaredEnumStringValue(annotation, "strategy");
        return strategyValue != null ? Entity.InheritanceType.valueOf(strategyValue) : null;
    }

    public String getTable_(PsiClass entityClass) {
        // Instance entry point to getTable that always asks for the hierarchy-root name.
        return getTable(entityClass, true);
    }

    @Nullable
    public static String getTable(PsiClass entityClass) {
        // Static form that takes the SINGLE_TABLE root's name and is reached through the project
        // service.
        return getInstance(entityClass.getProject()).getTable_(entityClass);
    }

    /**
     * Cached per entity FQN and flag. The key comes from CacheKeyStore so that both flag values
     * get separate slots on the same class.
     */
    @Nullable
    public static String getTable(@NotNull PsiClass entityClass, boolean isTakeNameFromHierarchyRoot) {
        // A class without a qualified name, such as an anonymous class, gets no table and no cache
        // entry.
        String entityFqn = entityClass.getQualifiedName();
        if (StringUtil.isEmpty(entityFqn)) {
            return null;
        }
        // Example key string: EntityUtil#getTable:pkg.Order:true, which CacheKeyStore turns into a
        // Key.
        String keyValue = "EntityUtil#getTable:" + entityFqn + ":" + isTakeNameFromHierarchyRoot;
        Project project = entityClass.getProject();
        Key<CachedValue<String>> key = CacheKeyStore.getInstance(project).getKey(keyValue);

        // The final false tells the manager not to track the returned value itself as a
        // dependency.
        return CachedValuesManager.getManager(project).getCachedValue(
                entityClass,
                key,
                () -> {
                    // Recursion guard: inheritance lookups can come back to this same class. In
                    // that case the result is null, and a null result is cached with only the
                    // class as its dependency.
                    Pair<String, Collection<Object>> tableWithDepends = RecursionManager.doPreventingRecursion(
                            entityClass,
                            false,
                            () -> getTableWithDepends(entityClass, isTakeNameFromHierarchyRoot, project)
                    );

                    if (tableWithDepends == null) {
                        return CachedValueProvider.Result.create(null, entityClass);
                    }

                    // Dependencies include the hierarchy root's class when the name came from it,
                    // so renaming the root's table invalidates children.
                    List<Object> depends = new ArrayList<>();
                    depends.add(entityClass);
                    if (tableWithDepends.second != null) {
                        depends.addAll(tableWithDepends.second);
                    }

                    return CachedValueProvider.Result.create(tableWithDepends.first, depends);
                },
                false
        );
    }

    @Nullable
    private static Pair<String, Collection<Object>> getTableWithDepends(@NotNull PsiClass entityClass, boolean isTakeNameFromHierarchyRoot, Project project) {
        // The explicit name comes from the table annotation's name attribute with an empty
        // default, so a missing annotation gives null and an unnamed one gives an empty string;
        // both count as blank below.
        PsiAnnotation tableAnnotation = StudioAnnotationUtil.findJpbAnnotation(entityClass, JpaEntityAnnotation.Table);
        String table = tableAnnotation == null
                ? null
                : EntityUtil.getAttributeValue(tableAnnotation, "name", "");
        if (StringUtils.isNotBlank(table)) {
            EntityPsi entityPsi = EntityPsi.getInstance(entityClass);
            // With SINGLE_TABLE inheritance, a subclass that has its own @Table name still reports
            // the root's table, because every row lives there.
            if (isTakeNameFromHierarchyRoot) {
                Entity hierarchyRoot = EntityDesignHelper.getHierarchyRoot(entityPsi);
                // The reference comparison excludes the root itself, so a root keeps its own name.
                // Example: a SINGLE_TABLE root Vehicle with table VEHICLES and a subclass Car with
                // @Table(name = "CARS") gives VEHICLES, with Vehicle's class as an extra
                // dependency.
                if (hierarchyRoot != entityPsi && hierarchyRoot != null
                        && EntityDesignHelper.getInheritanceType(hierarchyRoot) == Entity.InheritanceType.SINGLE_TABLE) {
                    return Pair.create(hierarchyRoot.getTable(), Collections.singletonList(hierarchyRoot.getPsiClass()));
                }
            }
        }
        // No explicit name: only @Entity classes get a default name (the entity name), and only
        // when they are top-level or in a JOINED or TABLE_PER_CLASS hierarchy.
        if (StringUtils.isBlank(table)) {
            // A class without @Entity, such as a mapped superclass or an embeddable, gets no
            // table.
            if (!EntityUtil.isPersistentEntity(entityClass)) {
                return null;
            }
            //abstract TABLE_PER_CLASS shouldn't create table
            if (entityClass.hasModifierProperty(PsiModifier.ABSTRACT) &&
                    EntityPsi.getInstance(entityClass).getInheritanceType() == Entity.InheritanceType.TABLE_PER_CLASS &&
                    EntitySearch.getInstance(project).getChildProjectEntities(entityClass.getQualifiedName(), true).size() > 0) {
                return null;
            }
            // With no persistent parent the strategy is null and the check passes; a Car under a
            // SINGLE_TABLE Vehicle returns null here, because it shares the parent's table.
            Entity.InheritanceType inheritanceType = getInheritanceTypeFromNearestPersistentParent(entityClass);
            if (inheritanceType != null && inheritanceType != Entity.InheritanceType.JOINED &&
                    inheritanceType != Entity.InheritanceType.TABLE_PER_CLASS) {
                return null;
            }
            // The default name is the entity name, meaning the @Entity name attribute or else the
            // simple class name, with no naming-strategy conversion.
            String entityName = getInstance(project).getEntityName(entityClass);
            return Pair.create(entityName, null);
        }

        // Names containing quote characters are Java-escaped so they can be embedded in generated
        // source.
        if (StringUtils.isNotBlank(table) && (table.contains("\"") || table.contains("'") || table.contains("`"))) {
            return Pair.create(StringEscapeUtils.escapeJava(table), null);
        }

        return Pair.create(table, null);
    }

    private static Entity.InheritanceType getInheritanceTypeFromNearestPersistentParent(PsiClass entityClass) {
        // Only the nearest persistent parent's strategy is read here, not the hierarchy root's.
        EntityPsi entity = EntityPsi.getInstance(entityClass);
        Entity persistentParent = EntityDesignHelper.getPersistentParent(entity);
        if (persistentParent == null) {
            return null;
        }

        return EntityDesignHelper.getInheritanceType(persistentParent);
    }

    public static int getAllocationSize(@NotNull PsiMember member) {
        // The JPA allocationSize is used when the sequence or table generator qualifies. Otherwise
        // a GenericGenerator's increment_size is read with the Hibernate default as its fallback,
        // and DEFAULT_ALLOCATION_SIZE is the last resort.
        return raPsiCached(member, () -> getParameterValue(member,
                "allocationSize",
                EntityAttribute.DEFAULT_ALLOCATION_SIZE,
                "increment_size",
                getHibernateDefaultIncrementSize(member.getProject()))
        );
    }

    /**
     * Default is 50 only for Hibernate 6 with a sequence-per-entity strategy, else 1.
     */
    public static int getHibernateDefaultIncrementSize(@NotNull final Project project) {
        if (HProjectUtils.isHibernate6Project(project)
                && SequenceSnapshotGenerator.SequenceGeneratorFactory.isSequencePerEntityStrategy(project)) {
            return EntityAttribute.DEFAULT_HIBERNATE6_INCREMENT_SIZE;
        }
        return EntityAttribute.DEFAULT_HIBERNATE_INCREMENT_SIZE;
    }

    public static CustomTypeModel getConverter(@NotNull PsiMember member) {
        return EntityAttributeCacheProvider.getInstance(member.getProject()).getConverter(member);
    }

    public static int getInitialValue(@NotNull PsiMember member) {
        // Same lookup as getAllocationSize, using initialValue and initial_value, with
        // DEFAULT_INITIAL_VALUE as both the JPA default and the generic-generator default.
        return raPsiCached(member, () -> getParameterValue(member, "initialValue", EntityAttribute.DEFAULT_INITIAL_VALUE, "initial_value", EntityAttribute.DEFAULT_INITIAL_VALUE));
    }

    public static int getParameterValue(@NotNull PsiMember member,
                                        @NotNull String parameterName,
                                        @NotNull Integer defaultValue,
                                        String genericGeneratorParameterName,
                                        int genericGeneratorParameterDefaultValue) {
        ModuleUtil.findModuleForPsiElement(member);
        // Finds either a sequence generator or a table generator annotation on the member.
        PsiAnnotation annotation = StudioAnnotationUtil.findJpbAnnotation(
                member,
                JpaAttributeAnnotation.SequenceGenerator,
                JpaAttributeAnnotation.TableGenerator
        );

        // Sequence/table generator values count only when the @GeneratedValue generator matches
        // the @SequenceGenerator name. Otherwise the GenericGenerator parameters are used.
        Long parameterValue = annotation != null && isSuitableGenerator(member)
                ? StudioAnnotationUtil.getDeclaredLongAttributeValue(annotation, parameterName)
                : null;
        if (parameterValue == null) {
            PsiAnnotation genericGeneratorAnn = AnnotationUtil.findAnnotation(member, "org.hibernate.annotations.GenericGenerator");
            if (genericGeneratorAnn != null) {
                Collection<PsiAnnotation> parameterAnnotations = StudioAnnotationUtil.getArrayValueAnnotations(genericGeneratorAnn, "parameters");
                Map<String, String> parametersMap = getParametersMap(parameterAnnotations);
                // A missing or unparsable parameter falls back to the generic-generator default,
                // not to defaultValue. defaultValue applies only when no generator annotation
                // yields a value at all.
                parameterValue = NumberUtils.toLong(parametersMap.get(genericGeneratorParameterName), genericGeneratorParameterDefaultValue);
            }
        }

        // Example: with no JPA generator value and a GenericGenerator parameter increment_size =
        // "10", the result is 10. Long values are narrowed with intValue.
        return parameterValue == null ? defaultValue : parameterValue.intValue();
    }

    public static String getSequenceOrTableGeneratorName(@NotNull PsiMember member) {
        return ra(() -> {
            Module module = ModuleUtil.findModuleForPsiElement(member);

            // Lookup order: the sequenceName of a qualifying sequence generator, then the table
            // attribute of a table generator, then a sequence name derived from a
            // GenericGenerator. The table generator is read without the name-match check.
            String name = "";
            if (isSuitableGenerator(member)) {
                name = StudioAnnotationUtil.getStringAttributeValue(member, JpaAttributeAnnotation.SequenceGenerator.getFqn(member.getProject(), module), "sequenceName");
            }
            if (StringUtils.isEmpty(name)) {
                name = StudioAnnotationUtil.getStringAttributeValue(member, JpaAttributeAnnotation.TableGenerator.getFqn(member.getProject(), module), "table");
            }
            if (StringUtils.isEmpty(name)) {
                PsiAnnotation genericGeneratorAnn = AnnotationUtil.findAnnotation(member, "org.hibernate.annotations.GenericGenerator");
                // A GenericGenerator must have a name, a strategy and at least one parameter
                // before any name is derived; otherwise the result is null.
                if (genericGeneratorAnn == null) {
                    return null;
                }

                String generatorName = AnnotationUtil.getStringAttributeValue(genericGeneratorAnn, "name");
                String generationStrategy = AnnotationUtil.getStringAttributeValue(genericGeneratorAnn, "strategy");
                if (StringUtils.isEmpty(generatorName) || StringUtils.isEmpty(generationStrategy)) {
                    return null;
                }

                Collection<PsiAnnotation> parameterAnnotations = StudioAnnotationUtil.getArrayValueAnnotations(genericGeneratorAnn, "parameters");
                if (parameterAnnotations.isEmpty()) {
                    return null;
                }

                Map<String, String> parametersMap = getParametersMap(parameterAnnotations);
                // A sequence name is derived only for strategies listed as sequence strategies;
                // other strategies yield null.
                name = EntityAttribute.GENERIC_GENERATOR_SEQUENCE_STRATEGIES.contains(generationStrategy) ? getSequenceNameFromGenericGenerator(member, parametersMap) : null;
            }

            return name;
        });
    }

    public static Boolean isSuitableGenerator(@NotNull PsiMember member) {
        // True only when @GeneratedValue names a generator and a sequence generator on the same
        // member has exactly that name; a table generator never matches here. The boxed result is
        // never null.
        Module module = ModuleUtil.findModuleForPsiElement(member);
        String generatorNameGenVal = StudioAnnotationUtil.getStringAttributeValue(member, JpaAttributeAnnotation.GeneratedValue.getFqn(member.getProject(), module), "generator");
        if (StringUtils.isNotEmpty(generatorNameGenVal)) {
            String generatorNameSeqGen = StudioAnnotationUtil.getStringAttributeValue(member, JpaAttributeAnnotation.SequenceGenerator.getFqn(member.getProject(), module), "name");
            if (generatorNameGenVal.equals(generatorNameSeqGen)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static String getParamName(@NotNull PsiAnnotation annotation) {
        // Reads the name attribute with a null default; getParametersMap skips parameter
        // annotations without one.
        return StudioAnnotationUtil.getStringAttributeValue(annotation, "name", null);
    }

    @Nullable
    public static String getAnnotationValue(@NotNull PsiAnnotation annotation) {
        return StudioAnnotationUtil.getStringAttributeValue(annotation, "value", null);
    }

    public static Map<String, String> getParametersMap(Collection<PsiAnnotation> parameterAnnotations) {
        Map<String, String> parametersMap = new HashMap<>();
        // Empty input returns the new, empty, mutable map at once.
        if (parameterAnnotations.isEmpty()) {
            return parametersMap;
        }

        for (PsiAnnotation parameterAnnotation : parameterAnnotations) {
            String paramName = getParamName(parameterAnnotation);
            String paramValue = getAnnotationValue(parameterAnnotation);

            // Parameters with an empty name or value are skipped, and a repeated name keeps its
            // last value.
            if (!StringUtil.isEmpty(paramName) && !StringUtil.isEmpty(paramValue)) {
                parametersMap.put(paramName, paramValue);
            }
        }

        return parametersMap;
    }

    @Nullable
    public static String getSequenceNameFromGenericGenerator(@NotNull PsiMember member, Map<String, String> parametersMap) {
        // An explicit sequence_name wins. Otherwise, with prefer_sequence_per_entity set, the name
        // is the class name plus the suffix, "_SEQ" by default; for example, class Order gives
        // "Order_SEQ".
        String name = parametersMap.get("sequence_name");
        if (StringUtils.isNotEmpty(name)) {
            return name;
        }
        if (Boolean.parseBoolean(parametersMap.get("prefer_sequence_per_entity"))) {
            // A member that is itself a class is used directly; for fields and methods the
            // containing class is used.
            PsiClass entityClass = member instanceof PsiClass ? (PsiClass) member : member.getContainingClass();
            if (entityClass != null && !StringUtils.isEmpty(entityClass.getName())) {
                String suffix = parametersMap.get("sequence_per_entity_suffix");
                if (StringUtils.isEmpty(suffix)) {
                    suffix = "_SEQ";
                }
                // Example: class Invoice with sequence_per_entity_suffix "_GEN" gives Invoice_GEN.
                return entityClass.getName().concat(suffix);
            }
            return name;
        }
        return name;
    }

    @Nullable
    public static String getSequenceGeneratorName(@NotNull PsiMember member) {
        return ra(() -> StudioAnnotationUtil.getStringAttributeValue(member, JpaAttributeAnnotation.SequenceGenerator.getFqn(member.getProject(), ModuleUtil.findModuleForPsiElement(member)), "name"));
    }

    @Nullable
    public static GenericGenerator getGenericGenerator(PsiModifierListOwner owner) {
        // Cached on the owner. Unlike the path in getSequenceOrTableGeneratorName, an empty
        // parameter list still yields a generator, with an empty map.
        return raPsiCached(owner, () -> {
            PsiAnnotation genericGeneratorAnn = AnnotationUtil.findAnnotation(owner, "org.hibernate.annotations.GenericGenerator");
            if (genericGeneratorAnn == null) {
                return null;
            }

            String generatorName = StudioAnnotationUtil.getStringAttributeValue(genericGeneratorAnn, "name", null);
            String generationStrategy = StudioAnnotationUtil.getStringAttributeValue(genericGeneratorAnn, "strategy", null);
            if (StringUtils.isEmpty(generatorName) || StringUtils.isEmpty(generationStrategy)) {
                return null;
            }

            Collection<PsiAnnotation> parameterAnnotations = StudioAnnotationUtil.getArrayValueAnnotations(genericGeneratorAnn, "parameters");
            Map<String, String> parametersMap = getParametersMap(parameterAnnotations);
            return new GenericGenerator(generatorName, generationStrategy, parametersMap);
        });
    }

    @Nullable
    public static PsiMember getIdMember(PsiClass entityClass) {
        // Each of these six lookups passes an AttributeUtil predicate to
        // getEntityMemberByPredicate and returns the first matching member, or null.
        return getEntityMemberByPredicate(entityClass, AttributeUtil::isIdField);
    }

    @Nullable
    public static PsiMember getVersionMember(PsiClass entityClass) {
        return getEntityMemberByPredicate(entityClass, AttributeUtil::isVersionField);
    }

    @Nullable
    public static PsiMember getCreatedDateMember(PsiClass entityClass) {
        return getEntityMemberByPredicate(entityClass, AttributeUtil::isCreatedDateField);
    }

    @Nullable
    public static PsiMember getCreatedByMember(PsiClass entityClass) {
        return getEntityMemberByPredicate(entityClass, AttributeUtil::isCreatedByField);
    }

    @Nullable
    public static PsiMember getLastModifiedDateMember(PsiClass entityClass) {
        return getEntityMemberByPredicate(entityClass, AttributeUtil::isLastModifiedDateField);
    }

    @Nullable
    public static PsiMember getLastModifiedByMember(PsiClass entityClass) {
        return getEntityMemberByPredicate(entityClass, AttributeUtil::isLastModifiedByField);
    }

    public static PsiMember getEntityMemberByPredicate(PsiClass entityClass, Predicate<PsiMember> predicate) {
        // All fields and methods, inherited ones included, are scanned in the order the platform
        // returns them, and the first member that passes the predicate is returned.
        final PsiField[] fields = entityClass.getAllFields();
        // Fields are checked before methods, so a matching field wins.
        final PsiMethod[] methods = entityClass.getAllMethods();
        List<PsiMember> members = new ArrayList<>(Arrays.asList(fields));
        members.addAll(Arrays.asList(methods));
        for (PsiMember member : members) {
            if (predicate.test(member))
                return member;
        }
        return null;
    }

    public static boolean isMemberHaveAttributeAnnotations(PsiMember psiMember) {
        // A member with no annotations exits early, before the annotation helper is asked.
        PsiAnnotation[] memberAnnotations = psiMember.getAnnotations();
        if (memberAnnotations.length == 0) {
            return false;
        }
        AnnotationHelper annotationHelper = AnnotationHelper.getInstance(psiMember.getProject());
        // The module is looked up again for each registered annotation; the member counts when any
        // of its annotation FQNs equals one of the resolved FQNs.
        List<String> fqns = StreamEx.of(annotationHelper.collectAnnotations()
                        .entrySet())
                .map(entry -> entry.getValue().getFqn(psiMember.getProject(), ModuleUtil.findModuleForPsiElement(psiMember)))
                .toList();
        return StreamEx.of(memberAnnotations)
                .anyMatch(it -> fqns.contains(it.getQualifiedName()));
    }

    public static Map<String, String> getAttributeOverrides(PsiAnnotation attrOverridesAnnotation, boolean isAssociation) {
        // Maps override name to column name. A later override with the same name replaces an
        // earlier one, and a null container gives an empty map.
        Map<String, String> columnOverrides = new HashMap<>();
        if (attrOverridesAnnotation != null) {
            Collection<PsiAnnotation> overrideAnnotations = StudioAnnotationUtil.getArrayValueAnnotations(attrOverridesAnnotation, "value");
            for (PsiAnnotation overrideAnn : overrideAnnotations) {
                AttributeOverride attributeOverride = extractAttributeOverride(overrideAnn, isAssociation);
                if (attributeOverride != null) {
                    columnOverrides.put(attributeOverride.getName(), attributeOverride.getColumn());
                }
            }
        }
        return columnOverrides;
    }

    @Nullable
    private static AttributeOverride extractAttributeOverride(PsiAnnotation attrOver, boolean isAssociation) {
        String fieldName = AnnotationUtil.getStringAttributeValue(attrOver, "name");
        // Associations read joinColumns and plain attributes read column. Only a single nested
        // annotation is accepted, so an array of join columns is not a PsiAnnotation and the
        // method returns null.
        PsiAnnotationMemberValue columnValue = attrOver.findDeclaredAttributeValue(isAssociation ? "joinColumns" : "column");
        if (fieldName != null && columnValue instanceof PsiAnnotation) {
            PsiAnnotation columnAnn = (PsiAnnotation) columnValue;
            String columnName = AnnotationUtil.getStringAttributeValue(columnAnn, "name");
            // A missing column name becomes an empty string. Unique, nullable, length, precision
            // and scale are set only when present, while columnDefinition is always copied from
            // its declared value.
            AttributeOverride attributeOverride = new AttributeOverride(fieldName, columnName == null ? "" : columnName);
            Boolean unique = AnnotationUtil.getBooleanAttributeValue(columnAnn, "unique");
            if (unique != null) {
                attributeOverride.setUnique(unique);
            }
            Boolean nullable = AnnotationUtil.getBooleanAttributeValue(columnAnn, "nullable");
            if (nullable != null) {
                attributeOverride.setNullable(nullable);
            }
            attributeOverride.setColumnDefinition(AnnotationUtil.getDeclaredStringAttributeValue(columnAnn, "columnDefinition"));
            Long length = AnnotationUtil.getLongAttributeValue(columnAnn, "length");
            if (length != null)
                attributeOverride.setLength(length.intValue());
            Long precision = AnnotationUtil.getLongAttributeValue(columnAnn, "precision");
            if (precision != null)
                attributeOverride.setPrecision(precision.intValue());
            Long scale = AnnotationUtil.getLongAttributeValue(columnAnn, "scale");
            if (scale != null)
                attributeOverride.setScale(scale.intValue());

            return attributeOverride;
        }
        return null;
    }

    public static List<PsiField> filterActualFields(PsiField[] fields) {
        // Keeps the fields that pass isActualEntityField, in input order, under a single read
        // action.
        List<PsiField> result = new ArrayList<>();
        ra(() -> {
            for (PsiField field : fields) {
                if (EntityUtil.isActualEntityField(field)) {
                    result.add(field);
                }
            }
        });
        return result;
    }

    public static List<Index> getUniqueConstraints(PsiAnnotation annotation) {
        // Copies the keys of the insertion-ordered map, so constraints come back in declaration
        // order without duplicates.
        return new ArrayList<>(getUniqueConstraintsMap(annotation).keySet());
    }

    public static Index getUniqueConstraint(PsiAnnotation annotation) {
        Map<Index, PsiAnnotation> constraints = new LinkedHashMap<>();
        collectUniqueIndexes(constraints, annotation);
        // Only the first constraint found is returned.
        return constraints.isEmpty() ? null : constraints.keySet().stream().findFirst().orElse(null);
    }

    public static Map<Index, PsiAnnotation> getUniqueConstraintsMap(PsiAnnotation annotation) {
        Map<Index, PsiAnnotation> constraints = new LinkedHashMap<>();
        // Each element of uniqueConstraints is one constraint annotation, turned into an Index
        // flagged as unique.
        Collection<PsiAnnotation> constraintAnnotations = StudioAnnotationUtil.getArrayValueAnnotations(annotation, "uniqueConstraints");
        for (PsiAnnotation constraintAnn : constraintAnnotations) {
            collectUniqueIndexes(constraints, constraintAnn);
        }
        return constraints;
    }

    public static void collectUniqueIndexes(Map<Index, PsiAnnotation> constraints, PsiAnnotation anntMemberValue) {
        // Column names go into a LinkedHashSet, so order is kept and repeats are dropped:
        // columnNames = {"a", "b", "a"} gives [a, b].
        String idxName = AnnotationUtil.getStringAttributeValue(anntMemberValue, "name");
        LinkedHashSet<String> attrs = new LinkedHashSet<>();
        PsiAnnotationMemberValue columnNames = anntMemberValue.findAttributeValue("columnNames");
        // Array values are read element by element, and a single value written without braces is
        // read as one column. An absent attribute yields its empty default array, so the
        // constraint is dropped.
        if (columnNames instanceof PsiArrayInitializerMemberValue) {
            for (PsiAnnotationMemberValue columnListValue : ((PsiArrayInitializerMemberValue) columnNames).getInitializers()) {
                collectUniqueColumnName(attrs, columnListValue);
            }
        } else if (columnNames != null) {
            collectUniqueColumnName(attrs, columnNames);
        }
        // Constraints without columns are dropped. Equal Index keys overwrite each other in the
        // map.
        if (!attrs.isEmpty()) {
            // Both boolean flags are true for every constraint, whereas collectIndexes passes the
            // unique attribute and false.
            constraints.put(new Index(idxName, attrs, true, true), anntMemberValue);
        }
    }

    private static void collectUniqueColumnName(LinkedHashSet<String> attrs, PsiAnnotationMemberValue annotationMemberValue) {
        // A literal contributes its value; anything else, such as a constant reference,
        // contributes its source text, so NAME_COL stays the identifier rather than its value.
        if (annotationMemberValue instanceof PsiLiteralExpression) {
            attrs.add(String.valueOf(((PsiLiteralExpression) annotationMemberValue).getValue()));
        } else {
            attrs.add(String.valueOf(annotationMemberValue.getText()));
        }
    }

    public static LinkedHashSet<AttributeOverride> getAttributeOverrides(PsiModifierListOwner listOwner, boolean isAssociation) {
        // isAssociation chooses between association overrides and attribute overrides, each in
        // single and container form.
        Project project = listOwner.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(listOwner);
        String singleAnnFqn = isAssociation
                ? JpaAttributeAnnotation.AssociationOverride.getFqn(project, module)
                : JpaAttributeAnnotation.AttributeOverride.getFqn(project, module);
        String collectionAnnFqn = isAssociation
                ? JpaAttributeAnnotation.AssociationOverrides.getFqn(project, module)
                : JpaAttributeAnnotation.AttributeOverrides.getFqn(project, module);

        // Repeated single annotations and the container's values are merged.
        List<PsiAnnotation> attrOverrideAnnotations = new ArrayList<>(AnnotationUtil.findAllAnnotations(
                listOwner, Collections.singletonList(singleAnnFqn),
                false));
        PsiAnnotation attrOverridesAnn = AnnotationUtil.findAnnotation(listOwner, collectionAnnFqn);
        if (attrOverridesAnn != null) {
            attrOverrideAnnotations.addAll(StudioAnnotationUtil.getArrayValueAnnotations(attrOverridesAnn, "value"));
        }
        // The LinkedHashSet keeps discovery order, with repeated single annotations first and
        // container values after; overrides that are equal under AttributeOverride's equals
        // collapse into one.
        LinkedHashSet<AttributeOverride> columnOverrides = new LinkedHashSet<>();
        for (PsiAnnotation overrideAnn : attrOverrideAnnotations) {
            AttributeOverride attributeOverride = extractAttributeOverride(overrideAnn, isAssociation);
            if (attributeOverride != null) {
                columnOverrides.add(attributeOverride);
            }
        }
        return columnOverrides;
    }

    public static List<NamedQuery> getNamedQueries(PsiClass entityClass) {
        // Gathers repeated @NamedQuery annotations and the value array of @NamedQueries, then
        // converts each; ones without a name or query are dropped.
        Project project = entityClass.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(entityClass);
        List<PsiAnnotation> namedQueryAnnotations = new ArrayList<>(
                AnnotationUtil.findAllAnnotations(
                        entityClass, Collections.singletonList(JpaEntityAnnotation.NamedQuery.getFqn(project, module)),
                        false));
        PsiAnnotation namedQueriesAnn = AnnotationUtil.findAnnotation(entityClass, JpaEntityAnnotation.NamedQueries.getFqn(project, module));
        if (namedQueriesAnn != null) {
            namedQueryAnnotations.addAll(StudioAnnotationUtil.getArrayValueAnnotations(namedQueriesAnn, "value"));
        }
        List<NamedQuery> result = new ArrayList<>();
        for (PsiAnnotation namedQueryAnn : namedQueryAnnotations) {
            NamedQuery namedQuery = convertAnnotationToNamedQuery(namedQueryAnn);
            if (namedQuery != null) {
                result.add(namedQuery);
            }
        }
        return result;
    }

    @Nullable
    public static NamedQuery convertAnnotationToNamedQuery(PsiAnnotation namedQueryAnn) {
        // Any exception while reading the annotation makes this method return null instead of
        // propagating.
        try {
            String name = AnnotationUtil.getStringAttributeValue(namedQueryAnn, "name");
            PsiAnnotationMemberValue queryAnn = namedQueryAnn.findAttributeValue("query");
            if (StringUtil.isNotEmpty(name) && queryAnn != null) {
                // A missing lockMode gives NONE, and an unknown constant name also falls back to
                // NONE through parseEnum.
                String lockModeValue = StudioAnnotationUtil.getDeclaredEnumStringValue(namedQueryAnn, "lockMode");
                LockModeType lockModeType = lockModeValue == null ? LockModeType.NONE
                        : StringUtil.parseEnum(lockModeValue, LockModeType.NONE, LockModeType.class);
                return new NamedQuery(name, StudioAnnotationUtil.extractStringFromAnnotationAttrValue(queryAnn), lockModeType);
            }
        } catch (Exception e) {
            // ignored
        }

        return null;
    }

    public static List<Index> getIndexes(PsiAnnotation annotation) {
        // Indexes come back in the declaration order of the indexes array.
        return new ArrayList<>(getIndexesMap(annotation).keySet());
    }

    public static Map<Index, PsiAnnotation> getIndexesMap(PsiAnnotation annotation) {
        Map<Index, PsiAnnotation> indexes = new LinkedHashMap<>();
        Collection<PsiAnnotation> indexAnnotations = StudioAnnotationUtil.getArrayValueAnnotations(annotation, "indexes");
        for (PsiAnnotation indexAnnotation : indexAnnotations) {
            collectIndexes(indexes, indexAnnotation);
        }
        return indexes;
    }

    @Nullable
    public static Index getIndex(PsiAnnotation indexAnnotation) {
        // A single index annotation gives its Index, or null when its columnList is blank.
        Map<Index, PsiAnnotation> indexes = new LinkedHashMap<>();
        collectIndexes(indexes, indexAnnotation);
        if (indexes.isEmpty()) {
            return null;
        }

        return indexes.keySet().iterator().next();
    }

    public static String getComment(PsiModifierListOwner psiElement) {
        // Reads the value of Hibernate's comment annotation and caches it on the element.
        return raPsiCached(
                psiElement,
                () -> StudioAnnotationUtil.getStringAttributeValue(psiElement, "org.hibernate.annotations.Comment", "value")
        );
    }

    private static void collectIndexes(Map<Index, PsiAnnotation> indexes, PsiAnnotation anntMemberValue) {
        String name = AnnotationUtil.getStringAttributeValue(anntMemberValue, "name");
        String columnList = AnnotationUtil.getStringAttributeValue(anntMemberValue, "columnList");
        // columnList is split on commas and each name is trimmed; for example "a, b,a" gives
        // {a,b}.
        if (StringUtils.isNotBlank(columnList)) {
            LinkedHashSet<String> attrs =
                    Arrays.stream(StringUtils.split(columnList, ","))
                            .map(StringUtils::trim)
                            .collect(Collectors.toCollection(LinkedHashSet::new));
            // A missing unique attribute counts as non-unique, and the last flag is false, which
            // sets these apart from the unique constraints built in collectUniqueIndexes.
            Boolean unique = AnnotationUtil.getBooleanAttributeValue(anntMemberValue, "unique");
            indexes.put(new Index(name, attrs, unique != null && unique, false), anntMemberValue);
        }
    }

    @Nullable
    private static HibernateCustomTypeModel collectTypes(PsiAnnotation anntMemberValue) {
        // defaultForType matters only as present or absent; its FQN is not stored. The model
        // returned by the service gets this annotation's name set on it before it is returned.
        String fqn = StudioAnnotationUtil.getDeclaredReferenceFqnStringValue(anntMemberValue, "typeClass");
        String name = AnnotationUtil.getStringAttributeValue(anntMemberValue, "name");
        String defaultForType = StudioAnnotationUtil.getDeclaredReferenceFqnStringValue(anntMemberValue, "defaultForType");
        if (StringUtils.isNotBlank(fqn)) {
            HibernateCustomTypeModel customTypeModel = HibernateCustomTypeService.getInstance(anntMemberValue.getProject()).getCustomTypeByFqn(fqn);
            if (customTypeModel != null) {
                customTypeModel.setName(name);
                customTypeModel.setDefaultForType(defaultForType != null);
            }
            // A type whose class is not known to the service gives null, same as a missing
            // typeClass.
            return customTypeModel;
        }
        return null;
    }

    public static boolean isContainEntity(@NotNull PsiFile psiFile) {
        // True when any top-level class in the file passes isEntity; files that are not class
        // owners give false.
        return psiFile instanceof PsiClassOwner
                && StreamEx.of(((PsiClassOwner) psiFile).getClasses())
                .anyMatch(EntityUtil::isEntity);
    }

    @Contract("null -> null")
    @Nullable
    public static EntityPsi getFirstEntity(@Nullable PsiFile psiFile) {
        if (!(psiFile instanceof PsiClassOwner))
            return null;

        // The first entity class in file order is wrapped as an EntityPsi.
        return StreamEx.of(((PsiClassOwner) psiFile).getClasses())
                .findFirst(EntityUtil::isEntity)
                .map(EntityPsi::getInstance)
                .orElse(null);
    }

    public static String getPackageName(PsiClass psiClass) {
        // A class without a qualified name gives an empty package name rather than null.
        String qualifiedName = psiClass.getQualifiedName();
        if (qualifiedName == null) {
            return "";
        } else {
            return ClassUtil.extractPackageName(qualifiedName);
        }
    }

    @Contract("null -> null")
    @Nullable
    public static PsiClass getEntityClass(@Nullable final PsiFile file) {
        return getEntityClass(file, true);
    }

    @Contract("null, _ -> null")
    @Nullable
    public static PsiClass getEntityClass(@Nullable final PsiFile file, boolean checkIsEntity) {
        // Classes are read from the navigation element, so a compiled class maps to its source;
        // only the first class is considered.
        if (file instanceof PsiClassOwner && ((PsiClassOwner) file).getClasses().length != 0) {
            PsiClass[] classes = ((PsiClassOwner) file.getNavigationElement()).getClasses();
            if (classes.length == 0) return null;
            PsiClass psiClass = classes[0];
            // With checkIsEntity false, the first class is returned whether or not it is an
            // entity.
            return checkIsEntity ? (isEntity(psiClass) ? psiClass : null) : psiClass;
        } else {
            return null;
        }
    }

    public static PsiClass getPsiClass(String classFqn, Project project) {
        JavaPsiFacade javaPsiFacade = JavaPsiFacade.getInstance(project);
        // Searches project and library scope, and returns null when the class is not found.
        return javaPsiFacade.findClass(classFqn, GlobalSearchScope.allScope(project));
    }

    public static PsiClass getPsiClass(Entity entity, Project project) {
        // An EntityPsi already holds its class; other Entity kinds are resolved by FQN.
        if (entity instanceof EntityPsi) {
            return entity.getPsiClass();
        } else {
            return getPsiClass(entity.getFqn(), project);
        }
    }

    public static String getPluralFormEntityName(String entityName, EntityAttribute.Cardinality cardinality) {
        // Example: Order with a to-many cardinality gives the plural of order from HProjectUtils;
        // a to-one or null cardinality gives just order.
        String invName = StringUtil.decapitalize(entityName);
        if (cardinality != null && cardinality.isToMany()) {
            invName = HProjectUtils.pluralForm(invName);
        }
        return invName;
    }

    @Nullable
    public static EntityAttribute createInverseAttribute(@NotNull EntityAttribute attribute,
                                                         @NotNull EntityPsi entity,
                                                         boolean showWindow,
                                                         @Nullable String name,
                                                         @Nullable String columnName) {
        // Only attributes whose type is an EntityPsi get an inverse; any other type returns null
        // and nothing is written.
        if (attribute.getType() instanceof EntityPsi) {
            EntityPsi relatedEntity = (EntityPsi) attribute.getType();
            // EntityDesignHelper derives the inverse side's cardinality from the original
            // attribute's cardinality.
            EntityAttribute.Cardinality cardinality = EntityDesignHelper.getCardinalityForMappedBy(attribute.getCardinality());

            String entityName = entity.getName();
            if (entityName == null) {
                entityName = entity.getClassName();
            }

            Project project = entity.getPsiClass().getProject();
            // The name and column default from the owning entity: its decapitalized, possibly
            // pluralized name, and a column generated for that name.
            String invName = name == null
                    ? getPluralFormEntityName(entityName, cardinality)
                    : name;
            String invColumn = columnName == null
                ? EntityDesignHelper.getInstance(project)
                    .generateAttributeColumnName(
                        invName,
                        EntityAttribute.MappingType.ASSOCIATION, cardinality, entity, true
                )
                : columnName;
            EntityAttributeModel mappedByAttribute = new EntityAttributeModel(
                    invName, entity,
                    EntityAttribute.MappingType.ASSOCIATION,
                    invColumn,
                    cardinality);
            mappedByAttribute.setCollectionType(attribute.getCollectionType());
            if (attribute.getAssociationType() != null) {
                // When the original has an association type, the new side gets its inverse.
                mappedByAttribute.setAssociationType(attribute.getAssociationType().getInverseType());
            }

            // The new inverse side becomes the owner only when the original attribute is not the
            // owner.
            if (!attribute.isOwner()) {
                makeAttributeOwner(mappedByAttribute, attribute, relatedEntity, project);
            } else {
                mappedByAttribute.setOwner(false);
            }

            CreateAttributeWindow createAttributeWindow = new CreateAttributeWindow(
                    project,
                    relatedEntity,
                    mappedByAttribute,
                    EntityResourceBundle.message("AttributePropertiesPanel.createMappedAttribute"),
                    false);
            // The properties listed in MappedByValueChangeListener.READ_ONLY_PROPERTIES are locked
            // in the dialog, and cancelling does not remove an inverse attribute.
            createAttributeWindow.setReadOnly(MappedByValueChangeListener.READ_ONLY_PROPERTIES, true);
            createAttributeWindow.setRemoveInverseAttributeOnCancel(false);
            if (columnName != null) {
                createAttributeWindow.predefineColumnName(columnName);
            }

            EntityAttribute createdAttribute;

            // With showWindow, cancelling the dialog returns null before anything is written; the
            // attribute from the dialog, possibly edited, is then written instead of the prepared
            // model.
            if (showWindow) {
                if (!createAttributeWindow.showAndGet()) {
                    return null;
                }
                createdAttribute = createAttributeWindow.getAttribute();
            } else {
                createdAttribute = mappedByAttribute;
            }

            final EntityModel model = relatedEntity.getModel();
            // The attribute is written in a write command so it can be undone, then the editor
            // moves to the new element.
            WriteCommandAction.writeCommandAction(project).run(
                    () -> {
                        // The attribute is added to the related entity's class, with -1 passed as
                        // the position argument to addAttribute.
                        PsiElement psiElement = EntityWriter.getInstance(relatedEntity.getPsiClass())
                                .addAttribute(model, relatedEntity.getPsiClass(), createdAttribute, -1);
                        if (psiElement instanceof Navigatable) {
                            ((Navigatable) psiElement).navigate(true);
                        }
                    }
            );
            return createdAttribute;
        }
        return null;
    }

    @Nullable
    public static EntityAttribute createInverseAttribute(EntityAttribute attribute, EntityPsi entity, boolean showWindow) {
        // Convenience form that uses the default name and column.
        return createInverseAttribute(attribute, entity, showWindow, null, null);
    }

    public static void makeAttributeOwner(
            EntityAttributeModel attributeModel,
            EntityAttribute relatedAttribute,
            Entity entity,
            Project project
    ) {
        // The model becomes the owning side, and mappedBy is cleared at the end so the owner is
        // left with no mappedBy value.
        attributeModel.setOwner(true);
        // The model's type must be an EntityPsi, since it is cast without a check.
        EntityPsi type = (EntityPsi) attributeModel.getType();
        EntityAttribute idAttribute = type.getIdAttributeOrNull();
        EntityAttribute.Cardinality cardinality = attributeModel.getCardinality();
        // An embedded id gets one join column per key column; otherwise MANY_TO_MANY gets a join
        // table and ONE_TO_ONE gets a join column.
        if (idAttribute != null && idAttribute.isEmbedded()) {
            // An embedded id on the target takes precedence over the cardinality cases. Without
            // one, a cardinality other than MANY_TO_MANY or ONE_TO_ONE gets no join settings here.
            attributeModel.setJoinColumns(generateJoinColumns(attributeModel, type));
        } else if (cardinality == EntityAttribute.Cardinality.MANY_TO_MANY) {
            attributeModel.setJoinTable(new JoinTable());
            fillJoinTable(
                    attributeModel,
                    relatedAttribute,
                    entity,
                    project
            );
        } else if (cardinality == EntityAttribute.Cardinality.ONE_TO_ONE) {
            fillJoinColumn(
                    attributeModel,
                    relatedAttribute,
                    entity,
                    project
            );
        }
        attributeModel.setMappedBy(null);
    }

    public static LinkedHashMap<String, String> generateJoinColumns(EntityAttribute attr, Entity attrType) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        // Without a composite key type the map stays empty.
        if (attrType.getCompKeyType() == null) {
            return result;
        }
        String attrName = HProjectUtils.toUnderscore(attr.getName());
        // Transient key attributes and those without a column are skipped. Example with key
        // columns id and code: the entries map <attribute in underscores>_ID to ID and <attribute
        // in underscores>_CODE to CODE.
        attrType.getCompKeyType().getAttributes().stream()
                .filter(it -> !it.isTransient() && StringUtils.isNotBlank(it.getColumn()))
                .forEach(it -> {
                    String embColumn = it.getColumn().toUpperCase();
                    // Key is "<attr in underscores>_<COLUMN>", and the value is the upper-cased
                    // key column.
                    result.put(attrName + "_" + embColumn, embColumn);
                });
        return result;
    }

    public static void fillJoinTable(
            EntityAttributeModel attribute,
            EntityAttribute relatedAttribute,
            Entity entity,
            Project project
    ) {
        // When the other side already owns a real join table, not the NULL_ANNOTATION placeholder,
        // the same table name is reused with the join and inverse columns swapped.
        if (relatedAttribute != null && relatedAttribute.isOwner() && relatedAttribute.getJoinTable() != JoinTable.NULL_ANNOTATION) {
            JoinTable relatedJoinTable = relatedAttribute.getJoinTable();
            // Mirrors the owner's join table by swapping join and inverse columns.
            JoinTable joinTable = new JoinTable(
                    relatedJoinTable.getName(),
                    relatedJoinTable.getInverseJoinColumns(),
                    relatedJoinTable.getJoinColumns()
            );
            attribute.setJoinTable(joinTable);
        } else {
            Entity relatedEntity = (Entity) attribute.getType();

            EntityDesignHelper entityDesignHelper = EntityDesignHelper.getInstance(project);
            // Otherwise the join table is named from the entity's table and the attribute name,
            // and one generated join column is added.
            String joinTableName = entityDesignHelper.generateJoinTableName(entity.getTable(), attribute.getName());
            boolean isItselfRef = Objects.equals(entity.getFqn(), relatedEntity.getFqn());
            // Self-references get "_1"/"_2" suffixes so the two columns differ.
            JoinColumn joinColumn = new JoinColumn(
                    entityDesignHelper.generateJoinColumnName(entity, isItselfRef ? "_1" : ""),
                    entityDesignHelper.generateInverseJoinColumnName(attribute, isItselfRef ? "_2" : "")
            );

            JoinTable joinTable = new JoinTable(joinTableName);
            joinTable.getJoinColumns().add(joinColumn);

            attribute.setJoinTable(joinTable);
        }
    }

    public static void fillJoinColumn(
            EntityAttributeModel attribute,
            EntityAttribute relatedAttribute,
            Entity entity,
            Project project
    ) {
        // The owner's join columns are reused only when the related side owns some and this entity
        // has no embedded id. Otherwise one physical column is generated, suffixed with _1 for a
        // self-reference.
        EntityAttribute idAttribute = entity.getIdAttributeOrNull();
        boolean isEmbedded = idAttribute != null && idAttribute.isEmbedded();
        if (relatedAttribute != null && relatedAttribute.isOwner() && !relatedAttribute.getJoinColumns().isEmpty() && !isEmbedded) {
            LinkedHashMap<String, String> joinColumns = relatedAttribute.getJoinColumns();
            attribute.setJoinColumns(joinColumns);
        } else {
            Entity relatedEntity = (Entity) attribute.getType();
            boolean isItselfRef = Objects.equals(entity.getFqn(), relatedEntity.getFqn());
            attribute.setColumnPhysical(
                    EntityDesignHelper.getInstance(project)
                            .generateJoinColumnName(entity, isItselfRef ? "_1" : "")
            );
        }
    }

    public static Boolean isIdAttrWithSequenceOrAutoStrategy(EntityAttribute attribute, Project project) {
        // SEQUENCE qualifies for any id, AUTO qualifies only in Hibernate projects, and non-id
        // attributes never qualify.
        return (attribute.isId() &&
                (attribute.getGeneratedStrategy() == EntityAttribute.GeneratedStrategy.SEQUENCE ||
                        (attribute.getGeneratedStrategy() == EntityAttribute.GeneratedStrategy.AUTO &&
                                HProjectUtils.isHibernateProject(project))));
    }

    public static Map<String, String> getNamedEntityGraphs(PsiClass entityClass) {
        Project project = entityClass.getProject();
        Module module = ModuleUtil.findModuleForPsiElement(entityClass);

        // Repeated @NamedEntityGraph annotations and the @NamedEntityGraphs container are merged
        // and keyed by name in discovery order; unnamed graphs are skipped, and a repeated name
        // keeps its last text.
        List<PsiAnnotation> namedEntityGraphAnnotations = new ArrayList<>(
                AnnotationUtil.findAllAnnotations(
                        entityClass, Collections.singletonList(JpaEntityAnnotation.NamedEntityGraph.getFqn(project, module)),
                        false));
        PsiAnnotation namedEntityGraphsAnn = AnnotationUtil.findAnnotation(entityClass, JpaEntityAnnotation.NamedEntityGraphs.getFqn(project, module));
        if (namedEntityGraphsAnn != null) {
            namedEntityGraphAnnotations.addAll(StudioAnnotationUtil.getArrayValueAnnotations(namedEntityGraphsAnn, "value"));
        }

        Map<String, String> result = new LinkedHashMap<>();
        CodeStyleSettings codeStyleSettings = CodeStyle.getSettings(project);
        CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(project);
        // One empty scratch Java file is created per call and reused for every annotation in the
        // loop.
        PsiFile tempFile = PsiFileFactory.getInstance(project).createFileFromText(
                "temp.java",
                JavaFileType.INSTANCE,
                ""
        );
        for (PsiAnnotation annotation : namedEntityGraphAnnotations) {
            String name = AnnotationUtil.getStringAttributeValue(annotation, "name");
            if (StringUtil.isNotEmpty(name)) {
                String annotationText = annotation.getText();
                if (annotation.getLanguage() == JavaLanguage.INSTANCE) {
                    // Java annotations are copied into a scratch file and reformatted for text,
                    // then removed so the scratch file can be reused.
                    PsiElement tempAnn = tempFile.add(annotation);
                    // Reformatting runs with the project's current code style applied as temporary
                    // settings and covers the whole scratch file, which at that point holds only
                    // this annotation.
                    CodeStyle.doWithTemporarySettings(project, codeStyleSettings,
                            () -> codeStyleManager.reformat(tempFile)
                    );
                    result.put(name, tempAnn.getText());
                    tempAnn.delete();
                } else {
                    // Annotations in languages other than Java keep their source text unformatted.
                    result.put(name, annotationText);
                }
            }
        }
        return result;
    }

    public static void makeUniqueAttrNames(Entity entity, List<EntityAttributeModel> attributes) {
        // The names of all the entity's attributes seed the set, so new attributes avoid existing
        // names as well as each other. Example: with an existing attribute called name, two new
        // attributes called name become name1 and name2.
        Set<String> allAttrNames = entity.getAllAttributes().stream()
                .map(EntityAttribute::getName)
                .collect(Collectors.toSet());
        for (EntityAttributeModel attribute : attributes) {
            String attrName = attribute.getName();
            // Set.add tells whether the name is taken. Duplicates get the first free number, for
            // example "name" becomes "name1", and each new name is reserved for later attributes.
            if (!allAttrNames.add(attrName)) {
                attribute.setName(makeUniqueAttrName(attrName, 1, allAttrNames));
            }
        }
    }

    private static String makeUniqueAttrName(
            String name,
            Integer idx,
            Set<String> allAttrNames
    ) {
        // Tries name plus idx and recurses with idx + 1 on a clash; a successful candidate is
        // added to the set as part of the check itself.
        String newName = name + idx;
        if (allAttrNames.add(newName)) {
            return newName;
        } else {
            return makeUniqueAttrName(name, idx + 1, allAttrNames);
        }
    }

    /**
     * Holds a computed result together with the extra objects that raPsiCachedWithDependencies
     * registers as cache dependencies; the list must be non-null.
     */
    public static class ResultWithDependenciesWrapper<T> {
        private T result;
        private List<Object> dependencies;

        public ResultWithDependenciesWrapper(T result, List<Object> dependencies) {
            this.result = result;
            this.dependencies = dependencies;
        }

        public T getResult() {
            return result;
        }

        public void setResult(T result) {
            this.result = result;
        }

        public List<Object> getDependencies() {
            return dependencies;
        }

        public void setDependencies(List<Object> dependencies) {
            this.dependencies = dependencies;
        }
    }

    public static String getRevisionNumberType(Project project, TemplateHelper templateHelper) {
        // Starts from the Integer FQN and switches to the revision number attribute's type when
        // the project has a revision entity whose revision number is not primitive; the result
        // passes through TemplateHelper.convertType.
        String revisionNumberType = Datatypes.BasicDatatype.Integer.getFqn();
        Query<PsiClass> projectRevisionEntities =
                JpaAnnotationHelper.Companion.findAnnotatedClasses(
                        "org.hibernate.envers.RevisionEntity",
                        GlobalSearchScope.projectScope(project),
                        project
                );
        // Only the first revision entity found in project scope is used, and a null query result
        // is tolerated.
        PsiClass projectRevisionEntity = projectRevisionEntities != null ? projectRevisionEntities.findFirst() : null;
        if (projectRevisionEntity != null) {
            // Matches attributes whose PSI element carries the Envers revision number annotation;
            // the first one found decides.
            Optional<EntityAttribute> revisionNumberAttribute = EntityPsi.getInstance(projectRevisionEntity)
                    .getAllAttributes().stream()
                    .filter(it -> it.getPsiElement() instanceof PsiModifierListOwner
                            && ((PsiModifierListOwner) it.getPsiElement()).hasAnnotation("org.hibernate.envers.RevisionNumber"))
                    .findFirst();
            if (revisionNumberAttribute.isPresent()) {
                EntityAttribute entityAttribute = revisionNumberAttribute.get();
                // Primitive revision types keep the Integer default; other types are used as they
                // are.
                if (!(
                        entityAttribute.getType() instanceof Datatypes.BasicDatatype
                                && ((Datatypes.BasicDatatype) entityAttribute.getType()).isPrimitive())
                ) {
                    revisionNumberType = entityAttribute.getType().getFqn();
                }
            }
        }
        return templateHelper.convertType(revisionNumberType, project);
    }

    @Nullable
    public static Entity toSpecificEntity(PsiClass psiClass) {
        // The entity check comes first, so a class that is both an entity and a JDBC table maps to
        // EntityPsi; anything else returns null.
        if (isEntity(psiClass)) {
            return EntityPsi.getInstance(psiClass);
        } else if (PojoBeanUtils.isJdbcTable(psiClass)) {
            return JdbcTablePsi.Companion.getInstance(psiClass);
        } else {
            return null;
        }
    }
}
