// Stand-in for the Kotlin plug-in's KtSuperTypeList: the super types after a class header's colon.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.List;

public class KtSuperTypeList extends KtElementImpl {
    protected KtSuperTypeList() {}

    public List<KtSuperTypeListEntry> getEntries() { return findChildrenByClass(KtSuperTypeListEntry.class); }

    public KtSuperTypeListEntry addEntry(KtSuperTypeListEntry entry) {
        List<KtSuperTypeListEntry> entries = getEntries();
        if (entries.isEmpty()) return (KtSuperTypeListEntry) add(entry);
        PsiElement comma = addAfter(new KtLeaf(", "), entries.get(entries.size() - 1));
        return (KtSuperTypeListEntry) addAfter(entry, comma);
    }

    public void removeEntry(KtSuperTypeListEntry entry) {
        PsiElement next = entry.getNextSibling();
        PsiElement prev = entry.getPrevSibling();
        if (next instanceof KtLeaf l && l.getText().trim().equals(",")) next.delete();
        else if (prev instanceof KtLeaf l && l.getText().trim().equals(",")) prev.delete();
        entry.delete();
    }
}
