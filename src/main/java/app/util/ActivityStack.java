/*
 * Keeps two process-wide stacks of Activity references, reached through a lazily created
 * singleton: a general stack filled by pushActivity and read at its top by getTopActivity, and a
 * running stack filled by pushRunningActivity. removeActivity drops an activity from both stacks,
 * so one call covers an activity pushed to each; removeRunningActivity clears only the running
 * stack. Every mutator ignores null, and debug output goes through ChargeLog.
 */
package app.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类
 *
 */
public class ActivityStack
{
    private static ActivityStack instance = null;
    /**
     * Static, so all callers share the same stacks, and an entry stays referenced until it is
     * removed.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    private static Stack<Activity> runningActivityStack = new Stack<>();

    private String tag = ActivityStack.class.getSimpleName();

    private float defaultRatio = 2.0F;

    private ActivityStack() {}

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            if (ChargeLog.isDebugEnabled()) {
                ChargeLog.logDebug(this.tag, "finishActivity:" + activity.getClass().getName());
            }
            // Stack.remove drops only the first equal element, so an activity pushed twice needs
            // two removals to leave the stack.
            activityStack.remove(activity);

            //如果包含此activity,也要移除
            removeRunningActivity(activity);
        }
    }

    public Activity getTopActivity() {
        if ((activityStack == null) || (activityStack.size() == 0)) {
            return null;
        }
        // Stack pushes onto the end, so index size-1 is the most recently pushed entry; an empty
        // stack gives null instead of an exception.
        return activityStack.get(activityStack.size() - 1);
    }

    public void pushActivity(Activity activity) {
        if (activity != null) {
            if (ChargeLog.isDebugEnabled()) {
                ChargeLog.logDebug(this.tag, "pushActivity:" + activity.getClass().getName());
            }
            activityStack.push(activity);
        }
    }

    public void pushRunningActivity(Activity activity)
    {
        if (activity != null) {
            if (ChargeLog.isDebugEnabled()) {
                ChargeLog.logDebug(this.tag, "pushRunningActivity:" + activity.getClass().getName());
            }
            runningActivityStack.push(activity);
        }
    }

    public void removeRunningActivity(Activity activity) {
        if (activity != null) {
            if (ChargeLog.isDebugEnabled()) {
                ChargeLog.logDebug(this.tag, "removeRunningActivity:" + activity.getClass().getName());
            }
            runningActivityStack.remove(activity);
        }
    }
}
