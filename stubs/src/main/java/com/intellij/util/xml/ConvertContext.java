// Stand-in for the IntelliJ Platform's ConvertContext: where a DOM value being converted stands.
package com.intellij.util.xml;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConvertContext {
    public abstract @NotNull DomElement getInvocationElement();

    public @Nullable XmlTag getTag() {
        return getInvocationElement().getXmlTag();
    }

    public @NotNull XmlFile getFile() {
        return (XmlFile) getInvocationElement().getXmlElement().getContainingFile();
    }

    public @Nullable Module getModule() {
        return getInvocationElement().getModule();
    }

    public @NotNull Project getProject() {
        return getFile().getProject();
    }

    public @Nullable GlobalSearchScope getSearchScope() {
        return getInvocationElement().getResolveScope();
    }
}
