// Part of the Groovy stand-in: the tree of a Groovy text from the positions that Groovy's own parser gives its AST nodes
// (statements, calls with their arguments and closures, named arguments, assignments, literals); the text between them
// becomes blank or plain leaves.
package org.jetbrains.plugins.groovy.lang.psi.impl;

import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.xml.impl.SpanTree;
import org.codehaus.groovy.ast.ASTNode;
import org.codehaus.groovy.ast.expr.ArgumentListExpression;
import org.codehaus.groovy.ast.expr.BinaryExpression;
import org.codehaus.groovy.ast.expr.ClosureExpression;
import org.codehaus.groovy.ast.expr.ConstantExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.GStringExpression;
import org.codehaus.groovy.ast.expr.MapEntryExpression;
import org.codehaus.groovy.ast.expr.MapExpression;
import org.codehaus.groovy.ast.expr.MethodCallExpression;
import org.codehaus.groovy.ast.expr.TupleExpression;
import org.codehaus.groovy.ast.stmt.BlockStatement;
import org.codehaus.groovy.ast.stmt.ExpressionStatement;
import org.codehaus.groovy.ast.stmt.Statement;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.Phases;
import org.codehaus.groovy.control.SourceUnit;
import org.jetbrains.plugins.groovy.GroovyLanguage;
import org.jetbrains.plugins.groovy.lang.psi.GroovyElementTypes;

import java.util.ArrayList;
import java.util.List;

public final class GroovyTreeBuilder {
    public static final IFileElementType FILE = new IFileElementType("Groovy file", GroovyLanguage.INSTANCE);
    public static final IElementType STATEMENT = type("STATEMENT");
    public static final IElementType EXPRESSION = type("EXPRESSION");
    public static final IElementType METHOD_CALL = type("METHOD_CALL");
    public static final IElementType REFERENCE = type("REFERENCE");
    public static final IElementType ARGUMENTS = type("ARGUMENTS");
    public static final IElementType NAMED_ARGUMENT = type("NAMED_ARGUMENT");
    public static final IElementType CLOSURE = type("CLOSURE");
    public static final IElementType ASSIGNMENT = type("ASSIGNMENT");
    public static final IElementType LITERAL = type("LITERAL");
    public static final IElementType LBRACE = type("LBRACE");
    public static final IElementType RBRACE = type("RBRACE");
    public static final IElementType TOKEN = type("TOKEN");
    public static final IElementType WHITE_SPACE = new SpanTree.BlankType("WHITE_SPACE", GroovyLanguage.INSTANCE);

    private static IElementType type(String name) {
        return new IElementType(name, GroovyLanguage.INSTANCE);
    }

    private final String text;
    private final int[] lineStarts;

