/*
 * Turns statement text into a tree of app.calc nodes in two stages. The constructor splits the
 * text into tokens, recording each start offset in a parallel list, and rejects any character
 * outside the grammar. parse() then walks the tokens by recursive descent, one method per grammar
 * level, all sharing the cursor next. Each binary level returns a chain: its head holds the first
 * operand, and each later node holds the operator that joins it plus the next operand. Errors
 * quote the whole text and a one-based position.
 */
package app.expr;

import java.util.ArrayList;

import app.calc.AddSubtractOperation;
import app.calc.AndNode;
import app.calc.ArithOperator;
import app.calc.ArithmeticNode;
import app.calc.BaseExpression;
import app.calc.BitwiseAndOperation;
import app.calc.BitwiseNotOperation;
import app.calc.BitwiseOperator;
import app.calc.BoundCheck;
import app.calc.ConditionalFunction;
import app.calc.Constant;
import app.calc.NotNode;
import app.calc.Operator;
import app.calc.OrNode;
import app.calc.ShiftOperator;
import app.convert.ExpressionException;

/**
 * Recursive descent parser of statements, from the loosest operators to
 * the tightest:
 *
 * <pre>
 * statement := bitor
 * bitor     := bitand { ("|" | "^") bitand }
 * bitand    := shift { "&amp;" shift }
 * shift     := additive { ("&lt;&lt;" | "&gt;&gt;") additive }
 * additive  := [sign] term { ("+" | "-") [sign] term }
 * term      := unary { ("*" | "/" | "%") unary }
 * unary     := ["~"] primary
 * primary   := number | "$" address | "$" slave "$" address
 *            | "(" bitor ")" | "if" "(" condition "," bitor ["," bitor] ")"
 * condition := and { "||" and }
 * and       := not { "&amp;&amp;" not }
 * not       := "!" not | bitor "&lt;" bitor | "(" condition ")"
 * </pre>
 */
final class StatementParser {
    private final String text;
    private final ArrayList tokens = new ArrayList();
    private final ArrayList positions = new ArrayList();
    /**
     * Index of the next unread token. It only moves forward, except where parseNot rewinds it.
     */
    private int next;

