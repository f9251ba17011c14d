// Stand-in for the IntelliJ Platform's JVMElementFactories: the element factory of a JVM language (Java here).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.project.Project;

public final class JVMElementFactories {
    private JVMElementFactories() {
    }

    public static PsiElementFactory getFactory(Language language, Project project) {
        // Only Java gets a factory here; other JVM languages get null.
        return language == JavaLanguage.INSTANCE ? JavaPsiFacade.getElementFactory(project) : null;
    }
}
