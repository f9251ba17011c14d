// Stand-in for the IntelliJ Platform's CreateFromUsageUtils: creates a class in a directory for a create-from-usage fix.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

public final class CreateFromUsageUtils {
    private CreateFromUsageUtils() {
    }

    public static PsiClass createClass(CreateClassKind classKind, PsiDirectory directory, String name, PsiManager manager,
                                       PsiElement contextElement, String superClassName, String templateName) {
        if (directory == null) return null;
        JavaDirectoryService service = JavaDirectoryService.getInstance();
        return switch (classKind) {
            case INTERFACE -> service.createInterface(directory, name);
            case ENUM -> service.createEnum(directory, name);
            // Records and annotations are made as plain classes, and superClassName and
            // templateName are ignored, while the platform makes each kind and adds the
            // superclass.
            default -> service.createClass(directory, name);
        };
    }
}
