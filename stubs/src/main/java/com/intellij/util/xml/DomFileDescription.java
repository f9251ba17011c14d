// Stand-in for the IntelliJ Platform's DomFileDescription: which XML files a DOM root interface describes.
package com.intellij.util.xml;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;

public class DomFileDescription<T> {
    /** Where plugin.xml registers descriptions (the host's dom.fileMetaData). */
    public static final ExtensionPointName<DomFileDescription<?>> EP_NAME = ExtensionPointName.create("com.intellij.dom.fileMetaData");

    private final Class<T> rootElementClass;
    private final String rootTagName;
    private final List<String> namespaces;

    public DomFileDescription(@NotNull Class<T> rootElementClass, @NotNull String rootTagName, String @NotNull ... allPossibleRootTagNamespaces) {
        this.rootElementClass = rootElementClass;
        this.rootTagName = rootTagName;
        this.namespaces = Arrays.asList(allPossibleRootTagNamespaces);
    }

    public @NotNull Class<T> getRootElementClass() {
        return rootElementClass;
    }

    public @NotNull String getRootTagName() {
        return rootTagName;
    }

    /** True when the file's root tag has this description's name (and one of its namespaces, where it names any). */
    public boolean isMyFile(@NotNull XmlFile file, @Nullable Module module) {
        XmlTag root = file.getRootTag();
        if (root == null || !rootTagName.equals(root.getLocalName())) return false;
        return namespaces.isEmpty() || namespaces.contains(root.getNamespace());
    }
}
