/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * Receives changes of a view: its security, and the attributes, presentation and values of its
 * fields.
 */
package com.zenvonor.accpac.sm;

public interface NotificationListener {
    void securityEventOccurred(InstanceEvent e);

    void fieldAttributesChanged(FieldChangeEvent e);

    void fieldPresentationChanged(FieldChangeEvent e);

    void fieldValueChanged(FieldChangeEvent e);
}
