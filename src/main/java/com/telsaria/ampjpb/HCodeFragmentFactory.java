/*
 * A project-level service that creates editable documents backed by empty Java type or reference
 * code fragments, and later reads a PsiType back from such a document. Each creation method builds
 * a fragment with empty text in some resolve context, attaches the given visibility checker, and
 * returns the document PsiDocumentManager keeps for that fragment. getMigrationType works on the
 * same kind of document: it maps it back to its PSI file and parses the typed text. The expected
 * order is to create a document, let it be edited, then call getMigrationType with that same
 * document.
 */
package com.telsaria.ampjpb;

import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.JpaAttributeFormFieldFactory;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.JavaCodeFragment;
import com.intellij.psi.JavaCodeFragmentFactory;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaCodeReferenceCodeFragment;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeCodeFragment;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class HCodeFragmentFactory {

    private final Project project;
    private final JavaCodeFragmentFactory factory;

    public HCodeFragmentFactory(Project project) {
        this.project = project;
        factory = JavaCodeFragmentFactory.getInstance(project);
    }

    /**
     * Returns the one instance the platform keeps per project; the constructor is called by the
     * service container, not by callers.
     */
    public static HCodeFragmentFactory getInstance(Project project) {
        return project.getService(HCodeFragmentFactory.class);
    }

    /**
     * Despite the name, this overload builds a reference fragment (not a type fragment) whose
     * context is the package of the given directory.
     */
    @NotNull
    public Document createTypeCodeDocument(@NotNull PsiDirectory directory,
                                           @Nullable GlobalSearchScope searchScope,
                                           @Nullable JavaCodeFragment.VisibilityChecker visibilityChecker) {
        PsiPackage pkg = JavaDirectoryService.getInstance().getPackage(directory);
        JavaCodeFragment fragment = factory.createReferenceCodeFragment("", pkg, true, true);
        fragment.setVisibilityChecker(visibilityChecker);
        // A null searchScope falls back to the directory's own resolve scope, and forcing it
        // limits what names in the fragment can resolve to.
        GlobalSearchScope scope = searchScope == null ? directory.getResolveScope() : searchScope;
        fragment.forceResolveScope(scope);
        PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
        Document document = documentManager.getDocument(fragment);
        assert document != null;
        return document;
    }

    @NotNull
    public Document createTypeCodeDocument(@NotNull PsiClass entityClass,
                                           @Nullable JavaCodeFragment.VisibilityChecker visibilityChecker) {
        // ALLOW_VOID lets the fragment accept void as a valid type.
        return createCodeFragmentDocument(entityClass, visibilityChecker,
                context -> JavaCodeFragmentFactory.getInstance(project)
                        .createTypeCodeFragment("", context, true, JavaCodeFragmentFactory.ALLOW_VOID));
    }

    public Document createReferenceCodeDocument(@NotNull PsiClass entityClass,
                                                @Nullable JavaCodeFragment.VisibilityChecker visibilityChecker) {
        return createCodeFragmentDocument(entityClass, visibilityChecker,
                context -> JavaCodeFragmentFactory.getInstance(project)
                        .createReferenceCodeFragment("", context, true, true));
    }

    private Document createCodeFragmentDocument(@NotNull PsiClass entityClass,
                                                @Nullable JavaCodeFragment.VisibilityChecker visibilityChecker,
                                                CodeFragmentCreator codeFragmentCreator) {
        // PSI reads such as getFields and getMethods need read access, so the whole build runs
        // inside a read action and its result is returned from it.
        return ReadAction.compute(() -> {
            // Context is the first field, else the first method, else the class itself. Example: a
            // class with no fields and two methods uses its first method.
            PsiElement context = entityClass;
            if (entityClass.getFields().length != 0) {
                context = entityClass.getFields()[0];
            } else if (entityClass.getMethods().length != 0) {
                context = entityClass.getMethods()[0];
            }
            JavaCodeFragment typeCodeFragment = codeFragmentCreator.create(context);
            typeCodeFragment.setVisibilityChecker(visibilityChecker);
            PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
            Document document = documentManager.getDocument(typeCodeFragment);
            // Fails fast with a NullPointerException instead of returning a null document, which
            // keeps this method's result non-null.
            return Objects.requireNonNull(document);
        });
    }

    /**
     * Returns null whenever no type can be read: unknown fragment kind, bad syntax, no type, or an
     * empty reference fragment.
     */
    @Nullable
    public PsiType getMigrationType(Document document) {
        // The Computable cast selects the overload that returns a value; the work runs as a write
        // command on the project.
        return WriteCommandAction.runWriteCommandAction(project, (Computable<PsiType>) () -> {
            PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
            if (psiFile instanceof PsiTypeCodeFragment) {
                // The document is committed first so the PSI fragment reflects the text typed into
                // the editor before getType parses it.
                PsiDocumentManager.getInstance(project).commitDocument(document);
                try {
                    return ((PsiTypeCodeFragment) psiFile).getType();
                } catch (PsiTypeCodeFragment.TypeSyntaxException | PsiTypeCodeFragment.NoTypeException e) {
                    // Parse failures are expected while typing, so they are only logged at debug
                    // level, under the JpaAttributeFormFieldFactory logger category.
                    Logger.getInstance(JpaAttributeFormFieldFactory.class).debug(e);
                    return null;
                }
            } else if (psiFile instanceof PsiJavaCodeReferenceCodeFragment) {
                // A fragment with no PSI children holds nothing to resolve, so it yields null.
                if (psiFile.getChildren().length == 0) {
                    return null;
                }
                PsiJavaCodeReferenceElement classReference = ((PsiJavaCodeReferenceCodeFragment) psiFile).getReferenceElement();
                if (classReference != null) {
                    return PsiElementFactory.getInstance(project).createType(classReference);
                }
            }
            return null;
        });
    }

    /**
     * Lets the two public creators share createCodeFragmentDocument while choosing which fragment
     * kind is built for the chosen context.
     */
    private interface CodeFragmentCreator {
        JavaCodeFragment create(PsiElement context);
    }
}
