// Stand-in for the IntelliJ Platform's ChangeSignatureProcessor: changes a Java method's visibility, name, return type and
// parameters, and its calls (renamed; arguments reordered, dropped, or the new parameters' default values added).
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiExpressionList;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiType;
import com.intellij.psi.codeStyle.JavaCodeStyleManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.MethodReferencesSearch;
import com.intellij.refactoring.listeners.RefactoringEventData;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChangeSignatureProcessor extends ChangeSignatureProcessorBase {
    private final PsiMethod method;
    private final String visibility;
    private final String newName;
    private final PsiType newType;
    private final ParameterInfoImpl[] parameters;

    /**
     * generateDelegate is ignored, so the old signature is never kept as a method that delegates
     * to the new one, which the platform does when it is true.
     */
    public ChangeSignatureProcessor(Project project, PsiMethod method, boolean generateDelegate, String newVisibility,
                                    String newName, PsiType newType, ParameterInfoImpl[] parameterInfo) {
        super(project);
        this.method = method;
        this.visibility = newVisibility;
        this.newName = newName;
        this.newType = newType;
        this.parameters = parameterInfo;
    }

    public PsiMethod getMethod() {
        return method;
    }

    @Override
    protected UsageInfo[] findUsages() {
        List<UsageInfo> usages = new ArrayList<>();
        // Only references to this method itself are changed, and no conflicts are checked first,
        // whereas the platform also changes the overriding methods and their calls and reports
        // conflicts before it goes ahead.
        for (PsiReference reference : MethodReferencesSearch.search(method, GlobalSearchScope.projectScope(myProject), true).findAll()) {
            usages.add(new UsageInfo(reference));
        }
        return usages.toArray(UsageInfo.EMPTY_ARRAY);
    }

    @Override
    protected void performRefactoring(UsageInfo[] usages) {
        PsiElementFactory factory = JavaPsiFacade.getElementFactory(myProject);
        PsiParameter[] oldParameters = method.getParameterList().getParameters();
        for (UsageInfo usage : usages) {
            PsiElement element = usage.getElement();
            if (element == null) continue;
            if (element.getParent() instanceof PsiMethodCallExpression) {
                changeArguments(factory, ((PsiMethodCallExpression) element.getParent()).getArgumentList());
            }
            if (usage.getReference() != null && !newName.equals(method.getName())) usage.getReference().handleElementRename(newName);
        }
        if (visibility != null) method.getModifierList().setModifierProperty(visibility, true);
        if (newType != null && method.getReturnTypeElement() != null
                && !newType.getCanonicalText().equals(method.getReturnType().getCanonicalText())) {
            PsiElement type = method.getReturnTypeElement().replace(factory.createTypeElementFromText(newType.getCanonicalText(), method));
            JavaCodeStyleManager.getInstance(myProject).shortenClassReferences(type);
        }
        StringBuilder list = new StringBuilder();
        for (ParameterInfoImpl info : parameters) {
            if (list.length() > 0) list.append(", ");
            if (info.getOldIndex() >= 0 && info.getOldIndex() < oldParameters.length) {
                PsiParameter old = oldParameters[info.getOldIndex()];
                String modifiers = old.getModifierList() == null ? "" : old.getModifierList().getText();
                if (!modifiers.isEmpty()) list.append(modifiers).append(' ');
                boolean sameType = info.getTypeWrapper() == null || info.getTypeText().equals(old.getType().getCanonicalText());
                list.append(sameType && old.getTypeElement() != null ? old.getTypeElement().getText() : info.getTypeText());
            } else {
                list.append(info.getTypeText());
            }
            list.append(' ').append(info.getName());
        }
        PsiMethod template = factory.createMethodFromText("void m(" + list + ") {}", method);
        JavaCodeStyleManager.getInstance(myProject).shortenClassReferences(method.getParameterList().replace(template.getParameterList()));
        if (!newName.equals(method.getName())) method.setName(newName);
    }

    private void changeArguments(PsiElementFactory factory, PsiExpressionList arguments) {
        PsiExpression[] old = arguments.getExpressions();
        StringBuilder text = new StringBuilder();
        for (ParameterInfoImpl info : parameters) {
            if (text.length() > 0) text.append(", ");
            boolean kept = info.getOldIndex() >= 0 && info.getOldIndex() < old.length;
            text.append(kept ? old[info.getOldIndex()].getText() : info.getDefaultValue());
        }
        PsiExpression call = factory.createExpressionFromText("m(" + text + ")", arguments);
        arguments.replace(((PsiMethodCallExpression) call).getArgumentList());
    }

    @Override
    protected RefactoringEventData getBeforeData() {
        RefactoringEventData data = new RefactoringEventData();
        data.addElement(method);
        return data;
    }

    @Override
    protected RefactoringEventData getAfterData(UsageInfo[] usages) {
        RefactoringEventData data = new RefactoringEventData();
        data.addElement(method);
        return data;
    }
}
