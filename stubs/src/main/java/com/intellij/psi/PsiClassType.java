// Stand-in for the IntelliJ Platform's PsiClassType: a class type with its type arguments.
package com.intellij.psi;

public abstract class PsiClassType extends PsiType {
    public static final PsiClassType[] EMPTY_ARRAY = new PsiClassType[0];

    public abstract PsiClass resolve();

    public abstract String getClassName();

    public abstract PsiType[] getParameters();

    public int getParameterCount() {
        return getParameters().length;
    }

    public boolean hasParameters() {
        return getParameterCount() > 0;
    }

    public boolean isRaw() {
        PsiClass aClass = resolve();
        return aClass != null && aClass.hasTypeParameters() && !hasParameters();
    }

    public abstract PsiClassType rawType();

    public ClassResolveResult resolveGenerics() {
        PsiClass aClass = resolve();
        PsiSubstitutor substitutor = PsiSubstitutor.EMPTY;
        if (aClass != null) {
            PsiTypeParameter[] typeParameters = aClass.getTypeParameters();
            PsiType[] arguments = getParameters();
            for (int i = 0; i < typeParameters.length && i < arguments.length; i++) {
                substitutor = substitutor.put(typeParameters[i], arguments[i]);
            }
        }
        PsiSubstitutor result = substitutor;
        return new ClassResolveResult() {
            @Override
            public PsiClass getElement() {
                return aClass;
            }

            @Override
            public PsiSubstitutor getSubstitutor() {
                return result;
            }

            @Override
            public boolean isValidResult() {
                return aClass != null;
            }
        };
    }

    @Override
    public PsiType[] getSuperTypes() {
        ClassResolveResult generics = resolveGenerics();
        PsiClass aClass = generics.getElement();
        if (aClass == null) return EMPTY_ARRAY;
        // The supertypes as this type sees them: the class's type parameters replaced by this type's arguments.
        PsiClassType[] superTypes = aClass.getSuperTypes();
        PsiType[] result = new PsiType[superTypes.length];
        for (int i = 0; i < superTypes.length; i++) result[i] = generics.getSubstitutor().substitute(superTypes[i]);
        return result;
    }

    public interface ClassResolveResult extends JavaResolveResult {
        ClassResolveResult EMPTY = new ClassResolveResult() {
            @Override
            public PsiClass getElement() {
                return null;
            }

            @Override
            public PsiSubstitutor getSubstitutor() {
                return PsiSubstitutor.EMPTY;
            }

            @Override
            public boolean isValidResult() {
                return false;
            }
        };

        @Override
        PsiClass getElement();
    }

    /** The class name without package or type arguments. */
    public String getName() {
        return getClassName();
    }

    /**
     * Always the highest language level in this stub, while the IntelliJ Platform gives the level
     * the type was created with.
     */
    public com.intellij.pom.java.LanguageLevel getLanguageLevel() {
        return com.intellij.pom.java.LanguageLevel.HIGHEST;
    }
}
