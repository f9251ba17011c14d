// Stand-in for the IntelliJ Platform's TreeBasedStructureViewBuilder: a structure view made from a StructureViewModel, shown as a Swing tree.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class TreeBasedStructureViewBuilder implements StructureViewBuilder {
    public abstract @NotNull StructureViewModel createStructureViewModel(@Nullable Editor editor);

    public boolean isRootNodeShown() { return true; }

    @Override
    public @NotNull StructureView createStructureView(@Nullable FileEditor fileEditor, @NotNull Project project) {
        Editor editor = fileEditor instanceof TextEditor textEditor ? textEditor.getEditor() : null;
        StructureViewModel model = createStructureViewModel(editor);
        // The tree is a one-time copy of the model's presentable texts, unlike the platform's
        // structure view component, which follows later changes and the caret.
        JTree tree = new JTree(node(model.getRoot()));
        tree.setRootVisible(isRootNodeShown());
        JScrollPane component = new JScrollPane(tree);
        return new StructureView() {
            @Override public @NotNull JComponent getComponent() { return component; }

            @Override public @NotNull StructureViewModel getTreeModel() { return model; }

            @Override public void dispose() { model.dispose(); }
        };
    }

    private static DefaultMutableTreeNode node(TreeElement element) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(element.getPresentation().getPresentableText());
        for (TreeElement child : element.getChildren()) node.add(node(child));
        return node;
    }
}
