/*
 * Base type for palette entries. Each entry has a fixed category, a caption, and an action run
 * against a project and file. Entries sort first by their category's position in a fixed list,
 * then by caption. Mutable fields hold the icon, module, description and premium placement. The
 * description also drives the tooltip text.
 */
package com.telsaria.ampintellij.ui.toolwindow.palette.item;

import com.telsaria.ampintellij.licensing.su.PremPlace;
import com.telsaria.ampintellij.msg.ToolWindowResourceBundle;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiFile;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Item implements Comparable<Item> {
    /**
     * Several category names come from the resource bundle, and the rest are literal strings.
     * Matching in CATEGORIES_ORDER is by string equality.
     */
    public final static String ATTRIBUTES_CATEGORY = ToolWindowResourceBundle.message("Palette.category.attributes");
    private final static String LIFECYCLE_CALLBACKS = ToolWindowResourceBundle.message("Palette.category.lifecycleCallbacks");
    private final static String INDEXES_CATEGORY = ToolWindowResourceBundle.message("Palette.category.indexes");
    private final static String NAMED_GRAPHS_CATEGORY = ToolWindowResourceBundle.message("Palette.category.namedGraphs");
    private final static String NAMED_QUERY_CATEGORY = ToolWindowResourceBundle.message("Palette.category.namedQuery");
    private final static String REVERSE_ENGINEERING = ToolWindowResourceBundle.message("Palette.category.reverseEngineering");
    public final static String AUDIT_CATEGORY = "Audit";
    private final static String REPOSITORY_METHOD = ToolWindowResourceBundle.message("Palette.category.method");
    private final static String REPOSITORY_QUERY = ToolWindowResourceBundle.message("Palette.category.query");
    private final static String LIQUIBASE_CREATE = "Create";
    private final static String LIQUIBASE_ADD = "Add";
    private final static String LIQUIBASE_DROP = "Drop";
    private final static String LIQUIBASE_RENAME = "Rename";

    private final static String OTHER_CATEGORY = "Other";

    /**
     * The palette's order: by category order, then by caption.
     */
    public static final Comparator<Item> comparator = Comparator.comparing(Item::getCategoryOrder).thenComparing(Item::getCaption);

    /**
     * Each item starts at PremPlace.OTHER until a caller sets another placement.
     */
    private PremPlace premPlace = PremPlace.OTHER;

    public PremPlace getPremPlace() {
        return premPlace;
    }

    public void setPremPlace(PremPlace premPlace) {
        this.premPlace = premPlace;
    }

    /**
     * Items that skip the licence check run outside the palette's premium context; by default none
     * does.
     */
    public boolean skipLicenseCheck() {
        return false;
    }

    private final static String UTILITIES_CATEGORY = "Utilities";

    /**
     * Position in this list is the sort key for categories. It is declared after the bundle-backed
     * constants because static fields initialise in textual order. Indexes run from 0 for
     * attributes to 14 for "Audit".
     */
    private final static List<String> CATEGORIES_ORDER = Arrays.asList(
            ATTRIBUTES_CATEGORY,
            LIFECYCLE_CALLBACKS,
            INDEXES_CATEGORY,
            NAMED_GRAPHS_CATEGORY,
            NAMED_QUERY_CATEGORY,
            REVERSE_ENGINEERING,
            REPOSITORY_METHOD,
            REPOSITORY_QUERY,
            LIQUIBASE_CREATE, LIQUIBASE_ADD, LIQUIBASE_DROP, LIQUIBASE_RENAME,
            OTHER_CATEGORY, UTILITIES_CATEGORY, AUDIT_CATEGORY
    );
    /**
     * Final and set only through the constructors, so an item's category and sort position never
     * change.
     */
    public final String category;

    public Icon icon;

    private Module module;

    private String description;

    public Item(String category) {
        this.category = category;
    }

    public Item(String category, Icon icon) {
        this(category);
        this.icon = icon;
    }

    @NotNull
    public String getCategory() {
        return category;
    }

    /**
     * Returns a boxed Integer so the comparator can compare the values directly. For example,
     * "Other" gives 12 and "Utilities" gives 13. Any category not in the list gives
     * Integer.MAX_VALUE, so such items sort after all listed categories, and ties among them fall
     * back to caption order.
     */
    public Integer getCategoryOrder() {
        int categoryIdx = CATEGORIES_ORDER.indexOf(getCategory());
        return categoryIdx < 0 ? Integer.MAX_VALUE : categoryIdx;
    }

    public String getCaptionWithCategory() {
        // "Other" items show the caption alone. Any other category is prefixed, so category "Add"
        // with caption "Column" gives "Add Column".
        return OTHER_CATEGORY.equals(category) ? getCaption() : category + " " + getCaption();
    }

    public abstract String getCaption();

    /**
     * Extra text shown in gray after the caption; null for none.
     */
    @Nullable
    public String getGrayText() {
        return null;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Nullable
    public String getTooltipText() {
        // A null, empty or whitespace-only description yields no tooltip. Otherwise the result is
        // HTML with the caption in bold, followed by a line break and the description.
        if (StringUtils.isNotBlank(description)) {
            return String.format("<b>%s</b>: <br/>%s", getCaption(), getDescription());
        } else {
            return null;
        }
    }

    @Override
    public int compareTo(@NotNull Item o) {
        // Delegates to the shared comparator, so natural ordering and explicit sorting agree.
        return comparator.compare(this, o);
    }

    @Nullable
    public String getHelpId() {
        return null;
    }

    /**
     * Performs the item's action on the given file. The interactive flag is passed through to the
     * implementation.
     */
    public abstract void actionPerformed(@NotNull Project project,
                                         @NotNull PsiFile psiFile,
                                         boolean interactive);

    /**
     * Shows a modal message dialog with fixed text and no icon.
     */
    public static void showNotImplementedDialog(@NotNull Project project) {
        Messages.showMessageDialog(project,
                "This feature hasn't been implemented yet. We plan to implement it in future updates.",
                "Coming Soon",
                null);
    }
}
