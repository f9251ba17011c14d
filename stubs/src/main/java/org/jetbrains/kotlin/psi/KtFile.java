// Stand-in for the Kotlin plug-in's KtFile: a Kotlin source file with its package, imports and declarations.
package org.jetbrains.kotlin.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.kotlin.asJava.KotlinAsJavaSupport;
import org.jetbrains.kotlin.asJava.classes.KtLightClass;
import org.jetbrains.kotlin.idea.KotlinLanguage;
import org.jetbrains.kotlin.name.FqName;

public class KtFile extends PsiFileBase implements PsiClassOwner, KtDeclarationContainer, KtElement {
    private final boolean isCompiled;

    public KtFile(FileViewProvider viewProvider, boolean isCompiled) {
        super(viewProvider, KotlinLanguage.INSTANCE);
        this.isCompiled = isCompiled;
    }

    public boolean isCompiled() { return isCompiled; }

    private <T> List<T> children(Class<T> kind) {
        List<T> result = new ArrayList<>();
        for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
            PsiElement psi = child.getPsi();
            if (kind.isInstance(psi)) result.add(kind.cast(psi));
        }
        return result;
    }

    @Override public KtFile getContainingKtFile() { return this; }

    public KtPackageDirective getPackageDirective() { List<KtPackageDirective> d = children(KtPackageDirective.class); return d.isEmpty() ? null : d.get(0); }
    public FqName getPackageFqName() { KtPackageDirective d = getPackageDirective(); return d == null ? FqName.ROOT : d.getFqName(); }
    @Override public String getPackageName() { return getPackageFqName().asString(); }

    @Override public void setPackageName(String packageName) {
        KtPackageDirective created = KtPackageDirective.of(getProject(), new FqName(packageName));
        KtPackageDirective old = getPackageDirective();
        if (old != null) old.replace(created);
        else addBefore(created, getFirstChild());
    }

    public KtImportList getImportList() { List<KtImportList> l = children(KtImportList.class); return l.isEmpty() ? null : l.get(0); }
    public List<KtImportDirective> getImportDirectives() { KtImportList l = getImportList(); return l == null ? List.of() : l.getImports(); }

    public KtScript getScript() { List<KtScript> s = children(KtScript.class); return s.isEmpty() ? null : s.get(0); }

    @Override public List<KtDeclaration> getDeclarations() {
        KtScript script = getScript();
        return script != null ? script.getDeclarations() : children(KtDeclaration.class);
    }

    /** The Java views of the file's top-level classes. */
    @Override public PsiClass[] getClasses() {
        // Only class and object declarations that have a light class are collected, so no file
        // facade class for top-level functions or properties is added, unlike the Kotlin plug-in.
        List<PsiClass> result = new ArrayList<>();
        KotlinAsJavaSupport support = KotlinAsJavaSupport.getInstance(getProject());
        for (KtDeclaration d : getDeclarations()) {
            if (d instanceof KtClassOrObject c) {
                KtLightClass light = support.getLightClass(c);
                if (light != null) result.add(light);
            }
        }
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override public String toString() { return "KtFile: " + getName(); }
}
