// Stand-in for the IntelliJ Platform's PsiUtil: Java PSI helpers (packages, classes of types, language level, access).
package com.intellij.psi.util;

import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaToken;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiReturnStatement;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.pom.java.LanguageLevel;

import java.util.List;

public final class PsiUtil extends PsiUtilCore {
    private PsiUtil() {
    }

    public static PsiClass resolveClassInClassTypeOnly(PsiType type) {
        return type instanceof PsiClassType ? ((PsiClassType) type).resolve() : null;
    }

    public static PsiClass resolveClassInType(PsiType type) {
        return resolveClassInClassTypeOnly(type == null ? null : type.getDeepComponentType());
    }

    public static String getPackageName(PsiClass aClass) {
        PsiFile file = aClass.getContainingFile();
        return file instanceof PsiClassOwner ? ((PsiClassOwner) file).getPackageName() : null;
    }

    public static LanguageLevel getLanguageLevel(com.intellij.openapi.project.Project project) {
        return com.intellij.openapi.roots.LanguageLevelProjectExtension.getInstance(project).getLanguageLevel();
    }

    public static LanguageLevel getLanguageLevel(PsiElement element) {
        // Always HIGHEST here, whatever the element, unlike the platform, which reads the level
        // from the element's file or module; as a result, isAvailable passes every feature for any
        // non-null element.
        return LanguageLevel.HIGHEST;
    }

    public static boolean isJavaToken(PsiElement element, IElementType type) {
        return element instanceof PsiJavaToken && ((PsiJavaToken) element).getTokenType() == type;
    }

    public static boolean isJavaToken(PsiElement element, TokenSet types) {
        return element instanceof PsiJavaToken && types.contains(((PsiJavaToken) element).getTokenType());
    }

    /** Whether Java code can go into the folder: it lies in a source root's package structure. */
    public static boolean isAvailable(com.intellij.pom.java.JavaFeature feature, PsiElement element) {
        return element != null && feature.isSufficient(getLanguageLevel(element));
    }

    public static PsiType substituteTypeParameter(PsiType psiType, String superClass, int typeParamIndex, boolean eraseTypeParameter) {
        if (!(psiType instanceof PsiClassType)) return null;
        PsiClassType type = (PsiClassType) psiType;
        if (superClass.equals(type.rawType().getCanonicalText())) {
            PsiType[] parameters = type.getParameters();
            return typeParamIndex < parameters.length ? parameters[typeParamIndex] : null;
        }
        for (PsiType superType : type.getSuperTypes()) {
            PsiType found = substituteTypeParameter(superType, superClass, typeParamIndex, eraseTypeParameter);
            if (found != null) return found;
        }
        return null;
    }

    public static boolean isLocalOrAnonymousClass(PsiClass aClass) {
        return aClass instanceof PsiAnonymousClass || aClass.getQualifiedName() == null && !(aClass instanceof PsiTypeParameter);
    }

    /**
     * Simplified in this stub: protected members always pass, and private ones pass anywhere in
     * the owner's file. The platform applies Java's access rules, which limit private access to
     * the same top-level class and protected access to subclasses or the same package.
     */
    public static boolean isAccessible(PsiMember member, PsiElement place, PsiClass accessObjectClass) {
        if (member.hasModifierProperty(PsiModifier.PUBLIC)) return true;
        PsiClass owner = member.getContainingClass();
        if (member.hasModifierProperty(PsiModifier.PRIVATE)) {
            PsiClass placeClass = PsiTreeUtil.getParentOfType(place, PsiClass.class, false);
            return owner != null && placeClass != null && owner.getContainingFile() == placeClass.getContainingFile();
        }
        PsiFile placeFile = place.getContainingFile();
        String placePackage = placeFile instanceof PsiClassOwner ? ((PsiClassOwner) placeFile).getPackageName() : null;
        String ownerPackage = owner == null ? null : getPackageName(owner);
        return placePackage != null && placePackage.equals(ownerPackage) || member.hasModifierProperty(PsiModifier.PROTECTED);
    }

    public static boolean isAbstractClass(PsiClass aClass) {
        return aClass.hasModifierProperty(PsiModifier.ABSTRACT);
    }

    public static boolean hasDefaultConstructor(PsiClass aClass) {
        PsiMethod[] constructors = aClass.getConstructors();
        if (constructors.length == 0) return true;
        for (PsiMethod constructor : constructors) {
            if (constructor.getParameterList().getParametersCount() == 0 && !constructor.hasModifierProperty(PsiModifier.PRIVATE)) return true;
        }
        return false;
    }

    public static PsiClass getContainingClass(PsiElement element) {
        return PsiTreeUtil.getParentOfType(element, PsiClass.class, true);
    }

    public static PsiReturnStatement[] findReturnStatements(PsiMethod method) {
        if (method.getBody() == null) return new PsiReturnStatement[0];
        List<PsiReturnStatement> found = new java.util.ArrayList<>(PsiTreeUtil.findChildrenOfType(method.getBody(), PsiReturnStatement.class));
        found.removeIf(r -> PsiTreeUtil.getParentOfType(r, PsiMethod.class, com.intellij.psi.PsiLambdaExpression.class) != method);
        return found.toArray(new PsiReturnStatement[0]);
    }

}
