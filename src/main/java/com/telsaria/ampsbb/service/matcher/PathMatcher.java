/*
 * Declares path-pattern operations: full and prefix matching, extracting the matched remainder and
 * template variables, ordering patterns for a path, and joining two patterns.
 */
package com.telsaria.ampsbb.service.matcher;

import java.util.Comparator;
import java.util.Map;

public interface PathMatcher {
	boolean isPattern(String path);

	boolean match(String pattern, String path);

	boolean matchStart(String pattern, String path);

	String extractPathWithinPattern(String pattern, String path);

	Map<String, String> extractUriTemplateVariables(String pattern, String path);

	Comparator<String> getPatternComparator(String path);

	String combine(String pattern1, String pattern2);
}
