// Stand-in for the IntelliJ Platform's ClsElementImpl: the base of PSI read off a compiled class (here: JDK classes via reflection).
package com.intellij.psi.impl.compiled;

import com.intellij.lang.Language;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiCompiledElement;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypes;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.source.PsiImmediateClassType;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;

public abstract class ClsElementImpl extends PsiElementBase implements PsiCompiledElement {
    protected final PsiManager manager;

    protected ClsElementImpl(PsiManager manager) {
        this.manager = manager;
    }

    @Override
    public PsiManager getManager() {
        return manager;
    }

    @Override
    public Language getLanguage() {
        return JavaLanguage.INSTANCE;
    }

    @Override
    public PsiElement getMirror() {
        return null;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isPhysical() {
        return false;
    }

    public PsiAnnotation[] getAnnotations() {
        return PsiAnnotation.EMPTY_ARRAY;
    }

    public PsiAnnotation getAnnotation(String fqn) {
        return null;
    }

    public boolean hasAnnotation(String fqn) {
        return false;
    }

    /** The PSI type of a reflected type. */
    PsiType toPsiType(Type type) {
        if (type instanceof Class<?>) {
            Class<?> c = (Class<?>) type;
            if (c.isArray()) return toPsiType(c.getComponentType()).createArrayType();
            if (c.isPrimitive()) {
                switch (c.getName()) {
                    case "boolean": return PsiTypes.booleanType();
                    case "byte": return PsiTypes.byteType();
                    case "char": return PsiTypes.charType();
                    case "short": return PsiTypes.shortType();
                    case "int": return PsiTypes.intType();
                    case "long": return PsiTypes.longType();
                    case "float": return PsiTypes.floatType();
                    case "double": return PsiTypes.doubleType();
                    default: return PsiTypes.voidType();
                }
            }
            return new PsiImmediateClassType(c.getCanonicalName() != null ? c.getCanonicalName() : c.getName(), getProject());
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            List<PsiType> arguments = new ArrayList<>();
            for (Type argument : p.getActualTypeArguments()) arguments.add(toPsiType(argument));
            Class<?> raw = (Class<?>) p.getRawType();
            return new PsiImmediateClassType(raw.getCanonicalName() != null ? raw.getCanonicalName() : raw.getName(), getProject(),
                    arguments.toArray(PsiType.EMPTY_ARRAY));
        }
        if (type instanceof GenericArrayType) return toPsiType(((GenericArrayType) type).getGenericComponentType()).createArrayType();
        if (type instanceof TypeVariable<?>) return new PsiImmediateClassType(((TypeVariable<?>) type).getName(), getProject());
        if (type instanceof WildcardType) {
            Type[] lower = ((WildcardType) type).getLowerBounds(), upper = ((WildcardType) type).getUpperBounds();
            if (lower.length > 0) return com.intellij.psi.PsiWildcardType.createSuper(manager, toPsiType(lower[0]));
            if (upper.length > 0 && upper[0] != Object.class) return com.intellij.psi.PsiWildcardType.createExtends(manager, toPsiType(upper[0]));
            return com.intellij.psi.PsiWildcardType.createUnbounded(manager);
        }
        return PsiType.getJavaLangObject(manager, null);
    }
}
