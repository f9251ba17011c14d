// Part of the PSI stand-in: the plain assignability rules behind PsiType.isAssignableFrom.
package com.intellij.psi;

import java.util.List;

final class TypeAssignability {
    private static final List<String> WIDENING = List.of("byte", "short", "int", "long", "float", "double");

    private TypeAssignability() {
    }

    static boolean isAssignable(PsiType left, PsiType right) {
        if (right == null) return false;
        if (left.equals(right)) return true;
        if (right == PsiTypes.nullType()) return !(left instanceof PsiPrimitiveType);
        if (left instanceof PsiPrimitiveType && right instanceof PsiPrimitiveType) {
            int l = WIDENING.indexOf(left.getCanonicalText()), r = WIDENING.indexOf(right.getCanonicalText());
            if (right.getCanonicalText().equals("char")) r = 1;
            return l >= 0 && r >= 0 && r <= l;
        }
        if (left instanceof PsiPrimitiveType) {
            return right.getCanonicalText().equals(((PsiPrimitiveType) left).getBoxedTypeName());
        }
        // A primitive goes only to its box or to Object here; Java and the IntelliJ Platform also
        // accept a supertype of the box, such as Number for int.
        if (right instanceof PsiPrimitiveType) {
            String boxed = ((PsiPrimitiveType) right).getBoxedTypeName();
            return boxed != null && (left.getCanonicalText().equals(boxed) || left.equalsToText(CommonClassNames.JAVA_LANG_OBJECT));
        }
        if (left.equalsToText(CommonClassNames.JAVA_LANG_OBJECT)) return true;
        if (left instanceof PsiArrayType && right instanceof PsiArrayType) {
            return isAssignable(((PsiArrayType) left).getComponentType(), ((PsiArrayType) right).getComponentType());
        }
        if (left instanceof PsiClassType && right instanceof PsiClassType) {
            PsiClass leftClass = ((PsiClassType) left).resolve(), rightClass = ((PsiClassType) right).resolve();
            if (leftClass == null || rightClass == null) {
                // Type arguments are never compared here, so List<String> takes List<Integer>; the
                // IntelliJ Platform checks them.
                return ((PsiClassType) left).rawType().getCanonicalText().equals(((PsiClassType) right).rawType().getCanonicalText());
            }
            String name = leftClass.getQualifiedName();
            if (name != null && name.equals(rightClass.getQualifiedName())) return true;
            return rightClass.isInheritor(leftClass, true);
        }
        return false;
    }
}
