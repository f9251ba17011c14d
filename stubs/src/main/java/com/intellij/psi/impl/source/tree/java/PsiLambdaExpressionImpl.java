// Stand-in for the IntelliJ Platform's PsiLambdaExpressionImpl.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.*;
import com.intellij.psi.util.TypeConversionUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLambdaExpression;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiType;
import com.intellij.psi.tree.IElementType;

public class PsiLambdaExpressionImpl extends JavaCompositePsi implements PsiLambdaExpression {
    public PsiLambdaExpressionImpl(IElementType type) {
        super(type);
    }

    @Override
    public PsiParameterList getParameterList() {
        return child(PsiParameterList.class);
    }

    @Override
    public PsiElement getBody() {
        PsiElement last = getLastChild();
        while (last != null && last.getText().isBlank()) last = last.getPrevSibling();
        return last == null || last.getText().equals("->") ? null : last;
    }

    @Override
    public PsiType getType() {
        // Always null here; the IntelliJ Platform gives the functional interface type inferred
        // from the context.
        return null;
    }

    /**
     * The type of an implicitly typed parameter: the parameter of the functional interface's method, the interface being
     * the type of the called method's parameter this lambda is passed to (Customizer&lt;CsrfConfigurer&lt;H&gt;&gt; -> CsrfConfigurer&lt;H&gt;).
     */
    PsiType parameterType(int index) {
        if (!(getParent() instanceof PsiExpressionList) || !(getParent().getParent() instanceof PsiCall)) return null;
        PsiMethod called = ((PsiCall) getParent().getParent()).resolveMethod();
        int argument = java.util.Arrays.asList(((PsiExpressionList) getParent()).getExpressions()).indexOf(this);
        if (called == null || argument < 0) return null;
        PsiParameter[] parameters = called.getParameterList().getParameters();
        if (parameters.length == 0) return null;
        // Matches the argument to a parameter by position (extra varargs arguments go to the last
        // parameter) and takes the first abstract method with enough parameters, with none of the
        // IntelliJ Platform's type inference.
        PsiType functional = parameters[Math.min(argument, parameters.length - 1)].getType();
        if (functional instanceof PsiEllipsisType) functional = ((PsiEllipsisType) functional).getComponentType();
        if (!(functional instanceof PsiClassType)) return null;
        PsiClassType.ClassResolveResult generics = ((PsiClassType) functional).resolveGenerics();
        if (generics.getElement() == null) return null;
        for (PsiMethod method : generics.getElement().getAllMethods()) {
            if (!method.hasModifierProperty(PsiModifier.ABSTRACT) || method.getParameterList().getParametersCount() <= index) continue;
            PsiSubstitutor substitutor = TypeConversionUtil.getSuperClassSubstitutor(method.getContainingClass(), generics.getElement(), generics.getSubstitutor());
            PsiType type = substitutor.substitute(method.getParameterList().getParameters()[index].getType());
            return type instanceof PsiWildcardType && ((PsiWildcardType) type).getBound() != null ? ((PsiWildcardType) type).getBound() : type;
        }
        return null;
    }
}
