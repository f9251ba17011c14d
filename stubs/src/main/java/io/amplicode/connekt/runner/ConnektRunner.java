// Stand-in for the Connekt HTTP client's runner (the jars in <plugin path>/connekt): runs the requests of a "*.connekt.kts" script.
package io.amplicode.connekt.runner;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage: ConnektRunner SCRIPT [--env NAME] [--offset N] (what the run configuration passes). Reads the script's
 * requests, METHOD("url") { … } or request("METHOD", "url") { … } with header, queryParam, contentType, accept,
 * body and formData { field } inside, and "val x by env" / "val x = \"…\"" values for "$x" in strings; the
 * environment's values come from connekt.env.json next to the script ({"NAME": {"x": "…"}}). With an offset only
 * the request around it runs. Each request and its response are printed; the exit code is 1 when one failed.
 */
public final class ConnektRunner {
    private static final List<String> METHODS = List.of("GET", "POST", "PUT", "PATCH", "DELETE", "HEAD", "OPTIONS", "TRACE");

    private final String text;
    private int pos;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, String> environment; // null while reading JSON: no "$x" there

    private ConnektRunner(String text, Map<String, String> environment) {
        this.text = text;
        this.environment = environment;
    }

    /** One request of the script: where its call starts and ends, and what it sends. */
    private static final class Request {
        int start, end;
        String method, url;
        final List<String[]> headers = new ArrayList<>(), query = new ArrayList<>(), form = new ArrayList<>();
        String body;
    }

    public static void main(String[] args) throws IOException {
        try {
            run(args);
        } catch (IllegalArgumentException e) { // a mistake in the script, its environment file or the arguments
            System.err.println(e.getMessage());
            System.exit(2);
        }
    }

