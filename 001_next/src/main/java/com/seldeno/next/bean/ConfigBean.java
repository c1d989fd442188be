/*
 * Carries a package name and its switch map as parsed. The map stays null until setSwitches runs,
 * and its values are boxed, so unboxing get() for a missing name throws.
 */
package com.seldeno.next.bean;

import java.util.Map;

/** Config/GetSwitchAllocation: the switches (name to 0/1) set for one package name. */
public class ConfigBean {

    private String name;
    private Map<String, Integer> switches;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Integer> getSwitches() {
        return switches;
    }

    public void setSwitches(Map<String, Integer> switches) {
        this.switches = switches;
    }
}
