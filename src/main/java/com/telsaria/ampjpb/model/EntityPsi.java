/*
 * Adapts an IDE PsiClass into the Entity model used by the rest of the plugin. The class is held
 * through a smart pointer, and most queries re-resolve it with getPsiClass and pass it to the
 * project's EntityCacheProvider; a few checks (immutable, DB view, audited, abstract) read the
 * class directly instead. getInstance hands out one cached wrapper per class, with the class's
 * navigation element as the cache dependency. Name-like getters return placeholder values once the
 * pointer no longer resolves, while getPsiClass throws, so callers test isValid or isExpired
 * first. replacePsiClass rewrites the source and re-targets the pointer.
 */
package com.telsaria.ampjpb.model;

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel;
import com.telsaria.ampjpb.reference.TemplateHelper;
import com.telsaria.ampjpb.util.EntityUtil;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.LibraryScopeCache;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDocCommentBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ClassUtil;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntityPsi extends Entity {

    /**
     * Not final because replacePsiClass re-targets it after rewriting the source; every query
     * reads the class through it, so once it stops resolving getPsiClass throws.
     */
    private SmartPsiElementPointer<PsiClass> psiClassPointer;
    public static final Key<CachedValue<EntityPsi>> KEY = Key.create(EntityPsi.class.getName() + ":CACHED_KEY");
    /**
     * Needed later for the write command in replacePsiClass and for member lookup in
     * getAllGenericResolvedAttributes.
     */
    protected final Project project;

    /**
     * Project-level service that most getters delegate to, passing the currently resolved class on
     * each call.
     */
    private final EntityCacheProvider cacheProvider;

    protected EntityPsi(@NotNull PsiClass psiClass) {
        this.project = psiClass.getProject();
        this.psiClassPointer = EntityUtil.ra(() -> KotlinAsJavaSmartPointerFactory.Companion.createPointer(psiClass));
        cacheProvider = EntityCacheProvider.getInstance(project);
    }

    /**
     * Chooses the wrapper kind inside a cached-value computation: a class whose navigation element
     * is writable gets a plain EntityPsi; a read-only one whose file lies in the libraries-only
     * scope gets a BaseEntity. Repeated calls for the same unchanged class return the same
     * instance.
     */
    @NotNull
    public static EntityPsi getInstance(@NotNull PsiClass psiClass) {
        return EntityUtil.ra(() -> CachedValuesManager.getCachedValue(psiClass, () -> {
            EntityPsi result = null;
            if (psiClass.getNavigationElement().isWritable()) {
                result = new EntityPsi(psiClass);
            } else {
                LibraryScopeCache libraryScopeCache = LibraryScopeCache.getInstance(psiClass.getProject());
                if (libraryScopeCache.getLibrariesOnlyScope().accept(psiClass.getContainingFile().getVirtualFile())) {
                    result = new BaseEntity(psiClass);
                }
            }

            // Reached when the file is neither writable nor inside the libraries-only scope, which
            // still yields a plain EntityPsi.
            if (result == null) {
                result = new EntityPsi(psiClass);
            }

            // Ties the cached wrapper to the navigation element, so a change to that element makes
            // the next call build a fresh wrapper.
            return CachedValueProvider.Result.create(result, psiClass.getNavigationElement());
        }));
    }

    /**
     * Caches the module lookup on the resolved class, so the result belongs to whatever
     * getPsiClass returns, which may be a resolver's substitute rather than the pointer target.
     */
    @Override
    public Module getModule() {
        PsiClass psiClass = getPsiClass();
        return CachedValuesManager.getCachedValue(psiClass, () ->
                CachedValueProvider.Result.create(ModuleUtil.findModuleForPsiElement(psiClass), psiClass.getNavigationElement()));
    }

    @Override
    public boolean isPersistentEntity() {
        return cacheProvider.isPersistentEntity(getPsiClass());
    }

    @Override
    public boolean isMappedSuperclass() {
        return cacheProvider.isMappedSuperClass(getPsiClass());
    }

    /**
     * Looks only for Hibernate's Immutable annotation on the class, bypassing the cache provider.
     */
    @Override
    public boolean isImmutable() {
        PsiClass psiClass = getPsiClass();
        return EntityUtil.ra(() -> {
            PsiAnnotation annotation = AnnotationUtil.findAnnotation(psiClass, "org.hibernate.annotations.Immutable");
            return annotation != null;
        });
    }

    /**
     * Detects a database view purely by a marker phrase in the class's doc comment; with no
     * TemplateHelper for the class or no doc comment the answer is false.
     */
    @Override
    public boolean isDbView() {
        PsiClass psiClass = getPsiClass();
        return EntityUtil.ra(() -> {
            TemplateHelper templateHelper = TemplateHelper.Companion.getInstance(psiClass);
            PsiDocCommentBase docComment = templateHelper == null ? null : templateHelper.getDocComment(psiClass);
            return docComment != null && docComment.getText().contains("Mapping for DB view");
        });
    }

    @Override
    public boolean isLombokGetter() {
        return cacheProvider.isLombokGetter(getPsiClass());
    }

    @Override
    public boolean isLombokSetter() {
        return cacheProvider.isLombokSetter(getPsiClass());
    }

    @Override
    public boolean isLombokAllArgsConstructor() {
        return cacheProvider.isLombokAllArgsConstructor(getPsiClass());
    }

    @Override
    public boolean isLombokNoArgsConstructor() {
        return cacheProvider.isLombokNoArgsConstructor(getPsiClass());
    }

    @Override
    public boolean isLombokBuilder() {
        return cacheProvider.isLombokBuilder(getPsiClass());
    }

    @Override
    public boolean isLombokSuperBuilder() {
        return cacheProvider.isLombokSuperBuilder(getPsiClass());
    }

    @Override
    public boolean isLombokToString() {
        return cacheProvider.isLombokToString(getPsiClass());
    }

    @Override
    public boolean isLombokOnlyExplicitlyIncluded() {
        return cacheProvider.isLombokOnlyExplicitlyIncluded(getPsiClass());
    }

    @Override
    public boolean isLombokData() {
        return cacheProvider.isLombokData(getPsiClass());
    }

    @Override
    public boolean isLombokEqualsAndHashCode() {
        return cacheProvider.isLombokEqualsAndHashCode(getPsiClass());
    }

    @Override
    public boolean isLombokRequiredArgsConstructor() {
        return cacheProvider.isLombokRequiredArgsConstructor(getPsiClass());
    }

    @Override
    public InheritanceType getInheritanceType() {
        return cacheProvider.getInheritanceType(getPsiClass());
    }

    @NotNull
    @Override
    public String getDiscriminatorLength() {
        return cacheProvider.getDiscriminatorLength(getPsiClass());
    }

    @Override
    public String getDiscriminatorColumnName() {
        return cacheProvider.getDiscriminatorColumnName(getPsiClass());
    }

    @Override
    public DiscriminatorType getDiscriminatorType() {
        return cacheProvider.getDiscriminatorType(getPsiClass());
    }

    @Override
    public LinkedHashSet<AttributeOverride> getAttributeOverrides() {
        return cacheProvider.getAttributeOverrides(getPsiClass());
    }

    /**
     * First entry of the join-column list, or null when the list is empty; for example ["id",
     * "tenant_id"] gives "id".
     */
    @Override
    public String getPrimaryKeyJoinColumnName() {
        List<String> values = getPrimaryKeyJoinColumnNames();
        return values.isEmpty() ? null : values.get(0);
    }

    @Override
    public List<String> getPrimaryKeyJoinColumnNames() {
        return cacheProvider.getPrimaryKeyJoinColumnNames(getPsiClass());
    }

    @Override
    public String getPrimaryKeyReferencedColumnName() {
        return cacheProvider.getPrimaryKeyReferencedColumnName(getPsiClass());
    }

    @Override
    public String getPrimaryKeyColumnDefinition() {
        return cacheProvider.getPrimaryKeyColumnDefinition(getPsiClass());
    }

    @NotNull
    @Override
    public List<Index> getIndexes() {
        return cacheProvider.getIndexes(getPsiClass());
    }

    @NotNull
    @Override
    public List<NamedQuery> getNamedQueries() {
        return cacheProvider.getNamedQueries(getPsiClass());
    }

    @NotNull
    @Override
    public List<HibernateCustomTypeModel> getHibernateTypes() {
        return cacheProvider.getHibernateTypes(getPsiClass());
    }

    @NotNull
    @Override
    public List<Index> getUniqueConstraints() {
        return cacheProvider.getUniqueConstraints(getPsiClass());
    }

    @NotNull
    public List<SimpleEnumPsiType> getNestedEnums() {
        return Collections.emptyList();
    }

    @Override
    public boolean isEmbeddable() {
        return cacheProvider.isEmbeddable(getPsiClass());
    }

    @NotNull
    @Override
    public List<Method> getMethods() {
        return cacheProvider.getMethods(getPsiClass());
    }

    public List<MethodPsi> getAllMethodsPsi() {
        return cacheProvider.getAllMethodsPsi(getPsiClass());
    }

    @Nullable
    @Override
    public String getParentFqn() {
        return cacheProvider.getParentFqn(getPsiClass());
    }

    /**
     * Falls back to the literal "error.NonExistentClass" once the pointer no longer resolves,
     * instead of letting getPsiClass throw; getClassName uses the same fallback.
     */
    @Override
    public String getFqn() {
        if (isValid()) {
            return EntityUtil.ra(() -> getPsiClass().getQualifiedName());
        }
        return "error.NonExistentClass";
    }

    /**
     * Checks expiry first because getPsiClass throws on a dead pointer; an expired entity reports
     * no parent.
     */
    @Nullable
    @Override
    public EntityPsi getParent() {
        return isExpired() ? null : cacheProvider.getParent(getPsiClass());
    }

    /**
     * Empty string when the class is gone; otherwise the package part of the qualified name, so
     * com.example.Order gives com.example.
     */
    @Override
    public String getPackageName() {
        if (isValid()) {
            return EntityUtil.ra(() -> {
                String qualifiedName = getPsiClass().getQualifiedName();
                return ClassUtil.extractPackageName(qualifiedName);
            });
        }
        return "";
    }

    @Override
    public String getClassName() {
        if (isValid()) {
            return EntityUtil.ra(() -> getPsiClass().getName());
        }
        return "error.NonExistentClass";
    }

    @Override
    public String getLabel() {
        return getClassName();
    }

    /**
     * Takes the entity name from the class's annotation through the project's EntityUtil instance;
     * an invalid class yields an empty string rather than null.
     */
    @Nullable
    @Override
    public String getName() {
        if (isValid()) {
            EntityUtil entityUtil = EntityUtil.getInstance(getPsiClass().getProject());
            return entityUtil.getEntityNameFromAnnotation(getPsiClass());
        }

        return "";
    }

    @Nullable
    @Override
    public String getCatalog() {
        return cacheProvider.getCatalog(getPsiClass());
    }

    @Nullable
    @Override
    public String getSchema() {
        return cacheProvider.getSchema(getPsiClass());
    }

    @Override
    public String getTable() {
        return cacheProvider.getTable(getPsiClass());
    }

    @Nullable
    @Override
    public String getComment() {
        return EntityUtil.getComment(getPsiClass());
    }

    @Override
    public String getDiscriminator() {
        return cacheProvider.getDiscriminator(getPsiClass());
    }

    @Nullable
    @Override
    public SequenceGenerator getSequenceGenerator() {
        return cacheProvider.getSequenceGenerator(getPsiClass());
    }

    @Nullable
    @Override
    public GenericGenerator getGenericGenerator() {
        return EntityUtil.getGenericGenerator(getPsiClass());
    }

    @Override
    public boolean isAbstractClass() {
        return EntityUtil.ra(() -> getPsiClass().hasModifierProperty(PsiModifier.ABSTRACT));
    }

    @NotNull
    @Override
    public List<EntityAttribute> getAttributes() {
        return cacheProvider.getAttributes(getPsiClass());
    }

    /**
     * Walks getAllAttributes in order and swaps each generic-typed attribute for a fresh
     * EntityAttributePsi built from its member, with this entity's class set as owner; the member
     * comes straight from a PSI attribute or is looked up through the attribute's model.
     * Non-generic attributes, and generic ones whose member is not found, pass through unchanged.
     * Stream.toList makes the returned list unmodifiable.
     */
    @NotNull
    public List<EntityAttribute> getAllGenericResolvedAttributes() {
        return getAllAttributes().stream().map(attribute -> {
            if (!attribute.isGenericType()) {
                return attribute;
            }

            PsiMember member;
            if (attribute instanceof EntityAttributePsi attributePsi) {
                member = attributePsi.getMember();
            } else {
                member = attribute.getModel().findMember(project);
            }
            if (member != null) {
                EntityAttributePsi resolvedPsi = new EntityAttributePsi(member);
                resolvedPsi.setOwnerEntityClass(getPsiClass());
                return (EntityAttribute) resolvedPsi;
            }

            return attribute;
        }).toList();
    }

    /**
     * Tests inheritance by the root's qualified name through EntityUtil.isDeepInheritor rather
     * than by object identity, so any Entity reporting the same qualified name counts as the root.
     */
    @Override
    public boolean isExtends(Entity root) {
        return EntityUtil.ra(() -> EntityUtil.isDeepInheritor(getPsiClass(), root.getFqn(), true));
    }

    /**
     * Checks the raw pointer target, not a resolver's substitute; isValid is its exact negation.
     */
    @Override
    public boolean isExpired() {
        return EntityUtil.ra(psiClassPointer::getElement) == null;
    }

    @Override
    public boolean isAudited() {
        return EntityUtil.ra(() -> AnnotationUtil.findAnnotation(getPsiClass(),
                "org.hibernate.envers.Audited") != null);
    }

    @Nullable
    @Override
    public AuditTable getAuditTable() {
        return cacheProvider.getAuditTable(getPsiClass());
    }

    @Override
    public List<EntityListener> getEntityListeners() {
       return cacheProvider.getEntityListeners(getPsiClass());
    }

    @Nullable
    @Override
    public Integer getBatchSize() {
        return cacheProvider.getBatchSize(getPsiClass());
    }

    /**
     * Every delegating getter passes through here. A pointer that no longer resolves throws
     * IllegalStateException; otherwise, when EntityPsiClassResolver supplies a resolver for the
     * class, its resolved class is returned, so callers may get a different PsiClass than the one
     * the pointer holds.
     */
    @NotNull
    @Override
    public PsiClass getPsiClass() {
        PsiClass psiClass = EntityUtil.ra(psiClassPointer::getElement);
        if (psiClass == null) {
            throw new IllegalStateException("Entity PsiClass from SmartPsiElementPointer is null. The PsiClass reparse has completely invalidated the pointer (for example, the element referenced by the pointer has been deleted). This may be due to misuse of the cache.");
        } else {
            EntityPsiClassResolver classResolver = EntityPsiClassResolver.Companion.getInstance(psiClass);
            if (classResolver != null) {
                return classResolver.resolveClass(psiClass);
            }
        }

        return psiClass;
    }

    /**
     * Returns null instead of throwing once the class is gone.
     */
    @Nullable
    @Override
    public PsiElement getPsiElement() {
        return isExpired() ? null : getPsiClass();
    }

    @Override
    public boolean isValid() {
        return EntityUtil.ra(psiClassPointer::getElement) != null;
    }

    /**
     * Replaces the source class inside a write command, then points at the resulting class. The
     * pointer is created after the replace, so it targets the element the replace produced, not
     * the argument.
     */
    public void replacePsiClass(PsiClass psiClass) {
        PsiElement replaced = WriteCommandAction.writeCommandAction(project).compute(() -> getPsiClass().replace(psiClass));
        // Uses SmartPointerManager directly rather than the factory the constructor uses; the cast
        // requires the replace to have produced a PsiClass.
        psiClassPointer = EntityUtil.ra(
                () -> SmartPointerManager.getInstance(project).createSmartPsiElementPointer((PsiClass) replaced)
        );
    }
}
