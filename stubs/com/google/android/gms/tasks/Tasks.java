// Stand-in for Google Play services Tasks: forResult gives a completed task.
package com.google.android.gms.tasks;

public final class Tasks {
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>() {
            public TResult getResult() { return result; }
        };
    }
}
