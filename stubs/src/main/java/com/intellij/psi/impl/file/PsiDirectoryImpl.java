// Stand-in for the IntelliJ Platform's PsiDirectoryImpl: a folder on disk, its files and subfolders as PSI.
package com.intellij.psi.impl.file;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiElementBase;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PsiDirectoryImpl extends PsiElementBase implements PsiDirectory {
    private final PsiManager manager;
    private final VirtualFile file;

    public PsiDirectoryImpl(PsiManager manager, VirtualFile file) {
        this.manager = manager;
        this.file = file;
    }

    @Override
    public VirtualFile getVirtualFile() {
        return file;
    }

    @Override
    public PsiManager getManager() {
        return manager;
    }

    @Override
    public Project getProject() {
        return manager.getProject();
    }

    @Override
    public Language getLanguage() {
        return Language.ANY;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public PsiElement setName(String name) {
        // The new name is not checked before renaming, and an IOException becomes an
        // IllegalStateException; the platform checks the name first and throws
        // IncorrectOperationException.
        try {
            file.rename(this, name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    @Override
    public PsiDirectory getParentDirectory() {
        VirtualFile parent = file.getParent();
        return parent == null ? null : manager.findDirectory(parent);
    }

    @Override
    public PsiDirectory getParent() {
        return getParentDirectory();
    }

    @Override
    public PsiFile getContainingFile() {
        return null;
    }

    @Override
    public TextRange getTextRange() {
        return null;
    }

    @Override
    public PsiDirectory[] getSubdirectories() {
        List<PsiDirectory> result = new ArrayList<>();
        for (VirtualFile child : file.getChildren()) {
            if (child.isDirectory()) result.add(manager.findDirectory(child));
        }
        return result.toArray(PsiDirectory.EMPTY_ARRAY);
    }

    @Override
    public PsiFile[] getFiles() {
        List<PsiFile> result = new ArrayList<>();
        for (VirtualFile child : file.getChildren()) {
            if (!child.isDirectory()) {
                PsiFile psi = manager.findFile(child);
                if (psi != null) result.add(psi);
            }
        }
        return result.toArray(PsiFile.EMPTY_ARRAY);
    }

    @Override
    public PsiElement[] getChildren() {
        List<PsiElement> result = new ArrayList<>(List.of(getSubdirectories()));
        result.addAll(List.of(getFiles()));
        return result.toArray(PsiElement.EMPTY_ARRAY);
    }

    @Override
    public PsiDirectory findSubdirectory(String name) {
        VirtualFile child = file.findChild(name);
        return child != null && child.isDirectory() ? manager.findDirectory(child) : null;
    }

    @Override
    public PsiFile findFile(String name) {
        VirtualFile child = file.findChild(name);
        return child != null && !child.isDirectory() ? manager.findFile(child) : null;
    }

    @Override
    public PsiDirectory createSubdirectory(String name) {
        // Failures in this method, createFile, add and delete surface as IllegalStateException, or
        // UnsupportedOperationException for a non-file in add, where the platform throws
        // IncorrectOperationException.
        checkCreateSubdirectory(name);
        try {
            return manager.findDirectory(file.createChildDirectory(this, name));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create folder " + name + " in " + file.getPath(), e);
        }
    }

    @Override
    public PsiFile createFile(String name) {
        checkCreateFile(name);
        try {
            return manager.findFile(file.createChildData(this, name));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create file " + name + " in " + file.getPath(), e);
        }
    }

    @Override
    public void checkCreateFile(String name) {
        // Only an existing child of that name is rejected, with IllegalStateException; the
        // platform also requires the folder to be writable and throws IncorrectOperationException.
        if (file.findChild(name) != null) {
            throw new IllegalStateException("File " + name + " already exists in " + file.getPath());
        }
    }

    @Override
    public void checkCreateSubdirectory(String name) {
        checkCreateFile(name);
    }

    /** Adds a file: writes a new file of that name with the element's text. */
    @Override
    public PsiElement add(PsiElement element) {
        if (!(element instanceof PsiFile)) throw new UnsupportedOperationException("Only files go into a folder: " + element);
        PsiFile source = (PsiFile) element;
        checkCreateFile(source.getName());
        try {
            VirtualFile created = file.createChildData(this, source.getName());
            created.setBinaryContent(source.getText().getBytes(StandardCharsets.UTF_8));
            return manager.findFile(created);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create file " + source.getName() + " in " + file.getPath(), e);
        }
    }

    @Override
    public void delete() {
        try {
            file.delete(this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitDirectory(this);
    }

    @Override
    public boolean isValid() {
        return file.isValid();
    }

    @Override
    public boolean isWritable() {
        return file.isWritable();
    }

    @Override
    public boolean isPhysical() {
        return true;
    }

    @Override
    public boolean canNavigate() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PsiDirectoryImpl && ((PsiDirectoryImpl) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "PsiDirectory:" + file.getPath();
    }
}
