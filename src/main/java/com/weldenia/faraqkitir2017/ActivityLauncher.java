package com.weldenia.faraqkitir2017;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is used for running of new activities.
 */
public final class ActivityLauncher {

    /**
     * Run an Intent.
     *
     * @param parent Parent activity.
     * @param intent Intent to run.
     */
    public static void launchIntent(final Activity parent, final Intent intent) {
        // prepare is called before perform on every launch path in this class.
        ActivityTransition.prepare();
        ActivityTransition.perform(parent, new StartActivityAction(parent, intent));
    }

    /**
     * Run an Activity, or a class with a runIntent method, by its name.
     *
     * @param parent Parent activity.
     * @param name Short name of the class.
     * @param title Activity title used in the error message.
     */
    public static void launchActivityByName(final Activity parent, final String name, final String title) {
        final String packageName = parent.getPackageName();
        // The name is resolved against the app package: package "a.b" with name "Main" gives
        // "a.b.Main".
        final String className = packageName + '.' + name;
        try {
            final Class<Activity> activityClass = Activity.class;
            final Class<?> c = Class.forName(className);
            if (activityClass.isAssignableFrom(c)) {
                final Intent i = new Intent(parent, c);
                // CLEAR_TOP closes any activities above an existing instance in the task instead
                // of stacking another copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityTransition.prepare();
                ActivityTransition.perform(parent, new StartActivityAction(parent, i));
            } else {
                // A non-activity class needs an accessible no-argument constructor. Every declared
                // method named runIntent is then called with the parent, and exceptions thrown
                // inside it are ignored.
                final Object o = c.newInstance();
                final Method[] ma = c.getDeclaredMethods();
                for (final Method m : ma) {
                    final String ns = m.getName();
                    if (ns.equals("runIntent")) {
                        try {
                            m.invoke(o, parent);
                        } catch (final InvocationTargetException ignore) {
                            // Ignore.
                        }
                    }
                }
            }
        } catch (final ClassNotFoundException cnfex) {
            // An unknown class name ends the call without launching anything.
            final String message = "Unknown class '" + className + "' for '" + title + "' activity.";
        } catch (final InstantiationException | IllegalAccessException ignore) {
            // Ignore.
        }
    }
}
