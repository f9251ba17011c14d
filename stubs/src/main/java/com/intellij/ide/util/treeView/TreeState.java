// Stand-in for the IntelliJ Platform's TreeState: the expanded and selected paths of a Swing tree, kept by the text
// of their nodes, to be put back after the tree is rebuilt.
package com.intellij.ide.util.treeView;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class TreeState {
    private final List<List<String>> expanded = new ArrayList<>();
    private final List<List<String>> selected = new ArrayList<>();

    private TreeState() {
    }

    public static @NotNull TreeState createOn(@NotNull JTree tree, boolean persistExpand, boolean persistSelect) {
        TreeState state = new TreeState();
        Object root = tree.getModel().getRoot();
        if (root == null) return state;
        if (persistExpand) {
            Enumeration<TreePath> paths = tree.getExpandedDescendants(new TreePath(root));
            while (paths != null && paths.hasMoreElements()) state.expanded.add(texts(paths.nextElement()));
        }
        if (persistSelect && tree.getSelectionPaths() != null) {
            for (TreePath path : tree.getSelectionPaths()) state.selected.add(texts(path));
        }
        return state;
    }

    public static @NotNull TreeState createOn(@NotNull JTree tree) {
        return createOn(tree, true, true);
    }

    private static List<String> texts(TreePath path) {
        List<String> texts = new ArrayList<>();
        for (Object node : path.getPath()) texts.add(String.valueOf(node));
        return texts;
    }

    /** Writes the kept paths as child elements of the element. */
    public void writeExternal(@NotNull org.jdom.Element element) {
        write(element, "expand", expanded);
        write(element, "select", selected);
    }

    private static void write(org.jdom.Element element, String tag, List<List<String>> paths) {
        for (List<String> path : paths) {
            // Each path becomes its own expand or select element, with its items directly inside
            // and no item type. The platform nests each path in a path element and stores each
            // item's type, so neither reads the other's output.
            org.jdom.Element pathElement = new org.jdom.Element(tag);
            for (String text : path) pathElement.addContent(new org.jdom.Element("item").setAttribute("name", text));
            element.addContent(pathElement);
        }
    }

    public static @NotNull TreeState createFrom(@NotNull org.jdom.Element element) {
        TreeState state = new TreeState();
        read(element, "expand", state.expanded);
        read(element, "select", state.selected);
        return state;
    }

    private static void read(org.jdom.Element element, String tag, List<List<String>> paths) {
        for (org.jdom.Element pathElement : element.getChildren(tag)) {
            List<String> path = new ArrayList<>();
            for (org.jdom.Element item : pathElement.getChildren("item")) path.add(String.valueOf(item.getAttributeValue("name")));
            paths.add(path);
        }
    }

    public boolean isEmpty() {
        return expanded.isEmpty() && selected.isEmpty();
    }

    public void applyTo(@NotNull JTree tree) {
        for (List<String> texts : expanded) {
            TreePath path = find(tree.getModel(), texts);
            if (path != null) tree.expandPath(path);
        }
        List<TreePath> selection = new ArrayList<>();
        for (List<String> texts : selected) {
            TreePath path = find(tree.getModel(), texts);
            if (path != null) selection.add(path);
        }
        if (!selection.isEmpty()) tree.setSelectionPaths(selection.toArray(new TreePath[0]));
    }

    /**
     * Matches nodes by their text alone, taking the first child with equal text; the platform's
     * TreeState also compares each node's type.
     */
    private static TreePath find(TreeModel model, List<String> texts) {
        Object node = model.getRoot();
        if (node == null || texts.isEmpty() || !String.valueOf(node).equals(texts.get(0))) return null;
        TreePath path = new TreePath(node);
        for (String text : texts.subList(1, texts.size())) {
            Object next = null;
            for (int i = 0; i < model.getChildCount(node); i++) {
                Object child = model.getChild(node, i);
                if (String.valueOf(child).equals(text)) {
                    next = child;
                    break;
                }
            }
            if (next == null) return null;
            node = next;
            path = path.pathByAddingChild(node);
        }
        return path;
    }
}
