// Stand-in for the IntelliJ Platform's ShowImplementationsAction: the quick definition action.
package com.intellij.codeInsight.hint.actions;

import com.intellij.codeInsight.hint.ImplementationViewSession;
import com.intellij.codeInsight.hint.ImplementationViewSessionFactory;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import org.jetbrains.annotations.NotNull;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.util.ArrayList;
import java.util.List;

public class ShowImplementationsAction extends AnAction {
    protected boolean couldPinPopup() {
        return true;
    }

    /** Whether implementations are searched in depth (inheritors of inheritors). */
    protected boolean isSearchDeep() {
        return false;
    }

    /** Whether the element itself is shown among its implementations. */
    protected boolean isIncludeAlwaysSelf() {
        return true;
    }

    /** The registered session factories, then the one for plain PSI elements. */
    protected @NotNull List<ImplementationViewSessionFactory> getSessionFactories() {
        List<ImplementationViewSessionFactory> factories = new ArrayList<>(ImplementationViewSessionFactory.EP_NAME.getExtensionList());
        factories.add(ImplementationViewSessionFactory.PSI);
        return factories;
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(e.getProject() != null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        performForContext(e.getDataContext(), false);
    }

    /** Shows the text of the first session any factory builds for the context in a popup. */
    public void performForContext(@NotNull DataContext dataContext, boolean invokedByShortcut) {
        Project project = dataContext.getData(CommonDataKeys.PROJECT);
        if (project == null) return;
        for (ImplementationViewSessionFactory factory : getSessionFactories()) {
            ImplementationViewSession session = factory.createSession(dataContext, project, isSearchDeep(), isIncludeAlwaysSelf());
            if (session == null) continue;
            String text = session.getText();
            session.dispose();
            if (text == null) continue;
            // Only the element's source text is shown here, in a plain text area. The IntelliJ
            // Platform's popup lists the implementations it finds.
            JTextArea area = new JTextArea(text);
            area.setEditable(false);
            JBPopupFactory.getInstance().createComponentPopupBuilder(new JScrollPane(area), area)
                    .setResizable(true)
                    .setMovable(true)
                    .createPopup()
                    .showInBestPositionFor(dataContext);
            return;
        }
    }
}