    private static void run(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("usage: ConnektRunner SCRIPT [--env NAME] [--offset N]");
            System.exit(2);
        }
        Path script = Path.of(args[0]);
        String envName = null;
        int offset = -1;
        for (int i = 1; i + 1 < args.length; i += 2) {
            if (args[i].equals("--env")) envName = args[i + 1];
            else if (args[i].equals("--offset")) offset = Integer.parseInt(args[i + 1]);
        }
        Map<String, String> environment = new LinkedHashMap<>();
        if (envName != null) {
            Path envFile = script.toAbsolutePath().getParent().resolve("connekt.env.json");
            Map<String, Map<String, String>> all = Files.isRegularFile(envFile) ? readEnvironments(Files.readString(envFile)) : Map.of();
            if (!all.containsKey(envName)) throw new IllegalArgumentException("No environment '" + envName + "' in " + envFile);
            environment.putAll(all.get(envName));
        }
        // Connekt runs the script as Kotlin; this stub only scans its text for the request calls
        // and string values listed above, and any other code is skipped.
        List<Request> requests = new ConnektRunner(Files.readString(script), environment).parse();
        if (offset >= 0) {
            final int at = offset;
            requests.removeIf(r -> at < r.start || at > r.end);
        }
        if (requests.isEmpty()) {
            System.err.println("No request in " + script + (offset >= 0 ? " at offset " + offset : ""));
            System.exit(1);
        }
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
        boolean failed = false;
        for (Request request : requests) failed |= !send(client, request);
        System.exit(failed ? 1 : 0);
    }

    private static boolean send(HttpClient client, Request r) {
        StringBuilder url = new StringBuilder(r.url);
        for (String[] q : r.query) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(q[0], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(q[1], StandardCharsets.UTF_8));
        }
        String body = r.body;
        if (!r.form.isEmpty()) {
            StringBuilder form = new StringBuilder();
            for (String[] f : r.form) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(f[0], StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(f[1], StandardCharsets.UTF_8));
            }
            body = form.toString();
            r.headers.add(new String[]{"Content-Type", "application/x-www-form-urlencoded"});
        }
        System.out.println("### " + r.method + " " + url);
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url.toString())).timeout(Duration.ofSeconds(30))
                    .method(r.method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
            for (String[] h : r.headers) {
                builder.header(h[0], h[1]);
                System.out.println(h[0] + ": " + h[1]);
            }
            if (body != null) System.out.println("\n" + body);
            HttpResponse<String> response = client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
            System.out.println("\nHTTP " + response.statusCode());
            response.headers().map().forEach((name, list) -> list.forEach(v -> System.out.println(name + ": " + v)));
            if (!response.body().isEmpty()) System.out.println("\n" + response.body());
            System.out.println();
            return true;
        } catch (IOException | IllegalArgumentException | InterruptedException e) {
            System.out.println("Request failed: " + e);
            System.out.println();
            return false;
        }
    }

    // ---- the script ----

    private List<Request> parse() {
        List<Request> requests = new ArrayList<>();
        while (skipSpace() < text.length()) {
            int start = pos;
            String word = identifier();
            if (word == null) {
                if (text.charAt(pos) == '"') string();
                else pos++;
                continue;
            }
            if (word.equals("val") || word.equals("var")) {
                declaration();
            } else if ((METHODS.contains(word) || word.equals("request")) && peek('(')) {
                Request request = new Request();
                request.start = start;
                List<String> arguments = arguments();
                if (arguments.size() < (word.equals("request") ? 2 : 1)) {
                    System.out.println("(no URL string in the " + word + " call at offset " + start + ": skipped)");
                    continue;
                }
                request.method = word.equals("request") ? arguments.get(0) : word;
                request.url = arguments.get(word.equals("request") ? 1 : 0);
                if (peek('{')) block(request, null);
                request.end = pos;
                requests.add(request);
            }
        }
        return requests;
    }

    /** "val x by env", "val x: String by env" or "val x = \"…\"". */
    private void declaration() {
        skipSpace();
        String name = identifier();
        if (name == null) return;
        if (peek(':')) {
            pos++;
            skipSpace();
            identifier();
        }
        skipSpace();
        if (text.startsWith("by", pos)) {
            pos += 2;
            skipSpace();
            if ("env".equals(identifier())) {
                String value = environment.get(name);
                if (value != null) values.put(name, value);
            }
        } else if (peek('=')) {
            pos++;
            if (skipSpace() < text.length() && text.charAt(pos) == '"') values.put(name, string());
        }
    }

    /** The calls inside a request's braces (or a formData block's, then with the list its fields go to). */
    private void block(Request request, List<String[]> fields) {
        pos++; // {
        while (skipSpace() < text.length() && text.charAt(pos) != '}') {
            String call = identifier();
            if (call == null) {
                if (text.charAt(pos) == '"') string();
                else pos++;
                continue;
            }
            if (call.equals("formData") && peek('{')) {
                block(request, request.form);
                continue;
            }
            List<String> args = peek('(') ? arguments() : List.of();
            if (fields != null && call.equals("field") && args.size() == 2) fields.add(new String[]{args.get(0), args.get(1)});
            else if (call.equals("header") && args.size() == 2) request.headers.add(new String[]{args.get(0), args.get(1)});
            else if (call.equals("queryParam") && args.size() == 2) request.query.add(new String[]{args.get(0), args.get(1)});
            else if (call.equals("contentType") && args.size() == 1) request.headers.add(new String[]{"Content-Type", args.get(0)});
            else if (call.equals("accept") && args.size() == 1) request.headers.add(new String[]{"Accept", args.get(0)});
            else if (call.equals("body") && args.size() == 1) request.body = args.get(0);
            else System.out.println("(not run by this runner: " + call + ")");
            if (peek('{')) skipBraces();
        }
        pos++; // }
    }

    /** The string arguments of a call: "(…, …)"; other arguments are skipped. */
    private List<String> arguments() {
        List<String> result = new ArrayList<>();
        pos++; // (
        while (skipSpace() < text.length() && text.charAt(pos) != ')') {
            if (text.charAt(pos) == '"') {
                String value = string();
                if (text.startsWith(".trimIndent()", pos)) {
                    value = value.stripIndent().strip();
                    pos += ".trimIndent()".length();
                }
                result.add(value);
            } else {
                pos++;
            }
        }
        pos++; // )
        return result;
    }

    /** A string literal ("…" or """…"""), its "$x" and "${x}" replaced by the script's values. */
    private String string() {
        boolean raw = text.startsWith("\"\"\"", pos);
        pos += raw ? 3 : 1;
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (raw ? text.startsWith("\"\"\"", pos) : c == '"') {
                pos += raw ? 3 : 1;
                return out.toString();
            }
            if (c == '\\' && !raw && pos + 1 < text.length()) {
                char e = text.charAt(pos + 1);
                out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
                pos += 2;
            } else if (c == '$' && environment != null && pos + 1 < text.length() && (text.charAt(pos + 1) == '{' || Character.isJavaIdentifierStart(text.charAt(pos + 1)))) {
                pos++;
                boolean braced = text.charAt(pos) == '{';
                if (braced) pos++;
                String name = identifier();
                // Only a plain name is read inside ${…}, and the rest up to the brace is dropped,
                // so "${a.length}" gives the text of a, where Kotlin would evaluate the whole
                // expression.
                if (braced) pos = text.indexOf('}', pos) + 1;
                if (!values.containsKey(name)) throw new IllegalArgumentException("Unknown value $" + name + " (no such val, or not in the environment)");
                out.append(values.get(name));
            } else {
                out.append(c);
                pos++;
            }
        }
        throw new IllegalArgumentException("Unterminated string");
    }

    private void skipBraces() {
        int depth = 0;
        do {
            char c = text.charAt(pos);
            if (c == '"') {
                string();
                continue;
            }
            if (c == '{') depth++;
            else if (c == '}') depth--;
            pos++;
        } while (depth > 0 && pos < text.length());
    }

    private String identifier() {
        if (pos >= text.length() || !Character.isJavaIdentifierStart(text.charAt(pos))) return null;
        int start = pos;
        while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos))) pos++;
        return text.substring(start, pos);
    }

    private boolean peek(char c) {
        return skipSpace() < text.length() && text.charAt(pos) == c;
    }

    /** Skips blanks and comments; returns the position reached. */
    private int skipSpace() {
        while (pos < text.length()) {
            if (Character.isWhitespace(text.charAt(pos))) pos++;
            else if (text.startsWith("//", pos)) pos = text.indexOf('\n', pos) < 0 ? text.length() : text.indexOf('\n', pos);
            else if (text.startsWith("/*", pos)) pos = text.indexOf("*/", pos) < 0 ? text.length() : text.indexOf("*/", pos) + 2;
            else break;
        }
        return pos;
    }

    // ---- connekt.env.json: {"name": {"key": "value", …}, …} ----

    private static Map<String, Map<String, String>> readEnvironments(String json) {
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        ConnektRunner reader = new ConnektRunner(json, null);
        reader.expect('{');
        while (!reader.peek('}')) {
            String name = reader.string();
            reader.expect(':');
            reader.expect('{');
            Map<String, String> variables = new LinkedHashMap<>();
            while (!reader.peek('}')) {
                String key = reader.string();
                reader.expect(':');
                reader.skipSpace();
                variables.put(key, reader.text.charAt(reader.pos) == '"' ? reader.string() : reader.scalar());
                if (reader.peek(',')) reader.pos++;
            }
            reader.pos++;
            result.put(name, variables);
            if (reader.peek(',')) reader.pos++;
        }
        return result;
    }

    private String scalar() {
        int start = pos;
        while (pos < text.length() && ",}".indexOf(text.charAt(pos)) < 0 && !Character.isWhitespace(text.charAt(pos))) pos++;
        return text.substring(start, pos);
    }

    private void expect(char c) {
        if (!peek(c)) throw new IllegalArgumentException("Expected '" + c + "' at " + pos + " of connekt.env.json");
        pos++;
    }
}
