package com.zenvonor.orion.sdata.servlet;

import java.util.ArrayList;

/**
 * Represents the persistence statement parameters (e.g. in Prepared Statement).
 */
public class BindVariables extends ArrayList<Object> {

  /**
   * The values are kept in the order of their bind positions.
   */
  private static final long serialVersionUID = 1L;

}
