// Stand-in for the IntelliJ Platform's PsiElementPattern: conditions on a PSI element (type, language, neighbours, file, text).
package com.intellij.patterns;

import com.intellij.lang.Language;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import java.util.List;

public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>>
        extends TreeElementPattern<PsiElement, T, Self> {
    protected PsiElementPattern(Class<T> aClass) {
        super(aClass);
    }

    @Override
    protected PsiElement getParent(PsiElement element) {
        return element instanceof PsiFile ? null : element.getContext();
    }

    @Override
    protected PsiElement[] getChildren(PsiElement element) {
        return element.getChildren();
    }

    private static IElementType typeOf(PsiElement element) {
        return element.getNode() == null ? null : element.getNode().getElementType();
    }

    public Self withElementType(IElementType type) {
        return with(new PatternCondition<T>("withElementType") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                return typeOf(t) == type;
            }
        });
    }

    public Self withElementType(TokenSet types) {
        return with(new PatternCondition<T>("withElementType") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                return types.contains(typeOf(t));
            }
        });
    }

    public Self withElementType(ElementPattern<IElementType> pattern) {
        return with(new PatternCondition<T>("withElementType") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                return pattern.accepts(typeOf(t), context);
            }
        });
    }

    public Self withLanguage(Language language) {
        return with(new PatternCondition<T>("withLanguage") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                return t.getLanguage().isKindOf(language);
            }
        });
    }

    public Self withText(String text) {
        return with(new PatternCondition<T>("withText") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                return text.equals(t.getText());
            }
        });
    }

    public Self withText(ElementPattern<String> pattern) {
        return with(new PatternCondition<T>("withText") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                return pattern.accepts(t.getText(), context);
            }
        });
    }

    /**
     * Skips white space, comments and empty leaves but not error elements, unlike the IntelliJ
     * Platform's afterLeaf, which skips error elements too.
     */
    private static PsiElement prevVisibleLeaf(PsiElement element) {
        PsiElement leaf = PsiTreeUtil.prevLeaf(element);
        while (leaf != null && (leaf instanceof PsiWhiteSpace || leaf instanceof PsiComment || leaf.getTextLength() == 0)) {
            leaf = PsiTreeUtil.prevLeaf(leaf);
        }
        return leaf;
    }

    public Self afterLeaf(String... texts) {
        List<String> list = List.of(texts);
        return with(new PatternCondition<T>("afterLeaf") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                PsiElement leaf = prevVisibleLeaf(t);
                return leaf != null && list.contains(leaf.getText());
            }
        });
    }

    public Self afterLeaf(ElementPattern<? extends PsiElement> pattern) {
        return with(new PatternCondition<T>("afterLeaf") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                PsiElement leaf = prevVisibleLeaf(t);
                return leaf != null && pattern.accepts(leaf, context);
            }
        });
    }

    public Self beforeLeaf(ElementPattern<? extends PsiElement> pattern) {
        return with(new PatternCondition<T>("beforeLeaf") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                PsiElement leaf = PsiTreeUtil.nextVisibleLeaf(t);
                return leaf != null && pattern.accepts(leaf, context);
            }
        });
    }

    public Self afterSibling(ElementPattern<? extends PsiElement> pattern) {
        return with(new PatternCondition<T>("afterSibling") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                PsiElement prev = t.getPrevSibling();
                while (prev instanceof PsiWhiteSpace || prev instanceof PsiComment) prev = prev.getPrevSibling();
                return prev != null && pattern.accepts(prev, context);
            }
        });
    }

    public Self inFile(ElementPattern<? extends PsiFile> pattern) {
        return with(new PatternCondition<T>("inFile") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                PsiFile file = t.getContainingFile();
                return file != null && pattern.accepts(file.getOriginalFile(), context);
            }
        });
    }

    public Self withReference(Class<? extends PsiReference> referenceClass) {
        return with(new PatternCondition<T>("withReference") {
            @Override
            public boolean accepts(T t, ProcessingContext context) {
                for (PsiReference reference : t.getReferences()) {
                    if (referenceClass.isInstance(reference)) return true;
                }
                return false;
            }
        });
    }

    public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
        public Capture(Class<T> aClass) {
            super(aClass);
        }
    }
}
