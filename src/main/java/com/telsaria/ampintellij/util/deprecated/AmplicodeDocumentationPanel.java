/*
 * Documentation component bound to a project's DocumentationManager: create looks up the manager
 * for a project and builds the panel, and queueFetchDocInfo asks that manager to fetch
 * documentation for an element, passing this panel as the target component. The setText, setHint
 * and clearHistory overrides only delegate to the superclass.
 */
package com.telsaria.ampintellij.util.deprecated;

import com.intellij.codeInsight.documentation.DocumentationComponent;
import com.intellij.codeInsight.documentation.DocumentationManager;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AmplicodeDocumentationPanel extends DocumentationComponent {
    /**
     * Kept so queueFetchDocInfo reaches the same manager that was passed to the superclass.
     */
    private final DocumentationManager documentationManager;

    public AmplicodeDocumentationPanel(DocumentationManager manager) {
        super(manager);
        documentationManager = manager;
    }

    @Override
    public void setText(@NotNull @Nls String html, @Nullable PsiElement element, @Nullable DocumentationProvider provider) {
        super.setText(html, element, provider);
    }

    @Override
    public void setHint(JBPopup hint) {
        super.setHint(hint);
    }

    @Override
    public void clearHistory() {
        super.clearHistory();
    }

    public static AmplicodeDocumentationPanel create(Project project) {
        DocumentationManager documentationManager = DocumentationManager.getInstance(project);
        return new AmplicodeDocumentationPanel(documentationManager);
    }

    public void queueFetchDocInfo(@NotNull PsiElement element) {
        documentationManager.queueFetchDocInfo(element, this);
    }
}
