package com.telsaria.ampjpb.backend.ed.indexing;

import com.telsaria.ampintellij.CacheKeyStore;
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateEnversAnnotation;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation;
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy;
import com.telsaria.ampjpb.model.DbIdentifierHelper;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.QueryUtil;
import com.telsaria.ampjpb.util.StudioAnnotationUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.psi.search.searches.AnnotatedElementsSearch;
import com.intellij.psi.search.searches.ClassInheritorsSearch;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.EmptyQuery;
import com.intellij.util.FilteredQuery;
import com.intellij.util.MergeQuery;
import com.intellij.util.Processor;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Project service base for entity lookups. Subclasses provide the index-backed queries; this class
 * adds wrappers, table-name lookups and query building.
 */
public abstract class EntitySearch {
    private static final Logger LOGGER = Logger.getInstance(EntitySearch.class);

    private final Project project;

    public EntitySearch(Project project) {
        this.project = project;
    }

    public static EntitySearch getInstance(Project project) {
        return project.getService(EntitySearch.class);
    }

    public abstract void walkEntityClasses(GlobalSearchScope scope, Processor<PsiClass> processor);

    public abstract Collection<PsiClass> getChildEntities(String entityFqn, SearchScope searchScope, boolean deep);

    public abstract Collection<PsiClass> getProjectEntities();

    public abstract Collection<PsiClass> getBaseEntities();

    public abstract Collection<PsiClass> getEntities(GlobalSearchScope scope);

    public abstract void walkProjectEntityClasses(Processor<PsiClass> processor);

    public abstract void walkEntityClasses(GlobalSearchScope scope, Processor<PsiClass> processor,  @Nullable String baseEntityFqn);

    @Nullable
    public abstract PsiClass find(@Nullable String entityFqn, @Nullable String scopeModuleName);

    /**
     * Retrieve entity class by fully qualified name
     *
     * @param qName fully qualified name
     * @return a class descriptor of specified entity
     */
    @Nullable
    public abstract PsiClass findByQualifiedName(String qName);

    /**
     * Retrieve entity class by fully qualified name using given search scope
     *
     * @param qName fully qualified name
     * @param searchScope search scope
     * @return a class descriptor of specified entity
     */
    @Nullable
    public abstract PsiClass findByQualifiedName(String qName, GlobalSearchScope searchScope);

    /**
     * Retrieve entity class by entity name
     *
     * @param name entity name
     * @return a class descriptor of specified entity
     */
    @Nullable
    public abstract PsiClass findByName(String name);

    /**
     * Retrieve entity class by entity name using given scope
     *
     * @param name entity name
     * @return a class descriptor of specified entity
     */
    @Nullable
    public abstract PsiClass findByName(String name, GlobalSearchScope scope);

    @Nullable
    public abstract PsiClass getPropertyReferenceClass(PsiClass entityClass, String propertyName);

    /**
     * Retrieve entity class by entity name using given scope
     *
     * @param className entity name
     * @return a class descriptor of specified entity
     */
    @Nullable
    public abstract PsiClass findByClassName(String className, GlobalSearchScope searchScope);

    /**
     * Find all project entity classes which are instances of base entity
     *
     * @param baseEntityFqn  base entity fqn
     * @param checkDeep true if search inheritors of inheritors
     * @return entity classes
     */
    public Collection<PsiClass> getChildProjectEntities(String baseEntityFqn, boolean checkDeep) {
        // Production sources of the project only; test sources and libraries are excluded.
        return getChildEntities(baseEntityFqn, SearchScope.PROJECT_PRODUCTION, checkDeep);
    }


