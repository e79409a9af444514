// Stand-in for the workflow engine: the interceptor every delegate call goes through; it proceeds
// with the call.
package kd.bos.workflow.engine.impl.interceptor;

import kd.bos.workflow.engine.impl.delegate.invocation.DelegateInvocation;

public class DelegateInterceptor {

    public void handleInvocation(DelegateInvocation invocation) {
        invocation.proceed();
    }
}
