// Stand-in for the IntelliJ Platform's ShowSettingsUtil: shows a settings page, or a group of pages, in a dialog of its own.
package com.intellij.openapi.options;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ex.Settings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

public class ShowSettingsUtil {
    private final List<Function<Project, List<Configurable>>> sources = new ArrayList<>();

    public static @NotNull ShowSettingsUtil getInstance() {
        return ApplicationManager.getApplication().getService(ShowSettingsUtil.class);
    }

    /** The host's way in: where the settings pages of a project come from. */
    public void addConfigurableSource(@NotNull Function<Project, List<Configurable>> source) {
        sources.add(source);
    }

    /**
     * Looks only at the pages each source gives at top level, in the order the sources were added,
     * first match winning; pages nested in a composite page are never matched, unlike the IntelliJ
     * Platform, which searches the whole settings tree.
     */
    private @Nullable Configurable find(@Nullable Project project, @NotNull java.util.function.Predicate<Configurable> predicate) {
        for (Function<Project, List<Configurable>> source : sources) {
            for (Configurable configurable : source.apply(project)) {
                if (predicate.test(configurable)) return configurable;
            }
        }
        return null;
    }

    /**
     * Opens only the first matching page, alone in a dialog of its own, and does nothing when none
     * matches; the IntelliJ Platform opens the full settings dialog with that page selected.
     */
    public <T extends Configurable> void showSettingsDialog(@Nullable Project project, @NotNull Class<T> configurableClass) {
        Configurable configurable = find(project, configurableClass::isInstance);
        if (configurable != null) editConfigurable(project, configurable);
    }

    /**
     * Same as above, a page matching by display name or, for a searchable page, by id.
     */
    public void showSettingsDialog(@Nullable Project project, @NotNull String nameToSelect) {
        Configurable configurable = find(project, c -> c.getDisplayName().equals(nameToSelect)
                || (c instanceof SearchableConfigurable && ((SearchableConfigurable) c).getId().equals(nameToSelect)));
        if (configurable != null) editConfigurable(project, configurable);
    }

    /** Shows the page in a modal dialog; OK applies it. Without a display nothing is shown and false returned. */
    public boolean editConfigurable(@Nullable Project project, @NotNull Configurable configurable) {
        // The project argument plays no part in this method: the dialog is not tied to the
        // project's window, as the IntelliJ Platform's editor dialog is.
        if (java.awt.GraphicsEnvironment.isHeadless()) return false;
        if (configurable instanceof Configurable.Composite composite && composite.getConfigurables().length > 0) {
            return editPages(configurable);
        }
        javax.swing.JComponent component = configurable.createComponent();
        configurable.reset();  // the page's own component shows the settings
        JPanel content = new JPanel(new BorderLayout());  // a DSL page is validated and applied by its own apply()
        if (component != null) content.add(component, BorderLayout.CENTER);
        try {
            return new SettingsDialog(configurable.getDisplayName(), content, () -> {
                try {
                    configurable.apply();
                    return true;
                } catch (ConfigurationException e) {
                    javax.swing.JOptionPane.showMessageDialog(content, e.getMessage(), e.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }).showAndGet();
        } finally {
            configurable.disposeUIResources();
        }
    }

    /**
     * A page with pages under it (a settings group, a composite page): the settings dialog, the pages in a tree, the
     * chosen one beside it. OK applies the modified pages; a page's error keeps the dialog open on that page.
     */
    private boolean editPages(@NotNull Configurable root) {
        DefaultMutableTreeNode top = node(root);
        JTree tree = new JTree(top);
        boolean ownContent = !(root instanceof SearchableConfigurable.Parent parent) || parent.hasOwnContent();
        tree.setRootVisible(ownContent);
        CardLayout cards = new CardLayout();
        JPanel pages = new JPanel(cards);
        Map<Configurable, String> shown = new LinkedHashMap<>();  // the pages made so far
        tree.addTreeSelectionListener(e -> {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
            if (node == null) return;
            Configurable page = (Configurable) node.getUserObject();
            if (!shown.containsKey(page)) {
                JComponent component = page.createComponent();
                page.reset();
                shown.put(page, String.valueOf(shown.size()));
                pages.add(scrolled(component != null ? component : new JPanel()), shown.get(page));
            }
            cards.show(pages, shown.get(page));
            Window window = SwingUtilities.getWindowAncestor(pages);
            if (window != null && window.isShowing()) SettingsDialog.fit(window);
        });
        PagesPanel content = new PagesPanel(tree, top);
        content.add(new JScrollPane(tree), BorderLayout.WEST);
        content.add(pages, BorderLayout.CENTER);
        content.select(ownContent ? root : (Configurable) ((DefaultMutableTreeNode) top.getFirstChild()).getUserObject());
        try {
            return new SettingsDialog(root.getDisplayName(), content, () -> {
                for (Configurable page : shown.keySet()) {
                    try {
                        if (page.isModified()) page.apply();
                    } catch (ConfigurationException e) {
                        javax.swing.JOptionPane.showMessageDialog(content, e.getMessage(), e.getTitle(), javax.swing.JOptionPane.ERROR_MESSAGE);
                        content.select(page);
                        return false;
                    }
                }
                return true;
            }).showAndGet();
        } finally {
            for (Configurable page : shown.keySet()) page.disposeUIResources();
        }
    }

    /** The settings window: the content given, with OK and Cancel; OK closes it once the pages are applied. */
    private static final class SettingsDialog extends DialogWrapper {
        private final JComponent content;
        private final BooleanSupplier apply;

        SettingsDialog(@NotNull String title, @NotNull JComponent content, @NotNull BooleanSupplier apply) {
            super(true);
            this.content = content;
            this.apply = apply;
            setTitle(title);
            init();
        }

        @Override
        protected @NotNull JComponent createCenterPanel() { return content; }

        @Override
        protected void doOKAction() {
            if (apply.getAsBoolean()) super.doOKAction();
        }

        /** The open window grows to show the page picked whole, within the usable screen, where the page scrolls; it never shrinks. */
        static void fit(@NotNull Window window) {
            Rectangle screen = usableScreen(window);
            Dimension wanted = window.getPreferredSize();
            // a page cut in height takes its scroll bar's width besides
            if (wanted.height > screen.height) wanted.width += new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width;
            window.setSize(Math.min(Math.max(window.getWidth(), wanted.width), screen.width),
                    Math.min(Math.max(window.getHeight(), wanted.height), screen.height));
            keepOnScreen(window, screen);
            window.validate();
        }
    }

    /** A page in its scroll pane: laid out at the pane's width and height where these are at least its preferred ones, scrolling otherwise. */
    private static JScrollPane scrolled(@NotNull JComponent page) {
        final class View extends JPanel implements Scrollable {
            View() {
                super(new BorderLayout());
                add(page, BorderLayout.CENTER);
            }

            @Override
            public Dimension getPreferredScrollableViewportSize() { return getPreferredSize(); }

            @Override
            public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) { return 16; }

            @Override
            public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
                return orientation == SwingConstants.VERTICAL ? visible.height : visible.width;
            }

            @Override
            public boolean getScrollableTracksViewportWidth() { return getParent().getWidth() >= getPreferredSize().width; }

            @Override
            public boolean getScrollableTracksViewportHeight() { return getParent().getHeight() >= getPreferredSize().height; }
        }
        JScrollPane scroll = new JScrollPane(new View());
        scroll.setBorder(null);
        return scroll;
    }

