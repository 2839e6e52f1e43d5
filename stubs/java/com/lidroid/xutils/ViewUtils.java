/* Stand-in for xUtils 2's ViewUtils (not served by any registry): annotation-driven view injection.
 * inject(Activity) applies @ContentView, then fills @ViewInject fields with findViewById and binds
 * the event annotations (@OnClick, @OnTouch, @OnFocusChange, @OnCompoundButtonCheckedChange,
 * @OnRadioGroupCheckedChange) to the annotated methods; inject(handler, view) does the same for a
 * fragment or holder whose views live under the given view. Private members and members declared in
 * superclasses are included. */
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    /** Injects an Activity: @ContentView layout, @ViewInject fields and event methods. */
    public static void inject(Activity activity) {
        ContentView contentView = findContentView(activity.getClass());
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        injectObject(activity, new Finder(activity, null));
    }

    /** Injects a fragment or any other handler whose views are found under view. */
    public static void inject(Object handler, View view) {
        injectObject(handler, new Finder(null, view));
    }

    /** Looks up views either in an Activity or under a View. */
    private static final class Finder {
        private final Activity activity;
        private final View view;

        Finder(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        View find(int id) {
            if (activity != null) {
                return activity.findViewById(id);
            }
            return view == null ? null : view.findViewById(id);
        }
    }

    private static ContentView findContentView(Class<?> type) {
        for (Class<?> c = type; isOwnClass(c); c = c.getSuperclass()) {
            ContentView cv = c.getAnnotation(ContentView.class);
            if (cv != null) {
                return cv;
            }
        }
        return null;
    }

    /** Classes of the framework and the JDK carry no annotations worth scanning. */
    private static boolean isOwnClass(Class<?> c) {
        if (c == null || c == Object.class) {
            return false;
        }
        String name = c.getName();
        return !(name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax."));
    }

    private static void injectObject(Object handler, Finder finder) {
        for (Class<?> c = handler.getClass(); isOwnClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject vi = field.getAnnotation(ViewInject.class);
                if (vi == null) {
                    continue;
                }
                View v = finder.find(vi.value());
                if (v == null) {
                    Log.w(TAG, c.getSimpleName() + "." + field.getName() + ": no view with id 0x"
                            + Integer.toHexString(vi.value()));
                    continue;
                }
                if (!field.getType().isInstance(v)) {
                    Log.e(TAG, c.getSimpleName() + "." + field.getName() + ": view 0x"
                            + Integer.toHexString(vi.value()) + " is a " + v.getClass().getName()
                            + ", not a " + field.getType().getName());
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, v);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "cannot set " + field, e);
                }
            }
        }
        for (Class<?> c = handler.getClass(); isOwnClass(c); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                bindEvents(handler, method, finder);
            }
        }
    }

    private static void bindEvents(final Object handler, final Method method, Finder finder) {
        OnClick onClick = method.getAnnotation(OnClick.class);
        if (onClick != null) {
            for (int id : onClick.value()) {
                View v = viewFor(finder, id, method);
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            call(handler, method, view);
                        }
                    });
                }
            }
        }
        OnTouch onTouch = method.getAnnotation(OnTouch.class);
        if (onTouch != null) {
            for (int id : onTouch.value()) {
                View v = viewFor(finder, id, method);
                if (v != null) {
                    v.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            Object r = call(handler, method, view, event);
                            return r instanceof Boolean && (Boolean) r;
                        }
                    });
                }
            }
        }
        OnFocusChange onFocus = method.getAnnotation(OnFocusChange.class);
        if (onFocus != null) {
            for (int id : onFocus.value()) {
                View v = viewFor(finder, id, method);
                if (v != null) {
                    v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            call(handler, method, view, hasFocus);
                        }
                    });
                }
            }
        }
        OnCompoundButtonCheckedChange onChecked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
        if (onChecked != null) {
            for (int id : onChecked.value()) {
                View v = viewFor(finder, id, method);
                if (v instanceof CompoundButton) {
                    ((CompoundButton) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                            call(handler, method, button, isChecked);
                        }
                    });
                } else if (v != null) {
                    Log.e(TAG, method.getName() + ": view 0x" + Integer.toHexString(id) + " is no CompoundButton");
                }
            }
        }
        OnRadioGroupCheckedChange onRadio = method.getAnnotation(OnRadioGroupCheckedChange.class);
        if (onRadio != null) {
            for (int id : onRadio.value()) {
                View v = viewFor(finder, id, method);
                if (v instanceof RadioGroup) {
                    ((RadioGroup) v).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            call(handler, method, group, checkedId);
                        }
                    });
                } else if (v != null) {
                    Log.e(TAG, method.getName() + ": view 0x" + Integer.toHexString(id) + " is no RadioGroup");
                }
            }
        }
    }

    private static View viewFor(Finder finder, int id, Method method) {
        View v = finder.find(id);
        if (v == null) {
            Log.w(TAG, method.getDeclaringClass().getSimpleName() + "." + method.getName()
                    + ": no view with id 0x" + Integer.toHexString(id));
        }
        return v;
    }

    /**
     * Calls the handler method with as many of the listener's arguments as it declares. An exception
     * thrown by the method is rethrown unwrapped.
     */
    private static Object call(Object handler, Method method, Object... args) {
        // Only the first n listener arguments are passed, so a handler method may declare fewer
        // parameters than its listener has, such as an @OnClick method with none. xUtils 2 invokes
        // the method with all of the listener's arguments, so there its parameters must match the
        // listener's.
        int n = Math.min(method.getParameterTypes().length, args.length);
        Object[] pass = new Object[n];
        System.arraycopy(args, 0, pass, 0, n);
        try {
            method.setAccessible(true);
            return method.invoke(handler, pass);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
