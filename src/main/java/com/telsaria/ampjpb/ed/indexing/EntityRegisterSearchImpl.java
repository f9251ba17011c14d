/*
 * Looks up persistence configuration XML through the JpaEntityRegisterFileIndex file index.
 * findPersistenceRecords turns an entity FQN into an index key and gathers the indexed files for
 * it. It keeps the files JavaPersistence.isPersistence accepts and walks the class tags of every
 * persistence-unit, handing matching tags to the processor. getAllConfigs instead visits each
 * indexed file once and hands over the whole XmlFile. Both run in a read action, stop as soon as
 * the processor returns false, and log and skip IndexNotReadyException.
 */
package com.telsaria.ampjpb.ed.indexing;

import com.telsaria.ampjpb.backend.ed.indexing.EntityRegisterFileIndex;
import com.telsaria.ampjpb.backend.ed.indexing.EntityRegisterSearch;
import com.telsaria.ampjpb.util.JavaPersistence;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public class EntityRegisterSearchImpl implements EntityRegisterSearch {

    private static final Logger LOGGER = Logger.getInstance(EntityRegisterSearchImpl.class);

    private final FileBasedIndex fileBasedIndex = FileBasedIndex.getInstance();
    private final Project project;

    public EntityRegisterSearchImpl(Project project) {
        this.project = project;
    }

    @Override
    public void findPersistenceRecords(PsiClass entityClass, GlobalSearchScope scope, Processor<XmlTag> processor) {
        ReadAction.run(() -> {
            try {
                String fqn = entityClass.getQualifiedName();
                // A class with no qualified name, such as an anonymous or local class, cannot be
                // listed in a config, so nothing is processed.
                if (fqn == null) {
                    return;
                }

                String key = EntityRegisterFileIndex.getPersistenceKey(fqn);
                processClasses(key, scope, tag -> {
                    // The index key only narrows the set of files; each class tag's text is still
                    // compared with the FQN exactly, and tags for other classes return true so the
                    // walk goes on.
                    if (fqn.equals(tag.getValue().getText())) {
                        return processor.process(tag);
                    }
                    return true;
                });
            } catch (IndexNotReadyException e) {
                LOGGER.warn("IndexNotReady on EntityRegisterSearchImpl.findPersistenceRecords");
            }
        });
    }

    @Override
    public void getAllConfigs(GlobalSearchScope scope, Processor<XmlFile> processor) {
        ReadAction.run(() -> {
            try {
                // One file can hold several keys, so this set lets each file reach the processor
                // at most once across all keys.
                Set<VirtualFile> processed = new HashSet<>();
                Collection<String> allKeys = fileBasedIndex.getAllKeys(JpaEntityRegisterFileIndex.NAME, project);
                PsiManager psiManager = PsiManager.getInstance(project);
                for (String key : allKeys) {
                    Collection<VirtualFile> files = fileBasedIndex.getContainingFiles(JpaEntityRegisterFileIndex.NAME, key, scope);

                    for (VirtualFile file : files) {
                        // Files deleted since indexing are no longer valid and are skipped before
                        // any PSI lookup.
                        if (!file.isValid() || !processed.add(file)) {
                            continue;
                        }

                        PsiFile psiFile = psiManager.findFile(file);
                        if (!(psiFile instanceof XmlFile) || !JavaPersistence.isPersistence((XmlFile) psiFile)) {
                            continue;
                        }
                        boolean more = processor.process((XmlFile) psiFile);
                        // Returning from the lambda also ends the outer key loop, which is how a
                        // processor stops the whole search.
                        if (!more)
                            return;
                    }
                }
            } catch (IndexNotReadyException e) {
                LOGGER.warn("IndexNotReady on EntityRegisterSearchImpl.getAllConfigs");
            }
        });
    }

    private boolean processFile(XmlFile xmlFile, Processor<XmlTag> processor) {
        XmlTag rootTag = xmlFile.getRootTag();
        if (rootTag == null) {
            // A file without a root tag holds no units; true lets the caller move on to the next
            // file.
            return true;
        }
        String configElementTagName = "persistence-unit";
        // Every persistence-unit is read, so classes listed in any unit are seen.
        for (XmlTag configTag : rootTag.findSubTags(configElementTagName)) {
            for (XmlTag classTag : configTag.findSubTags("class")) {
                if (!processor.process(classTag)) {
                    // False is passed up so that processClasses stops visiting further files.
                    return false;
                }
            }
        }
        return true;
    }

    private void processClasses(String key, GlobalSearchScope scope, Processor<XmlTag> processor) {
        Collection<VirtualFile> files = fileBasedIndex.getContainingFiles(JpaEntityRegisterFileIndex.NAME, key, scope);

        // Keeps a file that appears twice in the index result from being processed twice.
        Set<VirtualFile> processed = new HashSet<>();
        for (VirtualFile file : files) {
            if (!file.isValid() || !processed.add(file)) {
                continue;
            }

            PsiManager psiManager = PsiManager.getInstance(project);
            PsiFile psiFile = psiManager.findFile(file);
            if (!(psiFile instanceof XmlFile)) {
                continue;
            }
            XmlFile configFile = (XmlFile) psiFile;
            Function<XmlFile, Boolean> fileFilter = JavaPersistence::isPersistence;
            if (!fileFilter.apply(configFile)) {
                continue;
            }
            boolean more = processFile(configFile, processor);
            if (!more) {
                return;
            }
        }
    }
}