    /** The page's tree node, with the pages of a composite page under it; a node reads as its page's name. */
    private static DefaultMutableTreeNode node(@NotNull Configurable page) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(page) {
            @Override
            public String toString() {
                return page.getDisplayName();
            }
        };
        if (page instanceof Configurable.Composite composite) {
            for (Configurable child : composite.getConfigurables()) node.add(node(child));
        }
        return node;
    }

    /** The dialog's content: answers the open dialog as {@link Settings} to its pages. */
    private static final class PagesPanel extends JPanel implements DataProvider {
        private final JTree tree;
        private final DefaultMutableTreeNode top;
        private final Settings settings = new Settings() {
            @Override
            public <T extends Configurable> @Nullable T find(@NotNull Class<T> type) {
                Configurable page = PagesPanel.this.find(type::isInstance);
                return page == null ? null : type.cast(page);
            }

            @Override
            public @Nullable Configurable find(@NotNull String id) {
                return PagesPanel.this.find(c -> c instanceof SearchableConfigurable s && s.getId().equals(id));
            }

            @Override
            public void select(@Nullable Configurable configurable) {
                PagesPanel.this.select(configurable);
            }
        };

        PagesPanel(@NotNull JTree tree, @NotNull DefaultMutableTreeNode top) {
            super(new BorderLayout());
            this.tree = tree;
            this.top = top;
        }

        private @Nullable DefaultMutableTreeNode node(@NotNull Predicate<Configurable> predicate) {
            for (Enumeration<TreeNode> e = top.preorderEnumeration(); e.hasMoreElements(); ) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (predicate.test((Configurable) node.getUserObject())) return node;
            }
            return null;
        }

        private @Nullable Configurable find(@NotNull Predicate<Configurable> predicate) {
            DefaultMutableTreeNode node = node(predicate);
            return node == null ? null : (Configurable) node.getUserObject();
        }

        void select(@Nullable Configurable configurable) {
            DefaultMutableTreeNode node = node(c -> c == configurable);
            if (node != null) tree.setSelectionPath(new TreePath(node.getPath()));
        }

        @Override
        public @Nullable Object getData(@NotNull String dataId) {
            return Settings.KEY.is(dataId) ? settings : null;
        }
    }
}
