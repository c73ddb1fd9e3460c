package com.zenvonor.orion.sdata.servlet;

/**
 * Represents an order by parameter in an SData request.
 */
public class OrderByParameter
{
  private final String propertyName;
  private final boolean ascendingOrder;

  public OrderByParameter(String propertyName)
  {
    this( propertyName, true );
  }

  /**
   * The property name is not checked, so null is stored as it is.
   */
  public OrderByParameter(String propertyName, boolean ascendingOrder)
  {
    this.propertyName = propertyName;
    this.ascendingOrder = ascendingOrder;
  }

  /**
   * Returns the name of the property by which the records are to be ordered.
   */
  public String getPropertyName()
  {
    return propertyName;
  }

  /**
   * Returns whether this {@link OrderByParameter} specifies that the records should be ordered in an ascending
   * or descending order.
   */
  public boolean isAscendingOrder()
  {
    return ascendingOrder;
  }
  
  /**
   * Gives the property name alone for ascending order, or "name desc" for descending order; a null
   * name comes out as "null".
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    if (!ascendingOrder) 
    {
      buffer.append(propertyName);
      buffer.append(" ");
      buffer.append("desc");
    }
    else
    {
      buffer.append(propertyName);
    }
    return buffer.toString();
  }
}
