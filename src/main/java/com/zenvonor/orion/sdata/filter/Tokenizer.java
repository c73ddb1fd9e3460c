/*
 * Splits an SData filter query string into a list of typed tokens, working left to right. tokenize
 * skips whitespace, then chooses a helper by the first character of the next token. Each helper
 * appends one Token holding the source line, start offset, length and parsed value, and returns
 * the index just past what it consumed, which becomes the loop's next position. Text that cannot
 * start or finish a token raises MalformedURLQueryException with the rest of the line from the
 * failing position.
 */
package com.zenvonor.orion.sdata.filter;

import com.zenvonor.accpac.sm.ASCIIComparer;
import com.zenvonor.orion.sdata.servlet.MalformedURLQueryException;
import com.zenvonor.swt.common.filter.Operator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Tokenizes the SData filter query
 */
@SuppressWarnings({"ControlFlowStatementWithoutBraces", "StandardVariableNames"})
class Tokenizer
{
    /**
      * Tokenizes the filter query into list of Tokens
     *
     * @param line filter line
     * @return list of tokens
     * @throws MalformedURLQueryException when the line cannot be tokenized
     */
    static List<Token> tokenize(final String line)
    {
        final List<Token> tokens = new ArrayList<Token>();

        // The helpers read from this copy, and _parseQuotedString rewrites parts of it in place,
        // while every token's offsets refer to the unchanged line.
        char[] chars = line.toCharArray();

        for (int i = 0; i < chars.length;)
        {
            // remove extra spaces
            i = _skipSpaces(chars, i);
            // Trailing whitespace ends the scan here, so an empty or all-blank line yields an
            // empty list.
            if (i == chars.length)
                break;

            switch (chars[i])
            {
                case '@':
                    // date constant
                    i = _parseDateTime(line, chars, i, tokens);
                    break;
                case '(':
                case ')':
                case '+':
                case ',':
                // A '.' reaches this case only when it starts a token; a dot right after digits is
                // consumed by _parseNumber, so "a.b" gives identifier, operator, identifier while
                // "1.5" gives one literal.
                case '.':
                // _parseNumber accepts no sign, so "-3" becomes operator '-' followed by literal
                // 3.
                case '-':
                    // operator
                    i = _parseOperator(line, chars[i], i, tokens);
                    break;

                case '\'':
                case '"':
                    // string constant
                    i = _parseQuotedString(line, chars, i, tokens);
                    break;

                default:
                    // Words start with a letter or underscore, so "_x1" is one word but "1x" is
                    // number 1 followed by word x.
                    if (Character.isLetter(chars[i]) || chars[i] == '_')
                    {
                        // operator or field
                        i = _parseWord(line, chars, i, tokens);
                    }
                    else if (Character.isDigit(chars[i]))
                    {
                        // number constant
                        i = _parseNumber(line, chars, i, tokens);
                    }
                    else
                    {
                        throw new MalformedURLQueryException(String.format("invalid character: %s", line.substring(i)));
                    }
            }
        }
        return tokens;
    }

    // A number starts with a digit; an optional single '.' followed by digits makes it a Double,
    // otherwise an Integer. "12.5" gives 12.5, "12." gives 12.0, and "007" gives decimal 7.
    private static Integer _parseNumber(String line, char [] chars, Integer i, List<Token> tokens) {
        int end = i +1;
        while (end < chars.length && Character.isDigit(chars[end]))
        {
            end ++;
        }

        Object val;
        // Only one '.' is taken: in "1.2.3" the second dot ends the number, giving 1.2, then
        // operator '.', then literal 3.
        if (end < chars.length && chars[end] == '.')
        {
            end++;
            while (end < chars.length && Character.isDigit(chars[end]))
            {
                end ++;
            }
            String tempDouble = new String(chars, i, end - i);
            val = Double.parseDouble(tempDouble);
        }
        else
        {
            String tempInt = new String(chars, i, end - i);
            // Digit runs beyond int range are reported as a malformed query.
            try
            {
                val = Integer.parseInt(tempInt);
            }
            catch (NumberFormatException e)
            {
                throw new MalformedURLQueryException(String.format("invalid number: %s", line.substring(i)));
            }
        }

        // The length covers the digits as written, so "007" spans three characters even though its
        // value is 7.
        tokens.add(new Token(TokenType.Literal, line, i, end - i, val));
        return end;
    }

