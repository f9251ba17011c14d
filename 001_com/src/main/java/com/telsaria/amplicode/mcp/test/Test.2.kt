package com.telsaria.amplicode.mcp.test

/**
 * Captures the source set name from a `/src/<sourceSet>/` path segment, e.g.
 * `src/integrationTest/`, `src/test/`.
 */
internal val SOURCE_SET_PATH_REGEX = "/src/([^/]+)/".toRegex()

/**
 * Stack frames that belong to the test infrastructure rather than to the test or to the code under test —
 * the JVM itself, reflection, the test frameworks, forked test workers, Spring Test machinery and Kotlin
 * coroutine plumbing. Consecutive frames matching this filter are collapsed into a single
 * "... N framework frame(s) omitted" line.
 */
private val INFRA_FRAME_REGEX = (
        "^at (java\\.base/|jdk\\.internal\\.|sun\\.reflect\\.|java\\.lang\\.reflect\\." +
        "|org\\.junit\\.|junit\\.|org\\.testng\\." +
        "|org\\.gradle\\.|worker\\.org\\.gradle\\." +
        "|org\\.apache\\.maven\\.surefire\\.|org\\.apache\\.maven\\.plugin\\.surefire\\." +
        "|org\\.springframework\\.test\\.context\\." +
        "|kotlin\\.coroutines\\.jvm\\.internal\\.|kotlin\\.reflect\\.jvm\\.internal\\." +
        ")"
)
    .toRegex()

/** Drops framework/runner frames from a test-failure stacktrace, keeping the test and code frames intact. */
internal fun compactStacktrace(stacktrace: String): String {
    val out = ArrayList<String>()
    var omitted = 0

    fun flush() {
        if (omitted > 0) {
            out.add("\t... $omitted framework frame(s) omitted")
            omitted = 0
        }
    }

    for (line in stacktrace.lines()) {
        // Frames are tab-indented, so leading whitespace is stripped before the anchored "^at "
        // match. Lines such as "Caused by:" never match and are kept.
        if (INFRA_FRAME_REGEX.containsMatchIn(line.trimStart())) {
            omitted++
        } else {
            // Emit the pending run's summary first so it stays in its original position.
            flush()
            out.add(line)
        }
    }
    // Without this, a trailing run of framework frames would vanish with no summary line.
    flush()
    return out.joinToString("\n")
}
