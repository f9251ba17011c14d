// Stand-in for the IntelliJ Platform's PsiElementFactory: builds Java PSI elements from text.
package com.intellij.psi;

import com.intellij.psi.search.GlobalSearchScope;

public interface PsiElementFactory {
    static PsiElementFactory getInstance(com.intellij.openapi.project.Project project) {
        return JavaPsiFacade.getElementFactory(project);
    }

    PsiClass createClass(String name);

    PsiClass createInterface(String name);

    PsiClass createEnum(String name);

    PsiField createField(String name, PsiType type);

    PsiMethod createMethod(String name, PsiType returnType);

    PsiMethod createConstructor(String name);

    /** A constructor without parameters; it takes the name of the class it is added to. */
    default PsiMethod createConstructor() {
        return createConstructor("_Dummy_");
    }

    PsiParameter createParameter(String name, PsiType type);

    PsiAnnotation createAnnotationFromText(String annotationText, PsiElement context);

    PsiExpression createExpressionFromText(String text, PsiElement context);

    PsiStatement createStatementFromText(String text, PsiElement context);

    PsiMethod createMethodFromText(String text, PsiElement context);

    PsiField createFieldFromText(String text, PsiElement context);

    PsiClass createClassFromText(String text, PsiElement context);

    PsiType createTypeFromText(String text, PsiElement context);

    PsiTypeElement createTypeElementFromText(String text, PsiElement context);

    PsiTypeElement createTypeElement(PsiType type);

    PsiComment createCommentFromText(String text, PsiElement context);

    PsiClassType createType(PsiClass aClass);

    PsiClassType createType(PsiClass aClass, PsiType... parameters);

    PsiClassType createType(PsiClass aClass, PsiSubstitutor substitutor);

    PsiClassType createTypeByFQClassName(String qName);

    /** The class type a reference names, with its type arguments. */
    default PsiClassType createType(PsiJavaCodeReferenceElement reference) {
        PsiType type = createTypeFromText(reference.getText(), reference);
        return type instanceof PsiClassType ? (PsiClassType) type : createTypeByFQClassName(reference.getQualifiedName());
    }

    PsiClassType createTypeByFQClassName(String qName, GlobalSearchScope resolveScope);

    PsiJavaCodeReferenceElement createClassReferenceElement(PsiClass aClass);

    PsiJavaCodeReferenceElement createFQClassNameReferenceElement(String qName, GlobalSearchScope resolveScope);

    /** A class reference written as text (qualified or not, with type arguments). */
    default PsiJavaCodeReferenceElement createReferenceFromText(String text, PsiElement context) {
        return createTypeElementFromText(text, context).getInnermostComponentReferenceElement();
    }

    PsiImportStatement createImportStatement(PsiClass aClass);

    PsiImportStaticStatement createImportStaticStatementFromText(String classFqn, String memberName);

    PsiElement createWhiteSpaceFromText(String text);

    PsiTypeParameter createTypeParameter(String name, PsiClassType[] superTypes);

    /** An empty type parameter list. */
    default PsiTypeParameterList createTypeParameterList() {
        PsiTypeParameterList list = createMethodFromText("<_T_> void _m_() {}", null).getTypeParameterList();
        for (PsiTypeParameter parameter : list.getTypeParameters()) parameter.delete();
        return list;
    }

    PsiRecordHeader createRecordHeaderFromText(String text, PsiElement context);
}
