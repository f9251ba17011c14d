// Stand-in for the IntelliJ Platform's Editor: a text view over a Document, with caret, selection and scrolling.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.border.Border;
import java.awt.Point;

public interface Editor extends UserDataHolder {
    @NotNull Document getDocument();

    @Nullable Project getProject();

    @Nullable VirtualFile getVirtualFile();

    @NotNull CaretModel getCaretModel();

    @NotNull SelectionModel getSelectionModel();

    @NotNull ScrollingModel getScrollingModel();

    @NotNull EditorSettings getSettings();

    @NotNull MarkupModel getMarkupModel();

    @NotNull InlayModel getInlayModel();

    @NotNull EditorColorsScheme getColorsScheme();

    @NotNull JComponent getComponent();

    @NotNull JComponent getContentComponent();

    void setBorder(@Nullable Border border);

    @Nullable JComponent getHeaderComponent();

    void setHeaderComponent(@Nullable JComponent header);

    int getLineHeight();

    boolean isDisposed();

    boolean isViewer();

    boolean isOneLineMode();

    @NotNull EditorKind getEditorKind();

    @NotNull LogicalPosition offsetToLogicalPosition(int offset);

    int logicalPositionToOffset(@NotNull LogicalPosition pos);

    @NotNull VisualPosition offsetToVisualPosition(int offset);

    @NotNull LogicalPosition xyToLogicalPosition(@NotNull Point p);

    @NotNull Point logicalPositionToXY(@NotNull LogicalPosition pos);

    @NotNull Point visualPositionToXY(@NotNull VisualPosition visible);

    @NotNull Point offsetToXY(int offset);
}
