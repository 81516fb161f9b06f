/*
 * Stand-in for the workflow library (not the vendor's code).
 */
package com.dallara.wf;

/**
 * A task that asks a person (to) to pick one of its comma-separated choices; a run waits for
 * the answer.
 */
public class InteractTask {

    private String name;
    private String to;
    private String choices;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getChoices() {
        return choices;
    }

    public void setChoices(String choices) {
        this.choices = choices;
    }
}
