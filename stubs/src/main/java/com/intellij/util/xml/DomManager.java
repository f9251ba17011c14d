// Stand-in for the IntelliJ Platform's DomManager: gives the DOM view of an XML file or tag.
package com.intellij.util.xml;

import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.impl.DomManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DomManager {
    public static DomManager getDomManager(Project project) {
        return project.getService(DomManagerImpl.class);
    }

    public abstract @NotNull Project getProject();

    /** The file's DOM view with the given root interface, or null when no registered description claims the file for it. */
    public abstract <T extends DomElement> @Nullable DomFileElement<T> getFileElement(@NotNull XmlFile file, @NotNull Class<T> domClass);

    /** The DOM element of a tag inside a file that some registered description claims, or null. */
    public abstract @Nullable DomElement getDomElement(@Nullable XmlTag tag);
}
