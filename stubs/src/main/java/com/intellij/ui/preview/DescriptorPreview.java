// Stand-in for the IntelliJ Platform's DescriptorPreview: shows the file of a descriptor in an editor placed as the
// second component of a splitter, scrolled to the descriptor's place; close() releases the editor.
package com.intellij.ui.preview;

import com.intellij.openapi.client.ClientProjectSession;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DescriptorPreview {
    private final @NotNull Splitter mySplitter;
    private final boolean myEditable;
    private final @Nullable ClientProjectSession mySession;
    private @Nullable Editor myEditor;
    private @Nullable VirtualFile myFile;

    public DescriptorPreview(@NotNull Splitter splitter, boolean editable, @Nullable ClientProjectSession session) {
        mySplitter = splitter;
        myEditable = editable;
        mySession = session;
    }

    public @Nullable Editor getEditor() {
        return myEditor;
    }

    public void open(@NotNull OpenFileDescriptor descriptor) {
        VirtualFile file = descriptor.getFile();
        Document document = FileDocumentManager.getInstance().getDocument(file);
        if (document == null) {
            close();
            return;
        }
        if (myEditor == null || !file.equals(myFile) || myEditor.getDocument() != document) {
            close();
            myEditor = EditorFactory.getInstance().createEditor(document, descriptor.getProject(), file, !myEditable);
            myFile = file;
            mySplitter.setSecondComponent(myEditor.getComponent());
        }
        descriptor.navigateIn(myEditor);
    }

    public void close() {
        if (myEditor == null) return;
        if (mySplitter.getSecondComponent() == myEditor.getComponent()) mySplitter.setSecondComponent(null);
        EditorFactory.getInstance().releaseEditor(myEditor);
        myEditor = null;
        myFile = null;
    }
}
