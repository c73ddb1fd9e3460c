/*
 * Holds one lexical token: its kind, the value it stands for, and where it starts in the source
 * line, so parser errors can quote the text from that point onward. matches compares by operator
 * code and accepts either an Operator value or text that Operator.lookup recognises.
 */
package com.zenvonor.orion.sdata.filter;

import com.zenvonor.swt.common.filter.Operator;
import com.zenvonor.swt.common.filter.OperatorCode;

class Token {

    Token(final TokenType type, final String line, final Integer offset, final int length, final Object value) {
        this._type = type;
        this._line = line;
        this._offset = offset;
        this._length = length;
        this._value = value;
    }

    Integer length() {
        return _length;
    }

    TokenType type() {
        return _type;
    }

    Object value() {
        return _value;
    }

    Boolean matches(final OperatorCode operatorCode) {
        final Operator op;
        if(_value instanceof Operator){
        	op = (Operator)value();
        }
        else{
        	op = Operator.lookup(value() + "");
        }
        return op != null && op.getCode() == operatorCode;
    }

    String remainingText() {
        return _line.substring(_offset);
    }

    private TokenType _type;
    private String _line;
    private Integer _offset;
    private Integer _length;
    private Object _value;
}
