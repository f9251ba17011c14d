// Stand-in for the IntelliJ Platform's PsiFileImpl: a file's PSI over its syntax tree, built from the file's text on first use.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilderImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

public abstract class PsiFileImpl extends com.intellij.psi.impl.PsiElementBase implements PsiFile {
    private final FileViewProvider viewProvider;
    private IElementType elementType;
    private IElementType contentElementType;
    private volatile FileElement treeElement;
    private long modificationStamp;
    private boolean invalidated;
    private PsiFile originalFile;
    private PsiElement context;

    protected PsiFileImpl(IElementType elementType, IElementType contentElementType, FileViewProvider provider) {
        this(provider);
        init(elementType, contentElementType);
    }

    protected PsiFileImpl(FileViewProvider provider) {
        this.viewProvider = provider;
    }

    public void init(IElementType elementType, IElementType contentElementType) {
        this.elementType = elementType;
        this.contentElementType = contentElementType;
    }

    public IElementType getContentElementType() {
        return contentElementType;
    }

    public void setContentElementType(IElementType contentElementType) {
        this.contentElementType = contentElementType;
    }

    public FileElement getTreeElement() {
        FileElement tree = treeElement;
        if (tree == null) {
            synchronized (this) {
                if (treeElement == null) {
                    // built before it is published: a reader on another thread never sees a tree half-built
                    FileElement built = new FileElement(elementType == null ? new IFileElementType(getLanguage()) : elementType,
                            this, this::treeChanged);
                    buildTree(built, viewProvider.getContents());
                    treeElement = built;
                }
                tree = treeElement;
            }
        }
        return tree;
    }

    /** Fills the root with the syntax tree of the text: the language's parser, else one leaf of plain text. */
    protected void buildTree(FileElement root, CharSequence text) {
        ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
        if (definition != null && contentElementType != null) {
            PsiBuilderImpl.parseInto(root, definition, getProject(), contentElementType, text);
        } else if (text.length() > 0) {
            root.rawAddChild(ASTFactory.leaf(com.intellij.psi.PlainTextTokenTypes.PLAIN_TEXT, text));
        }
    }

    /** Drops the syntax tree; the next access builds it again from the current text. The file counts as changed. */
    public void clearCaches() {
        treeElement = null;
        modificationStamp++;
    }

    private void treeChanged() {
        modificationStamp++;
        PsiManager manager = getManager();
        if (manager instanceof PsiManagerImpl) ((PsiManagerImpl) manager).psiChanged(this);
        if (hostUpdate != null) hostUpdate.run();
    }

    /** For an injected file: puts its changed text back into its host. */
    private Runnable hostUpdate;

    public void setHostUpdate(Runnable hostUpdate) {
        this.hostUpdate = hostUpdate;
    }

    @Override
    public FileElement getNode() {
        return getTreeElement();
    }

    @Override
    public FileViewProvider getViewProvider() {
        return viewProvider;
    }

    @Override
    public VirtualFile getVirtualFile() {
        return viewProvider.getVirtualFile();
    }

    @Override
    public Language getLanguage() {
        return viewProvider.getBaseLanguage();
    }

    @Override
    public PsiManager getManager() {
        return viewProvider.getManager();
    }

    @Override
    public Project getProject() {
        return getManager().getProject();
    }

    @Override
    public String getName() {
        VirtualFile file = getVirtualFile();
        if (file != null) return file.getName();
        return viewProvider instanceof LightFileViewProvider ? ((LightFileViewProvider) viewProvider).getName() : "";
    }

    @Override
    public PsiElement setName(String name) {
        VirtualFile file = getVirtualFile();
        if (file == null) throw new UnsupportedOperationException("Not a file on disk: " + this);
        try {
            file.rename(this, name);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public PsiDirectory getContainingDirectory() {
        VirtualFile file = getVirtualFile();
        VirtualFile parent = file == null ? null : file.getParent();
        return parent == null ? null : getManager().findDirectory(parent);
    }

    @Override
    public PsiDirectory getParent() {
        return getContainingDirectory();
    }

    @Override
    public PsiFile getContainingFile() {
        return this;
    }

    @Override
    public PsiFile getOriginalFile() {
        return originalFile == null ? this : originalFile;
    }

    /** The element this file's text was made for (a file made from text); names in it resolve there. */
    @Override
    public PsiElement getContext() {
        // Only a value stored through setContext is returned here, and it is null until then. The
        // platform's PsiFileImpl instead takes the context from
        // FileContextUtil.getFileContext(this), so an element stored under INJECTED_IN_ELEMENT
        // does not show up here.
        return context;
    }

    public void setContext(PsiElement context) {
        this.context = context;
    }

    public void setOriginalFile(PsiFile originalFile) {
        this.originalFile = originalFile;
    }

    @Override
    public long getModificationStamp() {
        VirtualFile file = getVirtualFile();
        return file == null ? modificationStamp : file.getModificationStamp() + modificationStamp;
    }

    @Override
    public PsiElement[] getChildren() {
        return SharedImplUtil.getChildren(getNode(), false);
    }

    @Override
    public PsiElement getFirstChild() {
        return SharedImplUtil.psi(getNode().getFirstChildNode());
    }

    @Override
    public PsiElement getLastChild() {
        return SharedImplUtil.psi(getNode().getLastChildNode());
    }

    @Override
    public TextRange getTextRange() {
        return new TextRange(0, getTextLength());
    }

    @Override
    public int getStartOffsetInParent() {
        return 0;
    }

    @Override
    public int getTextLength() {
        return getNode().getTextLength();
    }

    @Override
    public String getText() {
        return getNode().getText();
    }

    @Override
    public int getTextOffset() {
        return 0;
    }

    @Override
    public PsiElement findElementAt(int offset) {
        return SharedImplUtil.findElementAt(getNode(), offset);
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitFile(this);
    }

    @Override
    public void acceptChildren(PsiElementVisitor visitor) {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
    }

    @Override
    public PsiElement add(PsiElement element) {
        return SharedImplUtil.addBefore(this, element, null);
    }

    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        return SharedImplUtil.addBefore(this, element, anchor);
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        return SharedImplUtil.addAfter(this, element, anchor);
    }

    @Override
    public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
        return SharedImplUtil.addRangeAfter(this, first, last, anchor);
    }

    @Override
    public void delete() {
        VirtualFile file = getVirtualFile();
        if (file == null) return;
        try {
            file.delete(this);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        invalidate();
    }

    @Override
    public PsiElement copy() {
        PsiFile copy = com.intellij.psi.PsiFileFactory.getInstance(getProject())
                .createFileFromText(getName(), getLanguage(), getText(), false, false);
        if (copy instanceof PsiFileImpl) ((PsiFileImpl) copy).setOriginalFile(this);
        return copy;
    }

    public void invalidate() {
        invalidated = true;
    }

    @Override
    public boolean isValid() {
        if (invalidated) return false;
        VirtualFile file = getVirtualFile();
        return file == null || file.isValid();
    }

    @Override
    public boolean isWritable() {
        VirtualFile file = getVirtualFile();
        return file == null || file.isWritable();
    }

    @Override
    public boolean isPhysical() {
        return viewProvider.isPhysical();
    }

    @Override
    public void navigate(boolean requestFocus) {
        com.intellij.psi.impl.PsiNavigation.navigate(this, 0, requestFocus);
    }

    @Override
    public boolean canNavigate() {
        return getVirtualFile() != null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + getName();
    }
}