    private GroovyTreeBuilder(String text) {
        this.text = text;
        List<Integer> starts = new ArrayList<>(List.of(0));
        for (int i = 0; i < text.length(); i++) if (text.charAt(i) == '\n') starts.add(i + 1);
        lineStarts = starts.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The statements of a script, as Groovy's parser reads them; null where it rejects the text. */
    static List<Statement> parse(String text) {
        try {
            CompilationUnit unit = new CompilationUnit();
            SourceUnit source = unit.addSource("script.groovy", text);
            unit.compile(Phases.CONVERSION);
            return source.getAST().getStatementBlock().getStatements();
        } catch (RuntimeException | LinkageError rejected) {
            return null;
        }
    }

    public static void build(CompositeElement root, CharSequence chars) {
        GroovyTreeBuilder builder = new GroovyTreeBuilder(chars.toString());
        List<SpanTree> spans = new ArrayList<>();
        // Text that Groovy's parser rejects gets no statement nodes, only gap leaves, unlike the
        // plug-in's parser, which still builds a tree with error elements.
        List<Statement> statements = parse(builder.text);
        if (statements != null) for (Statement statement : statements) builder.add(spans, builder.statement(statement));
        SpanTree.fill(root, spans, chars, GroovyTreeBuilder::gap);
    }

    /**
     * Comments fall into gaps and become TOKEN leaves, not comment elements as in the plug-in.
     */
    private static void gap(CharSequence text, int from, int to, CompositeElement into) {
        String part = text.subSequence(from, to).toString();
        if (part.isBlank()) {
            SpanTree.leaf(into, part.contains("\n") ? GroovyElementTypes.NL : WHITE_SPACE, text, from, to);
        } else {
            SpanTree.leaf(into, TOKEN, text, from, to);
        }
    }

    private int start(ASTNode node) {
        return offset(node.getLineNumber(), node.getColumnNumber());
    }

    private int end(ASTNode node) {
        return offset(node.getLastLineNumber(), node.getLastColumnNumber());
    }

    private int offset(int line, int column) {
        if (line < 1 || line > lineStarts.length || column < 1) return -1;
        return Math.min(lineStarts[line - 1] + column - 1, text.length());
    }

    private void add(List<SpanTree> into, SpanTree span) {
        if (span != null) into.add(span);
    }

    private SpanTree statement(Statement statement) {
        // Only expression statements get an inner structure; if, for and other statements stay one
        // flat STATEMENT node, whereas the plug-in builds their full tree.
        if (statement instanceof ExpressionStatement expression) return expression(expression.getExpression());
        int start = start(statement);
        int end = end(statement);
        return start < 0 || end < start ? null : SpanTree.node(STATEMENT, start, end);
    }

    private SpanTree expression(Expression expression) {
        int start = start(expression);
        int end = end(expression);
        if (start < 0 || end < start) return null;
        if (expression instanceof MethodCallExpression call) return call(call, start, end);
        if (expression instanceof ClosureExpression closure) {
            SpanTree node = SpanTree.node(CLOSURE, start, end);
            node.add(SpanTree.leaf(LBRACE, start, start + 1));
            if (closure.getCode() instanceof BlockStatement block) {
                for (Statement statement : block.getStatements()) add(node.children, statement(statement));
            }
            node.add(SpanTree.leaf(RBRACE, end - 1, end));
            return node;
        }
        // Only a plain = counts: a += b stays a plain expression, though the plug-in treats it as
        // an assignment. def x = 1, which Groovy's AST models as a binary =, becomes an assignment
        // here, whereas the plug-in gives a variable declaration.
        if (expression instanceof BinaryExpression binary && "=".equals(binary.getOperation().getText())) {
            SpanTree node = SpanTree.node(ASSIGNMENT, start, end);
            add(node.children, expression(binary.getLeftExpression()));
            add(node.children, expression(binary.getRightExpression()));
            return node;
        }
        if (expression instanceof ConstantExpression || expression instanceof GStringExpression) return SpanTree.node(LITERAL, start, end);
        return SpanTree.node(EXPRESSION, start, end);
    }

    /** A call: its receiver (a call it is chained to), the method's name, the arguments in parentheses or after the name, its closures. */
    private SpanTree call(MethodCallExpression call, int start, int end) {
        SpanTree node = SpanTree.node(METHOD_CALL, start, end);
        int pos = start;
        if (!call.isImplicitThis()) {
            SpanTree receiver = expression(call.getObjectExpression());
            if (receiver != null) {
                node.add(receiver);
                pos = receiver.end;
            }
        }
        String name = call.getMethodAsString();
        int nameStart = name == null ? -1 : text.indexOf(name, pos);
        if (nameStart >= 0 && nameStart < end) {
            node.add(SpanTree.leaf(REFERENCE, nameStart, nameStart + name.length()));
            pos = nameStart + name.length();
        }
        List<Expression> arguments = call.getArguments() instanceof TupleExpression tuple ? tuple.getExpressions() : List.of();
        SpanTree list = SpanTree.node(ARGUMENTS, pos, pos);
        List<SpanTree> closures = new ArrayList<>();
        for (Expression argument : arguments) {
            // Every closure becomes a closure argument placed after the list, even one written
            // inside the parentheses, which the plug-in counts among the expression arguments.
            if (argument instanceof ClosureExpression) {
                add(closures, expression(argument));
            } else if (argument instanceof MapExpression map) {
                for (MapEntryExpression entry : map.getMapEntryExpressions()) {
                    int from = start(entry.getKeyExpression());
                    int to = end(entry.getValueExpression());
                    if (from < 0 || to < from) continue;
                    SpanTree named = list.add(SpanTree.node(NAMED_ARGUMENT, from, to));
                    named.add(SpanTree.leaf(REFERENCE, from, end(entry.getKeyExpression())));
                    add(named.children, expression(entry.getValueExpression()));
                }
            } else {
                add(list.children, expression(argument));
            }
        }
        int listEnd = pos;
        for (SpanTree child : list.children) listEnd = Math.max(listEnd, child.end);
        int open = skipBlank(pos, end);
        if (open < end && text.charAt(open) == '(') {
            int close = text.indexOf(')', Math.max(listEnd, open));
            if (close >= 0 && close < end) listEnd = close + 1;
        }
        list.end = listEnd;
        node.add(list);
        node.children.addAll(closures);
        return node;
    }

    private int skipBlank(int from, int limit) {
        int i = from;
        while (i < limit && Character.isWhitespace(text.charAt(i))) i++;
        return i;
    }
}
