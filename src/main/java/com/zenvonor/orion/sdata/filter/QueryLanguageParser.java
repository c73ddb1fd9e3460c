/*
 * Turns filter text into a QueryExpression tree by precedence climbing over the token list
 * produced by Tokenizer. Each parse resets tokenIndex, the single cursor that every helper
 * advances as it consumes tokens, so an instance cannot run two parses at once. parseExpression
 * reads one term, then folds in infix operators up to the allowed precedence, recursing with a
 * tighter limit for each right operand. Calls, IN lists, brackets and BETWEEN are handled by
 * parseArguments, parsePrefixOperator and finishBetween, and any missing or leftover token raises
 * MalformedURLQueryException.
 */
package com.zenvonor.orion.sdata.filter;

import com.zenvonor.orion.sdata.servlet.MalformedURLQueryException;
import com.zenvonor.swt.common.filter.ExpressionType;
import com.zenvonor.swt.common.filter.Operator;
import com.zenvonor.swt.common.filter.OperatorCode;
import com.zenvonor.swt.common.filter.QueryExpression;

import java.util.List;

public class QueryLanguageParser {

    /**
     * Lower numbers bind tighter; this loosest limit is used at the top level and for each call or
     * IN argument, so there every infix operator up to 8 is accepted.
     */
    private static final int MAX_PRECEDENCE = 8;

    private int tokenIndex;
    
    public QueryExpression parse(final String text) {
        // Null text yields a null tree rather than an error.
        if (text == null)
            return null;

        final List<Token> tokens = Tokenizer.tokenize(text);
        this.tokenIndex = 0;
        QueryExpression expression = parseExpression(tokens, MAX_PRECEDENCE);
       // if we parsed the whole thing, we are done
        if (tokenIndex == tokens.size()) {
            return expression;
        } else {
            // should have reached the end
            throw new MalformedURLQueryException(String.format("invalid expression: unexpected token at %s", tokens.get(tokenIndex).remainingText()));
        }
    }

    private QueryExpression parseExpression(final List<Token> tokens, final Integer precedence) {
        // first term
       QueryExpression expression = parseTerm(tokens);

       // then rhs
        while (tokenIndex < tokens.size()) {
            final Token token = tokens.get(tokenIndex);
            final Operator op;
            if (token.value() instanceof Operator) {
                op = (Operator) token.value();
            } else {
                // A token that is not an Operator object is looked up by its text, so a word can
                // still act as an infix operator.
                op = Operator.lookup(token.value() + "");
            }

            // The right operand is parsed with the limit set to this operator's precedence minus
            // 1, so an equal-precedence operator after it is left to this loop. That makes a - b -
            // c parse as (a - b) - c.
            if (op != null && op.isInfix() && op.getPrecedence() <= precedence) {
                tokenIndex += 1;

                if (op.getCode() == OperatorCode.In) {
                    if (tokenIndex == tokens.size() || !tokens.get(tokenIndex).matches(OperatorCode.OpenParen))
                        throw new MalformedURLQueryException(String.format("invalid expression: '(' expected after %s", token.remainingText()));

                   tokenIndex += 1;
                    // The IN node is built from the tested value, and parseArguments then adds
                    // each bracketed list item as an argument after it.
                    expression = new QueryExpression(expression, op, null);
                    parseArguments(tokens, token, expression);
                } else {
                    final QueryExpression arg = parseExpression(tokens, op.getPrecedence() - 1);
                    expression = new QueryExpression(expression, op, arg);
                    // After the lower bound, finishBetween requires an 'and' token and adds the
                    // upper bound, giving the node its three operands.
                    if (op.getCode() == OperatorCode.Between) {
                        finishBetween(tokens, expression, op.getPrecedence());
                    }
                }

                // if operator is not associative, let's not further add any
                // operator of the same priority
                if (!op.isAssociative() && op.getPrecedence().compareTo(precedence) == 0)
                    break;
            } else {
                break; // terminate
            }
        }

        return expression;
    }

    private void finishBetween(final List<Token> tokens, final QueryExpression expression, final Integer precedence) {
        if (tokenIndex == tokens.size() || !tokens.get(tokenIndex).matches(OperatorCode.And))
            throw new MalformedURLQueryException(String.format("invalid expression: expected 'and' after %s", tokens.get(tokenIndex - 1).remainingText()));

        tokenIndex += 1;
        // The upper bound is parsed at BETWEEN's own precedence, whereas the lower bound used that
        // precedence minus 1.
        final QueryExpression arg = parseExpression(tokens, precedence);
        expression.addBetweenAnd(arg);
    }

