// Stand-in for the IntelliJ Platform's MetaAnnotationUtil: annotations that are annotated (meta-annotated) by others.
package com.intellij.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.psi.*;
import com.intellij.psi.impl.source.ClassMembers;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class MetaAnnotationUtil {
    /** Whether an annotation of the owner is one of the names, or is (transitively) annotated with one. */
    public static boolean isMetaAnnotated(PsiModifierListOwner owner, Collection<String> annotations) {
        for (PsiAnnotation annotation : owner.getAnnotations()) {
            if (annotations.contains(annotation.getQualifiedName())) return true;
            if (isMetaAnnotatedType(annotation.resolveAnnotationType(), annotations, new HashSet<>())) return true;
        }
        return false;
    }

    private static boolean isMetaAnnotatedType(PsiClass annotationType, Collection<String> annotations, Set<String> visited) {
        if (annotationType == null || !visited.add(String.valueOf(annotationType.getQualifiedName()))) return false;
        for (PsiAnnotation annotation : annotationType.getAnnotations()) {
            if (annotations.contains(annotation.getQualifiedName())) return true;
            if (isMetaAnnotatedType(annotation.resolveAnnotationType(), annotations, visited)) return true;
        }
        return false;
    }

    public static boolean isMetaAnnotatedInHierarchy(PsiModifierListOwner owner, Collection<String> annotations) {
        if (owner instanceof PsiClass) {
            for (PsiClass c : ClassMembers.hierarchy((PsiClass) owner)) {
                if (isMetaAnnotated(c, annotations)) return true;
            }
            return false;
        }
        if (isMetaAnnotated(owner, annotations)) return true;
        if (owner instanceof PsiMethod) {
            for (PsiMethod superMethod : ((PsiMethod) owner).findSuperMethods()) {
                if (isMetaAnnotated(superMethod, annotations)) return true;
            }
        }
        return false;
    }

    /** The annotations on the owner that are, or are annotated with, one of the names. */
    public static Stream<PsiAnnotation> findMetaAnnotations(PsiModifierListOwner owner, Collection<String> annotations) {
        List<PsiAnnotation> result = new ArrayList<>();
        for (PsiAnnotation annotation : owner.getAnnotations()) {
            if (annotations.contains(annotation.getQualifiedName())
                    || isMetaAnnotatedType(annotation.resolveAnnotationType(), annotations, new HashSet<>())) {
                result.add(annotation);
            }
        }
        return result.stream();
    }

    /** The annotation type and the annotation types in the project that are meta-annotated with it. */
    public static Collection<PsiClass> getAnnotationTypesWithChildren(Module module, String annotationName, boolean includeTests) {
        Set<PsiClass> result = new LinkedHashSet<>();
        JavaPsiFacade facade = JavaPsiFacade.getInstance(module.getProject());
        PsiClass annotation = facade.findClass(annotationName, GlobalSearchScope.allScope(module.getProject()));
        if (annotation != null) result.add(annotation);
        // The module's own scope and includeTests are ignored, so candidates come from all project
        // classes. The platform instead searches the module with its dependencies and libraries.
        for (PsiClass candidate : com.intellij.psi.search.searches.AllClassesSearch.search(GlobalSearchScope.projectScope(module.getProject()), module.getProject()).findAll()) {
            if (candidate.isAnnotationType() && isMetaAnnotatedType(candidate, List.of(annotationName), new HashSet<>())) result.add(candidate);
        }
        return result;
    }

    public static Set<String> getAnnotationNamesWithChildren(Module module, String annotationName, boolean includeTests) {
        Set<String> result = new LinkedHashSet<>();
        result.add(annotationName);
        for (PsiClass c : getAnnotationTypesWithChildren(module, annotationName, includeTests)) {
            if (c.getQualifiedName() != null) result.add(c.getQualifiedName());
        }
        return result;
    }
}
