// Stand-in for the IntelliJ Platform's DOM manager: DOM interfaces served by proxies over the XML tree.
package com.intellij.util.xml.impl;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileDescription;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class DomManagerImpl extends DomManager {
    private final Project project;

    public DomManagerImpl(@NotNull Project project) {
        this.project = project;
    }

    @Override
    public @NotNull Project getProject() {
        return project;
    }

    static @Nullable DomFileDescription<?> findDescription(@NotNull XmlFile file, @Nullable Class<?> rootClass) {
        for (DomFileDescription<?> description : DomFileDescription.EP_NAME.getExtensionList()) {
            if (rootClass != null && !rootClass.isAssignableFrom(description.getRootElementClass())) continue;
            if (description.isMyFile(file, (Module) null)) return description;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends DomElement> @Nullable DomFileElement<T> getFileElement(@NotNull XmlFile file, @NotNull Class<T> domClass) {
        DomFileDescription<?> description = findDescription(file, domClass);
        if (description == null) return null;
        return new DomFileElementImpl<>(this, file, (DomFileDescription<T>) description);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private DomFileElementImpl<?> fileElement(XmlFile file, DomFileDescription<?> description) {
        return new DomFileElementImpl(this, file, description);
    }

    @Override
    public @Nullable DomElement getDomElement(@Nullable XmlTag tag) {
        if (tag == null) return null;
        PsiFile file = tag.getContainingFile();
        if (!(file instanceof XmlFile xmlFile)) return null;
        DomFileDescription<?> description = findDescription(xmlFile, null);
        if (description == null) return null;
        DomFileElementImpl<?> fileElement = fileElement(xmlFile, description);
        List<XmlTag> path = new ArrayList<>();
        for (XmlTag current = tag; current != null; current = current.getParentTag()) path.add(0, current);
        if (path.get(0) != xmlFile.getRootTag()) return null;
        DomElement element = fileElement.getRootElement();
        for (int i = 1; i < path.size() && element != null; i++) {
            element = DomInvocationHandler.of(element).findChild(path.get(i));
        }
        return element;
    }
}
