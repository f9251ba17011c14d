// Stand-in for the IntelliJ Platform's SmartPointerManager: creates smart pointers to PSI elements.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class SmartPointerManager {
    private final Project project;

    public SmartPointerManager(Project project) {
        this.project = project;
    }

    public static SmartPointerManager getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, SmartPointerManager.class, SmartPointerManager::new);
    }

    public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
        return getInstance(element.getProject()).createSmartPsiElementPointer(element);
    }

    public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
        return new Pointer<>(project, element);
    }

    public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element, PsiFile containingFile) {
        return new Pointer<>(project, element);
    }

    /**
     * Does nothing in this stub; in the IntelliJ Platform removing a pointer disposes it so it
     * stops tracking its element.
     */
    public void removePointer(SmartPsiElementPointer<?> pointer) {
    }

    private static final class Pointer<E extends PsiElement> implements SmartPsiElementPointer<E> {
        private final Project project;
        private final E element;

        Pointer(Project project, E element) {
            this.project = project;
            this.element = element;
        }

        @Override
        public E getElement() {
            // The pointer holds the element itself, so after the element turns invalid this is
            // null; IntelliJ Platform pointers find the element again after a reparse.
            return element != null && element.isValid() ? element : null;
        }

        @Override
        public PsiFile getContainingFile() {
            return element == null ? null : element.getContainingFile();
        }

        @Override
        public Project getProject() {
            return project;
        }

        @Override
        public VirtualFile getVirtualFile() {
            PsiFile file = getContainingFile();
            return file == null ? null : file.getVirtualFile();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Pointer && ((Pointer<?>) o).element == element;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(element);
        }
    }
}
