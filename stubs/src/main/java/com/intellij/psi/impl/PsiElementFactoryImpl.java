// Stand-in for the IntelliJ Platform's PsiElementFactoryImpl: Java PSI made from text (parsed in a file in memory).
package com.intellij.psi.impl;

import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.*;
import com.intellij.psi.impl.source.PsiImmediateClassType;
import com.intellij.psi.impl.source.PsiJavaFileImpl;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;

public class PsiElementFactoryImpl implements PsiElementFactory {
    private final Project project;

    public PsiElementFactoryImpl(Project project) {
        this.project = project;
    }

    private PsiJavaFile parse(String text, PsiElement context) {
        PsiJavaFile file = (PsiJavaFile) PsiFileFactory.getInstance(project).createFileFromText("_Dummy_.java", JavaLanguage.INSTANCE, text);
        if (context != null && file instanceof PsiJavaFileImpl) ((PsiJavaFileImpl) file).setContext(context);
        return file;
    }

    private PsiClass dummyClass(String body, PsiElement context) {
        PsiClass[] classes = parse("class _Dummy_ {\n" + body + "\n}", context).getClasses();
        if (classes.length == 0) throw new IllegalArgumentException("Incorrect Java text: " + body);
        return classes[0];
    }

    private static <T> T require(T element, String what, String text) {
        // Bad text raises IllegalArgumentException here, where the platform's factory throws
        // IncorrectOperationException, so callers catching that exception let these errors pass.
        if (element == null) throw new IllegalArgumentException("Incorrect " + what + ": " + text);
        return element;
    }

    @Override
    public PsiClass createClass(String name) {
        return parseClass("public class " + name + " {\n}");
    }

    @Override
    public PsiClass createInterface(String name) {
        return parseClass("public interface " + name + " {\n}");
    }

    @Override
    public PsiClass createEnum(String name) {
        return parseClass("public enum " + name + " {\n}");
    }

    @Override
    public PsiField createField(String name, PsiType type) {
        return createFieldFromText("private " + type.getCanonicalText() + " " + name + ";", null);
    }

    @Override
    public PsiMethod createMethod(String name, PsiType returnType) {
        return createMethodFromText("public " + (returnType == null ? "void" : returnType.getCanonicalText()) + " " + name + "() {\n}", null);
    }

    @Override
    public PsiMethod createConstructor(String name) {
        return createMethodFromText("public " + name + "() {\n}", null);
    }

    @Override
    public PsiParameter createParameter(String name, PsiType type) {
        PsiMethod method = createMethodFromText("void _dummy_(" + type.getCanonicalText() + " " + name + ") {}", null);
        return method.getParameterList().getParameters()[0];
    }

    @Override
    public PsiAnnotation createAnnotationFromText(String annotationText, PsiElement context) {
        PsiMethod method = require(createMethodFromText(annotationText + " void _dummy_() {}", context), "annotation", annotationText);
        return require(method.getModifierList().getAnnotations().length == 0 ? null : method.getModifierList().getAnnotations()[0],
                "annotation", annotationText);
    }

    @Override
    public PsiExpression createExpressionFromText(String text, PsiElement context) {
        PsiField field = dummyClass("Object _dummy_ = " + text + ";", context).getFields()[0];
        return require(field.getInitializer(), "expression", text);
    }

    @Override
    public PsiStatement createStatementFromText(String text, PsiElement context) {
        PsiMethod method = createMethodFromText("void _dummy_() {\n" + text + "\n}", context);
        PsiStatement[] statements = method.getBody().getStatements();
        return require(statements.length == 0 ? null : statements[0], "statement", text);
    }

    @Override
    public PsiMethod createMethodFromText(String text, PsiElement context) {
        PsiMethod[] methods = dummyClass(text, context).getMethods();
        return require(methods.length == 0 ? null : methods[0], "method", text);
    }

    @Override
    public PsiField createFieldFromText(String text, PsiElement context) {
        PsiField[] fields = dummyClass(text, context).getFields();
        return require(fields.length == 0 ? null : fields[0], "field", text);
    }

    /** A class named _Dummy_ whose body is the text. */
    @Override
    public PsiClass createClassFromText(String text, PsiElement context) {
        return dummyClass(text, context);
    }

