/*
 * Base for parameter checks: a subclass wraps one input and implements check, and callers run
 * validate.
 */
package com.yuntongxun.ecsdk.core.validation;

import com.yuntongxun.ecsdk.core.ECException;

/**
 *
 * SDK参数验证校验基类。
 */
public abstract class ParamValidator<T> {

    public Object target;

    public ParamValidator(T target) {
        this.target = target;
    }

    /**
     * 子类负责对上层接口输入的参数进行合法性检测。
     * @throws ECException ECError错误类，
     * 参数不合法时包含了相应的错误码。
     */
    public abstract void check()
            throws ECException;

    /**
     * A null target passes without calling check, so subclasses can dereference target without
     * testing it for null.
     */
    public final void validate() throws ECException {
        if (target == null) {
            return;
        }
        check();
    }

}
