/*
 * Runs one delayed notification scheduled by PushLocal.addPush: it reads title, message and data
 * from the request's input under PushLocal's keys and passes them to notifyPush. When notifyPush
 * declines, for instance while the activity is in the foreground, it returns failure, so
 * WorkManager drops that notification instead of retrying it.
 */
package kr.ixralio.ssr;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class PushLocalWorker extends Worker {
    private static final String TAG = PushLocalWorker.class.getSimpleName();
    
    public PushLocalWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }
    
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Data taskData = getInputData();
        
        String title = taskData.getString(PushLocal.NOTIFICATION_TITLE_KEY);
        String msg = taskData.getString(PushLocal.NOTIFICATION_MSG_KEY);
        String data = taskData.getString(PushLocal.NOTIFICATION_DATA_KEY);
        
        if (!PushLocal.notifyPush(getApplicationContext(), title, msg, data)) {
            Log.d(TAG, "notify push failed : " + title);
            return Result.failure();
        }
        
        return Result.success();
    }
}
