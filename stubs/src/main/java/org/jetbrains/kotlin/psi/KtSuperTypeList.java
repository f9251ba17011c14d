// Stand-in for the Kotlin plug-in's KtSuperTypeList: the super types after a class header's colon.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.List;

public class KtSuperTypeList extends KtElementImpl {
    public KtSuperTypeList(com.intellij.lang.ASTNode node) { super(node); }

    public List<KtSuperTypeListEntry> getEntries() { return findChildrenByClass(KtSuperTypeListEntry.class); }

    public KtSuperTypeListEntry addEntry(KtSuperTypeListEntry entry) {
        List<KtSuperTypeListEntry> entries = getEntries();
        if (entries.isEmpty()) return (KtSuperTypeListEntry) add(entry);
        PsiElement comma = addAfter(KtElementImpl.leaf(", "), entries.get(entries.size() - 1));
        return (KtSuperTypeListEntry) addAfter(entry, comma);
    }

    public void removeEntry(KtSuperTypeListEntry entry) {
        PsiElement next = entry.getNextSibling();
        PsiElement prev = entry.getPrevSibling();
        if (KtElementImpl.tokenType(next) != null && next.getText().trim().equals(",")) next.delete();
        else if (KtElementImpl.tokenType(prev) != null && prev.getText().trim().equals(",")) prev.delete();
        entry.delete();
    }
}
