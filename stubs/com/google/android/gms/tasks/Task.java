// Stand-in for Google Play services Tasks: a task's result.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract TResult getResult();
}
