/*
 * Always-true condition, the fallback when no specific action check applies.
 */
package com.welbezo.service.content.delivery.trigger_action_condition;

import com.welbezo.service.content.delivery.TriggerCondition;

public class GenericTriggerActionCondition implements TriggerCondition {

    @Override
    public boolean evaluate() {
        return true;
    }
}
