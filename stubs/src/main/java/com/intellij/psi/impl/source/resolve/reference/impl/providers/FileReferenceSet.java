// Stand-in for the IntelliJ Platform's FileReferenceSet: a path in an element's text, one file reference per segment.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReferenceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FileReferenceSet {
    private final String pathString;
    private final PsiElement element;
    private final int startInElement;
    private final PsiReferenceProvider provider;
    private final boolean caseSensitive;
    private final boolean endingSlashNotAllowed;
    private FileReference[] references;

    public FileReferenceSet(String str, PsiElement element, int startInElement, PsiReferenceProvider provider,
                            boolean isCaseSensitive, boolean endingSlashNotAllowed) {
        this.pathString = str;
        this.element = element;
        this.startInElement = startInElement;
        this.provider = provider;
        this.caseSensitive = isCaseSensitive;
        this.endingSlashNotAllowed = endingSlashNotAllowed;
    }

    public PsiElement getElement() {
        return element;
    }

    public String getPathString() {
        return pathString;
    }

    public int getStartInElement() {
        return startInElement;
    }

    public PsiReferenceProvider getProvider() {
        return provider;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isEndingSlashNotAllowed() {
        return endingSlashNotAllowed;
    }

    public PsiFile getContainingFile() {
        return element.getContainingFile();
    }

    public boolean isAbsolutePathReference() {
        return pathString.startsWith("/");
    }

    public boolean absoluteUrlNeedsStartSlash() {
        return true;
    }

    /** Where the first segment is looked up: by default the folder of the containing file. */
    public Collection<PsiFileSystemItem> computeDefaultContexts() {
        // A path starting with "/" is still looked up from the containing file's folder here,
        // unlike the platform, which looks absolute paths up from top-level roots.
        PsiFile file = getContainingFile();
        PsiFile original = file == null ? null : file.getOriginalFile();
        PsiDirectory directory = original == null ? null : original.getContainingDirectory();
        return directory == null ? Collections.emptyList() : List.of(directory);
    }

    public Collection<PsiFileSystemItem> getDefaultContexts() {
        return computeDefaultContexts();
    }

    public Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
        return Conditions.alwaysTrue();
    }

    public FileReference[] getAllReferences() {
        if (references == null) {
            List<FileReference> list = new ArrayList<>();
            int offset = 0;
            if (pathString.startsWith("/")) offset = 1;
            int index = 0;
            while (offset <= pathString.length()) {
                int slash = pathString.indexOf('/', offset);
                int end = slash < 0 ? pathString.length() : slash;
                String segment = pathString.substring(offset, end);
                if (!segment.isEmpty() || slash < 0) {
                    TextRange range = new TextRange(startInElement + offset, startInElement + end);
                    list.add(new FileReference(this, range, index++, segment));
                }
                if (slash < 0) break;
                offset = slash + 1;
            }
            references = list.toArray(new FileReference[0]);
        }
        return references;
    }

    public FileReference getLastReference() {
        FileReference[] all = getAllReferences();
        return all.length == 0 ? null : all[all.length - 1];
    }
}