    @NotNull
    protected Query<PsiClass> getEntitiesQuery(GlobalSearchScope scope, @Nullable String baseEntityFqn) {
        // Annotation and base classes are resolved in the all-project scope, so they are found
        // even when the searched scope excludes libraries.
        GlobalSearchScope globalSearchScope = GlobalSearchScope.allScope(project);
        Query result;
        if (StringUtil.isEmpty(baseEntityFqn)) {
            // One search per entity annotation, merged into one query. uniqueByFqn drops a class
            // found more than once, such as one carrying two of the annotations. If no annotation
            // class resolves, the query is empty.
            result = StreamEx.of(getEntityAnnotations(globalSearchScope))
                    .map(annotationClass -> AnnotatedElementsSearch
                            .searchElements(annotationClass, scope, PsiClass.class))
                    .reduce(MergeQuery::new)
                    .map(QueryUtil::uniqueByFqn)
                    .orElse(EmptyQuery.getEmptyQuery());
        } else {
            final PsiClass baseEntityClass = JavaPsiFacade.getInstance(project).findClass(baseEntityFqn, globalSearchScope);
            if (baseEntityClass == null) {
                LOGGER.warn("Base entity interface not found");
                return EmptyQuery.getEmptyQuery();
            }
            // Deep search through inheritors of inheritors, excluding anonymous classes. The base
            // class itself is not a result, and inheritors that are not entities are filtered out.
            final Query<PsiClass> baseQuery = ClassInheritorsSearch.search(baseEntityClass, scope, true, true, false);
            result = new FilteredQuery(
                    QueryUtil.uniqueByFqn(baseQuery),
                    entity -> EntityUtil.isEntity((PsiClass) entity)
            );
        }
        return result;
    }

    /**
     * Get all annotations used to describe entity classes
     * @return entity class annotations
     */
    protected Collection<PsiClass> getEntityAnnotations(GlobalSearchScope searchScope) {
        // "Entity" here covers entity, mapped superclass and embeddable annotations. Names that do
        // not resolve in the scope are skipped.
        return StreamEx.of(JpaEntityAnnotation.Entity.getAllFqns(project),
                JpaEntityAnnotation.MappedSuperclass.getAllFqns(project),
                JpaEntityAnnotation.Embeddable.getAllFqns(project)
                )
                .flatMap(Collection::stream)
                .map(s -> JavaPsiFacade.getInstance(project).findClass(s, searchScope))
                .nonNull()
                .toList();
    }

    /**
     * Retrieve entity class psi by wrap entity class
     *
     * @param entity entity class
     * @return a class descriptor of specified entity
     */
    @Nullable
    public PsiClass findEntityPsiClass(Entity entity) {
        // A psi-backed wrapper already holds its class. Other wrappers are looked up by FQN, and a
        // blank FQN gives null without a search.
        if (entity instanceof EntityPsi) {
            return ((EntityPsi) entity).getPsiClass();
        }

        String entityName = entity.getFqn();
        return StringUtils.isBlank(entityName) ? null : findByQualifiedName(entityName);
    }

    @Nullable
    public Entity findEntityByQualifiedName(@Nullable String fqn) {
        PsiClass entityClass = fqn == null ? null : findByQualifiedName(fqn);

        return entityClass == null ? null : EntityPsi.getInstance(entityClass);
    }

    @Nullable
    public Entity findEntityByClassName(@Nullable String className, GlobalSearchScope searchScope) {
        PsiClass entityClass = className == null ? null : findByClassName(className, searchScope);

        return entityClass == null ? null : EntityPsi.getInstance(entityClass);
    }

    /**
     * Return all entity classes of Project
     *
     * @return list of entity wraps
     */
    public List<Entity> getProjectWrapEntities() {
        return getProjectEntities().stream()
                .map(EntityPsi::getInstance)
                .collect(Collectors.toList());
    }

    /**
     * Return all entity available entity classes in project (include library dependencies, jars etc.
     *
     * @return list of entity wraps
     */
    public List<Entity> getAllWrapEntities() {
        return getEntities(GlobalSearchScope.allScope(project)).stream()
                .map(EntityPsi::getInstance)
                .collect(Collectors.toList());
    }

    /**
     * @param module to search entities. You can set it {@code null}
     * @return list of entity wraps
     */
    public List<Entity> getModuleEntities(com.intellij.openapi.module.Module module) {
        // A null module gives a new empty, mutable list rather than a search.
        if (module == null) {
            return new ArrayList<>();
        }

        return getEntities(GlobalSearchScope.moduleScope(module)).stream()
                .map(EntityPsi::getInstance)
                .collect(Collectors.toList());
    }

    /**
     * Find an entity class by table name in database
     *
     * @param tableName a table name of entity that is specified in @Table annotation
     * @param searchScope a scope in which entities should be found
     * @return an entity psi class if found
     */
    @Nullable
    public PsiClass findByTableName(@NotNull String tableName, @NotNull SearchScope searchScope) {
        // One cache key per table name and scope pair. The cached result is dropped on any PSI
        // modification in the project.
        String keyValue = "EntitySearch#findByTableName:" + tableName + ":" + searchScope.name();

        Key<CachedValue<PsiClass>> key = CacheKeyStore.getInstance(project).getKey(keyValue);

        return CachedValuesManager.getManager(project).getCachedValue(project, key, () -> {
                    GlobalSearchScope globalSearchScope = getGlobalSearchScope(project, searchScope);

                    final PsiClass result = findByTableName(getEntities(globalSearchScope), tableName);

                    return CachedValueProvider.Result.create(result, PsiModificationTracker.MODIFICATION_COUNT);
            },
            false);
    }

