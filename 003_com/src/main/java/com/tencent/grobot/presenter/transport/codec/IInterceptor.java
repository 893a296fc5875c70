/*
 * One chain stage, whose decoder undoes its encoder; a null or nonzero result stops the chain.
 */
package com.tencent.grobot.presenter.transport.codec;

import com.tencent.grobot.presenter.transport.OutContext;

public interface IInterceptor {

    OutContext encoderProcess(int requestId,Object inContext);

    OutContext decoderProcess(Object inContext);
}
