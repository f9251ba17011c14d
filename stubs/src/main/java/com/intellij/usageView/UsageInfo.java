// Stand-in for the IntelliJ Platform's UsageInfo: one usage of an element (the using element and, where there is one, its reference).
package com.intellij.usageView;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import java.util.Objects;

public class UsageInfo {
    public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];

    /**
     * This stub keeps the raw element, not a smart pointer as the platform does, so a usage
     * reports as invalid once its element is reparsed.
     */
    private final PsiElement element;
    private final PsiReference reference;
    private final boolean nonCodeUsage;

    public UsageInfo(PsiElement element) {
        this(element, false);
    }

    public UsageInfo(PsiElement element, boolean isNonCodeUsage) {
        this.element = element;
        this.reference = null;
        this.nonCodeUsage = isNonCodeUsage;
    }

    public UsageInfo(PsiReference reference) {
        this.element = reference.getElement();
        this.reference = reference;
        this.nonCodeUsage = false;
    }

    public PsiElement getElement() {
        return element != null && element.isValid() ? element : null;
    }

    public PsiReference getReference() {
        return reference;
    }

    public PsiFile getFile() {
        return element == null ? null : element.getContainingFile();
    }

    public VirtualFile getVirtualFile() {
        PsiFile file = getFile();
        return file == null ? null : file.getVirtualFile();
    }

    public Project getProject() {
        return element.getProject();
    }

    public boolean isNonCodeUsage() {
        return nonCodeUsage;
    }

    public boolean isValid() {
        return getElement() != null;
    }

    /** The usage's range inside its element. */
    public TextRange getRangeInElement() {
        return reference != null ? reference.getRangeInElement() : new TextRange(0, element.getTextLength());
    }

    public TextRange getNavigationRange() {
        return getRangeInElement().shiftRight(element.getTextRange().getStartOffset());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UsageInfo && Objects.equals(element, ((UsageInfo) o).element)
                && Objects.equals(reference == null ? null : reference.getRangeInElement(),
                ((UsageInfo) o).reference == null ? null : ((UsageInfo) o).reference.getRangeInElement());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(element);
    }
}
