// Stand-in for the IntelliJ Platform's file document manager: one document per file, read from the file's bytes
// with line separators made "\n"; saving writes the text back with the file's own separator.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@Service(Service.Level.APP)
public final class FileDocumentManagerImpl extends FileDocumentManagerBase {
    private static final Key<VirtualFile> FILE = Key.create("FileDocumentManagerImpl.file");
    private static final Key<String> SEPARATOR = Key.create("FileDocumentManagerImpl.lineSeparator");
    private static final Key<Long> SAVED_STAMP = Key.create("FileDocumentManagerImpl.savedStamp");

    private final Map<VirtualFile, Document> documents = new WeakHashMap<>();

    @Override
    public synchronized @Nullable Document getDocument(@NotNull VirtualFile file) {
        Document document = documents.get(file);
        if (document != null) return document;
        if (file.isDirectory() || !file.isValid()) return null;
        String text;
        try {
            text = new String(file.contentsToByteArray(), file.getCharset());
        } catch (IOException e) {
            return null;
        }
        String separator = text.contains("\r\n") ? "\r\n" : text.contains("\r") ? "\r" : "\n";
        document = new DocumentImpl(text.replace("\r\n", "\n").replace('\r', '\n'));
        document.setReadOnly(!file.isWritable());
        document.putUserData(FILE, file);
        document.putUserData(SEPARATOR, separator);
        document.putUserData(SAVED_STAMP, document.getModificationStamp());
        documents.put(file, document);
        return document;
    }

    /** Ties a document made elsewhere to a file, as if the file's text had been loaded into it. */
    synchronized void register(@NotNull Document document, @NotNull VirtualFile file) {
        document.putUserData(FILE, file);
        document.putUserData(SAVED_STAMP, document.getModificationStamp());
        documents.put(file, document);
    }

    @Override
    public synchronized @Nullable Document getCachedDocument(@NotNull VirtualFile file) {
        return documents.get(file);
    }

    @Override
    public @Nullable VirtualFile getFile(@NotNull Document document) {
        return document.getUserData(FILE);
    }

    @Override
    public void saveAllDocuments() {
        for (Document document : getUnsavedDocuments()) saveDocument(document);
    }

    /** Saved under the write lock, as the host saves: no read action sees the document saved half-way. */
    @Override
    public void saveDocument(@NotNull Document document) {
        VirtualFile file = getFile(document);
        if (file == null) return;
        // No FileDocumentManagerListener is told before or after the save, unlike the platform,
        // which calls beforeDocumentSaving first.
        ApplicationManager.getApplication().runWriteAction(() -> {
            if (!isDocumentUnsaved(document)) return;
            // the stamp of the text written: a change made meanwhile (typing does not wait for the write lock) stays unsaved
            long stamp = document.getModificationStamp();
            try {
                String separator = getLineSeparator(file, document);
                file.setBinaryContent(document.getText().replace("\n", separator).getBytes(file.getCharset()));
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot save " + file.getPath(), e);
            }
            document.putUserData(SAVED_STAMP, stamp);
        });
    }

    @Override
    public void saveDocumentAsIs(@NotNull Document document) {
        // This does exactly what saveDocument does, since this stub makes no edits on save that it
        // could skip, whereas the platform's version saves without the usual edits made on save.
        saveDocument(document);
    }

    @Override
    public synchronized Document @NotNull [] getUnsavedDocuments() {
        List<Document> unsaved = new ArrayList<>();
        for (Document document : documents.values()) {
            if (isDocumentUnsaved(document)) unsaved.add(document);
        }
        return unsaved.toArray(new Document[0]);
    }

    @Override
    public boolean isDocumentUnsaved(@NotNull Document document) {
        Long saved = document.getUserData(SAVED_STAMP);
        return saved != null && saved != document.getModificationStamp();
    }

    @Override
    public boolean isFileModified(@NotNull VirtualFile file) {
        Document document = getCachedDocument(file);
        return document != null && isDocumentUnsaved(document);
    }

    @Override
    public void reloadFromDisk(@NotNull Document document) {
        // No listeners are told before or after the reload, unlike the platform, which reports the
        // content reload to FileDocumentManagerListeners.
        VirtualFile file = getFile(document);
        if (file == null) return;
        try {
            String text = new String(file.contentsToByteArray(), file.getCharset()).replace("\r\n", "\n").replace('\r', '\n');
            if (!text.contentEquals(document.getCharsSequence())) {
                // the same text is not set again: editors keep their carets
                boolean readOnly = !document.isWritable();
                document.setReadOnly(false);
                document.setText(text);
                document.setReadOnly(readOnly);
            }
            document.putUserData(SAVED_STAMP, document.getModificationStamp());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file.getPath(), e);
        }
    }

    @Override
    public @NotNull String getLineSeparator(@Nullable VirtualFile file, @Nullable Document document) {
        String separator = document == null ? null : document.getUserData(SEPARATOR);
        return separator != null ? separator : System.lineSeparator();
    }
}
