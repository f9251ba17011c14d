// Stand-in for the IntelliJ Platform's GenericsUtil: removing wildcards from type arguments.
package com.intellij.psi;

public final class GenericsUtil {
    private GenericsUtil() {
    }

    /** ? extends T becomes T, ? super T becomes T, and inside class type arguments ? becomes Object. */
    public static PsiType eliminateWildcards(PsiType type) {
        if (type instanceof PsiWildcardType) {
            PsiType bound = ((PsiWildcardType) type).getBound();
            return bound != null ? bound : type;
        }
        if (type instanceof PsiClassType && ((PsiClassType) type).hasParameters()) {
            PsiClass aClass = ((PsiClassType) type).resolve();
            if (aClass == null) return type;
            PsiType[] parameters = ((PsiClassType) type).getParameters();
            PsiType[] cleaned = new PsiType[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                cleaned[i] = eliminateWildcards(parameters[i]);
                if (cleaned[i] instanceof PsiWildcardType) {
                    cleaned[i] = PsiType.getTypeByName(CommonClassNames.JAVA_LANG_OBJECT, aClass.getProject(), aClass.getResolveScope());
                }
            }
            return JavaPsiFacade.getElementFactory(aClass.getProject()).createType(aClass, cleaned);
        }
        return type;
    }
}
