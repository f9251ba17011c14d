// Stand-in for the IntelliJ Platform's PsiFile: the syntax tree of one file, with its path on disk.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiFileSystemItem {
    PsiFile[] EMPTY_ARRAY = new PsiFile[0];

    @Override
    VirtualFile getVirtualFile();

    PsiDirectory getContainingDirectory();

    @Override
    PsiDirectory getParent();

    default PsiFile getOriginalFile() {
        return this;
    }

    FileViewProvider getViewProvider();

    long getModificationStamp();

    /** The document over this file's text. */
    default com.intellij.openapi.editor.Document getFileDocument() {
        return PsiDocumentManager.getInstance(getProject()).getDocument(this);
    }

    /** The file's type: by its file on disk, else the language's own file type. */
    default com.intellij.openapi.fileTypes.FileType getFileType() {
        VirtualFile file = getVirtualFile();
        if (file != null) return com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFile(file);
        return com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFileName(getName());
    }
}
