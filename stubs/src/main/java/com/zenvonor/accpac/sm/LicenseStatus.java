/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * Answers of Session.getLicenseStatus; the order is transmitted as ordinals and is kept.
 */
package com.zenvonor.accpac.sm;

public enum LicenseStatus {
    OK, NotKnown, Expired
}
