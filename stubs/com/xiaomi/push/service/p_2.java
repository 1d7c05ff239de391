// Stand-in for part of the Xiaomi push SDK (not served); see the class comment below.
package com.xiaomi.push.service;

/**
 * Stand-in for the Xiaomi push SDK's job: id names it, a() describes it and b() does it.
 */
public abstract class p_2 {
    public final int id;

    public p_2(int id) {
        this.id = id;
    }

    public abstract String a();

    public abstract void b();
}
