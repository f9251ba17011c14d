// Stand-in for the Kotlin plug-in's KtElementImpl: a node of a Kotlin syntax tree that holds its parts; its text is theirs.
package org.jetbrains.kotlin.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.kotlin.idea.KotlinLanguage;

public abstract class KtElementImpl extends UserDataHolderBase implements KtElement {
    private Project project;
    private PsiElement parent;
    private final List<PsiElement> children = new ArrayList<>();

    protected KtElementImpl() {}

    /** A node holding the given parts in order; strings become leaves. */
    public KtElementImpl init(Project project, Object... parts) {
        this.project = project;
        for (Object part : parts) {
            if (part == null) continue;
            appendChild(part instanceof PsiElement e ? e : new KtLeaf(part.toString()));
        }
        return this;
    }

    public void appendChild(PsiElement child) { insertChild(children.size(), child); }

    void insertChild(int index, PsiElement child) {
        children.add(index, child);
        setParentOf(child, this);
    }

    static void setParentOf(PsiElement child, PsiElement parent) {
        if (child instanceof KtElementImpl e) e.parent = parent;
        else if (child instanceof KtLeaf l) l.parent = parent;
    }

    List<PsiElement> childList() { return children; }

    /** The direct parts of the given kind, in order. */
    protected <T> List<T> findChildrenByClass(Class<T> kind) {
        List<T> result = new ArrayList<>();
        for (PsiElement child : children) if (kind.isInstance(child)) result.add(kind.cast(child));
        return result;
    }

    protected <T> T findChildByClass(Class<T> kind) {
        for (PsiElement child : children) if (kind.isInstance(child)) return kind.cast(child);
        return null;
    }

    protected KtLeaf findLeaf(String text) {
        for (PsiElement child : children) if (child instanceof KtLeaf l && l.getText().equals(text)) return l;
        return null;
    }

    @Override public Project getProject() {
        if (project != null) return project;
        return parent == null ? null : parent.getProject();
    }
    @Override public Language getLanguage() { return KotlinLanguage.INSTANCE; }
    @Override public PsiManager getManager() { Project p = getProject(); return p == null ? null : PsiManager.getInstance(p); }
    @Override public PsiElement[] getChildren() {
        List<PsiElement> composite = new ArrayList<>();
        for (PsiElement child : children) if (!(child instanceof KtLeaf)) composite.add(child);
        return composite.toArray(PsiElement.EMPTY_ARRAY);
    }
    @Override public PsiElement getParent() { return parent; }
    @Override public PsiElement getFirstChild() { return children.isEmpty() ? null : children.get(0); }
    @Override public PsiElement getLastChild() { return children.isEmpty() ? null : children.get(children.size() - 1); }
    @Override public PsiElement getNextSibling() { return sibling(this, 1); }
    @Override public PsiElement getPrevSibling() { return sibling(this, -1); }

    static PsiElement sibling(PsiElement element, int step) {
        List<PsiElement> siblings = siblingsOf(element);
        if (siblings == null) return null;
        int i = siblings.indexOf(element) + step;
        return i >= 0 && i < siblings.size() ? siblings.get(i) : null;
    }

    static List<PsiElement> siblingsOf(PsiElement element) {
        PsiElement parent = element.getParent();
        if (parent instanceof KtElementImpl p) return p.children;
        return null;
    }

    @Override public PsiFile getContainingFile() {
        for (PsiElement e = parent; e != null; e = e.getParent()) if (e instanceof PsiFile f) return f;
        return null;
    }
    @Override public KtFile getContainingKtFile() {
        PsiFile file = getContainingFile();
        return file instanceof KtFile k ? k : null;
    }
    @Override public int getStartOffsetInParent() { return offsetInParent(this); }

    static int offsetInParent(PsiElement element) {
        List<PsiElement> siblings = siblingsOf(element);
        if (siblings == null) return 0;
        int offset = 0;
        for (PsiElement s : siblings) {
            if (s == element) break;
            offset += s.getTextLength();
        }
        return offset;
    }

    @Override public TextRange getTextRange() { return TextRange.from(getTextOffset(), getTextLength()); }
    @Override public int getTextLength() { return getText().length(); }
    @Override public int getTextOffset() {
        int offset = getStartOffsetInParent();
        PsiElement p = parent;
        if (p != null) offset += p.getTextOffset();
        return offset;
    }
    @Override public String getText() {
        StringBuilder text = new StringBuilder();
        for (PsiElement child : children) text.append(child.getText());
        return text.toString();
    }
    @Override public PsiElement findElementAt(int offset) {
        int start = 0;
        for (PsiElement child : children) {
            int end = start + child.getTextLength();
            if (offset >= start && offset < end) return child.findElementAt(offset - start);
            start = end;
        }
        return null;
    }
    @Override public void accept(PsiElementVisitor visitor) { visitor.visitElement(this); }
    @Override public void acceptChildren(PsiElementVisitor visitor) { for (PsiElement child : new ArrayList<>(children)) child.accept(visitor); }

    @Override public PsiElement copy() {
        try {
            Constructor<? extends KtElementImpl> constructor = getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            KtElementImpl copy = constructor.newInstance();
            copy.project = getProject();
            for (PsiElement child : children) copy.appendChild(child.copy());
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override public PsiElement add(PsiElement element) { return addAt(children.size(), element); }
    @Override public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        int i = anchor == null ? 0 : children.indexOf(anchor);
        return addAt(i < 0 ? children.size() : i, element);
    }
    @Override public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        int i = anchor == null ? children.size() : children.indexOf(anchor) + 1;
        return addAt(i <= 0 ? children.size() : i, element);
    }
    @Override public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
        PsiElement result = null;
        PsiElement at = anchor;
        for (PsiElement e = first; e != null; e = e.getNextSibling()) {
            at = result = addAfter(e, at);
            if (e == last) break;
        }
        return result;
    }

    private PsiElement addAt(int index, PsiElement element) {
        PsiElement inserted = element.getParent() == null && element != this ? element : element.copy();
        insertChild(index, inserted);
        return inserted;
    }

    /** Takes the child out of this node. */
    void removeChild(PsiElement child) {
        if (children.remove(child)) setParentOf(child, null);
    }

    static void detach(PsiElement element) {
        PsiElement parent = element.getParent();
        if (parent instanceof KtElementImpl p) p.removeChild(element);
    }

    static PsiElement replaceIn(PsiElement old, PsiElement newElement) {
        List<PsiElement> siblings = siblingsOf(old);
        if (siblings == null) throw new IllegalStateException("element has no parent");
        PsiElement parent = old.getParent();
        PsiElement inserted = newElement.getParent() == null ? newElement : newElement.copy();
        int i = siblings.indexOf(old);
        siblings.set(i, inserted);
        setParentOf(old, null);
        setParentOf(inserted, parent);
        return inserted;
    }

    @Override public void delete() { detach(this); }
    @Override public PsiElement replace(PsiElement newElement) { return replaceIn(this, newElement); }
    @Override public boolean isValid() { return true; }
    @Override public boolean isWritable() { return true; }
    @Override public boolean isPhysical() { return getContainingFile() != null && getContainingFile().getVirtualFile() != null; }

    @Override public String toString() { return getClass().getSimpleName() + "(" + getText() + ")"; }
}
