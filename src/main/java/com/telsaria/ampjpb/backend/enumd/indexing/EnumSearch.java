/*
 * Finds enum classes by searching a chosen scope for inheritors of a base class whose qualified
 * name each subclass supplies through getEnumClassFqn. getEnums runs the search inside
 * EntityUtil.ra, keeps the classes that EntityUtil.isEnum accepts, passes them through
 * QueryUtil.uniqueByFqn and collects them. The other list methods call getEnums with fixed scopes.
 * findByQualifiedName instead resolves a single name through SearchHelper and keeps the result
 * only if it is an enum.
 */
package com.telsaria.ampjpb.backend.enumd.indexing;

import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.QueryUtil;
import com.telsaria.ampjpb.util.SearchHelper;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.search.searches.ClassInheritorsSearch;
import com.intellij.util.CommonProcessors;
import com.intellij.util.FilteredQuery;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class EnumSearch {
    //<editor-fold desc="Fields">
    protected static final Logger LOGGER = Logger.getInstance(EnumSearch.class);

    protected final Project project;
    protected final SearchHelper searchHelper;
    protected final JavaPsiFacade javaPsiFacade;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public EnumSearch(Project project) {
        this.project = project;
        this.searchHelper = SearchHelper.getInstance(project);
        this.javaPsiFacade = JavaPsiFacade.getInstance(project);
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    public static EnumSearch getInstance(Project project) {
        return project.getService(EnumSearch.class);
    }
    //</editor-fold>

    public Collection<PsiClass> allEnums() {
        // Project production enums come first, then library enums, and the two lists are joined as
        // returned with no further filtering.
        List<PsiClass> enums = new ArrayList<>(getProjectEnums());
        enums.addAll(getLibrariesEnums());
        return enums;
    }

    public Collection<PsiClass> getLibrariesEnums() {
        return getEnums(ProjectScope.getLibrariesScope(project));
    }

    @Nullable
    public PsiClass findByQualifiedName(String qualifiedName) {
        return EntityUtil.ra(() -> {
            PsiClass aClass = searchHelper.findClass(qualifiedName);
            // A class that exists but is not an enum gives null, the same as a missing class.
            return (aClass != null && aClass.isEnum()) ? aClass : null;
        });
    }

    public Collection<PsiClass> getProjectEnums() {
        return getEnums(GlobalSearchScopesCore.projectProductionScope(project));
    }

    public Collection<PsiClass> getEnums(GlobalSearchScope globalSearchScope) {
        CommonProcessors.CollectProcessor<PsiClass> collectProcessor = new CommonProcessors.CollectProcessor<>();
        EntityUtil.ra(() -> {
            try {
                String enumClassFqn = getEnumClassFqn();
                // The base class is looked up in the whole project and library scope, whatever
                // scope is being searched.
                PsiClass enumClass = javaPsiFacade.findClass(enumClassFqn, GlobalSearchScope.allScope(project));
                // Without the base class there is nothing to search, so the method returns an
                // empty collection.
                if (enumClass == null) {
                    LOGGER.debug(enumClassFqn + " not found");
                    return;
                }
                // The flags ask for a deep search and an inheritance check, and they leave out
                // anonymous classes.
                Query<PsiClass> baseQuery = ClassInheritorsSearch.search(
                        enumClass,
                        globalSearchScope,
                        true,
                        true,
                        false);

                Query<PsiClass> filteredQuery = new FilteredQuery<>(baseQuery, psiClass -> EntityUtil.isEnum(psiClass));

                QueryUtil.uniqueByFqn(filteredQuery).forEach(collectProcessor);
            } catch (IndexNotReadyException e) {
                LOGGER.warn("IndexNotReady on EnumSearchImpl.getEnums", e);
            }
        });
        return collectProcessor.getResults();
    }

    protected abstract String getEnumClassFqn();
}
