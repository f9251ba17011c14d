// Stand-in for the IntelliJ Platform's EditorFactory: creates documents and editors and keeps the live editors.
package com.intellij.openapi.editor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.editor.impl.EditorFactoryImpl;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditorFactory {
    public static @NotNull EditorFactory getInstance() {
        return ApplicationManager.getApplication().getService(EditorFactoryImpl.class);
    }

    public abstract @NotNull Document createDocument(@NotNull CharSequence text);

    public abstract @NotNull Document createDocument(char @NotNull [] text);

    public abstract @NotNull Editor createEditor(@NotNull Document document);

    public abstract @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project);

    public abstract @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project, @NotNull EditorKind kind);

    public abstract @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project,
                                                 @NotNull VirtualFile file, boolean isViewer);

    public abstract @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project,
                                                 @NotNull VirtualFile file, boolean isViewer, @NotNull EditorKind kind);

    /** An editor highlighted for the file type. */
    public abstract @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project,
                                                 @NotNull FileType fileType, boolean isViewer);

    public abstract @NotNull Editor createViewer(@NotNull Document document);

    public abstract @NotNull Editor createViewer(@NotNull Document document, @Nullable Project project);

    public abstract @NotNull Editor createViewer(@NotNull Document document, @Nullable Project project, @NotNull EditorKind kind);

    public abstract void releaseEditor(@NotNull Editor editor);

    public abstract Editor @NotNull [] getEditors(@NotNull Document document);

    public abstract Editor @NotNull [] getEditors(@NotNull Document document, @Nullable Project project);

    public abstract Editor @NotNull [] getAllEditors();

    public abstract @NotNull EditorEventMulticaster getEventMulticaster();
}
