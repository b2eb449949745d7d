/*
 * Immutable pair of a state's id and display name; Webservice builds these from the "states"
 * answer and also adds a placeholder whose id is "-1".
 */
package com.obnovia.model;

/**
 * A state of the country.
 */
public class StateHolder {

    private final String state_id, name;

    public StateHolder(String state_id, String name) {
        this.state_id = state_id;
        this.name = name;
    }

    public String getState_id() {
        return state_id;
    }

    public String getName() {
        return name;
    }
}
