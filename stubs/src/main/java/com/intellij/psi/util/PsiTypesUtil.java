// Stand-in for the IntelliJ Platform's PsiTypesUtil: classes of types, boxing, default values.
package com.intellij.psi.util;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypes;

import java.util.Map;

public final class PsiTypesUtil {
    private static final Map<String, String> BOXED = Map.of("boolean", "java.lang.Boolean", "byte", "java.lang.Byte",
            "char", "java.lang.Character", "short", "java.lang.Short", "int", "java.lang.Integer",
            "long", "java.lang.Long", "float", "java.lang.Float", "double", "java.lang.Double", "void", "java.lang.Void");

    private PsiTypesUtil() {
    }

    public static PsiClass getPsiClass(PsiType type) {
        return type instanceof PsiClassType ? ((PsiClassType) type).resolve() : null;
    }

    public static PsiClassType getClassType(PsiClass psiClass) {
        return JavaPsiFacade.getElementFactory(psiClass.getProject()).createType(psiClass);
    }

    public static String boxIfPossible(String typeName) {
        String boxed = BOXED.get(typeName);
        return boxed == null ? typeName : boxed;
    }

    /** The primitive type name of a boxed type's name ("java.lang.Integer" gives "int"), else the name itself. */
    public static String unboxIfPossible(String typeText) {
        if (typeText == null) return null;
        for (PsiPrimitiveType primitive : new PsiPrimitiveType[]{PsiTypes.booleanType(), PsiTypes.byteType(), PsiTypes.charType(),
                PsiTypes.shortType(), PsiTypes.intType(), PsiTypes.longType(), PsiTypes.floatType(), PsiTypes.doubleType()}) {
            if (typeText.equals(primitive.getBoxedTypeName())) return primitive.getCanonicalText();
        }
        return typeText;
    }

    public static PsiType unboxIfPossible(PsiType type) {
        return PsiPrimitiveType.getOptionallyUnboxedType(type);
    }

    public static boolean classNameEquals(PsiType type, String qualifiedName) {
        return type instanceof PsiClassType && qualifiedName.equals(((PsiClassType) type).rawType().getCanonicalText());
    }

    /** The Java text of the type's default value: false, 0, 0L, 0.0f, 0.0, '\0' or null. */
    public static String getDefaultValueOfType(PsiType type, boolean customDefaultValues) {
        // An array type falls through to null in this stub, unlike the platform, which gives an
        // empty array expression such as new int[0].
        if (type instanceof PsiPrimitiveType) {
            if (type.equals(PsiTypes.booleanType())) return "false";
            if (type.equals(PsiTypes.longType())) return "0L";
            if (type.equals(PsiTypes.floatType())) return "0.0f";
            if (type.equals(PsiTypes.doubleType())) return "0.0";
            if (type.equals(PsiTypes.charType())) return "'\\0'";
            return "0";
        }
        return "null";
    }
}
