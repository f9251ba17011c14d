/*
 * Deprecated MigLayout subclass that sets MigLayout's global PlatformDefaults gaps and insets to
 * pixel values scaled for the IDE. Each constructor calls initDefaults after the superclass
 * constructor. initDefaults rewrites the defaults only when PlatformDefaults' modification count
 * differs from the one it last recorded. Each of the three platform codes has its own set of
 * related, unrelated, paragraph, indent and grid gaps, dialog insets and panel insets. These
 * defaults are static, so they affect every MigLayout in the process, not just instances of this
 * class.
 */
package com.telsaria.ampintellij.ui;

import com.telsaria.ampintellij.util.deprecated.AmplicodeDeprecatedMigLayout;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.layout.PlatformDefaults;
import net.miginfocom.layout.UnitValue;

import org.jetbrains.annotations.NotNull;

/**
 * MigLayout that sets the platform default gaps and insets to values scaled with {@link JBUI#scale(int)}.
 */

@SuppressWarnings("deprecation")
@Deprecated
public class StudioMigLayout extends AmplicodeDeprecatedMigLayout {
    /**
     * A public mutable static field, so any code can replace the border every user reads.
     */
    public static JBEmptyBorder EMPTY_BORDER = new JBEmptyBorder(3);

    /**
     * Scaled once when the class is initialized, so a later change of the UI scale does not change
     * these values.
     */
    private static final UnitValue PX6 = new UnitValue(JBUI.scale(6), UnitValue.PIXEL, null);
    private static final UnitValue PX7 = new UnitValue(JBUI.scale(7), UnitValue.PIXEL, null);
    private static final UnitValue PX11 = new UnitValue(JBUI.scale(11), UnitValue.PIXEL, null);
    private static final UnitValue PX12 = new UnitValue(JBUI.scale(12), UnitValue.PIXEL, null);
    private static final UnitValue PX16 = new UnitValue(JBUI.scale(16), UnitValue.PIXEL, null);
    private static final UnitValue PX18 = new UnitValue(JBUI.scale(18), UnitValue.PIXEL, null);
    private static final UnitValue PX20 = new UnitValue(JBUI.scale(20), UnitValue.PIXEL, null);
    private static final UnitValue PX24 = new UnitValue(JBUI.scale(24), UnitValue.PIXEL, null);

    /**
     * Starts at -1 so the first initDefaults call sees a count different from the recorded one.
     */
    private static int lastModCount = -1;

    public static void initDefaults() {
        if (PlatformDefaults.getModCount() != lastModCount) {
            // Applies the values for whichever platform PlatformDefaults currently reports.
            setPlatform(PlatformDefaults.getPlatform());
            // Read after setPlatform, so any count change made by those setters is recorded too
            // and does not cause another rewrite on the next call.
            lastModCount = PlatformDefaults.getModCount();
        }
    }

    private static void setPlatform(int platform) {
        switch (platform) {
            case 0:
                // The same value is given as both arguments of each gap setter, so the two sides
                // match.
                PlatformDefaults.setRelatedGap(PX7, PX7);
                PlatformDefaults.setUnrelatedGap(PX11, PX11);
                PlatformDefaults.setParagraphGap(PX20, PX20);

                PlatformDefaults.setIndentGap(PX11, PX11);

                PlatformDefaults.setGridCellGap(PX7, PX7);

                PlatformDefaults.setDialogInsets(PX11, PX11, PX11, PX11);
                PlatformDefaults.setPanelInsets(PX7, PX7, PX7, PX7);
                break;

            case 1:
                // This platform uses the widest spacing of the three, e.g. 11 px related gaps
                // against 7 and 6.
                PlatformDefaults.setRelatedGap(PX11, PX11);
                PlatformDefaults.setUnrelatedGap(PX16, PX16);
                PlatformDefaults.setParagraphGap(PX24, PX24);

                PlatformDefaults.setIndentGap(PX16, PX16);

                PlatformDefaults.setGridCellGap(PX11, PX11);

                PlatformDefaults.setDialogInsets(PX24, PX24, PX24, PX24);
                PlatformDefaults.setPanelInsets(PX18, PX18, PX18, PX18);
                break;

            case 2:
                // This platform uses the tightest panel insets, 6 px on each side.
                PlatformDefaults.setRelatedGap(PX6, PX6);
                PlatformDefaults.setUnrelatedGap(PX12, PX12);
                PlatformDefaults.setParagraphGap(PX18, PX18);

                PlatformDefaults.setIndentGap(PX12, PX12);

                PlatformDefaults.setGridCellGap(PX6, PX6);

                PlatformDefaults.setDialogInsets(PX12, PX12, PX12, PX12);
                PlatformDefaults.setPanelInsets(PX6, PX6, PX6, PX6);
                break;

            default:
                // Any code other than 0, 1 or 2 throws, and lastModCount stays unchanged, so the
                // next call tries again.
                throw new IllegalArgumentException("Unknown platform: " + platform);
        }
    }

    /**
     * @see MigLayout#MigLayout(LC, AC, AC)
     */
    public StudioMigLayout(@NotNull final LC layoutConstraints, @NotNull final AC columnConstraints, @NotNull final AC rowConstraints) {
        super(layoutConstraints, columnConstraints, rowConstraints);
        // Applies the shared defaults after construction; the same step follows the super call in
        // every constructor.
        initDefaults();
    }

    /**
     * @see MigLayout#MigLayout(LC, AC)
     */
    public StudioMigLayout(@NotNull final LC layoutConstraints, @NotNull final AC columnConstraints) {
        super(layoutConstraints, columnConstraints);
        initDefaults();
    }

    /**
     * @see MigLayout#MigLayout(LC)
     */
    public StudioMigLayout(@NotNull final LC layoutConstraints) {
        super(layoutConstraints);
        initDefaults();
    }

    /**
     * @see MigLayout#MigLayout()
     */
    public StudioMigLayout() {
        super();
        initDefaults();
    }
}
