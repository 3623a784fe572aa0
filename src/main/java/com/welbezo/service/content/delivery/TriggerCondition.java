/*
 * One boolean check; the factories return these for triggers to evaluate.
 */
package com.welbezo.service.content.delivery;

public interface TriggerCondition {

    public boolean evaluate();
}
