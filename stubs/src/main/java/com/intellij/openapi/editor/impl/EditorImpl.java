// Stand-in for the IntelliJ Platform's editor: a Swing text area over the document's text, in a scroll pane, with
// caret, selection and scrolling models over the text area; its component gives actions over it the editor's data.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.VisibleAreaEvent;
import com.intellij.openapi.editor.event.VisibleAreaListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorImpl extends UserDataHolderBase implements EditorEx {
    private final DocumentImpl document;
    private final Project project;
    private final EditorKind kind;
    private final JTextArea textArea;
    private final JScrollPane scrollPane;
    private final JPanel component = new JPanel(new BorderLayout());
    private final Settings settings = new Settings();
    private final Carets carets = new Carets();
    private final Selection selection = new Selection();
    private final Scrolling scrolling = new Scrolling();
    private final EditorMarkup markup;
    private final EditorGutterComponentImpl gutter;
    private VirtualFile file;
    private JComponent header;
    private com.intellij.openapi.editor.highlighter.EditorHighlighter highlighter;
    private EditorColorsScheme scheme;
    private boolean viewer;
    private boolean oneLineMode;
    private volatile boolean disposed;

    public EditorImpl(@NotNull Document document, @Nullable Project project, @Nullable VirtualFile file,
                      boolean viewer, @NotNull EditorKind kind) {
        if (!(document instanceof DocumentImpl impl)) {
            throw new IllegalArgumentException("Not a document of EditorFactory: " + document);
        }
        this.document = impl;
        this.project = project;
        this.file = file;
        this.viewer = viewer;
        this.kind = kind;
        textArea = new JTextArea(impl.getSwingDocument());
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        textArea.setEditable(!viewer);
        scrollPane = new JScrollPane(textArea);
        markup = new EditorMarkup(this, textArea);
        gutter = new EditorGutterComponentImpl(this, textArea);
        scrollPane.setRowHeaderView(gutter);
        component.add(scrollPane, BorderLayout.CENTER);
        textArea.addCaretListener(e -> carets.moved());
        scrollPane.getViewport().addChangeListener(e -> scrolling.changed());
        com.intellij.ide.DataManager.registerDataProvider(component, this::dataOf);
        // what is typed here is committed to the project's PSI by its document manager
        if (project != null && !project.isDefault()) com.intellij.psi.PsiDocumentManager.getInstance(project);
    }

    /** The data of the editor's component: its project, itself, its file and the file's PSI. */
    private @Nullable Object dataOf(@NotNull String dataId) {
        if (CommonDataKeys.EDITOR.is(dataId) || CommonDataKeys.HOST_EDITOR.is(dataId)) return this;
        if (CommonDataKeys.PROJECT.is(dataId)) return project;
        if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) return file != null ? file : FileDocumentManager.getInstance().getFile(document);
        if (CommonDataKeys.PSI_FILE.is(dataId) && project != null && !project.isDefault() && !project.isDisposed()) {
            return com.intellij.psi.PsiDocumentManager.getInstance(project).getPsiFile(document);
        }
        return null;
    }

    /** Drops on the text go to the handler when it takes their flavors. */
    public void setDropHandler(@NotNull com.intellij.openapi.editor.EditorDropHandler dropHandler) {
        textArea.setTransferHandler(new javax.swing.TransferHandler() {
            @Override
            public boolean canImport(TransferSupport support) {
                return dropHandler.canHandleDrop(support.getDataFlavors());
            }

            @Override
            public boolean importData(TransferSupport support) {
                if (!canImport(support)) return false;
                dropHandler.handleDrop(support.getTransferable(), project, null);
                return true;
            }
        });
    }

    void release() {
        disposed = true;
        if (highlighter != null) document.removeDocumentListener(highlighter);
    }

    /** The highlighter set, else one for the file's type (plain text without a file), following the document. */
    @Override
    public synchronized @NotNull com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter() {
        if (highlighter == null) {
            com.intellij.openapi.editor.highlighter.EditorHighlighterFactory factory =
                    com.intellij.openapi.editor.highlighter.EditorHighlighterFactory.getInstance();
            setHighlighter(file != null ? factory.createEditorHighlighter(project, file)
                    : factory.createEditorHighlighter((com.intellij.openapi.fileTypes.SyntaxHighlighter) null, getColorsScheme()));
        }
        return highlighter;
    }

    @Override
    public synchronized void setHighlighter(@NotNull com.intellij.openapi.editor.highlighter.EditorHighlighter highlighter) {
        if (this.highlighter != null) document.removeDocumentListener(this.highlighter);
        this.highlighter = highlighter;
        highlighter.setText(document.getImmutableCharSequence());
        document.addDocumentListener(highlighter);
    }

    @Override
    public @NotNull Document getDocument() {
        return document;
    }

    @Override
    public @Nullable Project getProject() {
        return project;
    }

    @Override
    public @Nullable VirtualFile getVirtualFile() {
        return file;
    }

    @Override
    public void setFile(@Nullable VirtualFile file) {
        this.file = file;
    }

    @Override
    public @NotNull CaretModel getCaretModel() {
        return carets;
    }

    @Override
    public @NotNull SelectionModel getSelectionModel() {
        return selection;
    }

    @Override
    public @NotNull ScrollingModel getScrollingModel() {
        return scrolling;
    }

    @Override
    public @NotNull EditorSettings getSettings() {
        return settings;
    }

    @Override
    public @NotNull com.intellij.openapi.editor.markup.MarkupModel getMarkupModel() {
        return markup;
    }

    @Override
    public @NotNull com.intellij.openapi.editor.InlayModel getInlayModel() {
        return markup;
    }

    @Override
    public @NotNull EditorColorsScheme getColorsScheme() {
        return scheme != null ? scheme : EditorColorsManager.getInstance().getGlobalScheme();
    }

    @Override
    public void setColorsScheme(@NotNull EditorColorsScheme scheme) {
        this.scheme = scheme;
        textArea.setBackground(scheme.getDefaultBackground());
        textArea.setForeground(scheme.getDefaultForeground());
    }

    @Override
    public @NotNull JComponent getComponent() {
        return component;
    }

    @Override
    public @NotNull JComponent getContentComponent() {
        return textArea;
    }

    @Override
    public @NotNull JScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public void setBorder(@Nullable Border border) {
        component.setBorder(border);
    }

    @Override
    public @Nullable Border getBorder() {
        return component.getBorder();
    }

    @Override
    public @NotNull com.intellij.openapi.editor.EditorGutter getGutter() {
        return gutter;
    }

    /**
     * This stub hands back the given or current scheme itself, whereas the platform wraps it in a
     * delegate bound to this editor, so that font changes made there apply only to this editor.
     */
    @Override
    public @NotNull EditorColorsScheme createBoundColorSchemeDelegate(@Nullable EditorColorsScheme customGlobalScheme) {
        return customGlobalScheme != null ? customGlobalScheme : getColorsScheme();
    }

    @Override
    public @Nullable JComponent getHeaderComponent() {
        return header;
    }

    @Override
    public void setHeaderComponent(@Nullable JComponent header) {
        if (this.header != null) component.remove(this.header);
        this.header = header;
        if (header != null) component.add(header, BorderLayout.NORTH);
        component.revalidate();
    }

    @Override
    public int getLineHeight() {
        return textArea.getFontMetrics(textArea.getFont()).getHeight();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public boolean isViewer() {
        return viewer;
    }

    @Override
    public void setViewer(boolean isViewer) {
        viewer = isViewer;
        textArea.setEditable(!isViewer);
    }

    @Override
    public boolean isOneLineMode() {
        return oneLineMode;
    }

    @Override
    public void setOneLineMode(boolean oneLineMode) {
        this.oneLineMode = oneLineMode;
        textArea.setRows(oneLineMode ? 1 : 0);
        // a one-line editor shows no gutter
        scrollPane.setRowHeaderView(oneLineMode ? null : gutter);
    }

    @Override
    public @NotNull EditorKind getEditorKind() {
        return kind;
    }

    @Override
    public @NotNull Color getBackgroundColor() {
        return textArea.getBackground();
    }

    @Override
    public void setBackgroundColor(@Nullable Color color) {
        textArea.setBackground(color != null ? color : getColorsScheme().getDefaultBackground());
    }

    /**
     * The placeholder becomes the text area's tooltip in this stub, whereas the platform draws the
     * placeholder text inside the editor while the document is empty.
     */
    @Override
    public void setPlaceholder(@Nullable CharSequence text) {
        textArea.setToolTipText(text == null ? null : text.toString());
    }

    /**
     * The requestor is ignored here, so the last call always wins, whereas the platform keeps a
     * custom cursor for each requestor.
     */
    @Override
    public void setCustomCursor(@NotNull Object requestor, @Nullable Cursor cursor) {
        textArea.setCursor(cursor != null ? cursor : Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }

    @Override
    public void setHorizontalScrollbarVisible(boolean visible) {
        scrollPane.setHorizontalScrollBarPolicy(visible ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
                : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    @Override
    public void setVerticalScrollbarVisible(boolean visible) {
        scrollPane.setVerticalScrollBarPolicy(visible ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
                : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    }

    @Override
    public boolean isHorizontalScrollbarVisible() {
        return scrollPane.getHorizontalScrollBarPolicy() != ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
    }

    @Override
    public boolean isVerticalScrollbarVisible() {
        return scrollPane.getVerticalScrollBarPolicy() != ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER;
    }

    @Override
    public void setCaretEnabled(boolean enabled) {
        textArea.getCaret().setVisible(enabled);
    }

    @Override
    public void setCaretVisible(boolean visible) {
        textArea.getCaret().setVisible(visible);
    }

    /**
     * This stub has no overwrite mode and stays in insert mode whatever is passed, unlike the
     * platform editor, which switches to overwrite when given false.
     */
    @Override
    public void setInsertMode(boolean val) {
    }

    @Override
    public void setRendererMode(boolean isRendererMode) {
        textArea.setFocusable(!isRendererMode);
    }

    @Override
    public void setEmbeddedIntoDialogWrapper(boolean b) {
    }

    @Override
    public @NotNull LogicalPosition offsetToLogicalPosition(int offset) {
        int clamped = Math.max(0, Math.min(offset, document.getTextLength()));
        int line = document.getLineNumber(clamped);
        return new LogicalPosition(line, clamped - document.getLineStartOffset(line));
    }

    @Override
    public int logicalPositionToOffset(@NotNull LogicalPosition pos) {
        if (document.getLineCount() == 0) return 0;
        int line = Math.min(pos.line, document.getLineCount() - 1);
        return Math.min(document.getLineStartOffset(line) + pos.column, document.getLineEndOffset(line));
    }

    /**
     * Visual positions always equal logical ones here because folding and soft wraps are not taken
     * into account, whereas in the platform they differ once regions are folded or lines wrap.
     */
    @Override
    public @NotNull VisualPosition offsetToVisualPosition(int offset) {
        LogicalPosition logical = offsetToLogicalPosition(offset);
        return new VisualPosition(logical.line, logical.column);
    }

    @Override
    public @NotNull LogicalPosition xyToLogicalPosition(@NotNull Point p) {
        return offsetToLogicalPosition(textArea.viewToModel2D(p));
    }

    @Override
    public @NotNull Point logicalPositionToXY(@NotNull LogicalPosition pos) {
        return offsetToXY(logicalPositionToOffset(pos));
    }

    @Override
    public @NotNull Point visualPositionToXY(@NotNull VisualPosition visible) {
        return logicalPositionToXY(new LogicalPosition(visible.line, visible.column));
    }

    @Override
    public @NotNull Point offsetToXY(int offset) {
        try {
            Rectangle2D r = textArea.modelToView2D(Math.max(0, Math.min(offset, document.getTextLength())));
            return r == null ? new Point() : new Point((int) r.getX(), (int) r.getY());
        } catch (BadLocationException e) {
            return new Point();
        }
    }

    /**
     * This stub keeps exactly one caret, the text area's, so the caret count is always 1 and
     * removing secondary carets does nothing, unlike the platform, which supports several carets
     * at once.
     */
    private final class Carets implements CaretModel, Caret {
        private final List<CaretListener> listeners = new CopyOnWriteArrayList<>();
        private LogicalPosition last = new LogicalPosition(0, 0);

        void moved() {
            LogicalPosition now = getLogicalPosition();
            LogicalPosition before = last;
            last = now;
            if (before.equals(now)) return;
            CaretEvent event = new CaretEvent(this, before, now);
            for (CaretListener listener : listeners) listener.caretPositionChanged(event);
            EditorFactoryImpl factory = EditorFactoryImpl.getInstanceIfCreated();
            if (factory != null) for (CaretListener listener : factory.getCaretListeners()) listener.caretPositionChanged(event);
        }

        @Override
        public @NotNull Editor getEditor() {
            return EditorImpl.this;
        }

        @Override
        public @NotNull CaretModel getCaretModel() {
            return this;
        }

        @Override
        public int getOffset() {
            return Math.min(textArea.getCaretPosition(), document.getTextLength());
        }

        @Override
        public void moveToOffset(int offset) {
            textArea.setCaretPosition(Math.max(0, Math.min(offset, document.getTextLength())));
        }

        /**
         * The soft-wrap flag is ignored here, while the platform uses it to decide on which side
         * of a wrap the caret lands.
         */
        @Override
        public void moveToOffset(int offset, boolean locateBeforeSoftWrap) {
            moveToOffset(offset);
        }

        @Override
        public void moveToLogicalPosition(@NotNull LogicalPosition pos) {
            moveToOffset(logicalPositionToOffset(pos));
        }

        @Override
        public void moveToVisualPosition(@NotNull VisualPosition pos) {
            moveToLogicalPosition(new LogicalPosition(pos.line, pos.column));
        }

        @Override
        public @NotNull LogicalPosition getLogicalPosition() {
            return offsetToLogicalPosition(getOffset());
        }

        @Override
        public @NotNull VisualPosition getVisualPosition() {
            return offsetToVisualPosition(getOffset());
        }

        @Override
        public @NotNull Caret getCurrentCaret() {
            return this;
        }

        @Override
        public @NotNull Caret getPrimaryCaret() {
            return this;
        }

        @Override
        public @NotNull List<Caret> getAllCarets() {
            return Collections.singletonList(this);
        }

        @Override
        public int getCaretCount() {
            return 1;
        }

        @Override
        public void removeSecondaryCarets() {
        }

        @Override
        public void addCaretListener(@NotNull CaretListener listener) {
            listeners.add(listener);
        }

        @Override
        public void addCaretListener(@NotNull CaretListener listener, @NotNull Disposable parentDisposable) {
            listeners.add(listener);
            Disposer.register(parentDisposable, () -> listeners.remove(listener));
        }

        @Override
        public void removeCaretListener(@NotNull CaretListener listener) {
            listeners.remove(listener);
        }

        @Override
        public boolean hasSelection() {
            return selection.hasSelection();
        }

        @Override
        public int getSelectionStart() {
            return selection.getSelectionStart();
        }

        @Override
        public int getSelectionEnd() {
            return selection.getSelectionEnd();
        }

        @Override
        public @Nullable String getSelectedText() {
            return selection.getSelectedText();
        }

        @Override
        public void setSelection(int startOffset, int endOffset) {
            selection.setSelection(startOffset, endOffset);
        }

        @Override
        public void removeSelection() {
            selection.removeSelection();
        }

        @Override
        public boolean isValid() {
            return !disposed;
        }
    }

    private final class Selection implements SelectionModel {
        @Override
        public int getSelectionStart() {
            return textArea.getSelectionStart();
        }

        @Override
        public int getSelectionEnd() {
            return textArea.getSelectionEnd();
        }

        @Override
        public @Nullable String getSelectedText() {
            return hasSelection() ? textArea.getSelectedText() : null;
        }

        @Override
        public boolean hasSelection() {
            return textArea.getSelectionStart() != textArea.getSelectionEnd();
        }

        @Override
        public void setSelection(int startOffset, int endOffset) {
            textArea.setCaretPosition(Math.max(0, Math.min(startOffset, document.getTextLength())));
            textArea.moveCaretPosition(Math.max(0, Math.min(endOffset, document.getTextLength())));
        }

        @Override
        public void removeSelection() {
            int caret = textArea.getCaretPosition();
            textArea.select(caret, caret);
        }

        @Override
        public void selectLineAtCaret() {
            int line = document.getLineNumber(carets.getOffset());
            setSelection(document.getLineStartOffset(line), Math.min(document.getLineEndOffset(line) + 1, document.getTextLength()));
        }

        /**
         * The camel-words flag is ignored here, and a word is any run of Java identifier
         * characters around the caret, whereas the platform can stop at camel-hump boundaries when
         * that setting is on.
         */
        @Override
        public void selectWordAtCaret(boolean honorCamelWordsSettings) {
            String text = document.getText();
            int start = carets.getOffset();
            int end = start;
            while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
            while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) end++;
            setSelection(start, end);
        }
    }

    private final class Scrolling implements ScrollingModel {
        private final List<VisibleAreaListener> listeners = new CopyOnWriteArrayList<>();
        private Rectangle last;

        void changed() {
            Rectangle now = getVisibleArea();
            if (now.equals(last)) return;
            VisibleAreaEvent event = new VisibleAreaEvent(EditorImpl.this, last, now);
            last = now;
            for (VisibleAreaListener listener : listeners) listener.visibleAreaChanged(event);
            EditorFactoryImpl factory = EditorFactoryImpl.getInstanceIfCreated();
            if (factory != null) for (VisibleAreaListener listener : factory.getVisibleAreaListeners()) listener.visibleAreaChanged(event);
        }

        @Override
        public @NotNull Rectangle getVisibleArea() {
            return scrollPane.getViewport().getViewRect();
        }

        /**
         * This stub does not animate scrolling, so it returns the current area, whereas the
         * platform returns the area that an animated scroll will reach.
         */
        @Override
        public @NotNull Rectangle getVisibleAreaOnScrollingFinished() {
            return getVisibleArea();
        }

        @Override
        public void scrollToCaret(@NotNull ScrollType scrollType) {
            scrollTo(carets.getLogicalPosition(), scrollType);
        }

        /**
         * The scroll type is ignored here and the position is only made visible, while the
         * platform centers or aligns it as the type asks.
         */
        @Override
        public void scrollTo(@NotNull LogicalPosition pos, @NotNull ScrollType scrollType) {
            Point p = logicalPositionToXY(pos);
            textArea.scrollRectToVisible(new Rectangle(p.x, p.y, 1, getLineHeight()));
        }

        @Override
        public void scrollVertically(int scrollOffset) {
            Point view = scrollPane.getViewport().getViewPosition();
            scrollPane.getViewport().setViewPosition(new Point(view.x, Math.max(0, scrollOffset)));
        }

        @Override
        public void scrollHorizontally(int scrollOffset) {
            Point view = scrollPane.getViewport().getViewPosition();
            scrollPane.getViewport().setViewPosition(new Point(Math.max(0, scrollOffset), view.y));
        }

        @Override
        public int getVerticalScrollOffset() {
            return scrollPane.getViewport().getViewPosition().y;
        }

        @Override
        public int getHorizontalScrollOffset() {
            return scrollPane.getViewport().getViewPosition().x;
        }

        @Override
        public void addVisibleAreaListener(@NotNull VisibleAreaListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeVisibleAreaListener(@NotNull VisibleAreaListener listener) {
            listeners.remove(listener);
        }
    }

    /**
     * Only line numbers and soft wraps change what this stub shows, and the other flags and counts
     * are stored and returned without effect, unlike the platform, where they change how the
     * editor is painted.
     */
    private final class Settings implements EditorSettings {
        private boolean useSoftWraps;
        private boolean lineNumbersShown = true;
        private boolean lineMarkerAreaShown = true;
        private boolean foldingOutlineShown = true;
        private boolean gutterIconsShown = true;
        private boolean indentGuidesShown = true;
        private boolean whitespacesShown;
        private boolean rightMarginShown = true;
        private boolean caretRowShown = true;
        private int additionalLines = 5;
        private int rightMargin = 120;

        @Override
        public int getRightMargin() {
            return rightMargin;
        }

        @Override
        public void setRightMargin(int rightMargin) {
            this.rightMargin = rightMargin;
        }

        private int additionalColumns = 3;

        @Override
        public boolean isUseSoftWraps() {
            return useSoftWraps;
        }

        @Override
        public void setUseSoftWraps(boolean use) {
            useSoftWraps = use;
            textArea.setLineWrap(use);
            textArea.setWrapStyleWord(use);
        }

        @Override
        public boolean isLineNumbersShown() {
            return lineNumbersShown;
        }

        @Override
        public void setLineNumbersShown(boolean shown) {
            lineNumbersShown = shown;
        }

        @Override
        public boolean isLineMarkerAreaShown() {
            return lineMarkerAreaShown;
        }

        @Override
        public void setLineMarkerAreaShown(boolean shown) {
            lineMarkerAreaShown = shown;
        }

        @Override
        public boolean isFoldingOutlineShown() {
            return foldingOutlineShown;
        }

        @Override
        public void setFoldingOutlineShown(boolean shown) {
            foldingOutlineShown = shown;
        }

        @Override
        public boolean isGutterIconsShown() {
            return gutterIconsShown;
        }

        @Override
        public void setGutterIconsShown(boolean shown) {
            gutterIconsShown = shown;
        }

        @Override
        public boolean isIndentGuidesShown() {
            return indentGuidesShown;
        }

        @Override
        public void setIndentGuidesShown(boolean shown) {
            indentGuidesShown = shown;
        }

        @Override
        public boolean isWhitespacesShown() {
            return whitespacesShown;
        }

        @Override
        public void setWhitespacesShown(boolean shown) {
            whitespacesShown = shown;
        }

        @Override
        public boolean isRightMarginShown() {
            return rightMarginShown;
        }

        @Override
        public void setRightMarginShown(boolean shown) {
            rightMarginShown = shown;
        }

        @Override
        public boolean isCaretRowShown() {
            return caretRowShown;
        }

        @Override
        public void setCaretRowShown(boolean shown) {
            caretRowShown = shown;
        }

        @Override
        public int getAdditionalLinesCount() {
            return additionalLines;
        }

        @Override
        public void setAdditionalLinesCount(int count) {
            additionalLines = count;
        }

        @Override
        public int getAdditionalColumnsCount() {
            return additionalColumns;
        }

        @Override
        public void setAdditionalColumnsCount(int count) {
            additionalColumns = count;
        }
    }
}
