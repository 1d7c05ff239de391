// Stand-in for AndroidX WorkManager's WorkDatabase (an AAR-only library): the type only.
package androidx.work.impl;

public abstract class WorkDatabase {
}
