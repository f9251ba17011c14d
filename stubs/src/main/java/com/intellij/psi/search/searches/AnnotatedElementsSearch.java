// Stand-in for the IntelliJ Platform's AnnotatedElementsSearch: the classes, methods and fields of a scope that carry an
// annotation: in the project's Java files, and in the library jars the scope holds.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.impl.compiled.LibraryClasses;
import com.intellij.psi.impl.search.ListQuery;
import com.intellij.psi.impl.search.ProjectJavaFiles;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.List;

public final class AnnotatedElementsSearch {
    private AnnotatedElementsSearch() {
    }

    /** The search's annotation class, scope and the kinds of elements wanted. */
    public static class Parameters {
        private final PsiClass annotationClass;
        private final SearchScope scope;
        private final Class<? extends PsiModifierListOwner>[] types;

        @SafeVarargs
        public Parameters(PsiClass annotationClass, SearchScope scope, Class<? extends PsiModifierListOwner>... types) {
            this.annotationClass = annotationClass;
            this.scope = scope;
            this.types = types;
        }

        public PsiClass getAnnotationClass() {
            return annotationClass;
        }

        public SearchScope getScope() {
            return scope;
        }

        public Class<? extends PsiModifierListOwner>[] getTypes() {
            return types;
        }
    }

    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T extends PsiModifierListOwner> Query<T> searchElements(PsiClass annotationClass, SearchScope scope, Class<? extends T>... types) {
        String name = annotationClass.getQualifiedName();
        // Registered annotatedElementsSearch executors are never consulted, unlike the platform,
        // so results come only from the project's Java files and the library classes below.
        return new ListQuery<>(() -> {
            List<T> result = new ArrayList<>();
            if (name == null) return result;
            String simple = annotationClass.getName();
            for (PsiJavaFile file : ProjectJavaFiles.files(annotationClass.getProject(), scope)) {
                if (simple != null && !file.getText().contains(simple)) continue;
                for (PsiAnnotation annotation : PsiTreeUtil.findChildrenOfType(file, PsiAnnotation.class)) {
                    if (!name.equals(annotation.getQualifiedName())) continue;
                    PsiElement owner = annotation.getParent() == null ? null : annotation.getParent().getParent();
                    for (Class<? extends T> type : types) {
                        if (type.isInstance(owner)) {
                            result.add((T) owner);
                            break;
                        }
                    }
                }
            }
            String internalName = LibraryClasses.internalName(annotationClass);
            if (internalName == null) return result;
            boolean onClasses = false, onMembers = false;
            for (Class<? extends T> type : types) {
                onClasses |= type.isAssignableFrom(PsiClass.class);
                onMembers |= type.isAssignableFrom(PsiMethod.class) || type.isAssignableFrom(PsiField.class);
            }
            for (PsiClass aClass : LibraryClasses.getInstance(annotationClass.getProject()).annotated(internalName, scope, onClasses, onMembers)) {
                List<PsiModifierListOwner> candidates = new ArrayList<>();
                candidates.add(aClass);
                candidates.addAll(List.of(aClass.getMethods()));
                candidates.addAll(List.of(aClass.getFields()));
                for (PsiModifierListOwner candidate : candidates) {
                    if (candidate.getModifierList() == null || candidate.getModifierList().findAnnotation(name) == null) continue;
                    for (Class<? extends T> type : types) {
                        if (type.isInstance(candidate)) {
                            result.add((T) candidate);
                            break;
                        }
                    }
                }
            }
            return result;
        });
    }

    public static Query<PsiModifierListOwner> searchElements(Parameters parameters) {
        return searchElements(parameters.getAnnotationClass(), parameters.getScope(), parameters.getTypes());
    }

    public static Query<PsiClass> searchPsiClasses(PsiClass annotationClass, SearchScope scope) {
        return searchElements(annotationClass, scope, PsiClass.class);
    }

    public static Query<PsiMethod> searchPsiMethods(PsiClass annotationClass, SearchScope scope) {
        return searchElements(annotationClass, scope, PsiMethod.class);
    }

    public static Query<PsiField> searchPsiFields(PsiClass annotationClass, SearchScope scope) {
        return searchElements(annotationClass, scope, PsiField.class);
    }

    public static Query<PsiMember> searchPsiMembers(PsiClass annotationClass, SearchScope scope) {
        return searchElements(annotationClass, scope, PsiMember.class);
    }
}
