/* Stand-in for xUtils 2's OnTouch annotation (not served by any registry): ids whose View.OnTouchListener calls the method (View, MotionEvent) and returns its boolean. */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnTouch {
    int[] value();
}
