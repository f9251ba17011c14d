// Stand-in for the Kotlin plug-in's KtClassOrObject: a class or object with header, super types and body.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.kotlin.lexer.KtTokens;

public abstract class KtClassOrObject extends KtNamedDeclarationImpl implements KtTypeParameterListOwner, KtDeclarationContainer {
    protected KtClassOrObject(com.intellij.lang.ASTNode node) { super(node); }

    @Override public KtTypeParameterList getTypeParameterList() { return findChildByClass(KtTypeParameterList.class); }

    public KtClassBody getBody() { return findChildByClass(KtClassBody.class); }

    @Override public List<KtDeclaration> getDeclarations() { KtClassBody body = getBody(); return body == null ? List.of() : body.getDeclarations(); }

    public KtPrimaryConstructor getPrimaryConstructor() { return findChildByClass(KtPrimaryConstructor.class); }
    public boolean hasPrimaryConstructor() { return getPrimaryConstructor() != null; }
    public KtParameterList getPrimaryConstructorParameterList() { KtPrimaryConstructor c = getPrimaryConstructor(); return c == null ? null : c.getValueParameterList(); }
    public List<KtSecondaryConstructor> getSecondaryConstructors() { KtClassBody body = getBody(); return body == null ? List.of() : body.getSecondaryConstructors(); }
    public boolean hasSecondaryConstructors() { return !getSecondaryConstructors().isEmpty(); }

    public List<KtObjectDeclaration> getCompanionObjects() {
        List<KtObjectDeclaration> result = new ArrayList<>();
        for (KtDeclaration d : getDeclarations()) if (d instanceof KtObjectDeclaration o && o.isCompanion()) result.add(o);
        return result;
    }

    public KtSuperTypeList getSuperTypeList() { return findChildByClass(KtSuperTypeList.class); }
    public List<KtSuperTypeListEntry> getSuperTypeListEntries() { KtSuperTypeList l = getSuperTypeList(); return l == null ? List.of() : l.getEntries(); }

    public KtSuperTypeListEntry addSuperTypeListEntry(KtSuperTypeListEntry entry) {
        KtSuperTypeList list = getSuperTypeList();
        if (list == null) {
            list = (KtSuperTypeList) KtElementImpl.node(org.jetbrains.kotlin.KtNodeTypes.SUPER_TYPE_LIST);
            PsiElement anchor = getPrimaryConstructor() != null ? getPrimaryConstructor() : getTypeParameterList() != null ? getTypeParameterList() : getNameIdentifier();
            PsiElement colon = addAfter(KtElementImpl.leaf(KtTokens.COLON, " : "), anchor);
            list = (KtSuperTypeList) addAfter(list, colon);
        }
        return list.addEntry(entry);
    }

    public void removeSuperTypeListEntry(KtSuperTypeListEntry entry) {
        KtSuperTypeList list = getSuperTypeList();
        if (list == null) return;
        list.removeEntry(entry);
        if (list.getEntries().isEmpty()) {
            PsiElement colon = list.getPrevSibling();
            if (KtElementImpl.isToken(colon, KtTokens.COLON)) colon.delete();
            list.delete();
        }
    }

    public <T extends KtDeclaration> T addDeclarationAfter(T declaration, PsiElement anchor) {
        KtClassBody body = KtPsiFactoryKt.getOrCreateBody(this);
        @SuppressWarnings("unchecked") T added = (T) body.addAfter(declaration, anchor == null ? body.getLBrace() : anchor);
        body.addBefore(KtElementImpl.leaf(KtTokens.WHITE_SPACE, "\n"), added);
        return added;
    }

    public boolean isTopLevel() { return getParent() instanceof KtFile; }
    public boolean isLocal() { return !(getParent() instanceof KtFile || getParent() instanceof KtClassBody); }
    public boolean isData() { return hasModifier(KtTokens.DATA_KEYWORD); }
    public boolean isAnnotation() { return hasModifier(KtTokens.ANNOTATION_KEYWORD); }
}
