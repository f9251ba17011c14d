// Stand-in for the IntelliJ Platform's FileReference: one segment of a path, resolved in the folders the previous segment gives.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReferenceBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FileReference extends PsiReferenceBase<PsiElement> {
    private final FileReferenceSet fileReferenceSet;
    private final int index;
    private final String text;

    public FileReference(FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
        super(fileReferenceSet.getElement(), range, false);
        this.fileReferenceSet = fileReferenceSet;
        this.index = index;
        this.text = text;
    }

    public FileReferenceSet getFileReferenceSet() {
        return fileReferenceSet;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    /** The folders this segment is looked up in. */
    public Collection<PsiFileSystemItem> getContexts() {
        if (index == 0) return fileReferenceSet.getDefaultContexts();
        PsiElement previous = fileReferenceSet.getAllReferences()[index - 1].resolve();
        return previous instanceof PsiDirectory ? List.of((PsiDirectory) previous) : Collections.emptyList();
    }

    @Override
    public PsiElement resolve() {
        // A "." segment at index 0 gives null here, unlike the IntelliJ Platform, which resolves
        // it to the default contexts.
        if (text.equals(".")) return index == 0 ? null : fileReferenceSet.getAllReferences()[index - 1].resolve();
        for (PsiFileSystemItem context : getContexts()) {
            if (!(context instanceof PsiDirectory)) continue;
            PsiDirectory directory = (PsiDirectory) context;
            if (text.equals("..")) return directory.getParentDirectory();
            // Names match exactly whatever isCaseSensitive says, and the first match wins. The
            // platform honours the set's case setting and can resolve to several items.
            PsiDirectory subdirectory = directory.findSubdirectory(text);
            if (subdirectory != null) return subdirectory;
            PsiFile file = directory.findFile(text);
            if (file != null) return file;
        }
        return null;
    }

    @Override
    public Object[] getVariants() {
        List<Object> variants = new ArrayList<>();
        for (PsiFileSystemItem context : getContexts()) {
            if (!(context instanceof PsiDirectory)) continue;
            PsiDirectory directory = (PsiDirectory) context;
            for (PsiDirectory sub : directory.getSubdirectories()) {
                if (fileReferenceSet.getReferenceCompletionFilter().value(sub)) variants.add(sub);
            }
            for (PsiFile file : directory.getFiles()) {
                if (fileReferenceSet.getReferenceCompletionFilter().value(file)) variants.add(file);
            }
        }
        return variants.toArray();
    }
}
