// Part of the PSI stand-in: turns the syntax tree of JavaParser (the served parser) into Java PSI nodes that cover
// every character of the file (its tokens, white space and comments become leaves).
package com.intellij.psi.impl.source.tree.java;

import com.github.javaparser.JavaParser;
import com.github.javaparser.JavaToken;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.TokenRange;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Modifier;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.PackageDeclaration;
import com.github.javaparser.ast.body.*;
import com.github.javaparser.ast.comments.Comment;
import com.github.javaparser.ast.expr.*;
import com.github.javaparser.ast.nodeTypes.NodeWithAnnotations;
import com.github.javaparser.ast.nodeTypes.NodeWithModifiers;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.stmt.ExpressionStmt;
import com.github.javaparser.ast.stmt.LocalClassDeclarationStmt;
import com.github.javaparser.ast.stmt.ReturnStmt;
import com.github.javaparser.ast.type.ArrayType;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.Type;
import com.github.javaparser.ast.type.TypeParameter;
import com.github.javaparser.ast.type.WildcardType;
import com.intellij.lang.ASTFactory;
import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PlainTextTokenTypes;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class JavaTreeBuilder {
    private final List<JavaToken> tokens = new ArrayList<>();
    private final Map<JavaToken, Integer> index = new IdentityHashMap<>();

    private JavaTreeBuilder() {
    }

    /** A piece of a node: the tokens [from, to) and how to build it. */
    private record Part(int from, int to, Supplier<TreeElement> build) {
    }

    /** Tokens tried, in turn, where the text being typed breaks off: the host's parser reads on past them. */
    private static final List<String> MISSING = List.of(")", "}", ";");

    /**
     * Fills the root with the PSI of the Java text. Text that breaks off while being typed (a missing ';', ')' or '}')
     * is read as if the token were there, which stands in the tree as an empty error element; text JavaParser still
     * cannot read stays one plain leaf.
     */
    public static void build(CompositeElement root, CharSequence text) {
        String source = text.toString();
        JavaParser parser = new JavaParser(new ParserConfiguration()
                .setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_21)
                .setStoreTokens(true)
                .setAttributeComments(false));
        JavaTreeBuilder builder = new JavaTreeBuilder();
        String read = source;
        ParseResult<CompilationUnit> result = parser.parse(read);
        for (int attempt = 0; attempt < 10 && !parsed(result); attempt++) {
            int at = errorOffset(result, read);
            if (at < 0) break;
            ParseResult<CompilationUnit> repaired = null;
            List<String> expected = MISSING.stream().filter(expected(result)::contains).toList();
            for (String token : expected.isEmpty() ? MISSING : expected) {
                String trial = read.substring(0, at) + token + read.substring(at);
                ParseResult<CompilationUnit> r = parser.parse(trial);
                int next = parsed(r) ? Integer.MAX_VALUE : errorOffset(r, trial);
                if (next >= at + token.length()) {
                    repaired = r;
                    builder.missing.replaceAll(m -> m >= at ? m + token.length() : m);
                    builder.missing.add(at);
                    read = trial;
                    break;
                }
            }
            if (repaired == null) break;
            result = repaired;
        }
        CompilationUnit unit = parsed(result) ? result.getResult().orElse(null) : null;
        if (unit == null || !builder.readTokens(unit, read)) {
            // Text that still cannot be read after the repairs becomes one plain-text leaf, so the
            // file gets no Java elements at all. The IntelliJ Platform's Java parser instead
            // always builds a Java tree and marks the spots it cannot read with error elements.
            // Here only breaks mended by a ')', '}' or ';' are recovered, at most ten of them.
            if (!source.isEmpty()) root.rawAddChild(ASTFactory.leaf(PlainTextTokenTypes.PLAIN_TEXT, source));
            return;
        }
        builder.compilationUnit(root, unit);
    }

    /** Whether the text was read: only rules of the language level (a modifier not allowed there, ...) may be broken. */
    private static boolean parsed(ParseResult<CompilationUnit> result) {
        return result.getResult().isPresent() && result.getProblems().stream().allMatch(p -> p.getCause().isEmpty());
    }

    /** Offsets (in the text read) of the tokens put in where the text broke off. */
    private final List<Integer> missing = new ArrayList<>();
    /** Indexes of those tokens among the tokens. */
    private final java.util.Set<Integer> missingTokens = new java.util.HashSet<>();

    /** The tokens the first problem names as expected. */
    private static java.util.Set<String> expected(ParseResult<CompilationUnit> result) {
        java.util.Set<String> tokens = new java.util.HashSet<>();
        result.getProblems().stream().findFirst().flatMap(com.github.javaparser.Problem::getCause)
                .filter(c -> c instanceof com.github.javaparser.ParseException).ifPresent(c -> {
                    com.github.javaparser.ParseException e = (com.github.javaparser.ParseException) c;
                    if (e.expectedTokenSequences == null || e.tokenImage == null) return;
                    for (int[] sequence : e.expectedTokenSequences) {
                        String image = sequence.length == 0 ? "" : e.tokenImage[sequence[0]];
                        if (image.length() > 2 && image.startsWith("\"")) tokens.add(image.substring(1, image.length() - 1));
                    }
                });
        return tokens;
    }

    /** Where the first problem's missing token would go: just after the last token read, or -1. */
    private static int errorOffset(ParseResult<CompilationUnit> result, String text) {
        com.github.javaparser.Token last = result.getProblems().isEmpty() ? null : result.getProblem(0).getCause()
                .filter(c -> c instanceof com.github.javaparser.ParseException)
                .map(c -> ((com.github.javaparser.ParseException) c).currentToken).orElse(null);
        if (last == null || last.endLine < 1) return -1;
        int offset = 0;
        for (int line = 1; line < last.endLine; line++) {
            offset = text.indexOf('\n', offset) + 1;
            if (offset == 0) return -1;
        }
        return Math.min(offset + last.endColumn, text.length());
    }

    private boolean readTokens(CompilationUnit unit, String source) {
        TokenRange range = unit.getTokenRange().orElse(null);
        if (range == null) return source.isBlank();
        JavaToken first = range.getBegin();
        while (first.getPreviousToken().isPresent()) first = first.getPreviousToken().get();
        StringBuilder sb = new StringBuilder();
        for (JavaToken t = first; t != null; t = t.getNextToken().orElse(null)) {
            if (t.getText().isEmpty()) continue;
            if (missing.contains(sb.length()) && MISSING.contains(t.getText())) missingTokens.add(tokens.size());
            index.put(t, tokens.size());
            tokens.add(t);
            sb.append(t.getText());
        }
        return sb.toString().equals(source) && missingTokens.size() == missing.size();
    }

    // ---- spans

    private int start(Node n) {
        int start = n.getTokenRange().map(r -> index.getOrDefault(r.getBegin(), -1)).orElse(-1);
        // a member's doc comment (only white space between) is the member's first child
        if (start > 0 && n instanceof BodyDeclaration && !(n instanceof InitializerDeclaration)
                && !(n.getParentNode().orElse(null) instanceof com.github.javaparser.ast.stmt.Statement)) {
            int before = start - 1;
            while (before > 0 && tokens.get(before).getCategory().isWhitespace()) before--;
            if (text(before).startsWith("/**")) return before;
        }
        return start;
    }

    private int end(Node n) {
        return n.getTokenRange().map(r -> index.getOrDefault(r.getEnd(), -2) + 1).orElse(-1);
    }

    private boolean placed(Node n) {
        return start(n) >= 0 && end(n) > start(n);
    }

    private String text(int i) {
        return i >= 0 && i < tokens.size() ? tokens.get(i).getText() : "";
    }

    private boolean skippable(int i) {
        return tokens.get(i).getCategory().isWhitespaceOrComment();
    }

    /** Index of the next token with that text at or after i (skipping nothing), or -1. */
    private int find(String tokenText, int from, int limit) {
        for (int i = Math.max(0, from); i < Math.min(limit, tokens.size()); i++) {
            if (text(i).equals(tokenText)) return i;
        }
        return -1;
    }

    /** Index of the last token with that text before i, or -1. */
    private int findBack(String tokenText, int before, int floor) {
        for (int i = before - 1; i >= Math.max(0, floor); i--) {
            if (text(i).equals(tokenText)) return i;
        }
        return -1;
    }

    private int nextSignificant(int from) {
        int i = from;
        while (i < tokens.size() && skippable(i)) i++;
        return i;
    }

    private Part part(Node n) {
        return new Part(start(n), end(n), () -> build(n));
    }

    private Part part(Node n, Supplier<TreeElement> build) {
        return new Part(start(n), end(n), build);
    }

    private static Part group(int from, int to, Supplier<TreeElement> build) {
        return new Part(from, to, build);
    }

    // ---- composing

    private TreeElement leaf(int i) {
        JavaToken token = tokens.get(i);
        if (missingTokens.contains(i)) return new com.intellij.psi.impl.source.tree.PsiErrorElementImpl("'" + token.getText() + "' expected");
        String text = token.getText();
        JavaToken.Category category = token.getCategory();
        if (category.isWhitespace()) return ASTFactory.whitespace(text);
        IElementType type;
        if (category.isComment() && text.startsWith("/**")) return new com.intellij.psi.impl.source.javadoc.PsiDocCommentImpl(text);
        if (category.isComment()) {
            type = text.startsWith("/**") ? JavaTokenType.DOC_COMMENT : text.startsWith("//") ? JavaTokenType.END_OF_LINE_COMMENT : JavaTokenType.C_STYLE_COMMENT;
        } else if (category.isIdentifier()) {
            type = JavaTokenType.IDENTIFIER;
        } else if (category.isKeyword() || text.equals("true") || text.equals("false") || text.equals("null")) {
            // Every keyword other than true, false and null gets the single KEYWORD type here. The
            // IntelliJ Platform gives each keyword its own token type, such as CLASS_KEYWORD or
            // IF_KEYWORD.
            type = text.equals("true") ? JavaTokenType.TRUE_KEYWORD : text.equals("false") ? JavaTokenType.FALSE_KEYWORD
                    : text.equals("null") ? JavaTokenType.NULL_KEYWORD : JavaTokenType.KEYWORD;
        } else if (category.isLiteral()) {
            type = literalType(text);
        } else {
            type = punctuation(text);
        }
        return (TreeElement) ASTFactory.leaf(type, text);
    }

    private static IElementType literalType(String text) {
        if (text.startsWith("\"\"\"")) return JavaTokenType.TEXT_BLOCK_LITERAL;
        if (text.startsWith("\"")) return JavaTokenType.STRING_LITERAL;
        if (text.startsWith("'")) return JavaTokenType.CHARACTER_LITERAL;
        String lower = text.toLowerCase();
        boolean hex = lower.startsWith("0x");
        if (lower.endsWith("l")) return JavaTokenType.LONG_LITERAL;
        if (!hex && lower.endsWith("f") || hex && lower.contains("p") && lower.endsWith("f")) return JavaTokenType.FLOAT_LITERAL;
        if (!hex && (lower.endsWith("d") || lower.contains(".") || lower.contains("e")) || hex && lower.contains("p")) return JavaTokenType.DOUBLE_LITERAL;
        return JavaTokenType.INTEGER_LITERAL;
    }

    private static IElementType punctuation(String text) {
        switch (text) {
            case ".": return JavaTokenType.DOT;
            case ";": return JavaTokenType.SEMICOLON;
            case ",": return JavaTokenType.COMMA;
            case "(": return JavaTokenType.LPARENTH;
            case ")": return JavaTokenType.RPARENTH;
            case "{": return JavaTokenType.LBRACE;
            case "}": return JavaTokenType.RBRACE;
            case "[": return JavaTokenType.LBRACKET;
            case "]": return JavaTokenType.RBRACKET;
            case "@": return JavaTokenType.AT;
            case "=": return JavaTokenType.EQ;
            case "<": return JavaTokenType.LT;
            case ">": return JavaTokenType.GT;
            case "?": return JavaTokenType.QUEST;
            case "...": return JavaTokenType.ELLIPSIS;
            // Every operator not listed above (+, ==, &&, ->, :: and the rest) gets the single
            // OPERATOR type. The IntelliJ Platform has a token type for each operator, such as
            // PLUS, EQEQ or ARROW.
            default: return JavaTokenType.OPERATOR;
        }
    }

    /** The tokens [from, to) under a node of the type: its parts where they fall, leaves in between. */
    private TreeElement compose(IElementType type, int from, int to, List<Part> parts) {
        CompositeElement node = ASTFactory.composite(type);
        fill(node, from, to, parts);
        return node;
    }

    private void fill(CompositeElement node, int from, int to, List<Part> parts) {
        List<Part> sorted = new ArrayList<>();
        for (Part p : parts) {
            if (p != null && p.from >= 0 && p.to >= p.from) sorted.add(p);
        }
        sorted.sort(Comparator.comparingInt((Part p) -> p.from).thenComparingInt(p -> p.to));
        int cursor = from;
        for (Part p : sorted) {
            if (p.from < cursor || p.to > to) continue;
            leaves(node, cursor, p.from);
            node.rawAddChild(p.build.get());
            cursor = p.to;
        }
        leaves(node, cursor, to);
    }

    /** The tokens [from, to) as leaves; a run of white space tokens is one leaf. */
    private void leaves(CompositeElement node, int from, int to) {
        int i = from;
        while (i < to) {
            if (tokens.get(i).getCategory().isWhitespace()) {
                StringBuilder space = new StringBuilder();
                while (i < to && tokens.get(i).getCategory().isWhitespace()) space.append(tokens.get(i++).getText());
                node.rawAddChild(ASTFactory.whitespace(space));
            } else {
                node.rawAddChild(leaf(i++));
            }
        }
    }

    private TreeElement generic(IElementType type, Node n) {
        List<Part> parts = new ArrayList<>();
        for (Node child : n.getChildNodes()) {
            if (child instanceof Comment || child instanceof SimpleName || child instanceof Modifier || !placed(child)) continue;
            parts.add(part(child));
        }
        return compose(type, start(n), end(n), parts);
    }

    // ---- file, package, imports

    private void compilationUnit(CompositeElement root, CompilationUnit unit) {
        List<Part> parts = new ArrayList<>();
        PackageDeclaration pkg = unit.getPackageDeclaration().orElse(null);
        if (pkg != null && placed(pkg)) parts.add(part(pkg, () -> packageStatement(pkg)));
        NodeList<ImportDeclaration> imports = unit.getImports();
        List<Part> importParts = new ArrayList<>();
        for (ImportDeclaration i : imports) {
            if (placed(i)) importParts.add(part(i, () -> generic(i.isStatic() ? JavaElementType.IMPORT_STATIC_STATEMENT : JavaElementType.IMPORT_STATEMENT, i)));
        }
        int importsAt = pkg != null && placed(pkg) ? end(pkg) : nextSignificant(0);
        if (importParts.isEmpty()) {
            if (pkg != null && placed(pkg)) parts.add(group(importsAt, importsAt, () -> ASTFactory.composite(JavaElementType.IMPORT_LIST)));
            else {
                int at = importsAt;
                parts.add(group(at, at, () -> ASTFactory.composite(JavaElementType.IMPORT_LIST)));
            }
        } else {
            int from = importParts.get(0).from, to = importParts.get(importParts.size() - 1).to;
            parts.add(group(from, to, () -> compose(JavaElementType.IMPORT_LIST, from, to, importParts)));
        }
        for (TypeDeclaration<?> type : unit.getTypes()) {
            if (placed(type)) parts.add(part(type));
        }
        fill(root, 0, tokens.size(), parts);
    }

    private TreeElement packageStatement(PackageDeclaration pkg) {
        List<Part> parts = new ArrayList<>();
        for (AnnotationExpr a : pkg.getAnnotations()) parts.add(part(a));
        parts.add(part(pkg.getName()));
        return compose(JavaElementType.PACKAGE_STATEMENT, start(pkg), end(pkg), parts);
    }

    // ---- declarations

    private Part modifierList(Node owner, int defaultAt) {
        List<Node> items = new ArrayList<>();
        if (owner instanceof NodeWithModifiers) items.addAll(((NodeWithModifiers<?>) owner).getModifiers());
        if (owner instanceof NodeWithAnnotations) items.addAll(((NodeWithAnnotations<?>) owner).getAnnotations());
        items.removeIf(n -> !placed(n));
        if (items.isEmpty()) {
            int at = text(defaultAt).startsWith("/**") ? nextSignificant(defaultAt) : defaultAt;
            return group(at, at, () -> ASTFactory.composite(JavaElementType.MODIFIER_LIST));
        }
        int from = items.stream().mapToInt(this::start).min().getAsInt();
        int to = items.stream().mapToInt(this::end).max().getAsInt();
        List<Part> parts = new ArrayList<>();
        for (Node item : items) if (item instanceof AnnotationExpr) parts.add(part(item));
        return group(from, to, () -> compose(JavaElementType.MODIFIER_LIST, from, to, parts));
    }

    private Part typeParameterList(NodeList<TypeParameter> parameters, int defaultAt) {
        if (parameters.isEmpty() || !placed(parameters.get(0))) {
            return group(defaultAt, defaultAt, () -> ASTFactory.composite(JavaElementType.TYPE_PARAMETER_LIST));
        }
        int from = findBack("<", start(parameters.get(0)), 0);
        int to = find(">", end(parameters.get(parameters.size() - 1)), tokens.size()) + 1;
        List<Part> parts = new ArrayList<>();
        for (TypeParameter p : parameters) parts.add(part(p));
        return group(from, to, () -> compose(JavaElementType.TYPE_PARAMETER_LIST, from, to, parts));
    }

    private Part referenceList(IElementType type, String keyword, NodeList<ClassOrInterfaceType> types, int defaultAt) {
        if (types.isEmpty() || !placed(types.get(0))) return group(defaultAt, defaultAt, () -> ASTFactory.composite(type));
        int from = findBack(keyword, start(types.get(0)), 0);
        int to = end(types.get(types.size() - 1));
        List<Part> parts = new ArrayList<>();
        for (ClassOrInterfaceType t : types) parts.add(part(t, () -> reference(t)));
        return group(from, to, () -> compose(type, from, to, parts));
    }

    private TreeElement typeDeclaration(TypeDeclaration<?> n) {
        List<Part> parts = new ArrayList<>();
        parts.add(modifierList(n, start(n)));
        int afterName = end(n.getName());
        int afterHeader = afterName;
        if (n instanceof ClassOrInterfaceDeclaration) {
            ClassOrInterfaceDeclaration c = (ClassOrInterfaceDeclaration) n;
            Part typeParameters = typeParameterList(c.getTypeParameters(), afterName);
            parts.add(typeParameters);
            afterHeader = Math.max(afterName, typeParameters.to);
            Part extendsList = referenceList(JavaElementType.EXTENDS_LIST, "extends", c.getExtendedTypes(), afterHeader);
            parts.add(extendsList);
            Part implementsList = referenceList(JavaElementType.IMPLEMENTS_LIST, "implements", c.getImplementedTypes(), Math.max(afterHeader, extendsList.to));
            parts.add(implementsList);
            parts.add(referenceList(JavaElementType.PERMITS_LIST, "permits", c.getPermittedTypes(), Math.max(implementsList.to, Math.max(afterHeader, extendsList.to))));
        } else if (n instanceof EnumDeclaration) {
            EnumDeclaration e = (EnumDeclaration) n;
            parts.add(group(afterName, afterName, () -> ASTFactory.composite(JavaElementType.EXTENDS_LIST)));
            parts.add(referenceList(JavaElementType.IMPLEMENTS_LIST, "implements", e.getImplementedTypes(), afterName));
            for (EnumConstantDeclaration constant : e.getEntries()) parts.add(part(constant));
        } else if (n instanceof RecordDeclaration) {
            RecordDeclaration r = (RecordDeclaration) n;
            Part typeParameters = typeParameterList(r.getTypeParameters(), afterName);
            parts.add(typeParameters);
            int open = find("(", Math.max(afterName, typeParameters.to), tokens.size());
            int close = r.getParameters().isEmpty() ? find(")", open, tokens.size()) : find(")", end(r.getParameters().getLast().get()), tokens.size());
            List<Part> components = new ArrayList<>();
            for (Parameter p : r.getParameters()) components.add(part(p, () -> variable(JavaElementType.RECORD_COMPONENT, p, p.getType(), null)));
            parts.add(group(open, close + 1, () -> compose(JavaElementType.RECORD_HEADER, open, close + 1, components)));
            parts.add(group(close + 1, close + 1, () -> ASTFactory.composite(JavaElementType.EXTENDS_LIST)));
            parts.add(referenceList(JavaElementType.IMPLEMENTS_LIST, "implements", r.getImplementedTypes(), close + 1));
        } else {
            parts.add(group(afterName, afterName, () -> ASTFactory.composite(JavaElementType.EXTENDS_LIST)));
            parts.add(group(afterName, afterName, () -> ASTFactory.composite(JavaElementType.IMPLEMENTS_LIST)));
        }
        for (BodyDeclaration<?> member : n.getMembers()) members(member, parts);
        return compose(JavaElementType.CLASS, start(n), end(n), parts);
    }

    private void members(BodyDeclaration<?> member, List<Part> parts) {
        if (!placed(member)) return;
        if (member instanceof FieldDeclaration && ((FieldDeclaration) member).getVariables().size() > 1) {
            FieldDeclaration field = (FieldDeclaration) member;
            NodeList<VariableDeclarator> variables = field.getVariables();
            for (int i = 0; i < variables.size(); i++) {
                VariableDeclarator v = variables.get(i);
                int from = i == 0 ? start(field) : start(v);
                int to = i == variables.size() - 1 ? end(field) : end(v);
                boolean first = i == 0;
                parts.add(group(from, to, () -> {
                    List<Part> fieldParts = new ArrayList<>();
                    if (first) {
                        fieldParts.add(modifierList(field, from));
                        fieldParts.add(part(v.getType(), () -> type(v.getType())));
                    }
                    v.getInitializer().ifPresent(init -> fieldParts.add(part(init)));
                    return compose(JavaElementType.FIELD, from, to, fieldParts);
                }));
            }
            return;
        }
        parts.add(part(member));
    }

    private TreeElement variable(IElementType type, Node owner, Type declaredType, Expression initializer) {
        List<Part> parts = new ArrayList<>();
        parts.add(modifierList(owner, start(owner)));
        if (declaredType != null && placed(declaredType)) parts.add(part(declaredType, () -> type(declaredType)));
        if (initializer != null && placed(initializer)) parts.add(part(initializer));
        return compose(type, start(owner), end(owner), parts);
    }

    private Part parameterList(NodeList<Parameter> parameters, int searchFrom) {
        int open = find("(", searchFrom, tokens.size());
        if (open < 0) return null;
        int close = parameters.isEmpty() || !placed(parameters.getLast().get())
                ? find(")", open, tokens.size()) : find(")", end(parameters.getLast().get()), tokens.size());
        List<Part> parts = new ArrayList<>();
        for (Parameter p : parameters) parts.add(part(p));
        return group(open, close + 1, () -> compose(JavaElementType.PARAMETER_LIST, open, close + 1, parts));
    }

    private TreeElement method(CallableDeclaration<?> n) {
        List<Part> parts = new ArrayList<>();
        parts.add(modifierList(n, start(n)));
        int nameAt = start(n.getName());
        Part typeParameters = typeParameterList(n.getTypeParameters(), nameAt);
        if (!n.getTypeParameters().isEmpty()) parts.add(typeParameters);
        if (n instanceof MethodDeclaration) {
            Type returnType = ((MethodDeclaration) n).getType();
            parts.add(part(returnType, () -> type(returnType)));
        }
        if (n.getTypeParameters().isEmpty()) parts.add(group(nameAt, nameAt, () -> ASTFactory.composite(JavaElementType.TYPE_PARAMETER_LIST)));
        Part parameters = parameterList(n.getParameters(), end(n.getName()));
        parts.add(parameters);
        int afterParameters = parameters == null ? end(n.getName()) : parameters.to;
        parts.add(referenceList(JavaElementType.THROWS_LIST, "throws", referenceTypes(n.getThrownExceptions()), afterParameters));
        if (n instanceof MethodDeclaration) ((MethodDeclaration) n).getBody().ifPresent(b -> parts.add(part(b)));
        if (n instanceof ConstructorDeclaration) parts.add(part(((ConstructorDeclaration) n).getBody()));
        return compose(JavaElementType.METHOD, start(n), end(n), parts);
    }

    private static NodeList<ClassOrInterfaceType> referenceTypes(NodeList<? extends Type> types) {
        NodeList<ClassOrInterfaceType> result = new NodeList<>();
        for (Type t : types) {
            if (t instanceof ClassOrInterfaceType) result.add((ClassOrInterfaceType) t);
        }
        return result;
    }

    // ---- types and references

    private TreeElement type(Type t) {
        List<Part> parts = new ArrayList<>();
        if (t instanceof ClassOrInterfaceType) {
            parts.add(part(t, () -> reference((ClassOrInterfaceType) t)));
        } else if (t instanceof ArrayType) {
            Type component = ((ArrayType) t).getComponentType();
            if (placed(component)) parts.add(part(component, () -> type(component)));
        } else if (t instanceof WildcardType) {
            ((WildcardType) t).getExtendedType().ifPresent(b -> parts.add(part(b, () -> type(b))));
            ((WildcardType) t).getSuperType().ifPresent(b -> parts.add(part(b, () -> type(b))));
        } else {
            for (Node child : t.getChildNodes()) {
                if (child instanceof Type && placed(child)) parts.add(part(child, () -> type((Type) child)));
            }
        }
        return compose(JavaElementType.TYPE, start(t), end(t), parts);
    }

    private TreeElement reference(ClassOrInterfaceType t) {
        List<Part> parts = new ArrayList<>();
        t.getScope().ifPresent(scope -> parts.add(part(scope, () -> reference(scope))));
        t.getTypeArguments().ifPresent(arguments -> {
            int from = find("<", end(t.getName()), end(t));
            int to = end(t);
            List<Part> typeParts = new ArrayList<>();
            for (Type a : arguments) if (placed(a)) typeParts.add(part(a, () -> type(a)));
            if (from >= 0) parts.add(group(from, to, () -> compose(JavaElementType.REFERENCE_PARAMETER_LIST, from, to, typeParts)));
        });
        if (t.getTypeArguments().isEmpty()) {
            int at = end(t.getName());
            parts.add(group(at, at, () -> ASTFactory.composite(JavaElementType.REFERENCE_PARAMETER_LIST)));
        }
        return compose(JavaElementType.JAVA_CODE_REFERENCE, start(t), end(t), parts);
    }

    private TreeElement name(Name name) {
        List<Part> parts = new ArrayList<>();
        name.getQualifier().ifPresent(q -> {
            if (placed(q)) parts.add(part(q, () -> name(q)));
        });
        return compose(JavaElementType.JAVA_CODE_REFERENCE, start(name), end(name), parts);
    }

    // ---- annotations

    private TreeElement annotation(AnnotationExpr a) {
        List<Part> parts = new ArrayList<>();
        parts.add(part(a.getName(), () -> name(a.getName())));
        int afterName = end(a.getName());
        if (a instanceof MarkerAnnotationExpr) {
            parts.add(group(afterName, afterName, () -> ASTFactory.composite(JavaElementType.ANNOTATION_PARAMETER_LIST)));
        } else if (a instanceof SingleMemberAnnotationExpr) {
            Expression value = ((SingleMemberAnnotationExpr) a).getMemberValue();
            int to = end(a);
            parts.add(group(afterName, to, () -> compose(JavaElementType.ANNOTATION_PARAMETER_LIST, afterName, to,
                    List.of(part(value, () -> compose(JavaElementType.NAME_VALUE_PAIR, start(value), end(value),
                            List.of(part(value, () -> memberValue(value)))))))));
        } else if (a instanceof NormalAnnotationExpr) {
            int to = end(a);
            List<Part> pairs = new ArrayList<>();
            for (MemberValuePair pair : ((NormalAnnotationExpr) a).getPairs()) {
                pairs.add(part(pair, () -> compose(JavaElementType.NAME_VALUE_PAIR, start(pair), end(pair),
                        List.of(part(pair.getValue(), () -> memberValue(pair.getValue()))))));
            }
            parts.add(group(afterName, to, () -> compose(JavaElementType.ANNOTATION_PARAMETER_LIST, afterName, to, pairs)));
        }
        return compose(JavaElementType.ANNOTATION, start(a), end(a), parts);
    }

    private TreeElement memberValue(Expression value) {
        if (value instanceof ArrayInitializerExpr) {
            List<Part> parts = new ArrayList<>();
            for (Expression e : ((ArrayInitializerExpr) value).getValues()) parts.add(part(e, () -> memberValue(e)));
            return compose(JavaElementType.ANNOTATION_ARRAY_INITIALIZER, start(value), end(value), parts);
        }
        return build(value);
    }

    // ---- statements and expressions

    private TreeElement localVariables(VariableDeclarationExpr declaration, int from, int to) {
        List<Part> parts = new ArrayList<>();
        NodeList<VariableDeclarator> variables = declaration.getVariables();
        for (int i = 0; i < variables.size(); i++) {
            VariableDeclarator v = variables.get(i);
            boolean first = i == 0;
            int vFrom = first ? start(declaration) : start(v);
            int vTo = end(v);
            parts.add(group(vFrom, vTo, () -> {
                List<Part> variableParts = new ArrayList<>();
                if (first) {
                    variableParts.add(modifierList(declaration, vFrom));
                    if (placed(v.getType())) variableParts.add(part(v.getType(), () -> type(v.getType())));
                }
                v.getInitializer().ifPresent(init -> variableParts.add(part(init)));
                return compose(JavaElementType.LOCAL_VARIABLE, vFrom, vTo, variableParts);
            }));
        }
        return compose(JavaElementType.DECLARATION_STATEMENT, from, to, parts);
    }

    private Part argumentList(NodeList<Expression> arguments, int searchFrom, int limit) {
        int open = find("(", searchFrom, limit);
        if (open < 0) return null;
        int close = arguments.isEmpty() || !placed(arguments.getLast().get())
                ? find(")", open, limit) : find(")", end(arguments.getLast().get()), limit);
        List<Part> parts = new ArrayList<>();
        for (Expression a : arguments) if (placed(a)) parts.add(part(a));
        return group(open, close + 1, () -> compose(JavaElementType.EXPRESSION_LIST, open, close + 1, parts));
    }

    private TreeElement methodCall(MethodCallExpr call) {
        List<Part> parts = new ArrayList<>();
        int nameEnd = end(call.getName());
        int from = start(call);
        List<Part> referenceParts = new ArrayList<>();
        call.getScope().ifPresent(scope -> referenceParts.add(part(scope)));
        call.getTypeArguments().ifPresent(arguments -> {
            if (!arguments.isEmpty() && placed(arguments.get(0))) {
                int open = findBack("<", start(arguments.get(0)), from);
                int close = find(">", end(arguments.getLast().get()), nameEnd) + 1;
                List<Part> typeParts = new ArrayList<>();
                for (Type a : arguments) typeParts.add(part(a, () -> type(a)));
                referenceParts.add(group(open, close, () -> compose(JavaElementType.REFERENCE_PARAMETER_LIST, open, close, typeParts)));
            }
        });
        parts.add(group(from, nameEnd, () -> compose(JavaElementType.REFERENCE_EXPRESSION, from, nameEnd, referenceParts)));
        parts.add(argumentList(call.getArguments(), nameEnd, end(call)));
        return compose(JavaElementType.METHOD_CALL_EXPRESSION, from, end(call), parts);
    }

    private TreeElement newExpression(ObjectCreationExpr n) {
        List<Part> parts = new ArrayList<>();
        n.getScope().ifPresent(scope -> parts.add(part(scope)));
        ClassOrInterfaceType type = n.getType();
        if (n.getAnonymousClassBody().isPresent()) {
            int from = start(type);
            int to = end(n);
            parts.add(group(from, to, () -> {
                List<Part> classParts = new ArrayList<>();
                classParts.add(part(type, () -> reference(type)));
                classParts.add(argumentList(n.getArguments(), end(type), to));
                for (BodyDeclaration<?> member : n.getAnonymousClassBody().get()) members(member, classParts);
                return compose(JavaElementType.ANONYMOUS_CLASS, from, to, classParts);
            }));
        } else {
            parts.add(part(type, () -> reference(type)));
            parts.add(argumentList(n.getArguments(), end(type), end(n)));
        }
        return compose(JavaElementType.NEW_EXPRESSION, start(n), end(n), parts);
    }

    private TreeElement lambda(LambdaExpr n) {
        List<Part> parts = new ArrayList<>();
        NodeList<Parameter> parameters = n.getParameters();
        int from = start(n);
        int arrow = find("->", from, end(n));
        int to = arrow < 0 ? from : arrow;
        while (to > from && skippable(to - 1)) to--;
        int listTo = to;
        List<Part> parameterParts = new ArrayList<>();
        for (Parameter p : parameters) if (placed(p)) parameterParts.add(part(p));
        parts.add(group(from, listTo, () -> compose(JavaElementType.PARAMETER_LIST, from, listTo, parameterParts)));
        if (n.getExpressionBody().isPresent()) parts.add(part(n.getExpressionBody().get()));
        else parts.add(part(n.getBody()));
        return compose(JavaElementType.LAMBDA_EXPRESSION, from, end(n), parts);
    }

    private TreeElement build(Node n) {
        if (n instanceof TypeDeclaration) return typeDeclaration((TypeDeclaration<?>) n);
        if (n instanceof AnnotationMemberDeclaration) {
            AnnotationMemberDeclaration m = (AnnotationMemberDeclaration) n;
            List<Part> parts = new ArrayList<>();
            parts.add(modifierList(m, start(m)));
            parts.add(part(m.getType(), () -> type(m.getType())));
            Part parameters = parameterList(new NodeList<>(), end(m.getName()));
            parts.add(parameters);
            m.getDefaultValue().ifPresent(v -> parts.add(part(v, () -> memberValue(v))));
            return compose(JavaElementType.ANNOTATION_METHOD, start(m), end(m), parts);
        }
        if (n instanceof CallableDeclaration) return method((CallableDeclaration<?>) n);
        if (n instanceof FieldDeclaration) {
            FieldDeclaration f = (FieldDeclaration) n;
            VariableDeclarator v = f.getVariable(0);
            return variable(JavaElementType.FIELD, f, v.getType(), v.getInitializer().orElse(null));
        }
        if (n instanceof EnumConstantDeclaration) {
            EnumConstantDeclaration c = (EnumConstantDeclaration) n;
            List<Part> parts = new ArrayList<>();
            parts.add(modifierList(c, start(c)));
            int afterName = end(c.getName());
            if (nextSignificant(afterName) < end(c) && text(nextSignificant(afterName)).equals("(")) {
                parts.add(argumentList(c.getArguments(), afterName, end(c)));
            }
            if (!c.getClassBody().isEmpty()) {
                int open = find("{", afterName, end(c));
                int to = end(c);
                parts.add(group(open, to, () -> {
                    List<Part> classParts = new ArrayList<>();
                    for (BodyDeclaration<?> member : c.getClassBody()) members(member, classParts);
                    return compose(JavaElementType.ANONYMOUS_CLASS, open, to, classParts);
                }));
            }
            return compose(JavaElementType.ENUM_CONSTANT, start(c), end(c), parts);
        }
        if (n instanceof InitializerDeclaration) {
            InitializerDeclaration i = (InitializerDeclaration) n;
            int from = start(i);
            int listTo = i.isStatic() ? from + 1 : from;
            return compose(JavaElementType.CLASS_INITIALIZER, from, end(i), List.of(
                    group(from, listTo, () -> compose(JavaElementType.MODIFIER_LIST, from, listTo, List.of())),
                    part(i.getBody())));
        }
        if (n instanceof Parameter) {
            Parameter p = (Parameter) n;
            return variable(JavaElementType.PARAMETER, p, p.getType(), null);
        }
        if (n instanceof TypeParameter) {
            TypeParameter t = (TypeParameter) n;
            int afterName = end(t.getName());
            return compose(JavaElementType.TYPE_PARAMETER, start(t), end(t),
                    List.of(referenceList(JavaElementType.EXTENDS_BOUND_LIST, "extends", t.getTypeBound(), afterName)));
        }
        if (n instanceof Type) return type((Type) n);
        if (n instanceof Name) return name((Name) n);
        if (n instanceof AnnotationExpr) return annotation((AnnotationExpr) n);
        if (n instanceof BlockStmt) return generic(JavaElementType.CODE_BLOCK, n);
        if (n instanceof ReturnStmt) return generic(JavaElementType.RETURN_STATEMENT, n);
        if (n instanceof ExpressionStmt) {
            Expression e = ((ExpressionStmt) n).getExpression();
            if (e instanceof VariableDeclarationExpr) return localVariables((VariableDeclarationExpr) e, start(n), end(n));
            return generic(JavaElementType.EXPRESSION_STATEMENT, n);
        }
        if (n instanceof LocalClassDeclarationStmt) return generic(JavaElementType.DECLARATION_STATEMENT, n);
        if (n instanceof VariableDeclarationExpr) return localVariables((VariableDeclarationExpr) n, start(n), end(n));
        if (n instanceof LiteralExpr) return generic(JavaElementType.LITERAL_EXPRESSION, n);
        if (n instanceof NameExpr || n instanceof FieldAccessExpr) return generic(JavaElementType.REFERENCE_EXPRESSION, n);
        if (n instanceof MethodCallExpr) return methodCall((MethodCallExpr) n);
        if (n instanceof ObjectCreationExpr) return newExpression((ObjectCreationExpr) n);
        if (n instanceof ArrayCreationExpr) return generic(JavaElementType.NEW_EXPRESSION, n);
        if (n instanceof ClassExpr) return generic(JavaElementType.CLASS_OBJECT_ACCESS_EXPRESSION, n);
        if (n instanceof BinaryExpr) return generic(JavaElementType.BINARY_EXPRESSION, n);
        if (n instanceof LambdaExpr) return lambda((LambdaExpr) n);
        if (n instanceof MethodReferenceExpr) return generic(JavaElementType.METHOD_REF_EXPRESSION, n);
        if (n instanceof ArrayInitializerExpr) return generic(JavaElementType.ARRAY_INITIALIZER_EXPRESSION, n);
        if (n instanceof TypeExpr) return type(((TypeExpr) n).getType());
        // Expressions without a case above all become a plain EXPRESSION. This covers assignment,
        // unary, conditional, cast, instanceof, array access, parentheses, this and super. The
        // IntelliJ Platform gives each of these its own element type, such as
        // ASSIGNMENT_EXPRESSION, CONDITIONAL_EXPRESSION or THIS_EXPRESSION.
        if (n instanceof Expression) return generic(JavaElementType.EXPRESSION, n);
        // Statements other than blocks, returns, expression statements and local class
        // declarations become a plain STATEMENT. The IntelliJ Platform gives if, for, while, try,
        // switch and the other statements their own element types, such as IF_STATEMENT or
        // TRY_STATEMENT.
        if (n instanceof com.github.javaparser.ast.stmt.Statement) return generic(JavaElementType.STATEMENT, n);
        return generic(JavaElementType.EXPRESSION, n);
    }
}
