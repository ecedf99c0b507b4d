/*
 * Watches one activity and, if it is destroyed without a start callback for it, removes the
 * activity's token through ActivityRegistry on a later pause callback. The start and destroy
 * callbacks set flags only for the activity given to the constructor. onActivityPaused acts once,
 * after destruction, and clears the watcher when the token matches watchedObject.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityWatcher implements Application.ActivityLifecycleCallbacks {

    /**
     * Captured at construction so the pause check can still identify the activity after the
     * activity reference is cleared on destroy.
     */
    public final int activityHash;
    public Activity activity;
    public boolean started;
    public boolean destroyed;
    public boolean cleaned;
    public Object watchedObject;

    public ActivityWatcher(Activity activity) {
        this.started = false;
        this.destroyed = false;
        this.cleaned = false;
        this.activity = activity;
        this.activityHash = activity.hashCode();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.activity == activity) {
            this.started = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Acts only after destruction, only if no start callback was seen, and at most once
        // because cleaned is set on success.
        if (this.destroyed && !this.cleaned && !this.started) {
            Object watched = this.watchedObject;
            boolean removed = false;

            // Any failure while reading or posting leaves the watcher untouched.
            try {
                Object token = ActivityRegistry.tokens.get(activity);
                // The token must be the same object as watchedObject, and the hash is compared
                // because the activity field is already null here.
                if (token == watched && activity.hashCode() == this.activityHash) {
                    Object record = ActivityRegistry.activities.get(activity);
                    // Posting at the front of the queue makes the removal run before messages
                    // already waiting on that handler.
                    ActivityRegistry.handler.postAtFrontOfQueue(new TokenRemoval(record, token, 5));
                    removed = true;
                }
            } catch (Throwable e) {
                removed = false;
            }

            if (removed) {
                this.cleaned = true;
                this.watchedObject = null;
            }

        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
            this.destroyed = true;
        }
    }
}
