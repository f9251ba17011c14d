// Stand-in for the Kotlin plug-in's KtFile: a Kotlin source file with its package, imports and declarations.
package org.jetbrains.kotlin.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiManager;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.kotlin.asJava.LightClassUtilsKt;
import org.jetbrains.kotlin.name.FqName;

public class KtFile extends KtElementImpl implements PsiClassOwner, KtDeclarationContainer {
    private final FileViewProvider viewProvider;
    private String name;
    private long modificationStamp;

    /** A file read through its view provider; its text is kept as written. */
    public KtFile(FileViewProvider viewProvider, boolean isCompiled) {
        this.viewProvider = viewProvider;
        this.name = viewProvider.getVirtualFile() == null ? "" : viewProvider.getVirtualFile().getName();
        init(viewProvider.getManager() == null ? null : viewProvider.getManager().getProject(), viewProvider.getContents().toString());
    }

    /** A file made in memory from its parts. */
    public KtFile(Project project, String name, Object... parts) {
        this.viewProvider = null;
        this.name = name;
        init(project, parts);
    }

    protected KtFile() { this.viewProvider = null; }

    @Override public PsiElement copy() {
        KtFile copy = new KtFile(getProject(), name);
        for (PsiElement child : childList()) copy.appendChild(child.copy());
        return copy;
    }

    @Override public KtFile getContainingKtFile() { return this; }
    @Override public KtFile getContainingFile() { return this; }
    @Override public int getTextOffset() { return 0; }

    @Override public VirtualFile getVirtualFile() { return viewProvider == null ? null : viewProvider.getVirtualFile(); }
    @Override public boolean isDirectory() { return false; }
    @Override public String getName() { return name; }
    @Override public PsiElement setName(String name) { this.name = name; return this; }
    @Override public PsiDirectory getContainingDirectory() {
        VirtualFile file = getVirtualFile();
        Project project = getProject();
        return file == null || file.getParent() == null || project == null ? null : PsiManager.getInstance(project).findDirectory(file.getParent());
    }
    @Override public PsiDirectory getParent() { return getContainingDirectory(); }
    @Override public FileViewProvider getViewProvider() { return viewProvider; }
    @Override public long getModificationStamp() { return modificationStamp; }
    @Override public boolean isPhysical() { return getVirtualFile() != null; }

    public KtPackageDirective getPackageDirective() { return findChildByClass(KtPackageDirective.class); }
    public FqName getPackageFqName() { KtPackageDirective d = getPackageDirective(); return d == null ? FqName.ROOT : d.getFqName(); }
    @Override public String getPackageName() { return getPackageFqName().asString(); }
    @Override public void setPackageName(String packageName) {
        KtPackageDirective d = getPackageDirective();
        KtPackageDirective created = KtPackageDirective.of(getProject(), new FqName(packageName));
        if (d != null) d.replace(created);
        else insertChild(0, created);
        modificationStamp++;
    }

    public KtImportList getImportList() { return findChildByClass(KtImportList.class); }
    public List<KtImportDirective> getImportDirectives() { KtImportList l = getImportList(); return l == null ? List.of() : l.getImports(); }

    @Override public List<KtDeclaration> getDeclarations() {
        KtScript script = getScript();
        return script != null ? script.getDeclarations() : findChildrenByClass(KtDeclaration.class);
    }

    public KtScript getScript() { return findChildByClass(KtScript.class); }
    public boolean isScript() { return getScript() != null; }

    /** The Java view of the file's top-level classes. */
    @Override public PsiClass[] getClasses() {
        List<PsiClass> result = new ArrayList<>();
        for (KtDeclaration d : getDeclarations()) {
            if (d instanceof KtClassOrObject c) {
                PsiClass light = LightClassUtilsKt.toLightClass(c);
                if (light != null) result.add(light);
            }
        }
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override public String toString() { return "KtFile: " + name; }
}
