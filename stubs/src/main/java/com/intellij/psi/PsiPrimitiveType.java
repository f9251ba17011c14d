// Stand-in for the IntelliJ Platform's PsiPrimitiveType: int, boolean, void and the other primitive types.
package com.intellij.psi;

import com.intellij.psi.search.GlobalSearchScope;

import java.util.Map;

public class PsiPrimitiveType extends PsiType {
    private static final Map<String, String> BOXED = Map.of("boolean", "java.lang.Boolean", "byte", "java.lang.Byte",
            "char", "java.lang.Character", "short", "java.lang.Short", "int", "java.lang.Integer",
            "long", "java.lang.Long", "float", "java.lang.Float", "double", "java.lang.Double", "void", "java.lang.Void");

    private final String name;

    PsiPrimitiveType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPresentableText() {
        return name;
    }

    @Override
    public String getCanonicalText() {
        return name;
    }

    public String getBoxedTypeName() {
        return BOXED.get(name);
    }

    public PsiClassType getBoxedType(PsiElement context) {
        String boxed = getBoxedTypeName();
        return boxed == null ? null : getTypeByName(boxed, context.getProject(), context.getResolveScope());
    }

    public PsiClassType getBoxedType(PsiManager manager, GlobalSearchScope resolveScope) {
        String boxed = getBoxedTypeName();
        return boxed == null ? null : getTypeByName(boxed, manager.getProject(), resolveScope);
    }

    public static PsiPrimitiveType getUnboxedType(PsiType type) {
        if (type == null) return null;
        for (Map.Entry<String, String> entry : BOXED.entrySet()) {
            if (type.equalsToText(entry.getValue()) && !entry.getKey().equals("void")) {
                return PsiTypes.byName(entry.getKey());
            }
        }
        return null;
    }

    public static PsiType getOptionallyUnboxedType(PsiType type) {
        PsiPrimitiveType unboxed = getUnboxedType(type);
        return unboxed == null ? type : unboxed;
    }
}
