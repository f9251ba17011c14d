/*
 * Finds JPA entity classes in a project through IntelliJ's PSI and indexes. Every scan over
 * entities funnels into the three-argument walkEntityClasses, which runs the query from
 * getEntitiesQuery inside EntityUtil.ra and feeds each class to a Processor. The list builders and
 * name lookups wrap that processor with a collector, a language check, or a FilteringProcessor
 * feeding a FindFirstProcessor. Child-entity lists and project entities are cached per project and
 * dropped on any PSI change. An IndexNotReadyException during a scan is logged and swallowed, so
 * calls made while indexing give empty or partial results instead of failing.
 */
package com.telsaria.ampjpb.ed;

import com.telsaria.ampintellij.CacheKeyStore;
import com.telsaria.ampintellij.multilanguage.SupportedLanguagesManager;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.SearchHelper;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.CommonProcessors;
import com.intellij.util.FilteringProcessor;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JpaEntitySearch extends EntitySearch {

    private static final Logger LOGGER = Logger.getInstance(JpaEntitySearch.class);
    private final Project project;
    private final SearchHelper searchHelper;
    private final JavaPsiFacade javaPsiFacade;
    private final EntityUtil entityUtil;
    public JpaEntitySearch(Project project) {
        super(project);
        this.project = project;
        this.searchHelper = SearchHelper.getInstance(project);
        this.javaPsiFacade = JavaPsiFacade.getInstance(project);
        this.entityUtil = EntityUtil.getInstance(project);
    }

    @Override
    public List<PsiClass> getChildEntities(String baseEntityFqn, SearchScope searchScope, boolean checkDeep) {
        // The key string encodes every argument, e.g.
        // "EntitySearch#getChildEntities:com.a.Base:<scope name>:true", so each combination of
        // base, scope and depth gets its own cached list under the Key that CacheKeyStore returns
        // for it.
        String keyValue = "EntitySearch#getChildEntities:" + baseEntityFqn + ":" + searchScope.name() + ":" + checkDeep;
        Key<CachedValue<List<PsiClass>>> key = CacheKeyStore.getKeys(project, project).get(keyValue);
        // The list is rebuilt only after PsiModificationTracker.MODIFICATION_COUNT changes, that
        // is after any PSI edit in the project; the trailing false means the returned list itself
        // is not tracked as a dependency.
        return CachedValuesManager.getManager(project).getCachedValue(project, key, () -> {
            final List<PsiClass> classes = new ArrayList<>();
            walkEntityClasses(getGlobalSearchScope(project, searchScope), psiClass -> {
                PsiClass superClass = psiClass.getSuperClass();
                // With checkDeep every class the walk yields is kept; otherwise only direct
                // subclasses stay, e.g. base com.a.Base keeps C extends com.a.Base but drops D
                // extends C. A class with no superclass is kept only when checkDeep is set.
                if (checkDeep || (superClass != null && baseEntityFqn.equals(superClass.getQualifiedName()))) {
                    classes.add(psiClass);
                }
                // Returning true keeps the walk going so every match is collected.
                return true;
            }, baseEntityFqn);
            return CachedValueProvider.Result.create(classes, PsiModificationTracker.MODIFICATION_COUNT);
        }, false);
    }

    @Override
    public Collection<PsiClass> getProjectEntities() {
        // Cached on the project without an explicit key, so there is one list per project,
        // recomputed after any PSI modification; it covers production sources only, not tests or
        // libraries.
        return CachedValuesManager.getManager(project).getCachedValue(project, () -> {
            Collection<PsiClass> entities = getEntities(GlobalSearchScopesCore.projectProductionScope(project));
            return CachedValueProvider.Result.create(entities, PsiModificationTracker.MODIFICATION_COUNT);
        });
    }

    @Override
    public Collection<PsiClass> getBaseEntities() {
        // Not cached: each call walks the whole libraries scope again and applies the same
        // language check as getEntities.
        return getEntities(ProjectScope.getLibrariesScope(project));
    }

    @Override
    public Collection<PsiClass> getEntities(@NotNull GlobalSearchScope scope) {
        List<PsiClass> classes = new ArrayList<>();
        SupportedLanguagesManager languagesManager = SupportedLanguagesManager.getInstance(project);
        walkEntityClasses(scope, psiClass -> {
            // Classes in a language SupportedLanguagesManager rejects are skipped, but the walk
            // still continues because the processor returns true.
            if (languagesManager.isLanguageSupported(psiClass.getLanguage())) {
                classes.add(psiClass);
            }
            return true;
        });

        return classes;
    }

    @Override
    public void walkProjectEntityClasses(Processor<PsiClass> processor) {
        walkEntityClasses(GlobalSearchScopesCore.projectProductionScope(project), processor);
    }

    @Override
    public void walkEntityClasses(GlobalSearchScope scope, Processor<PsiClass> processor) {
        // Passes null as the base FQN; getChildEntities is the only method here that passes one.
        walkEntityClasses(scope, processor, null);
    }

    @Override
    public void walkEntityClasses(GlobalSearchScope scope, Processor<PsiClass> processor, @Nullable String baseEntityFqn) {
        // The processor runs once per class from the query and can end the walk early by returning
        // false, as FindFirstProcessor does after its first hit.
        EntityUtil.ra(() -> {
            try {
                getEntitiesQuery(scope, baseEntityFqn)
                    .forEach(processor);
            } catch (IndexNotReadyException e) {
                LOGGER.warn("Index not ready exception during entity search", e);
            }
        });
    }

    private void processEntities(String entityName, Processor<PsiClass> processor, GlobalSearchScope scope) {
        walkEntityClasses(scope, filterByEntityName(entityName, processor));
    }

    @NotNull
    private FilteringProcessor<PsiClass> filterByEntityName(String entityName, Processor<PsiClass> processor) {
        // Compares against EntityUtil.getEntityName, not the simple class name that
        // filterByEntityClassName uses.
        Condition<PsiClass> condition = psiClass -> entityName.equals(entityUtil.getEntityName(psiClass));
        return new FilteringProcessor<>(condition, processor);
    }

    @Override
    @Contract("null, null -> null")
    @Nullable
    public PsiClass find(@Nullable String qualifiedName, @Nullable String entityName) {
        // A qualified name wins: find("com.a.Order", "Ord") searches only by FQN and returns null
        // if that class is missing or not an entity, with no fallback to the entity name.
        if (qualifiedName != null) {
            return findByQualifiedName(qualifiedName);
        } else if (entityName != null) {
            return findByName(entityName);
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public PsiClass findByQualifiedName(@NotNull String qualifiedName) {
        return EntityUtil.ra(() -> {
            PsiClass theClass = searchHelper.findClass(qualifiedName);
            // A class that exists but fails EntityUtil.isEntity is reported as null, the same as a
            // missing class.
            return EntityUtil.isEntity(theClass) ? theClass : null;
        });
    }

    @Override
    @Nullable
    public Entity findEntityByQualifiedName(@NotNull String qualifiedName) {
        PsiClass psiClass = findByQualifiedName(qualifiedName);
        if (psiClass == null) {
            return null;
        }

        return EntityPsi.getInstance(psiClass);
    }

    @Override
    @Nullable
    public PsiClass findByQualifiedName(String qualifiedName, GlobalSearchScope searchScope) {
        return EntityUtil.ra(() -> {
            try {
                // Unlike the one-argument overload, the lookup is limited to the given scope and
                // goes straight through JavaPsiFacade.
                PsiClass theClass = javaPsiFacade.findClass(qualifiedName, searchScope);
                return EntityUtil.isEntity(theClass) ? theClass : null;
            } catch (IndexNotReadyException e) {
                LOGGER.warn("Index not ready exception during entity search", e);
                return null;
            }
        });
    }

    @Override
    @Nullable
    public PsiClass findByName(String entityName) {
        // The all scope covers project sources and libraries, so a library entity with the same
        // name can be returned.
        return findByName(entityName, GlobalSearchScope.allScope(project));
    }

    @Override
    @Nullable
    public PsiClass findByName(String entityName, GlobalSearchScope globalSearchScope) {
        // FindFirstProcessor stops the walk at its first match, so when entity names are
        // duplicated the result is whichever class the walk yields first.
        CommonProcessors.FindFirstProcessor<PsiClass> finder = new CommonProcessors.FindFirstProcessor<>();
        return EntityUtil.ra(() -> {
            try {
                processEntities(entityName, finder, globalSearchScope);
                // Read after the walk; it stays null when nothing matched or the index was not
                // ready.
                return finder.getFoundValue();
            } catch (IndexNotReadyException e) {
                LOGGER.warn("Index not ready exception during entity search", e);
                return null;
            }
        });
    }

    @Nullable
    @Override
    public PsiClass getPropertyReferenceClass(PsiClass psiClass, String name) {
        return EntityUtil.ra(() -> {
            // The property's type name is resolved as a qualified name; a null name, or a type
            // that is not an entity, gives null.
            String className = EntityUtil.getPropertyTypeName(psiClass, name);
            if (className == null) {
                return null;
            }

            return findByQualifiedName(className);
        });
    }

    @Nullable
    @Override
    public PsiClass findByClassName(String className, GlobalSearchScope globalSearchScope) {
        CommonProcessors.FindFirstProcessor<PsiClass> finder = new CommonProcessors.FindFirstProcessor<>();
        return EntityUtil.ra(() -> {
            try {
                // Matches the simple class name, not the entity name: "Order" matches both
                // com.a.Order and com.b.Order, and only the first one walked is returned.
                walkEntityClasses(globalSearchScope, filterByEntityClassName(className, finder));
                return finder.getFoundValue();
            } catch (IndexNotReadyException e) {
                LOGGER.warn("Index not ready exception during entity search", e);
                return null;
            }
        });
    }

    @NotNull
    private FilteringProcessor<PsiClass> filterByEntityClassName(String className, Processor<PsiClass> processor) {
        Condition<PsiClass> condition = psiClass -> className.equals(psiClass.getName());
        return new FilteringProcessor<>(condition, processor);
    }
}