    /**
     * Find an entity class by table name in database
     *
     * @param scopeEntities entities from which the result will be searched
     * @param tableName a table name of entity that is specified in @Table annotation
     * @return an entity PsiClass if found
     */
    @Nullable
    public PsiClass findByTableName(Collection<PsiClass> scopeEntities, @NotNull String tableName) {
        // Returns early so no read action is started for an empty input.
        if (scopeEntities.isEmpty()) {
            return null;
        }

        return EntityUtil.runInReadAction(() -> {
            try {
                PhysicalNamingStrategy namingStrategy = PhysicalNamingStrategy.getInstance(project);
                final Collection<PsiClass> theSameTableEntities = StreamEx.of(scopeEntities)
                        .filter(entityClass -> {
                            // The entity's table name is first passed through the project's
                            // physical naming strategy, then compared to the requested name.
                            String table = namingStrategy.toTableName(EntityUtil.getTable(entityClass, false));
                            return DbIdentifierHelper.compareIdentifier(tableName, table);
                        })
                        .toList();
                if (theSameTableEntities.isEmpty()) {
                    return null;
                }

                // Several entities can map to one table, as with a class hierarchy sharing a
                // table. The result is the match that every other match inherits from, directly or
                // indirectly. For A, B extends A and C extends A, the result is A. If no single
                // root exists, the first match in iteration order is returned.
                PsiClass firstEntity = theSameTableEntities.iterator().next();
                if (theSameTableEntities.size() == 1) {
                    return firstEntity;
                }

                return StreamEx.of(theSameTableEntities)
                        .findFirst(rootEntity ->
                                theSameTableEntities.stream()
                                        .filter(psiClass -> psiClass != rootEntity)
                                        .allMatch(childEntity -> childEntity.isInheritor(rootEntity, true)))
                        .orElse(firstEntity);
            } catch (IndexNotReadyException e) {
                LOGGER.warn("Index not ready exception during entity search", e);
                return null;
            }
        });
    }

    /**
     * Find an entity audit class by audit table name in database
     *
     * @param auditTableName an audit table name of entity that is specified in @AuditTable annotation
     * @return an entity audit PsiClass if found with set value in @AuditTable annotation
     */
    @Nullable
    public PsiClass findByAuditTableName(@NotNull String auditTableName) {

        return EntityUtil.runInReadAction(() -> {
            try {
                // Only production classes of the project are searched, whatever scope other
                // lookups use. Each class's logical @AuditTable value is compared to the physical
                // name, and the first match wins.
                String annotationFqn = HibernateEnversAnnotation.AuditTable.getFqn(project, null);
                final PsiClass annotationClass = JavaPsiFacade.getInstance(project)
                        .findClass(annotationFqn, GlobalSearchScope.allScope(project));

                if (annotationClass != null) {
                    PhysicalNamingStrategy namingStrategy = PhysicalNamingStrategy.getInstance(project);
                    return AnnotatedElementsSearch.searchElements(annotationClass,
                                            GlobalSearchScopesCore.projectProductionScope(project),
                                            PsiClass.class
                                    )
                                    .filtering(entityClass -> {
                                        final String auditTableLogicalName = StudioAnnotationUtil
                                                .getStringAttributeValue(entityClass, annotationFqn, "value");

                                        return namingStrategy.compareLogicalWithPhysicalTableNames(auditTableLogicalName, auditTableName);
                                    })
                                    .findFirst();
                } else {
                    return null;
                }
            } catch (IndexNotReadyException e) {
                LOGGER.warn("Index not ready exception during entity search", e);
                return null;
            }
        });
    }

    /**
     * Any value other than PROJECT_PRODUCTION, including null, maps to the all-project scope.
     */
    public static GlobalSearchScope getGlobalSearchScope(Project project, SearchScope searchScope) {
        if (searchScope == SearchScope.PROJECT_PRODUCTION) {
            return GlobalSearchScopesCore.projectProductionScope(project);
        } else {
            return GlobalSearchScope.allScope(project);
        }
    }

    public enum SearchScope {
        PROJECT_PRODUCTION, ALL
    }
}
