// Stand-in for the IntelliJ Platform's JavaCodeStyleManager: shortens qualified class names to imports, removes
// duplicate imports, and suggests variable names from types.
package com.intellij.psi.codeStyle;

import com.intellij.lang.java.lexer.JavaLexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.pom.java.LanguageLevel;
import com.intellij.psi.*;
import com.intellij.psi.impl.source.tree.java.PsiJavaCodeReferenceElementImpl;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JavaCodeStyleManager {
    private final Project project;

    public JavaCodeStyleManager(Project project) {
        this.project = project;
    }

    public static JavaCodeStyleManager getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, JavaCodeStyleManager.class, JavaCodeStyleManager::new);
    }

    /**
     * Qualified class names in the element become simple names with imports, where the simple name is free; an element
     * made from text for a place gets its imports in the file of that place, whose imports apply to it.
     */
    public PsiElement shortenClassReferences(PsiElement element) {
        return shortenClassReferences(element, null);
    }

    /** The same for the references between the offsets (relative to the element) alone. */
    public void shortenClassReferences(PsiElement element, int startOffset, int endOffset) {
        shortenClassReferences(element, new TextRange(startOffset, endOffset).shiftRight(element.getTextRange().getStartOffset()));
    }

    private PsiElement shortenClassReferences(PsiElement element, TextRange range) {
        PsiFile place = element == null ? null : element.getContainingFile();
        while (place != null && place.getContext() != null && place.getContext().getContainingFile() != place) {
            place = place.getContext().getContainingFile();
        }
        if (!(place instanceof PsiJavaFile)) return element;
        PsiJavaFile file = (PsiJavaFile) place;
        List<PsiJavaCodeReferenceElementImpl> references = new ArrayList<>();
        if (element instanceof PsiJavaCodeReferenceElementImpl) references.add((PsiJavaCodeReferenceElementImpl) element);
        for (PsiJavaCodeReferenceElement reference : PsiTreeUtil.findChildrenOfType(element, PsiJavaCodeReferenceElement.class)) {
            if (reference instanceof PsiJavaCodeReferenceElementImpl && !(reference instanceof PsiReferenceExpression)) {
                references.add((PsiJavaCodeReferenceElementImpl) reference);
            } else if (reference instanceof PsiJavaCodeReferenceElementImpl && isClassReference(reference)
                    && !isClassReference(reference.getParent())) {
                // a class named in an expression, as the qualifier of a constant or a call
                references.add((PsiJavaCodeReferenceElementImpl) reference);
            }
        }
        if (range != null) references.removeIf(reference -> !range.contains(reference.getTextRange()));
        for (PsiJavaCodeReferenceElementImpl reference : references) {
            if (!reference.isValid() || !(reference.getQualifier() instanceof PsiJavaCodeReferenceElement)) continue;
            if (PsiTreeUtil.getParentOfType(reference, PsiImportStatementBase.class, PsiPackageStatement.class) != null) continue;
            if (reference.getParent() instanceof PsiJavaCodeReferenceElement && !(reference instanceof PsiReferenceExpression)) continue;
            String name = reference.getNameText();
            String simple = reference.getReferenceName();
            if (name == null || simple == null || !Character.isLowerCase(name.charAt(0))) continue;
            if (!canImport(file, name, simple)) continue;
            addImport(file, name);
            PsiElement qualifier = reference.getQualifier();
            PsiElement dot = qualifier.getNextSibling();
            reference.getNode().removeRange(qualifier.getNode(), dot != null && ".".equals(dot.getText()) ? dot.getNode().getTreeNext() : qualifier.getNode().getTreeNext());
        }
        return element;
    }

    private static boolean isClassReference(PsiElement element) {
        return element instanceof PsiReferenceExpression && ((PsiReferenceExpression) element).resolve() instanceof PsiClass;
    }

    private static boolean canImport(PsiJavaFile file, String qualifiedName, String simpleName) {
        for (PsiClass aClass : file.getClasses()) {
            if (simpleName.equals(aClass.getName()) && !qualifiedName.equals(aClass.getQualifiedName())) return false;
        }
        PsiImportList imports = file.getImportList();
        if (imports == null) return false;
        for (PsiImportStatement statement : imports.getImportStatements()) {
            String imported = statement.getQualifiedName();
            if (!statement.isOnDemand() && imported != null && imported.endsWith("." + simpleName) && !imported.equals(qualifiedName)) return false;
        }
        return true;
    }

    private void addImport(PsiJavaFile file, String qualifiedName) {
        String pkg = qualifiedName.substring(0, qualifiedName.lastIndexOf('.'));
        if (pkg.equals("java.lang") || pkg.equals(file.getPackageName())) return;
        for (PsiClass aClass : file.getClasses()) {
            if (pkg.equals(aClass.getQualifiedName())) return; // a nested class of the file's class is seen without an import
        }
        PsiImportList imports = file.getImportList();
        for (PsiImportStatement statement : imports.getImportStatements()) {
            if (qualifiedName.equals(statement.getQualifiedName()) || statement.isOnDemand() && pkg.equals(statement.getQualifiedName())) return;
        }
        PsiJavaFile template = (PsiJavaFile) PsiFileFactory.getInstance(project).createFileFromText("_Dummy_.java",
                com.intellij.lang.java.JavaLanguage.INSTANCE, "import " + qualifiedName + ";");
        imports.add(template.getImportList().getImportStatements()[0]);
    }

    public boolean addImport(PsiJavaFile file, PsiClass aClass) {
        return file.importClass(aClass);
    }

    /** Drops repeated imports. */
    public void optimizeImports(PsiFile file) {
        // Unused imports stay and the order is kept; the IntelliJ Platform's optimizeImports also
        // removes unused imports and sorts the rest by the code style's import layout.
        if (!(file instanceof PsiJavaFile) || ((PsiJavaFile) file).getImportList() == null) return;
        Set<String> seen = new HashSet<>();
        for (PsiImportStatementBase statement : ((PsiJavaFile) file).getImportList().getAllImportStatements()) {
            if (!seen.add(statement.getText())) statement.delete();
        }
    }

    /** Names from the property name or the type's class name: camel case starting in lower case, pluralised for arrays and collections. */
    public SuggestedNameInfo suggestVariableName(VariableKind kind, String propertyName, PsiExpression expression, PsiType type) {
        // At most one name from the property and one from the type; the expression is not read and
        // the kind only picks the fallback, while the IntelliJ Platform also offers the trailing
        // words of a class name, names from the expression, and upper-case names for static final
        // fields.
        Set<String> names = new LinkedHashSet<>();
        if (propertyName != null && !propertyName.isEmpty()) names.add(decapitalize(propertyName));
        if (type != null) {
            PsiType base = type.getDeepComponentType();
            String className = base instanceof PsiClassType ? ((PsiClassType) base).getClassName() : base.getPresentableText();
            if (className != null && !className.isEmpty()) {
                String name = decapitalize(className);
                if (base instanceof PsiPrimitiveType) name = className.substring(0, 1).toLowerCase();
                names.add(type instanceof PsiArrayType ? name + "s" : name);
            }
        }
        if (names.isEmpty()) names.add(kind == VariableKind.PARAMETER ? "p" : "o");
        return new SuggestedNameInfo(names.toArray(new String[0]));
    }

    /** A name starting in lower case: PetKind → petKind, URL → url, URLConnection → urlConnection; a keyword gets an article: Long → aLong. */
    private static String decapitalize(String name) {
        int upper = 0;
        while (upper < name.length() && Character.isUpperCase(name.charAt(upper))) upper++;
        int lower = upper == name.length() ? upper : Math.max(1, upper - 1);
        String result = name.substring(0, lower).toLowerCase() + name.substring(lower);
        if (!JavaLexer.isKeyword(result, LanguageLevel.HIGHEST)) return result;
        return ("aeiou".indexOf(result.charAt(0)) >= 0 ? "an" : "a") + name.substring(0, 1).toUpperCase() + result.substring(1);
    }
}
