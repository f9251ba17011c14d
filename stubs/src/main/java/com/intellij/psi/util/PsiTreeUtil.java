// Stand-in for the IntelliJ Platform's PsiTreeUtil: walks up, down and along the PSI tree.
package com.intellij.psi.util;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.search.PsiElementFilter;
import com.intellij.psi.search.PsiElementProcessor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PsiTreeUtil {
    private PsiTreeUtil() {
    }

    private static boolean instanceOf(Object o, Class<?>[] classes) {
        for (Class<?> c : classes) {
            if (c.isInstance(o)) return true;
        }
        return false;
    }

    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
        return getParentOfType(element, aClass, true);
    }

    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict) {
        if (element == null) return null;
        PsiElement e = strict ? element.getParent() : element;
        while (e != null && !aClass.isInstance(e)) {
            if (e instanceof PsiFile) return null;
            e = e.getParent();
        }
        return aClass.cast(e);
    }

    @SafeVarargs
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict,
                                                           Class<? extends PsiElement>... stopAt) {
        if (element == null) return null;
        PsiElement e = strict ? element.getParent() : element;
        while (e != null && !aClass.isInstance(e)) {
            if (e instanceof PsiFile || instanceOf(e, stopAt)) return null;
            e = e.getParent();
        }
        return aClass.cast(e);
    }

    @SafeVarargs
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<? extends T>... classes) {
        return getParentOfType(element, true, classes);
    }

    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T extends PsiElement> T getParentOfType(PsiElement element, boolean strict, Class<? extends T>... classes) {
        if (element == null) return null;
        PsiElement e = strict ? element.getParent() : element;
        while (e != null && !instanceOf(e, classes)) {
            if (e instanceof PsiFile) return null;
            e = e.getParent();
        }
        return (T) e;
    }

    public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<T> aClass, boolean strict) {
        if (element == null) return null;
        PsiElement e = strict ? element.getContext() : element;
        while (e != null && !aClass.isInstance(e)) {
            e = e.getContext();
        }
        return aClass.cast(e);
    }

    public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) {
        return findChildOfType(element, aClass, true);
    }

    public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass, boolean strict) {
        if (element == null) return null;
        if (!strict && aClass.isInstance(element)) return aClass.cast(element);
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            T found = findChildOfType(child, aClass, false);
            if (found != null) return found;
        }
        return null;
    }

    @SafeVarargs
    public static <T extends PsiElement> T findChildOfAnyType(PsiElement element, Class<? extends T>... classes) {
        List<T> found = new ArrayList<>();
        collect(element, classes, found, true);
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T extends PsiElement> Collection<T> findChildrenOfType(PsiElement element, Class<? extends T> aClass) {
        List<T> found = new ArrayList<>();
        collect(element, new Class<?>[]{aClass}, found, false);
        return found;
    }

    @SafeVarargs
    public static <T extends PsiElement> Collection<T> findChildrenOfAnyType(PsiElement element, Class<? extends T>... classes) {
        List<T> found = new ArrayList<>();
        collect(element, classes, found, false);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T> boolean collect(PsiElement element, Class<?>[] classes, List<T> into, boolean firstOnly) {
        if (element == null) return false;
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (instanceOf(child, classes)) {
                into.add((T) child);
                if (firstOnly) return true;
            }
            if (collect(child, classes, into, firstOnly)) return true;
        }
        return false;
    }

    public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> aClass) {
        if (element == null) return null;
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (aClass.isInstance(child)) return aClass.cast(child);
        }
        return null;
    }

    public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(PsiElement element, Class<? extends T> aClass) {
        List<T> result = new ArrayList<>();
        if (element == null) return result;
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (aClass.isInstance(child)) result.add(aClass.cast(child));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T extends PsiElement> T[] getChildrenOfType(PsiElement element, Class<T> aClass) {
        if (element == null) return null;
        List<T> list = getChildrenOfTypeAsList(element, aClass);
        return list.isEmpty() ? null : list.toArray((T[]) Array.newInstance(aClass, list.size()));
    }

    public static <T extends PsiElement> T getNextSiblingOfType(PsiElement sibling, Class<T> aClass) {
        if (sibling == null) return null;
        for (PsiElement e = sibling.getNextSibling(); e != null; e = e.getNextSibling()) {
            if (aClass.isInstance(e)) return aClass.cast(e);
        }
        return null;
    }

    public static <T extends PsiElement> T getPrevSiblingOfType(PsiElement sibling, Class<T> aClass) {
        if (sibling == null) return null;
        for (PsiElement e = sibling.getPrevSibling(); e != null; e = e.getPrevSibling()) {
            if (aClass.isInstance(e)) return aClass.cast(e);
        }
        return null;
    }

    @SafeVarargs
    public static PsiElement skipSiblingsBackward(PsiElement element, Class<? extends PsiElement>... elementClasses) {
        if (element == null) return null;
        for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) {
            if (!instanceOf(e, elementClasses)) return e;
        }
        return null;
    }

    @SafeVarargs
    public static PsiElement skipSiblingsForward(PsiElement element, Class<? extends PsiElement>... elementClasses) {
        if (element == null) return null;
        for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) {
            if (!instanceOf(e, elementClasses)) return e;
        }
        return null;
    }

    public static PsiElement getDeepestFirst(PsiElement element) {
        PsiElement e = element;
        while (e.getFirstChild() != null) e = e.getFirstChild();
        return e;
    }

    public static PsiElement getDeepestLast(PsiElement element) {
        PsiElement e = element;
        while (e.getLastChild() != null) e = e.getLastChild();
        return e;
    }

    public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
        if (ancestor == null || element == null) return false;
        for (PsiElement e = strict ? element.getParent() : element; e != null; e = e.getParent()) {
            if (e.equals(ancestor)) return true;
            if (e instanceof PsiFile) return false;
        }
        return false;
    }

    public static PsiElement findPrevParent(PsiElement ancestor, PsiElement descendant) {
        for (PsiElement e = descendant; e != null && !(e instanceof PsiFile); e = e.getParent()) {
            if (ancestor.equals(e.getParent())) return e;
        }
        return null;
    }

    public static PsiElement prevLeaf(PsiElement element) {
        for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
            PsiElement prev = e.getPrevSibling();
            if (prev != null) return getDeepestLast(prev);
        }
        return null;
    }

    public static PsiElement nextLeaf(PsiElement element) {
        for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
            PsiElement next = e.getNextSibling();
            if (next != null) return getDeepestFirst(next);
        }
        return null;
    }

    /**
     * Comments are skipped here, unlike the platform's prevVisibleLeaf, which skips only leaves
     * whose text is empty or blank and stops at comments; prevCodeLeaf is the platform method that
     * skips comments.
     */
    public static PsiElement prevVisibleLeaf(PsiElement element) {
        PsiElement leaf = prevLeaf(element);
        while (leaf != null && (leaf instanceof PsiWhiteSpace || leaf instanceof PsiComment || leaf.getTextLength() == 0)) {
            leaf = prevLeaf(leaf);
        }
        return leaf;
    }

    /**
     * Comments are skipped here as well, unlike the platform's nextVisibleLeaf, which stops at
     * them; nextCodeLeaf is the platform method that skips them.
     */
    public static PsiElement nextVisibleLeaf(PsiElement element) {
        PsiElement leaf = nextLeaf(element);
        while (leaf != null && (leaf instanceof PsiWhiteSpace || leaf instanceof PsiComment || leaf.getTextLength() == 0)) {
            leaf = nextLeaf(leaf);
        }
        return leaf;
    }

    public static PsiElement[] collectElements(PsiElement element, PsiElementFilter filter) {
        List<PsiElement> result = new ArrayList<>();
        processElements(element, e -> {
            if (filter.isAccepted(e)) result.add(e);
            return true;
        });
        return result.toArray(PsiElement.EMPTY_ARRAY);
    }

    public static boolean processElements(PsiElement element, PsiElementProcessor<PsiElement> processor) {
        if (element == null) return true;
        if (!processor.execute(element)) return false;
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (!processElements(child, processor)) return false;
        }
        return true;
    }

    public static <T extends PsiElement> boolean processElements(PsiElement element, Class<T> elementClass,
                                                                 PsiElementProcessor<? super T> processor) {
        return processElements(element, e -> !elementClass.isInstance(e) || processor.execute(elementClass.cast(e)));
    }

    public static PsiElement findCommonParent(PsiElement element1, PsiElement element2) {
        for (PsiElement e = element1; e != null; e = e.getParent()) {
            if (isAncestor(e, element2, false)) return e;
        }
        return null;
    }
}
