// Stand-in for the IntelliJ Platform's ClsArrayInitializerMemberValueImpl: {a, b} as an attribute of a compiled annotation.
package com.intellij.psi.impl.compiled;

import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

import java.util.List;

public class ClsArrayInitializerMemberValueImpl extends ClsElementImpl implements PsiArrayInitializerMemberValue {
    private final PsiElement parent;
    private final List<?> values;

    ClsArrayInitializerMemberValueImpl(PsiManager manager, PsiElement parent, List<?> values) {
        super(manager);
        this.parent = parent;
        this.values = values;
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public PsiAnnotationMemberValue[] getInitializers() {
        PsiAnnotationMemberValue[] result = new PsiAnnotationMemberValue[values.size()];
        for (int i = 0; i < result.length; i++) result[i] = ClsAnnotationImpl.value(manager, this, values.get(i));
        return result;
    }

    @Override
    public PsiElement[] getChildren() {
        return getInitializers();
    }

    @Override
    public String getText() {
        StringBuilder text = new StringBuilder("{");
        PsiAnnotationMemberValue[] initializers = getInitializers();
        for (int i = 0; i < initializers.length; i++) text.append(i == 0 ? "" : ", ").append(initializers[i].getText());
        return text.append('}').toString();
    }
}
