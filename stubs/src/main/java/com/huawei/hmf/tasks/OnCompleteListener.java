/* Stand-in for Huawei's task listener (com.huawei.hmf.tasks.OnCompleteListener); see Task. */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
