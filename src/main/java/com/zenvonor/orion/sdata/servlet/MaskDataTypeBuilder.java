/*
 * Builds a mask data type string by appending validated character ranges, each written as
 * "from-to", with no separator between ranges. append checks both characters and returns the
 * builder, so calls can chain. The two-character constructor is the same as one append on an empty
 * builder, and clearMaskDataType resets the text to empty.
 */
package com.zenvonor.orion.sdata.servlet;

public class MaskDataTypeBuilder
{
  private String maskDataType = "";
  
  public MaskDataTypeBuilder()
  {
  }
  
  public MaskDataTypeBuilder(char fromAlphaNumericChar, char toAlphaNumericChar)
  {
    this();
    // Validation happens in append, so an invalid pair makes this constructor throw
    // IllegalArgumentException.
    append(fromAlphaNumericChar, toAlphaNumericChar);
  }

  public MaskDataTypeBuilder append(char fromAlphaNumericChar, char toAlphaNumericChar)
  {
    // Begin validation...
    
    if (!Character.isLetterOrDigit(fromAlphaNumericChar))
    {
      throw new IllegalArgumentException("fromAlphaNumericChar must be a letter or digit.");
    }
    
    if (!Character.isLetterOrDigit(toAlphaNumericChar))
    {
      throw new IllegalArgumentException("toAlphaNumericChar must be a letter or digit.");
    }
    
    if (Character.isDigit(fromAlphaNumericChar) && !Character.isDigit(toAlphaNumericChar))
    {
      throw new IllegalArgumentException("toAlphaNumericChar must be a digit.");
    }
    
    if (Character.isLetter(fromAlphaNumericChar) && !Character.isLetter(toAlphaNumericChar))
    {
      throw new IllegalArgumentException("toAlphaNumericChar must be a letter.");
    }
    
    // The case rules apply only when the first character has a case; a letter without case needs
    // only a letter as its end.
    if (Character.isUpperCase(fromAlphaNumericChar) && !Character.isUpperCase(toAlphaNumericChar))
    {
      throw new IllegalArgumentException("toAlphaNumericChar must be upper case.");
    }
    
    if (Character.isLowerCase(fromAlphaNumericChar) && !Character.isLowerCase(toAlphaNumericChar))
    {
      throw new IllegalArgumentException("toAlphaNumericChar must be lower case.");
    }
    
    // This compares UTF-16 code values, so equal ends pass: 'a','a' gives "a-a", while 'z','a'
    // throws.
    if (Character.valueOf(fromAlphaNumericChar).charValue() > Character.valueOf(toAlphaNumericChar).charValue())
    {
      throw new IllegalArgumentException("toAlphaNumericChar must be greater than fromAlphaNumericChar.");
    }

    // End validation...
    
    maskDataType = maskDataType + Character.toString(fromAlphaNumericChar) + '-' + Character.toString(toAlphaNumericChar);
    
    return this;
  }
  
  public String getMaskDataType()
  {
    return maskDataType;
  }
  
  public void clearMaskDataType()
  {
    maskDataType = "";
  }
}
