// Stand-in for the IntelliJ Platform's PsiTypeElementImpl: a type as written (primitive, class, array, wildcard, var).
package com.intellij.psi.impl.source.tree.java;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiKeyword;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.PsiTypes;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.PsiWildcardType;
import com.intellij.psi.impl.source.PsiClassReferenceType;
import com.intellij.psi.tree.IElementType;

public class PsiTypeElementImpl extends JavaCompositePsi implements PsiTypeElement {
    public PsiTypeElementImpl(IElementType type) {
        super(type);
    }

    static PsiType primitive(String keyword) {
        switch (keyword) {
            case "boolean": return PsiTypes.booleanType();
            case "byte": return PsiTypes.byteType();
            case "char": return PsiTypes.charType();
            case "short": return PsiTypes.shortType();
            case "int": return PsiTypes.intType();
            case "long": return PsiTypes.longType();
            case "float": return PsiTypes.floatType();
            case "double": return PsiTypes.doubleType();
            case "void": return PsiTypes.voidType();
            default: return null;
        }
    }

    @Override
    public PsiType getType() {
        PsiType type = null;
        boolean wildcard = false;
        Boolean extendsBound = null;
        int dims = 0;
        boolean ellipsis = false;
        for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
            PsiElement psi = c.getPsi();
            String text = c.getText();
            if (psi instanceof PsiTypeElement) type = ((PsiTypeElement) psi).getType();
            else if (psi instanceof PsiJavaCodeReferenceElement) type = new PsiClassReferenceType((PsiJavaCodeReferenceElement) psi);
            else if (psi instanceof PsiKeyword && primitive(text) != null) type = primitive(text);
            else if (psi instanceof PsiKeyword && text.equals("extends")) extendsBound = true;
            else if (psi instanceof PsiKeyword && text.equals("super")) extendsBound = false;
            else if (text.equals("?")) wildcard = true;
            else if (text.equals("[")) dims++;
            else if (text.equals("...")) ellipsis = true;
            else if (text.equals("var") && getParent() instanceof PsiVariable) {
                // The type comes only from the initializer; IntelliJ also infers var for an
                // enhanced for variable and for a lambda parameter from their context.
                PsiVariable variable = (PsiVariable) getParent();
                type = variable.getInitializer() == null ? null : variable.getInitializer().getType();
            }
        }
        if (wildcard) {
            PsiManager manager = getManager();
            if (type == null) return PsiWildcardType.createUnbounded(manager);
            return Boolean.FALSE.equals(extendsBound) ? PsiWildcardType.createSuper(manager, type) : PsiWildcardType.createExtends(manager, type);
        }
        // Unrecognised text gives null here, while IntelliJ's getType never returns null.
        if (type == null) return null;
        for (int i = 0; i < dims; i++) type = type.createArrayType();
        return type;
    }

    @Override
    public PsiJavaCodeReferenceElement getInnermostComponentReferenceElement() {
        PsiJavaCodeReferenceElement reference = child(PsiJavaCodeReferenceElement.class);
        if (reference != null) return reference;
        PsiTypeElement inner = child(PsiTypeElement.class);
        return inner == null ? null : inner.getInnermostComponentReferenceElement();
    }

    @Override
    public PsiAnnotation[] getAnnotations() {
        return childArray(PsiAnnotation.class);
    }

    @Override
    public PsiAnnotation addAnnotation(String qualifiedName) {
        // IntelliJ adds the annotation to the type element; this stub always throws instead.
        throw new UnsupportedOperationException("Type annotations are not added by this stand-in");
    }

    @Override
    public String toString() {
        return "PsiTypeElement:" + getText();
    }
}
