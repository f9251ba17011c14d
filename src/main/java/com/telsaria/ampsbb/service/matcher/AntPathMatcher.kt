/*
 * Matches Ant-style path patterns segment by segment. Patterns and paths are split on "/" with
 * empty segments dropped. Each pattern segment is turned into a regex that must match one path
 * segment in full. A "**" segment is handled by recursion over every possible number of path
 * segments it can take. The same segment regex also gives the capture groups used to extract
 * template variables.
 */
package com.telsaria.ampsbb.service.matcher

/**
 * Ant-style path patterns as Spring MVC and Spring Security use them: `?` matches one character,
 * `*` any characters within a path segment, `**` any number of segments, `{name}` and
 * `{name:regex}` a URI template variable within a segment. Segments are separated by `/`.
 */
class AntPathMatcher : PathMatcher {

    override fun isPattern(path: String?): Boolean {
        if (path == null) return false
        return path.contains('*') || path.contains('?') || (path.contains('{') && path.contains('}'))
    }

    /**
     * Must consume both the whole pattern and the whole path.
     */
    override fun match(pattern: String, path: String): Boolean = doMatch(pattern, path, true)

    /** Whether the pattern can still match the path or a longer path starting with it. */
    override fun matchStart(pattern: String, path: String): Boolean = doMatch(pattern, path, false)

    /**
     * Tokenizing drops leading and trailing slashes, so the result never starts or ends with "/".
     */
    override fun extractPathWithinPattern(pattern: String, path: String): String {
        val patternParts = tokenize(pattern)
        val pathParts = tokenize(path)
        // The path from the first pattern segment with a wildcard on, e.g. "/docs/*" and
        // "/docs/cvs/commit" give "cvs/commit".
        val first = patternParts.indexOfFirst { isPattern(it) }
        // A pattern with no wildcard segment yields an empty string.
        if (first < 0) return ""
        // As many path segments are dropped as there are plain pattern segments before the first
        // wildcard segment.
        return pathParts.drop(first).joinToString("/")
    }

    /**
     * Pairs pattern and path segments by position. Each segment that holds variables is matched
     * with its regex, and the groups are stored under the variable names, e.g. "/users/{id}.json"
     * with "/users/42.json" gives id=42.
     */
    override fun extractUriTemplateVariables(pattern: String, path: String): Map<String, String> {
        val variables = LinkedHashMap<String, String>()
        val patternParts = tokenize(pattern)
        val pathParts = tokenize(path)
        // zip stops at the shorter list, so extra segments on either side are ignored.
        patternParts.zip(pathParts).forEach { (patternPart, pathPart) ->
            val names = VARIABLE.findAll(patternPart).map { it.groupValues[1] }.toList()
            if (names.isEmpty()) return@forEach
            // A segment whose regex does not match the path segment adds no variables.
            val match = segmentRegex(patternPart).matchEntire(pathPart) ?: return@forEach
            // Each variable makes one group, so group i+1 belongs to the i-th name.
            names.forEachIndexed { i, name -> match.groups[i + 1]?.let { variables[name] = it.value } }
        }
        // The map keeps pattern order; a repeated name keeps the later segment's value.
        return variables
    }

    /**
     * More specific patterns first: the pattern equal to the path, then fewer `**`, fewer `*` and
     * variables, and longer patterns.
     */
    override fun getPatternComparator(path: String): Comparator<String> =
        compareBy<String> { if (it == path) 0 else 1 }
            .thenBy { Regex("\\*\\*").findAll(it).count() }
            .thenBy { it.count { c -> c == '*' } + VARIABLE.findAll(it).count() }
            .thenByDescending { it.length }

    /**
     * A null or empty side gives the other side unchanged.
     */
    override fun combine(pattern1: String?, pattern2: String?): String {
        val first = pattern1.orEmpty()
        val second = pattern2.orEmpty()
        if (first.isEmpty()) return second
        if (second.isEmpty()) return first
        // "/hotels/*" or "/hotels/**" and "/booking" give "/hotels/booking".
        val base = first.removeSuffix("/**").removeSuffix("/*")
        // "/hotels" and "booking" give "/hotels/booking", with exactly one slash at the join.
        return base.trimEnd('/') + "/" + second.trimStart('/')
    }

    private fun doMatch(pattern: String, path: String, fullMatch: Boolean): Boolean {
        // "/a" and "a" never match, because a leading slash must be present on both or on neither.
        if (path.startsWith("/") != pattern.startsWith("/")) return false
        // Empty segments vanish, so "/a//b/" is matched as "/a/b".
        return matchParts(tokenize(pattern), tokenize(path), 0, 0, fullMatch)
    }

    private fun matchParts(pattern: List<String>, path: List<String>, pi: Int, si: Int, fullMatch: Boolean): Boolean {
        // The pattern is used up, so the match succeeds only if the path is too.
        if (pi == pattern.size) return si == path.size
        // A "**" segment first tries taking no path segments, then one, and so on, backtracking
        // until the rest of the pattern matches. A trailing "**" accepts any remainder, including
        // none.
        if (pattern[pi] == "**") {
            if (pi == pattern.lastIndex) return true
            return (si..path.size).any { matchParts(pattern, path, pi + 1, it, fullMatch) }
        }
        if (si == path.size) {
            // The path ended: a full match needs only "**" left, a start match is still possible.
            return !fullMatch || pattern.drop(pi).all { it == "**" }
        }
        // Each plain segment must match one path segment in full, since matches needs the whole
        // input.
        if (!segmentRegex(pattern[pi]).matches(path[si])) return false
        return matchParts(pattern, path, pi + 1, si + 1, fullMatch)
    }

    /**
     * "/a/b/" and "a/b" both give ["a", "b"].
     */
    private fun tokenize(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

    /**
     * Builds a regex for a single segment. "{id}" becomes "([^/]*)" and "{id:\d+}" becomes
     * "(\d+)". "*" becomes "[^/]*" and "?" becomes ".". Any other character is escaped, so "."
     * matches only a literal dot.
     */
    private fun segmentRegex(segment: String): Regex {
        val regex = StringBuilder()
        var i = 0
        while (i < segment.length) {
            val c = segment[i]
            when {
                // A "{" with a later "}" opens a variable; a "{" without one is kept as a literal.
                c == '{' && segment.indexOf('}', i) > i -> {
                    val end = segment.indexOf('}', i)
                    val body = segment.substring(i + 1, end)
                    val custom = body.substringAfter(':', "")
                    regex.append('(').append(custom.ifEmpty { "[^/]*" }).append(')')
                    // The index skips past the closing brace; continue bypasses the i++ below.
                    i = end + 1
                    continue
                }
                c == '*' -> regex.append("[^/]*")
                c == '?' -> regex.append('.')
                else -> regex.append(Regex.escape(c.toString()))
            }
            i++
        }
        return Regex(regex.toString())
    }

    private companion object {
        /**
         * Group 1 captures the variable name, which stops at ":" or "}"; the optional ":regex"
         * part is matched but not captured.
         */
        val VARIABLE = Regex("\\{([^}:]+)(?::[^}]*)?}")
    }
}