    /**
     * Parses a single term: an identifier, a function call, a literal
     * or an expression starting with a prefix operator.
     * @param tokens
     * @return
     */
    private QueryExpression parseTerm(final List<Token> tokens) {
        if (tokenIndex == tokens.size())
            throw new MalformedURLQueryException(String.format("premature end of expression"));

        final Token token = tokens.get(tokenIndex);
        switch (token.type()) {

            case Identifier:
                tokenIndex += 1; // remove token
                // An identifier directly followed by '(' starts a function call; otherwise it
                // becomes a plain identifier node.
                if (tokenIndex < tokens.size() && tokens.get(tokenIndex).matches(OperatorCode.OpenParen))
                    return parseFunctionCall(tokens, token);
                return new QueryExpression(ExpressionType.Identifier, token.value());

            case Literal:
                tokenIndex += 1; // remove token
                return new QueryExpression(ExpressionType.Literal, token.value());

            case Operator:
                final Operator op = (Operator) token.value();
                if (op.isPrefix()) {
                    tokenIndex += 1; // remove token
                    return parsePrefixOperator(tokens, op);
                }
                throw new MalformedURLQueryException(String.format("invalid expression: expected beginning of term at %s", token.remainingText()));

            default:
                throw new MalformedURLQueryException(String.format("internal error: bad token type %s", token.type()));
        }
    }

    /**
     * First token is the function name
     * followed by "(" and the arguments and ")".
     * @param tokens
     * @param token
     * @return
     */
    private QueryExpression parseFunctionCall(final List<Token> tokens, final Token token) {
        // Skips the '(' that parseTerm has already checked for.
        tokenIndex += 1;
        final QueryExpression expression = new QueryExpression(ExpressionType.Function, token.value());
        parseArguments(tokens, token, expression);
        return expression;
    }

    private void parseArguments(final List<Token> tokens, final Token token, final QueryExpression expression) {
        // An immediate ')' ends the list with no arguments, as in now().
        if (tokenIndex < tokens.size() && tokens.get(tokenIndex).matches(OperatorCode.CloseParen)) {
            tokenIndex += 1;
            return;
        }

        while (tokenIndex < tokens.size()) {
            // Each argument may be any full expression; after it, a ')' ends the list, a ',' leads
            // to the next argument, and anything else is an error.
            final QueryExpression arg = parseExpression(tokens, MAX_PRECEDENCE);
            expression.addArgument(arg);
            if (tokenIndex < tokens.size() && tokens.get(tokenIndex).matches(OperatorCode.CloseParen)) {
                tokenIndex += 1;
                return;
            } else if (tokenIndex == tokens.size() || !tokens.get(tokenIndex).matches(OperatorCode.Comma))
                throw new MalformedURLQueryException(String.format("invalid expression: expected ',' or ')' at %s",
                        tokenIndex < tokens.size() ? tokens.get(tokenIndex).remainingText() : tokens.get(tokenIndex - 1).remainingText()));
            else tokenIndex += 1;
        }

        // we reached the end, so the arguments are incomplete
        throw new MalformedURLQueryException(String.format("invalid function call syntax: argument missing after %s", token.remainingText()));
    }

    /**
     * Supports "-", "NOT" and "(" as prefix operators
     * 
     * @param tokens
     * @param op
     * @return
     */
    private QueryExpression parsePrefixOperator(final List<Token> tokens, final Operator op) {
        final QueryExpression operand;
        switch (op.getCode()) {
            case Minus:
            case Not:
                // Not logical operator: we negate a predicate, which can be a literal, a function call, or an identifier
                operand = parseExpression(tokens, 1);
                return new QueryExpression(operand, op, null);

            case OpenParen:
                operand = parseExpression(tokens, op.getPrecedence()); // parse the bracketed expression
                // Reaching the end of the text, or any token other than ')', after the bracketed
                // expression is an error.
                if (tokenIndex != tokens.size() && tokens.get(tokenIndex).matches(OperatorCode.CloseParen)) {
                    tokenIndex += 1;
                    return operand; // do not create a bracket expression, not needed anymore
                } else
                    throw new MalformedURLQueryException(String.format("invalid expression: expected ')' after %s", tokens.get(tokenIndex-1).remainingText()));

            default:
                throw new MalformedURLQueryException(String.format("internal error: bad prefix operator %s", op.getCode()));
        }
    }
}
