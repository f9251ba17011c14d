// Stand-in for the IntelliJ Platform's DocumentationManager: asks the element's language for its documentation and shows it in a component.
package com.intellij.codeInsight.documentation;

import com.intellij.lang.LanguageDocumentation;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class DocumentationManager {
    private final Project project;

    public DocumentationManager(@NotNull Project project) {
        this.project = project;
    }

    public static DocumentationManager getInstance(@NotNull Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, DocumentationManager.class, DocumentationManager::new);
    }

    /** Computes the element's documentation in the background and shows it in the component (nothing shown where there is none). */
    public void queueFetchDocInfo(@NotNull PsiElement element, @NotNull DocumentationComponent component) {
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            Object[] result = ReadAction.compute(() -> {
                for (DocumentationProvider provider : LanguageDocumentation.INSTANCE.allForLanguage(element.getLanguage())) {
                    String doc = provider.generateDoc(element, element);
                    if (doc != null) return new Object[]{doc, provider};
                }
                return null;
            });
            // Nothing is shown when no provider gives documentation, while the platform shows a
            // message saying none was found.
            if (result != null) {
                ApplicationManager.getApplication().invokeLater(
                        () -> component.setText((String) result[0], element, (DocumentationProvider) result[1]));
            }
        });
    }
}