    StatementParser(String text) throws ExpressionException {
        this.text = text;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (Character.isDigit(c) || c == '.') {
                while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
                    i++;
                // An exponent marker swallows an optional sign and any digits. A bare "1e" still
                // forms a token, and parsePrimary reports it as invalid.
                if (i < text.length() && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
                    i++;
                    if (i < text.length() && (text.charAt(i) == '+' || text.charAt(i) == '-'))
                        i++;
                    while (i < text.length() && Character.isDigit(text.charAt(i)))
                        i++;
                }
            } else if (Character.isLetter(c)) {
                // A run of letters is one token. Only "if" is accepted later; any other word fails
                // as unexpected.
                while (i < text.length() && Character.isLetter(text.charAt(i)))
                    i++;
            } else if (i + 1 < text.length() && "<<>>&&||".indexOf(text.substring(i, i + 2)) % 2 == 0) {
                i += 2;
            } else if ("()~*/%+-&^|<!,$".indexOf(c) >= 0) {
                i++;
            } else {
                throw new ExpressionException("Statement [" + text + "]: unexpected character '" + c
                        + "' at position " + (i + 1));
            }
            // Whitespace skips this step through continue, so only real tokens get a token and a
            // position.
            tokens.add(text.substring(start, i));
            positions.add(Integer.valueOf(start));
        }
    }

    /**
     * @return the tree of the whole statement
     * @throws ExpressionException at the first syntax error
     */
    BaseExpression parse() throws ExpressionException {
        BaseExpression statement = parseBitor();
        // Tokens left after a full statement, as in "1 2", are reported at the first one left
        // over.
        if (next < tokens.size())
            throw error("unexpected '" + peek() + "'");
        return statement;
    }

    /**
     * Chains are built left to right. last always points at the tail, so each new node is appended
     * in source order.
     */
    private BitwiseOperator parseBitor() throws ExpressionException {
        BitwiseOperator head = new BitwiseOperator(parseBitand());
        BitwiseOperator last = head;
        while (peek().equals("|") || peek().equals("^")) {
            Operator op = new Operator(take());
            BitwiseOperator node = new BitwiseOperator(parseBitand());
            node.setOperator(op);
            last.setNext(node);
            last = node;
        }
        return head;
    }

    private BaseExpression parseBitand() throws ExpressionException {
        BitwiseAndOperation head = new BitwiseAndOperation(parseShift());
        BitwiseAndOperation last = head;
        while (peek().equals("&")) {
            Operator op = new Operator(take());
            BitwiseAndOperation node = new BitwiseAndOperation(parseShift());
            node.setOperator(op);
            last.setNext(node);
            last = node;
        }
        return head;
    }

    private BaseExpression parseShift() throws ExpressionException {
        ShiftOperator head = new ShiftOperator(parseAdditive());
        ShiftOperator last = head;
        while (peek().equals("<<") || peek().equals(">>")) {
            Operator op = new Operator(take());
            ShiftOperator node = new ShiftOperator(parseAdditive());
            node.setOperator(op);
            last.setNext(node);
            last = node;
        }
        return head;
    }

    private BaseExpression parseAdditive() throws ExpressionException {
        // A sign may open any term, so "-1 - -2" parses as sign '-' on 1, then operator '-' with
        // sign '-' on 2.
        Constant headSign = parseSign();
        AddSubtractOperation head = new AddSubtractOperation(parseTerm(), headSign);
        AddSubtractOperation last = head;
        while (peek().equals("+") || peek().equals("-")) {
            Constant op = new Constant(take());
            Constant sign = parseSign();
            AddSubtractOperation node = new AddSubtractOperation(parseTerm(), sign);
            node.setSecondOperator(op);
            last.setNext(node);
            last = node;
        }
        return head;
    }

    /** @return the sign before a term, or null if it has none */
    private Constant parseSign() {
        return peek().equals("+") || peek().equals("-") ? new Constant(take()) : null;
    }

    /**
     * The operands of * / % come from parseUnary, which accepts no sign. So "2*-3" fails with
     * "unexpected '-' at position 3".
     */
    private ArithmeticNode parseTerm() throws ExpressionException {
        ArithmeticNode head = new ArithmeticNode(parseUnary());
        ArithmeticNode last = head;
        while (peek().equals("*") || peek().equals("/") || peek().equals("%")) {
            ArithOperator op = new ArithOperator(take());
            ArithmeticNode node = new ArithmeticNode(parseUnary());
            node.setOperator(op);
            last.setNext(node);
            last = node;
        }
        return head;
    }

    private BaseExpression parseUnary() throws ExpressionException {
        // Only one '~' is allowed. In "~~1" the second '~' reaches parsePrimary and is rejected.
        if (peek().equals("~")) {
            take();
            return new BitwiseNotOperation(parsePrimary(), true);
        }
        return parsePrimary();
    }

    private BaseExpression parsePrimary() throws ExpressionException {
        String token = peek();
        if (token.equals("(")) {
            take();
            BaseExpression inner = parseBitor();
            expect(")");
            return inner;
        } else if (token.equals("$")) {
            take();
            // "$5" gives address 5 in the slave being evaluated. "$2$5" gives address 5 in slave
            // 2.
            int first = parseInt();
            if (!peek().equals("$"))
                return new RegisterReference(-1, first);
            take();
            return new RegisterReference(first, parseInt());
        } else if (token.equals("if")) {
            take();
            expect("(");
            ConditionalFunction conditional = new ConditionalFunction(parseCondition());
            expect(",");
            conditional.setFirst(parseBitor());
            // The second branch is optional. Without it, setSecond is never called.
            if (peek().equals(",")) {
                take();
                conditional.setSecond(parseBitor());
            }
            expect(")");
            return conditional;
        } else if (token.length() > 0 && (Character.isDigit(token.charAt(0)) || token.charAt(0) == '.')) {
            take();
            try {
                // "12" becomes a Long, while "12.0" and "1e3" become Doubles. A Long too big for
                // 64 bits, such as twenty nines, fails here.
                if (token.indexOf('.') < 0 && token.indexOf('e') < 0 && token.indexOf('E') < 0)
                    return new NumberLiteral(Long.valueOf(token));
                return new NumberLiteral(Double.valueOf(token));
            } catch (NumberFormatException e) {
                // take() has already advanced the cursor, so next - 1 points the error at the
                // number itself.
                throw error(next - 1, "invalid number '" + token + "'");
            }
        }
        // peek() returns "" only past the last token. The error then falls at text.length(),
        // reported as one past the end.
        throw error(token.equals("") ? "incomplete statement" : "unexpected '" + token + "'");
    }

    private int parseInt() throws ExpressionException {
        String token = peek();
        try {
            // The cursor advances only when the token parses. "$x" or "$1.5" therefore reports its
            // position at the bad token.
            int n = Integer.parseInt(token);
            take();
            return n;
        } catch (NumberFormatException e) {
            throw error("register address expected after '$'");
        }
    }

    private OrNode parseCondition() throws ExpressionException {
        OrNode head = new OrNode(parseAnd());
        OrNode last = head;
        while (peek().equals("||")) {
            take();
            OrNode node = new OrNode(parseAnd());
            last.setNext(node);
            last = node;
        }
        return head;
    }

    private AndNode parseAnd() throws ExpressionException {
        AndNode head = new AndNode(parseNot());
        AndNode last = head;
        while (peek().equals("&&")) {
            take();
            AndNode node = new AndNode(parseNot());
            last.setNext(node);
            last = node;
        }
        return head;
    }

    private NotNode parseNot() throws ExpressionException {
        if (peek().equals("!")) {
            take();
            return new NotNode(parseNot(), true);
        }
        // A comparison is tried first, because a leading "(" may open either an operand, as in
        // "($1+1) < 2", or a nested condition, as in "($1<2 || $2<3)".
        int start = next;
        try {
            BoundCheck compare = new BoundCheck();
            BitwiseOperator left = parseBitor();
            expect("<");
            compare.setOperands(left, parseBitor());
            return new NotNode(compare, false);
        } catch (ExpressionException e) {
            // Only when the failed attempt began at "(" is the cursor rewound past it to parse a
            // parenthesised condition. The first error is then discarded; in every other case it
            // is rethrown.
            if (start >= tokens.size() || !tokens.get(start).equals("("))
                throw e;
            next = start + 1;
            OrNode inner = parseCondition();
            expect(")");
            return new NotNode(inner, false);
        }
    }

    private String peek() {
        // Returning "" at the end lets every loop stop and every expect fail without a bounds
        // check.
        return next < tokens.size() ? (String) tokens.get(next) : "";
    }

    private String take() {
        return (String) tokens.get(next++);
    }

    private void expect(String token) throws ExpressionException {
        if (!peek().equals(token))
            throw error("'" + token + "' expected");
        take();
    }

    private ExpressionException error(String message) {
        return error(next, message);
    }

    private ExpressionException error(int token, String message) {
        // A token index past the end maps to the text length, and one is added so positions are
        // one-based.
        int position = token < positions.size() ? ((Integer) positions.get(token)).intValue() : text.length();
        return new ExpressionException("Statement [" + text + "]: " + message + " at position " + (position + 1));
    }
}
