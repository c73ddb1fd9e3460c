/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * A NotificationListener that ignores every notification.
 */
package com.zenvonor.accpac.sm;

public class NotificationAdapter implements NotificationListener {
    @Override
    public void securityEventOccurred(InstanceEvent e) {
    }

    @Override
    public void fieldAttributesChanged(FieldChangeEvent e) {
    }

    @Override
    public void fieldPresentationChanged(FieldChangeEvent e) {
    }

    @Override
    public void fieldValueChanged(FieldChangeEvent e) {
    }
}
