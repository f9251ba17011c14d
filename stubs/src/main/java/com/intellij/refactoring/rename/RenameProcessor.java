// Stand-in for the IntelliJ Platform's RenameProcessor: renames an element, its references in a scope, and what the enabled
// automatic renamers add (accessors, parameters…).
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.listeners.RefactoringEventData;
import com.intellij.refactoring.rename.naming.AutomaticRenamer;
import com.intellij.refactoring.rename.naming.AutomaticRenamerFactory;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RenameProcessor extends BaseRefactoringProcessor {
    protected final PsiElement myPrimaryElement;
    private final String newName;
    private final SearchScope scope;

    public RenameProcessor(Project project, PsiElement element, String newName, boolean isSearchInComments,
                           boolean isSearchTextOccurrences) {
        this(project, element, newName, GlobalSearchScope.projectScope(project), isSearchInComments, isSearchTextOccurrences);
    }

    /**
     * isSearchInComments and isSearchTextOccurrences are ignored, so only references are renamed,
     * while the platform also changes matches in comments, strings and plain text when they are
     * set.
     */
    public RenameProcessor(Project project, PsiElement element, String newName, SearchScope refactoringScope,
                           boolean isSearchInComments, boolean isSearchTextOccurrences) {
        super(project);
        this.myPrimaryElement = element;
        this.newName = newName;
        this.scope = refactoringScope;
    }

    /**
     * The one new name is returned for every element, whereas the platform returns each
     * automatically renamed element's own new name.
     */
    public String getNewName(PsiElement element) {
        return newName;
    }

    @Override
    public UsageInfo[] findUsages() {
        return usagesOf(myPrimaryElement);
    }

    private UsageInfo[] usagesOf(PsiElement element) {
        List<UsageInfo> usages = new ArrayList<>();
        for (PsiReference reference : RenamePsiElementProcessor.forElement(element).findReferences(element, scope, false)) {
            usages.add(new UsageInfo(reference));
        }
        return usages.toArray(UsageInfo.EMPTY_ARRAY);
    }

    @Override
    protected void performRefactoring(UsageInfo[] usages) {
        List<AutomaticRenamer> renamers = new ArrayList<>();
        for (AutomaticRenamerFactory factory : AutomaticRenamerFactory.EP_NAME.getExtensionList()) {
            if (factory.isApplicable(myPrimaryElement) && factory.isEnabled()) {
                renamers.add(factory.createRenamer(myPrimaryElement, newName, Arrays.asList(usages)));
            }
        }
        List<Map.Entry<PsiNamedElement, String>> more = new ArrayList<>();
        List<UsageInfo[]> moreUsages = new ArrayList<>();
        // Every rename that the enabled renamers suggest is applied without asking, whereas the
        // platform first shows the suggestions for the user to choose from.
        for (AutomaticRenamer renamer : renamers) {
            for (Map.Entry<PsiNamedElement, String> rename : renamer.getRenames().entrySet()) {
                if (rename.getValue() == null || rename.getKey() == myPrimaryElement) continue;
                more.add(rename);
                moreUsages.add(usagesOf(rename.getKey()));
            }
        }
        RenamePsiElementProcessor.forElement(myPrimaryElement).renameElement(myPrimaryElement, newName, usages, null);
        for (int i = 0; i < more.size(); i++) {
            PsiNamedElement element = more.get(i).getKey();
            if (element.isValid()) {
                RenamePsiElementProcessor.forElement(element).renameElement(element, more.get(i).getValue(), moreUsages.get(i), null);
            }
        }
    }

    @Override
    protected String getCommandName() {
        return "Rename";
    }

    @Override
    protected String getRefactoringId() {
        return "refactoring.rename";
    }

    @Override
    protected RefactoringEventData getBeforeData() {
        RefactoringEventData data = new RefactoringEventData();
        data.addElement(myPrimaryElement);
        return data;
    }

    @Override
    protected RefactoringEventData getAfterData(UsageInfo[] usages) {
        RefactoringEventData data = new RefactoringEventData();
        data.addElement(myPrimaryElement);
        return data;
    }
}
