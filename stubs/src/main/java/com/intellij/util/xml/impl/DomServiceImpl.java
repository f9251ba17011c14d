// Stand-in for the IntelliJ Platform's DOM service: scans the project's XML files for those a description claims.
package com.intellij.util.xml.impl;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.DomService;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Service(Service.Level.APP)
public final class DomServiceImpl extends DomService {
    @Override
    public @NotNull Collection<VirtualFile> getDomFileCandidates(@NotNull Class<? extends DomElement> rootElementClass,
                                                                 @NotNull Project project, @NotNull GlobalSearchScope scope) {
        List<VirtualFile> result = new ArrayList<>();
        // Only files with an .xml extension under the project base directory are walked, and
        // folders whose names start with a dot are skipped, so files elsewhere in the scope are
        // never found; the platform looks candidates up in an index over the whole scope.
        for (XmlFile file : xmlFiles(project, scope)) {
            if (DomManagerImpl.findDescription(file, rootElementClass) != null) result.add(file.getVirtualFile());
        }
        return result;
    }

    @Override
    public <T extends DomElement> @NotNull List<DomFileElement<T>> getFileElements(@NotNull Class<T> rootElementClass,
                                                                                  @NotNull Project project,
                                                                                  @NotNull GlobalSearchScope scope) {
        List<DomFileElement<T>> result = new ArrayList<>();
        DomManager manager = DomManager.getDomManager(project);
        for (XmlFile file : xmlFiles(project, scope)) {
            DomFileElement<T> element = manager.getFileElement(file, rootElementClass);
            if (element != null) result.add(element);
        }
        return result;
    }

    private static List<XmlFile> xmlFiles(Project project, GlobalSearchScope scope) {
        List<XmlFile> files = new ArrayList<>();
        VirtualFile base = project.getBaseDir();
        if (base != null) collect(base, PsiManager.getInstance(project), scope, files);
        return files;
    }

    private static void collect(VirtualFile dir, PsiManager psiManager, GlobalSearchScope scope, List<XmlFile> out) {
        for (VirtualFile child : dir.getChildren()) {
            if (child.isDirectory()) {
                if (!child.getName().startsWith(".")) collect(child, psiManager, scope, out);
            } else if ("xml".equalsIgnoreCase(child.getExtension()) && scope.contains(child)) {
                PsiFile psi = psiManager.findFile(child);
                if (psi instanceof XmlFile xmlFile) out.add(xmlFile);
            }
        }
    }
}