    private PsiClass parseClass(String text) {
        PsiClass[] classes = parse(text, null).getClasses();
        return require(classes.length == 0 ? null : classes[0], "class", text);
    }

    @Override
    public PsiType createTypeFromText(String text, PsiElement context) {
        return createTypeElementFromText(text, context).getType();
    }

    @Override
    public PsiTypeElement createTypeElementFromText(String text, PsiElement context) {
        PsiField field = createFieldFromText(text + " _dummy_;", context);
        return require(field.getTypeElement(), "type", text);
    }

    @Override
    public PsiTypeElement createTypeElement(PsiType type) {
        return createTypeElementFromText(type.getCanonicalText(), null);
    }

    @Override
    public PsiComment createCommentFromText(String text, PsiElement context) {
        PsiJavaFile file = parse(text + "\nclass _Dummy_ {}", context);
        return require(PsiTreeUtil.findChildOfType(file, PsiComment.class, false), "comment", text);
    }

    @Override
    public PsiClassType createType(PsiClass aClass) {
        return new PsiImmediateClassType(aClass, PsiSubstitutor.EMPTY);
    }

    @Override
    public PsiClassType createType(PsiClass aClass, PsiType... parameters) {
        return new PsiImmediateClassType(aClass, parameters);
    }

    @Override
    public PsiClassType createType(PsiClass aClass, PsiSubstitutor substitutor) {
        return new PsiImmediateClassType(aClass, substitutor);
    }

    @Override
    public PsiClassType createTypeByFQClassName(String qName) {
        return createTypeByFQClassName(qName, GlobalSearchScope.allScope(project));
    }

    @Override
    public PsiClassType createTypeByFQClassName(String qName, GlobalSearchScope resolveScope) {
        PsiClass found = JavaPsiFacade.getInstance(project).findClass(qName, resolveScope);
        return found != null ? createType(found) : new PsiImmediateClassType(qName, project);
    }

    @Override
    public PsiJavaCodeReferenceElement createClassReferenceElement(PsiClass aClass) {
        String name = aClass.getQualifiedName() != null ? aClass.getQualifiedName() : aClass.getName();
        return createFQClassNameReferenceElement(name, null);
    }

    @Override
    public PsiJavaCodeReferenceElement createFQClassNameReferenceElement(String qName, GlobalSearchScope resolveScope) {
        PsiTypeElement type = createTypeElementFromText(qName, null);
        // resolveScope is ignored here; the platform's reference resolves the class name within
        // that scope.
        return require(type.getInnermostComponentReferenceElement(), "reference", qName);
    }

    @Override
    public PsiImportStatement createImportStatement(PsiClass aClass) {
        PsiImportStatement[] imports = parse("import " + aClass.getQualifiedName() + ";", null).getImportList().getImportStatements();
        return require(imports.length == 0 ? null : imports[0], "import", aClass.getQualifiedName());
    }

    @Override
    public PsiImportStaticStatement createImportStaticStatementFromText(String classFqn, String memberName) {
        PsiImportStaticStatement[] imports = parse("import static " + classFqn + "." + memberName + ";", null)
                .getImportList().getImportStaticStatements();
        return require(imports.length == 0 ? null : imports[0], "import", classFqn);
    }

    @Override
    public PsiElement createWhiteSpaceFromText(String text) {
        PsiJavaFile file = parse(text + "class _Dummy_ {}", null);
        return require(PsiTreeUtil.findChildOfType(file, PsiWhiteSpace.class, false), "white space", text);
    }

    @Override
    public PsiTypeParameter createTypeParameter(String name, PsiClassType[] superTypes) {
        StringBuilder text = new StringBuilder(name);
        for (int i = 0; i < superTypes.length; i++) text.append(i == 0 ? " extends " : " & ").append(superTypes[i].getCanonicalText());
        return parseClass("class _Dummy_<" + text + "> {}").getTypeParameters()[0];
    }

    @Override
    public PsiRecordHeader createRecordHeaderFromText(String text, PsiElement context) {
        return require(parseClass("record _Dummy_(" + text + ") {}").getRecordHeader(), "record header", text);
    }
}
