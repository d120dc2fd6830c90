/*
 * Tells the passport page whether it serves a login or a binding, as the integer code 1 or 2
 * returned by getScenario.
 */
package com.syvitia.sdk.account.iggpassport.bean;

public enum IGGPassportScenario {
    IGGPassportScenarioLogin(1),
    IGGPassportScenarioBinding(2);

    private final int scenario;

    IGGPassportScenario(int scenario) {
        this.scenario = scenario;
    }

    public int getScenario() {
        return scenario;
    }
}
