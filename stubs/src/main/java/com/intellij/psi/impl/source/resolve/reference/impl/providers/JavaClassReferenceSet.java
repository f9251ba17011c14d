// Stand-in for the IntelliJ Platform's JavaClassReferenceSet: one reference per segment of a qualified class name.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;

import java.util.ArrayList;
import java.util.List;

public class JavaClassReferenceSet {
    private final String text;
    private final PsiElement element;
    private final int startInElement;
    private final boolean isStatic;
    private final JavaClassReferenceProvider provider;
    private PsiReference[] references;

    public JavaClassReferenceSet(String str, PsiElement element, int startInElement, boolean isStatic, JavaClassReferenceProvider provider) {
        this.text = str;
        this.element = element;
        this.startInElement = startInElement;
        this.isStatic = isStatic;
        this.provider = provider;
    }

    public JavaClassReferenceProvider getProvider() {
        return provider;
    }

    public PsiElement getElement() {
        return element;
    }

    public PsiReference[] getReferences() {
        if (references == null) {
            List<PsiReference> list = new ArrayList<>();
            int offset = 0;
            while (offset <= text.length()) {
                int dot = text.indexOf('.', offset);
                int end = dot < 0 ? text.length() : dot;
                String qualifiedName = text.substring(0, end).replace('$', '.');
                list.add(new PsiReferenceBase<>(element, new TextRange(startInElement + offset, startInElement + end), true) {
                    @Override
                    public PsiElement resolve() {
                        JavaPsiFacade facade = JavaPsiFacade.getInstance(element.getProject());
                        // Resolves to a class named by the text up to this segment, else to a
                        // package of that name, whatever the provider's options are. On the
                        // platform, RESOLVE_ONLY_CLASSES stops the package fallback.
                        PsiClass aClass = facade.findClass(qualifiedName, element.getResolveScope());
                        return aClass != null ? aClass : facade.findPackage(qualifiedName);
                    }
                });
                if (dot < 0) break;
                offset = dot + 1;
            }
            references = list.toArray(PsiReference.EMPTY_ARRAY);
        }
        return references;
    }
}
