// Stand-in for the IntelliJ Platform's OpenFileDescriptor: a file (and an offset or line in it) to open in an editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public class OpenFileDescriptor implements Navigatable, Comparable<OpenFileDescriptor> {
    private final Project project;
    private final VirtualFile file;
    private final int offset;
    private final int line;
    private final int column;
    private boolean useCurrentWindow;

    public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int offset) {
        this(project, file, -1, -1, offset);
    }

    public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int logicalLine, int logicalColumn) {
        this(project, file, logicalLine, logicalColumn, -1);
    }

    public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file) {
        this(project, file, -1, -1, -1);
    }

    private OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file, int line, int column, int offset) {
        this.project = project;
        this.file = file;
        this.line = line;
        this.column = column;
        this.offset = offset;
    }

    public @NotNull VirtualFile getFile() {
        return file;
    }

    public @NotNull Project getProject() {
        return project;
    }

    public int getOffset() {
        return offset;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public boolean isUseCurrentWindow() {
        return useCurrentWindow;
    }

    public @NotNull OpenFileDescriptor setUseCurrentWindow(boolean search) {
        useCurrentWindow = search;
        return this;
    }

    @Override
    public void navigate(boolean requestFocus) {
        FileEditorManager.getInstance(project).openEditor(this, requestFocus);
    }

    @Override
    public boolean canNavigate() {
        return file.isValid();
    }

    @Override
    public boolean canNavigateToSource() {
        return canNavigate();
    }

    /** Opens the file in a text editor at this place; false when no text editor could be opened. */
    public boolean navigateInEditor(@NotNull Project project, boolean requestFocus) {
        return FileEditorManager.getInstance(project).openTextEditor(this, requestFocus) != null;
    }

    /** Moves the editor's caret to the place this descriptor names and scrolls to it. */
    public void navigateIn(@NotNull Editor editor) {
        if (offset >= 0) {
            editor.getCaretModel().moveToOffset(Math.min(offset, editor.getDocument().getTextLength()));
        } else if (line >= 0) {
            editor.getCaretModel().moveToLogicalPosition(new LogicalPosition(line, Math.max(column, 0)));
        } else {
            return;
        }
        editor.getSelectionModel().removeSelection();
        editor.getScrollingModel().scrollToCaret(ScrollType.CENTER);
    }

    @Override
    public int compareTo(@NotNull OpenFileDescriptor o) {
        int i = file.getPath().compareTo(o.file.getPath());
        if (i != 0) return i;
        i = Integer.compare(offset, o.offset);
        return i != 0 ? i : Integer.compare(line, o.line) != 0 ? Integer.compare(line, o.line) : Integer.compare(column, o.column);
    }
}
