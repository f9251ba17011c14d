// Stand-in for the IntelliJ Platform's BuildNumber: a product code and dotted build components.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

public final class BuildNumber implements Comparable<BuildNumber> {
    private final String productCode;
    private final int[] components;

    public BuildNumber(@NotNull String productCode, int @NotNull ... components) {
        this.productCode = productCode;
        this.components = components;
    }

    /**
     * A blank string gives a number with no components here, and any part that is not all digits,
     * such as SNAPSHOT, is dropped, while the platform returns null for blank input and reads
     * SNAPSHOT and * as Integer.MAX_VALUE.
     */
    public static @NotNull BuildNumber fromString(@NotNull String version) {
        String text = version.trim();
        String code = "";
        int dash = text.indexOf('-');
        if (dash >= 0 && !Character.isDigit(text.charAt(0))) {
            code = text.substring(0, dash);
            text = text.substring(dash + 1);
        }
        return new BuildNumber(code, Arrays.stream(text.split("\\.")).filter(s -> s.matches("\\d+")).mapToInt(Integer::parseInt).toArray());
    }

    public @NotNull String getProductCode() {
        return productCode;
    }

    public int getBaselineVersion() {
        return components.length == 0 ? 0 : components[0];
    }

    public int @NotNull [] getComponents() {
        return components.clone();
    }

    public @NotNull String asString() {
        return (productCode.isEmpty() ? "" : productCode + "-") + asStringWithoutProductCode();
    }

    public @NotNull String asStringWithoutProductCode() {
        StringBuilder result = new StringBuilder();
        for (int component : components) {
            if (result.length() > 0) result.append('.');
            result.append(component);
        }
        return result.toString();
    }

    @Override
    public int compareTo(@Nullable BuildNumber o) {
        if (o == null) return 1;
        return Arrays.compare(components, o.components);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BuildNumber && Arrays.equals(components, ((BuildNumber) o).components)
                && productCode.equals(((BuildNumber) o).productCode);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(components);
    }

    @Override
    public String toString() {
        return asString();
    }
}