    private static Integer _parseWord(String line, char [] chars, Integer i, List<Token> tokens) {
        int end = i + 1;
        // Character.isLetterOrDigit also accepts non-ASCII letters and digits, so those extend a
        // word too.
        while (end < chars.length && (Character.isLetterOrDigit(chars[end]) || chars[end]=='_'))
        {
            end ++;
        }

        String word = new String(chars, i, end - i);

        // The word is lower-cased only for the operator lookup, so "Name" is looked up as "name"
        // but, if no operator matches, is stored as "Name".
        Operator op = Operator.lookup(ASCIIComparer.toLowerCase(word));
        if (op != null)
        {
            // operator
            tokens.add(new Token(TokenType.Operator, line, i, end - i, op));
        }
        else
        {
            // field

            tokens.add(new Token(TokenType.Identifier, line, i, end - i, word));
        }
        return end;
    }

    private static Integer _parseOperator(String line, char ch, Integer i, List<Token> tokens) {
        // Each of the six characters that tokenize sends here is looked up as a one-character
        // operator name, and the token always has length 1.
        final Operator op = Operator.lookup(Character.toString(ch));
        assert(op != null);

        tokens.add(new Token(TokenType.Operator, line, i, 1,  op));
        return i + 1;
    }

    private static Integer _parseQuotedString(String line, char [] chars, Integer i, List<Token> tokens) {
        // Either quote character may open a string, and only the same character closes it, so an
        // apostrophe inside a double-quoted string needs no doubling.
        final char quote = chars[i];

        // copy string over itself, collapsing doubled quotes into a single quote.
        int end = i+1;
        int dest = i+1;
        while (end < chars.length)
        {
            if (chars[end] == quote)
            {
                end++;
                // A quote followed by the same quote is an escaped quote; anything else, or end of
                // input, closes the string. Example: 'it''s' copies i, t, one quote and s down to
                // dest, giving value "it's" with token length 7.
                if (end == chars.length || chars[end] != quote)
                {
                    tokens.add(new Token(TokenType.Literal, line, i, end - i,
                            new String(chars, i + 1, dest - i - 1)));
                    return end;
                }
                // else
                // The string includes the quote.
            }

            // dest never runs ahead of end, so each copy overwrites only characters that were
            // already read.
            chars[dest++] = chars[end++];
        }

        // Reached when input ends without a closing quote, including when the last quote is the
        // first of a doubled pair, as in 'ab''.
        throw new MalformedURLQueryException(String.format("quoted string not terminated: %s", line.substring(i)));

    }

    private static Integer _parseDateTime(String line, char [] chars, Integer i, List<Token> tokens) {
        int end = i+1;
        // The constant runs to the next '@'; the text between the two '@' signs is the date, and
        // the token length includes both delimiters.
        while (end < chars.length && chars[end] != '@')
            end ++;

        if (end == chars.length)
        {
            throw new MalformedURLQueryException(String.format("date constant not terminated: %s", line.substring(i)));
        }
        else
        {
            // The pattern takes year-month-day, and the resulting Date is midnight in the JVM's
            // default time zone.
            final DateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

            try
            {
                tokens.add(new Token(TokenType.Literal, line, i, end + 1 - i,
                        dt.parse(new String(chars, i + 1, end - i - 1))));
            }
            catch (ParseException e)
            {
                throw new MalformedURLQueryException(String.format("date is invalid: %s", line.substring(i)));
            }

            // Scanning resumes just past the closing '@'.
            return end + 1;
        }

    }

    // Returns the first non-whitespace index at or after i, or chars.length when none remains.
    private static Integer _skipSpaces(final char [] chars, Integer i) {
        while (i < chars.length && Character.isWhitespace(chars[i]))
        {
            i++;
        }
        return i;
    }

}
