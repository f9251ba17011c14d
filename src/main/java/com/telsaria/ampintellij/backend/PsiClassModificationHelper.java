/*
 * Edits a PSI class's implements and extends lists to add or remove a supertype given by fully
 * qualified name. One instance is fetched per project as a service and keeps that project's
 * element factory, which builds the fully qualified references that the add methods insert. The
 * add methods return the inserted element, or null when nothing was added. The remove methods
 * return false only when the class has no list to edit. Each method changes the PSI tree, so
 * IntelliJ requires callers to run it inside a write action.
 */
package com.telsaria.ampintellij.backend;

import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.util.InheritanceUtil;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class PsiClassModificationHelper {

    private final PsiElementFactory elementFactory;

    public PsiClassModificationHelper(Project project) {
        this.elementFactory = JavaPsiFacade.getInstance(project).getElementFactory();
    }

    public static PsiClassModificationHelper getInstance(Project project) {
        return project.getService(PsiClassModificationHelper.class);
    }

    /**
     * An interface names its super-interfaces in its extends list, so that list is edited for
     * interfaces. Only the first matching reference is deleted, and true is returned even when
     * none matched.
     */
    public boolean removeInterface(PsiClass entityClass, String fqn) {
        PsiReferenceList implementsList;
        if (entityClass.isInterface()) {
            implementsList = entityClass.getExtendsList();
        } else {
            implementsList = entityClass.getImplementsList();
        }
        if (implementsList == null) {
            return false;
        }
        for (PsiJavaCodeReferenceElement referenceElement : implementsList.getReferenceElements()) {
            if (Objects.equals(fqn, referenceElement.getQualifiedName())) {
                referenceElement.delete();
                break;
            }
        }
        return true;
    }

    @Nullable
    public PsiElement addInterface(PsiClass entityClass, String fqn) {
        PsiReferenceList implementsList;
        if (entityClass.isInterface()) {
            implementsList = entityClass.getExtendsList();
        } else {
            implementsList = entityClass.getImplementsList();
        }
        if (implementsList == null) {
            return null;
        }
        // The check is deep, so a type inherited through a superclass or another interface counts
        // as present and nothing is added.
        if (InheritanceUtil.isInheritor(entityClass, true, fqn)) {
            return null;
        }
        PsiJavaCodeReferenceElement createdRefElement =
                elementFactory.createFQClassNameReferenceElement(fqn, entityClass.getResolveScope());
        return implementsList.add(createdRefElement);
    }

    @Nullable
    public PsiElement addSuperclass(PsiClass ownerClass, String superclassFqn) {
        PsiReferenceList extendsList = ownerClass.getExtendsList();
        if (extendsList == null) {
            return null;
        }
        if (InheritanceUtil.isInheritor(ownerClass, true, superclassFqn)) {
            return null;
        }
        PsiJavaCodeReferenceElement createdRefElement =
                elementFactory.createFQClassNameReferenceElement(superclassFqn, ownerClass.getResolveScope());
        return extendsList.add(createdRefElement);
    }

    /**
     * Works like removeInterface on the extends list: true whenever the list exists, whether or
     * not a reference named superclassFqn was found.
     */
    public boolean removeSuperclass(PsiClass ownerClass, String superclassFqn) {
        PsiReferenceList extendsList = ownerClass.getExtendsList();
        if (extendsList == null) {
            return false;
        }
        for (PsiJavaCodeReferenceElement referenceElement : extendsList.getReferenceElements()) {
            if (Objects.equals(superclassFqn, referenceElement.getQualifiedName())) {
                referenceElement.delete();
                break;
            }
        }
        return true;
    }
}
