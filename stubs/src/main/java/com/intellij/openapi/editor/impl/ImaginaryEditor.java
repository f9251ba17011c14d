// Stand-in for the IntelliJ Platform's ImaginaryEditor: an editor without a screen, over a document (previews).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ImaginaryEditor extends UserDataHolderBase implements Editor {
    private final Project project;
    private final Document document;

    protected ImaginaryEditor(@Nullable Project project, @NotNull Document document) {
        this.project = project;
        this.document = document;
    }

    @Override
    public @NotNull Document getDocument() {
        return document;
    }

    @Override
    public @Nullable Project getProject() {
        return project;
    }
}
