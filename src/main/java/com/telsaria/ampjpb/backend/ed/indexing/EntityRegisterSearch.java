package com.telsaria.ampjpb.backend.ed.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;

public interface EntityRegisterSearch {

    /**
     * A project-level service, so each project has its own instance. Callers must pass the project
     * whose files are searched.
     */
    static EntityRegisterSearch getInstance(Project project) {
        return project.getService(EntityRegisterSearch.class);
    }

    /**
     * Find an entity mapping xml-tag by entity identifier
     *
     * @param entityClass class of entity
     * @param searchScope scope to search
     * @param processor processor to receive result elements
     */
    void findPersistenceRecords(PsiClass entityClass, GlobalSearchScope searchScope, Processor<XmlTag> processor);

    /**
     * Retrieve all config files from given scope
     *
     * @param searchScope scope to search
     * @param processor processor to receive result elements
     */
    void getAllConfigs(GlobalSearchScope searchScope, Processor<XmlFile> processor);
}
