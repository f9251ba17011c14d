// Stand-in for the IntelliJ Platform's editor factory: documents over text, editors over documents, and the
// multicaster's listeners of all of them.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.editor.event.VisibleAreaListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.APP)
public final class EditorFactoryImpl extends EditorFactory implements EditorEventMulticaster {
    private final List<EditorImpl> editors = new CopyOnWriteArrayList<>();
    private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
    private final List<CaretListener> caretListeners = new CopyOnWriteArrayList<>();
    private final List<VisibleAreaListener> visibleAreaListeners = new CopyOnWriteArrayList<>();

    static @Nullable EditorFactoryImpl getInstanceIfCreated() {
        Application application = ApplicationManager.getApplication();
        return application == null ? null : application.getServiceIfCreated(EditorFactoryImpl.class);
    }

    @Override
    public @NotNull Document createDocument(@NotNull CharSequence text) {
        return new DocumentImpl(text);
    }

    @Override
    public @NotNull Document createDocument(char @NotNull [] text) {
        return new DocumentImpl(new String(text));
    }

    private @NotNull Editor create(@NotNull Document document, @Nullable Project project, @Nullable VirtualFile file,
                                   boolean viewer, @NotNull EditorKind kind) {
        EditorImpl editor = new EditorImpl(document, project, file, viewer, kind);
        editors.add(editor);
        return editor;
    }

    @Override
    public @NotNull Editor createEditor(@NotNull Document document) {
        return create(document, null, null, false, EditorKind.UNTYPED);
    }

    @Override
    public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project) {
        return create(document, project, null, false, EditorKind.UNTYPED);
    }

    @Override
    public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project, @NotNull EditorKind kind) {
        return create(document, project, null, false, kind);
    }

    @Override
    public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project, @NotNull VirtualFile file,
                                        boolean isViewer) {
        return create(document, project, file, isViewer, EditorKind.UNTYPED);
    }

    @Override
    public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project, @NotNull VirtualFile file,
                                        boolean isViewer, @NotNull EditorKind kind) {
        return create(document, project, file, isViewer, kind);
    }

    @Override
    public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project,
                                        @NotNull com.intellij.openapi.fileTypes.FileType fileType, boolean isViewer) {
        Editor editor = create(document, project, null, isViewer, EditorKind.UNTYPED);
        ((EditorImpl) editor).setHighlighter(com.intellij.openapi.editor.highlighter.EditorHighlighterFactory.getInstance()
                .createEditorHighlighter(fileType, editor.getColorsScheme(), project));
        return editor;
    }

    @Override
    public @NotNull Editor createViewer(@NotNull Document document) {
        return create(document, null, null, true, EditorKind.UNTYPED);
    }

    @Override
    public @NotNull Editor createViewer(@NotNull Document document, @Nullable Project project) {
        return create(document, project, null, true, EditorKind.UNTYPED);
    }

    @Override
    public @NotNull Editor createViewer(@NotNull Document document, @Nullable Project project, @NotNull EditorKind kind) {
        return create(document, project, null, true, kind);
    }

    @Override
    public void releaseEditor(@NotNull Editor editor) {
        if (editor instanceof EditorImpl impl && editors.remove(impl)) impl.release();
    }

    @Override
    public Editor @NotNull [] getEditors(@NotNull Document document) {
        return editors.stream().filter(e -> e.getDocument() == document).toArray(Editor[]::new);
    }

    @Override
    public Editor @NotNull [] getEditors(@NotNull Document document, @Nullable Project project) {
        return editors.stream().filter(e -> e.getDocument() == document && (project == null || e.getProject() == project))
                .toArray(Editor[]::new);
    }

    @Override
    public Editor @NotNull [] getAllEditors() {
        return editors.toArray(new Editor[0]);
    }

    @Override
    public @NotNull EditorEventMulticaster getEventMulticaster() {
        return this;
    }

    List<DocumentListener> getDocumentListeners() {
        return documentListeners;
    }

    List<CaretListener> getCaretListeners() {
        return caretListeners;
    }

    List<VisibleAreaListener> getVisibleAreaListeners() {
        return visibleAreaListeners;
    }

    private static <T> void addUntil(List<T> list, T listener, Disposable parentDisposable) {
        list.add(listener);
        Disposer.register(parentDisposable, () -> list.remove(listener));
    }

    @Override
    public void addDocumentListener(@NotNull DocumentListener listener) {
        documentListeners.add(listener);
    }

    @Override
    public void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable) {
        addUntil(documentListeners, listener, parentDisposable);
    }

    @Override
    public void removeDocumentListener(@NotNull DocumentListener listener) {
        documentListeners.remove(listener);
    }

    @Override
    public void addCaretListener(@NotNull CaretListener listener) {
        caretListeners.add(listener);
    }

    @Override
    public void addCaretListener(@NotNull CaretListener listener, @NotNull Disposable parentDisposable) {
        addUntil(caretListeners, listener, parentDisposable);
    }

    @Override
    public void removeCaretListener(@NotNull CaretListener listener) {
        caretListeners.remove(listener);
    }

    @Override
    public void addVisibleAreaListener(@NotNull VisibleAreaListener listener) {
        visibleAreaListeners.add(listener);
    }

    @Override
    public void addVisibleAreaListener(@NotNull VisibleAreaListener listener, @NotNull Disposable parentDisposable) {
        addUntil(visibleAreaListeners, listener, parentDisposable);
    }

    @Override
    public void removeVisibleAreaListener(@NotNull VisibleAreaListener listener) {
        visibleAreaListeners.remove(listener);
    }
}
