/*
 * Contract for running an AsyncTask with its given typed arguments.
 */
package com.xiaomi.shop.zxing.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T,?,?> task, T... args);

}
