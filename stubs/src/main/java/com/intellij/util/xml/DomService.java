// Stand-in for the IntelliJ Platform's DomService: finds the XML files that a DOM root interface describes.
package com.intellij.util.xml;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.xml.impl.DomServiceImpl;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

public abstract class DomService {
    public static DomService getInstance() {
        return ApplicationManager.getApplication().getService(DomServiceImpl.class);
    }

    public abstract @NotNull Collection<VirtualFile> getDomFileCandidates(@NotNull Class<? extends DomElement> rootElementClass,
                                                                          @NotNull Project project, @NotNull GlobalSearchScope scope);

    public abstract <T extends DomElement> @NotNull List<DomFileElement<T>> getFileElements(@NotNull Class<T> rootElementClass,
                                                                                           @NotNull Project project,
                                                                                           @NotNull GlobalSearchScope scope);
}
