// Stand-in for the IntelliJ Platform's TypeConversionUtil: type checks and the substitution of a superclass's type parameters.
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypes;
import com.intellij.psi.impl.source.ClassMembers;

import java.util.List;
import java.util.Set;

public final class TypeConversionUtil {
    private static final Set<String> NUMERIC = Set.of("byte", "short", "int", "long", "float", "double", "char",
            "java.lang.Byte", "java.lang.Short", "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double",
            "java.lang.Character");

    private TypeConversionUtil() {
    }

    public static boolean isNumericType(PsiType type) {
        return type != null && NUMERIC.contains(type.getCanonicalText());
    }

    public static boolean isBooleanType(PsiType type) {
        return type != null && (type.equals(PsiTypes.booleanType()) || type.equalsToText("java.lang.Boolean"));
    }

    public static boolean isEnumType(PsiType type) {
        PsiClass aClass = PsiUtil.resolveClassInClassTypeOnly(type);
        return aClass != null && aClass.isEnum();
    }

    public static boolean isAssignable(PsiType left, PsiType right) {
        return left != null && right != null && left.isAssignableFrom(right);
    }

    /**
     * Only class types lose their type arguments in this stub. Arrays come back unchanged, and a
     * type variable stays itself. The platform erases array component types and maps a type
     * variable to the erasure of its bound.
     */
    public static PsiType erasure(PsiType type) {
        return type instanceof PsiClassType ? ((PsiClassType) type).rawType() : type;
    }

    /** How the type parameters of superClass are bound when seen from derivedClass (with its own binding). */
    public static PsiSubstitutor getSuperClassSubstitutor(PsiClass superClass, PsiClass derivedClass, PsiSubstitutor derivedSubstitutor) {
        PsiSubstitutor found = getMaybeSuperClassSubstitutor(superClass, derivedClass, derivedSubstitutor);
        return found == null ? PsiSubstitutor.EMPTY : found;
    }

    public static PsiSubstitutor getSuperClassSubstitutor(PsiClass superClass, PsiClassType classType) {
        PsiClassType.ClassResolveResult result = classType.resolveGenerics();
        return getSuperClassSubstitutor(superClass, result.getElement(), result.getSubstitutor());
    }

    public static PsiSubstitutor getMaybeSuperClassSubstitutor(PsiClass superClass, PsiClass derivedClass, PsiSubstitutor derivedSubstitutor) {
        if (superClass == null || derivedClass == null) return null;
        if (same(superClass, derivedClass)) return derivedSubstitutor;
        for (PsiClassType superType : derivedClass.getSuperTypes()) {
            PsiClassType.ClassResolveResult result = superType.resolveGenerics();
            PsiClass resolved = result.getElement();
            if (resolved == null || !(same(resolved, superClass) || ClassMembers.isInheritor(resolved, superClass, true))) continue;
            PsiSubstitutor step = PsiSubstitutor.EMPTY;
            for (PsiTypeParameter parameter : resolved.getTypeParameters()) {
                PsiType argument = result.getSubstitutor().substitute(parameter);
                if (argument != null) step = step.put(parameter, derivedSubstitutor.substitute(argument));
            }
            PsiSubstitutor deeper = getMaybeSuperClassSubstitutor(superClass, resolved, step);
            if (deeper != null) return deeper;
        }
        return null;
    }

    private static boolean same(PsiClass a, PsiClass b) {
        return a == b || a.getQualifiedName() != null && a.getQualifiedName().equals(b.getQualifiedName());
    }


}
