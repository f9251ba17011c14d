// Stand-in for the IntelliJ Platform's PackageNameReferenceEditorCombo: a package-name combo (with its history) and a browse button.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.EditorComboBox;
import com.intellij.ui.TextAccessor;

public class PackageNameReferenceEditorCombo extends ComponentWithBrowseButton<EditorComboBox> implements TextAccessor {
    /**
     * recentsKey is ignored here, so no earlier entries are loaded, while the platform combo fills
     * its history from that key.
     */
    public PackageNameReferenceEditorCombo(String text, Project project, String recentsKey, String chooserTitle) {
        super(new EditorComboBox(text == null ? "" : text), null);
        if (text != null && !text.isEmpty()) getChildComponent().prependItem(text);
        addActionListener(e -> {
            String chosen = Messages.showInputDialog(project, "Package name:", chooserTitle, null, getText(), null);
            if (chosen != null) setText(chosen.trim());
        });
    }

    @Override
    public String getText() {
        return getChildComponent().getText();
    }

    @Override
    public void setText(String text) {
        getChildComponent().setText(text);
    }

    public void prependItem(String item) {
        getChildComponent().prependItem(item);
    }
}
