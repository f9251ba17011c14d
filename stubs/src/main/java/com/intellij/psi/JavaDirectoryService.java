// Stand-in for the IntelliJ Platform's JavaDirectoryService: the Java package of a source folder, and classes made in one.
package com.intellij.psi;

import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.JavaPsiFacadeImpl;

public class JavaDirectoryService {
    private static final JavaDirectoryService INSTANCE = new JavaDirectoryService();

    public static JavaDirectoryService getInstance() {
        return INSTANCE;
    }

    /** The package of the folder: its path below the source root that holds it. */
    public PsiPackage getPackage(PsiDirectory dir) {
        if (dir == null) return null;
        JavaPsiFacade facade = JavaPsiFacade.getInstance(dir.getProject());
        String path = dir.getVirtualFile().getPath();
        if (facade instanceof JavaPsiFacadeImpl) {
            for (VirtualFile root : ((JavaPsiFacadeImpl) facade).sourceRoots()) {
                String rootPath = root.getPath();
                if (path.equals(rootPath)) return facade.findPackage("");
                if (path.startsWith(rootPath + "/")) {
                    String name = path.substring(rootPath.length() + 1).replace('/', '.');
                    return facade.findPackage(name);
                }
            }
        }
        return null;
    }

    /**
     * Same as getPackage here; the platform answers only for folders in project sources, not in
     * libraries.
     */
    public PsiPackage getPackageInSources(PsiDirectory dir) {
        return getPackage(dir);
    }

    public boolean isSourceRoot(PsiDirectory dir) {
        JavaPsiFacade facade = JavaPsiFacade.getInstance(dir.getProject());
        return facade instanceof JavaPsiFacadeImpl && ((JavaPsiFacadeImpl) facade).sourceRoots().contains(dir.getVirtualFile());
    }

    private PsiClass create(PsiDirectory dir, String name, String keyword) {
        PsiPackage pkg = getPackage(dir);
        String packageLine = pkg == null || pkg.getQualifiedName().isEmpty() ? "" : "package " + pkg.getQualifiedName() + ";\n\n";
        // Fixed text with no file template and no check of the name, where the platform uses
        // templates and throws IncorrectOperationException on a bad name.
        PsiFile template = PsiFileFactory.getInstance(dir.getProject()).createFileFromText(name + ".java", JavaLanguage.INSTANCE,
                packageLine + "public " + keyword + " " + name + " {\n}\n");
        PsiFile created = (PsiFile) dir.add(template);
        return ((PsiJavaFile) created).getClasses()[0];
    }

    public PsiClass createClass(PsiDirectory dir, String name) {
        return create(dir, name, "class");
    }

    public PsiClass createInterface(PsiDirectory dir, String name) {
        return create(dir, name, "interface");
    }

    public PsiClass createEnum(PsiDirectory dir, String name) {
        return create(dir, name, "enum");
    }

    public PsiClass createAnnotationType(PsiDirectory dir, String name) {
        return create(dir, name, "@interface");
    }

    public PsiClass[] getClasses(PsiDirectory dir) {
        java.util.List<PsiClass> result = new java.util.ArrayList<>();
        for (PsiFile file : dir.getFiles()) {
            if (file instanceof PsiJavaFile) result.addAll(java.util.List.of(((PsiJavaFile) file).getClasses()));
        }
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }
}
