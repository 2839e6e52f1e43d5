/*
 * Checks a live chat room member info builder before it is used and throws ECException when a
 * required field is missing. It runs through ParamValidator.validate, which skips the check when
 * the builder is null.
 */
package com.yuntongxun.ecsdk.core.validation;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECLiveChatRoomMemberInfoBuilder;
import com.yuntongxun.ecsdk.core.ECException;

public final class ChatRoomMemberInfoValidator extends ParamValidator<ECLiveChatRoomMemberInfoBuilder> {
    public ChatRoomMemberInfoValidator(ECLiveChatRoomMemberInfoBuilder builder) {
        super(builder);
    }

    @Override
    public final void check() throws ECException {
        ECError errorInfo = new ECError();
        // Starts at 0, but the only way this errorInfo leaves the method is in the throw, after
        // the code has been replaced.
        errorInfo.errorCode = 0;
        ECLiveChatRoomMemberInfoBuilder builder = (ECLiveChatRoomMemberInfoBuilder) target;
        // Code 170012 is set when infoExt or nickName is null; otherwise the builder passes.
        if (builder.infoExt == null || builder.nickName == null) {
            errorInfo.errorCode = 170012;
            throw new ECException(errorInfo);
        }
    }
}
