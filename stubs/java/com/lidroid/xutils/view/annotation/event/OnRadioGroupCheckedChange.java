/* Stand-in for xUtils 2's OnRadioGroupCheckedChange annotation (not served by any registry): ids of RadioGroups whose checked-change listener calls the method (RadioGroup, int). */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnRadioGroupCheckedChange {
    int[] value();
}
