/*
 * Stores the constraint kinds a work item needs as bits of one int, set once in the constructor
 * and read through needs by ConstraintController.replace.
 */
package controllers;

/**
 * A work item of constraint mode: its id and the kinds of constraint it needs (the controllers'
 * types: 0 charging, 1 battery not low, 2 network connected, 3 unmetered network, 4 storage not
 * low, 5 network not roaming, 6 metered network).
 */
public final class WorkSpec {
    public final String id;
    private int kinds;

    public WorkSpec(String id, int... constraints) {
        this.id = id;
        for (int kind : constraints) {
            // Kind k sets bit k: kinds 2 and 5 give 0b100100, which is 36. Repeated kinds change
            // nothing, and kinds of 32 or more wrap, since Java uses only the low five bits of an
            // int shift count.
            kinds |= 1 << kind;
        }
    }

    boolean needs(int kind) {
        return (kinds & (1 << kind)) != 0;
    }
}
