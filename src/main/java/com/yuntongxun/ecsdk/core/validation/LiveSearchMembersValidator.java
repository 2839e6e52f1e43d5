/*
 * Checks a live-room member search condition builder and throws ECException when a required
 * identifier is missing. It is run through ParamValidator.validate, which has already ruled out a
 * null builder.
 */
package com.yuntongxun.ecsdk.core.validation;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECLiveSearchMembersConditionBuilder;
import com.yuntongxun.ecsdk.core.ECException;

public final class LiveSearchMembersValidator extends ParamValidator<ECLiveSearchMembersConditionBuilder> {
    public LiveSearchMembersValidator(
            ECLiveSearchMembersConditionBuilder builder) {
        super(builder);
    }

    @Override
    public final void check() throws ECException {
        ECError errorInfo = new ECError();
        errorInfo.errorCode = 0;
        // The cast is needed because the base class keeps target as a plain Object.
        ECLiveSearchMembersConditionBuilder builder = (ECLiveSearchMembersConditionBuilder) target;
        // Code 170012 is set when roomId or userId is null; otherwise the builder passes.
        if (builder.roomId == null || builder.userId == null) {
            errorInfo.errorCode = 170012;
            throw new ECException(errorInfo);
        }
    }
}
