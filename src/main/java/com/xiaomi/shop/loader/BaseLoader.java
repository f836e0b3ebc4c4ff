package com.xiaomi.shop.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;

import com.xiaomi.shop.ShopApp;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the shop loaders. A load runs the tasks of {@link #initTaskList} one after another on
 * background threads; each task does one request and its result is delivered on the main thread.
 * Before the first load the answer saved in SQLite under {@link #getCacheKey()} (per user when
 * {@link #isUserRelated()}) is delivered, and the first task's good answer replaces it. A failed
 * exchange yields a result whose status is NETWROK_ERROR, SERVICE_ERROR or DATA_ERROR; the
 * ProgressNotifiable hears it through onError with a callback that loads again. A result is
 * never delivered as null, and a result handed out before is handed out again as a shallowClone(),
 * so the LoaderManager reports it.
 */
public abstract class BaseLoader<T extends BaseResult> extends Loader<T> {
    private static final String TAG = "BaseLoader";

    /**
     * The tasks of the running load that have not started yet. A task may clear it from
     * parseResult to stop the tasks after it.
     */
    protected List<AsyncTask<Void, Void, T>> mTaskList = new ArrayList<AsyncTask<Void, Void, T>>();

    private ProgressNotifiable mProgressNotifiable;
    private boolean mNeedDatabase = true;
    private AsyncTask<Void, Void, T> mCurrentTask;
    /**
     * mLoading is true from load() until the tasks run out or one fails; onStartLoading does not
     * start a second load meanwhile.
     */
    private boolean mLoading;
    /**
     * Counts loads, so code after a delivery can tell that onLoadFinished started a new one.
     */
    private int mLoadId;
    /**
     * Whether the running load has delivered anything yet (the cache or an earlier task).
     */
    private boolean mDeliveredInLoad;
    /**
     * The result handed out last.
     */
    private T mResult;

    public BaseLoader(Context context) {
        super(context);
    }

    /**
     * Key of the SQLite cache entry; null means no cache.
     */
    protected abstract String getCacheKey();

    protected abstract UpdateTask getUpdateTask();

    /**
     * Fills result from the whole answer; parseError has already run on it. An exception makes
     * the result a DATA_ERROR.
     */
    protected abstract T parseResult(JSONObject json, T result) throws Exception;

    protected abstract T getResultInstance();

    /**
     * True keeps the cache entry per user.
     */
    protected boolean isUserRelated() {
        return false;
    }

    /**
     * False keeps the results of this loader out of the SQLite cache.
     */
    public void setNeedDatabase(boolean needDatabase) {
        mNeedDatabase = needDatabase;
    }

    /**
     * Fills the tasks of one load, run in list order. Subclasses add theirs after calling super,
     * which adds getUpdateTask().
     */
    protected void initTaskList(List<AsyncTask<Void, Void, T>> taskList) {
        taskList.add(getUpdateTask());
    }

    public void setProgressNotifiable(ProgressNotifiable progressNotifiable) {
        mProgressNotifiable = progressNotifiable;
    }

    public ProgressNotifiable getProgressNotifiable() {
        return mProgressNotifiable;
    }

    /**
     * Hands the last good result out again, or loads when there is none.
     */
    @Override
    protected void onStartLoading() {
        // Only a good result is handed out again. After a failed one, a start loads again unless a
        // load is already running.
        if (hasData()) {
            deliver(mResult);
        } else if (!mLoading) {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        load(true);
    }

    @Override
    protected void onReset() {
        cancelLoad();
        // The result is dropped so that the next start loads from scratch and reads the cache
        // again.
        mResult = null;
    }

    /**
     * Starts a load, dropping the one running. A full load (not a further page) reads the cache
     * first while there is no data yet, and saves the first task's good answer.
     */
    void load(boolean full) {
        cancelLoad();
        // The callbacks capture this id; a changed id tells them a newer load has taken over.
        mLoadId++;
        mLoading = true;
        mDeliveredInLoad = false;
        mTaskList = new ArrayList<AsyncTask<Void, Void, T>>();
        initTaskList(mTaskList);

        // Further pages, and loaders with setNeedDatabase(false), never touch the cache.
        String cacheKey = full && mNeedDatabase ? getCacheKey() : null;
        UpdateTask first = null;
        // Only an UpdateTask can parse the saved answer and save a new one, so any other first
        // task leaves the cache unused.
        if (cacheKey != null && !mTaskList.isEmpty() && mTaskList.get(0) instanceof BaseLoader.UpdateTask) {
            first = (UpdateTask) mTaskList.get(0);
            first.mCacheKey = cacheKey;
        }

        if (mProgressNotifiable != null) {
            mProgressNotifiable.init(true, false);
            mProgressNotifiable.startLoading(true);
        }
        // With good data already shown, the cache is skipped. When the cache is read, CacheTask
        // starts the tasks itself once it ends.
        if (first != null && !hasData()) {
            mCurrentTask = new CacheTask(first, cacheKey);
            // The pool runs loads alongside other AsyncTasks instead of queueing them behind those
            // on the default serial executor.
            mCurrentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            runNextTask();
        }
    }

    private void cancelLoad() {
        if (mCurrentTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so it delivers
            // nothing and starts no further task. Its request may still finish in the background.
            mCurrentTask.cancel(false);
            mCurrentTask = null;
        }
        mTaskList.clear();
        mLoading = false;
    }

    private void runNextTask() {
        if (mTaskList.isEmpty()) {
            mCurrentTask = null;
            mLoading = false;
            if (mProgressNotifiable != null) {
                mProgressNotifiable.stopLoading(true);
            }
            return;
        }
        // The task is removed before it runs, so the list holds only tasks not started yet.
        mCurrentTask = mTaskList.remove(0);
        mCurrentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Ends the load with a failed result. It is delivered unless this load already showed data,
     * which then stays; the ProgressNotifiable gets the error either way.
     */
    private void fail(T result) {
        mTaskList.clear();
        mCurrentTask = null;
        mLoading = false;
        // deliver calls onLoadFinished, which may start a new load; the error and stop calls below
        // then belong to that load and are skipped.
        int loadId = mLoadId;
        // This is read before deliver, which sets mDeliveredInLoad.
        boolean hadData = mDeliveredInLoad;
        if (!hadData) {
            deliver(result);
        }
        if (loadId == mLoadId && mProgressNotifiable != null) {
            // A CLOSED result gets onClosed, with no retry.
            if (result.getResultStatus() == BaseResult.ResultStatus.CLOSED) {
                mProgressNotifiable.onClosed();
            } else {
                mProgressNotifiable.onError(hadData, result.getResultStatus(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // The retry is a full reload, which reads the cache first only while there
                        // is no good data.
                        forceLoad();
                        return true;
                    }
                });
            }
            mProgressNotifiable.stopLoading(true);
        }
    }

    /**
     * The LoaderManager ignores the object it already holds, so a result handed out before goes
     * out as a shallow clone.
     */
    @SuppressWarnings("unchecked")
    private void deliver(T result) {
        // Only the exact object handed out last is cloned; a new result goes out as it is.
        if (result == mResult) {
            result = (T) result.shallowClone();
        }
        mResult = result;
        mDeliveredInLoad = true;
        deliverResult(result);
    }

    private boolean hasData() {
        return mResult != null && isGood(mResult);
    }

    private static boolean isGood(BaseResult result) {
        return result.getResultStatus() == BaseResult.ResultStatus.OK && !result.isError();
    }

    private String getCacheUser() {
        // Entries of a loader that is not user-related are shared by all users.
        return isUserRelated() ? ShopApp.getBoxUid() : "";
    }

    /**
     * One request of a load. getRequest() builds it on the background thread.
     */
    protected abstract class UpdateTask extends AsyncTask<Void, Void, T> {
        /**
         * Set on the first task of a full load: its good answer is saved under this key.
         */
        String mCacheKey;

        protected abstract Request getRequest();

        /**
         * Builds the result of an answer: a new result, parseError, then parseResult.
         */
        protected T parseTaskResult(JSONObject json) {
            T result = getResultInstance();
            // parseError runs first, so parseResult sees the error state of the answer and may
            // overwrite it.
            result.parseError(json);
            try {
                result = parseResult(json, result);
            } catch (Exception e) {
                LogUtil.e(TAG, "parse error: " + e);
                // The result keeps whatever parseResult filled in before the exception.
                result.setResultStatus(BaseResult.ResultStatus.DATA_ERROR);
            }
            // A parser that returns null still yields a result, so onPostExecute and deliver never
            // get null.
            if (result == null) {
                result = getResultInstance();
                result.setResultStatus(BaseResult.ResultStatus.DATA_ERROR);
            }
            return result;
        }

        /**
         * Combines the result before this task with this task's; the default keeps the new one.
         */
        protected T onDataLoaded(T oldData, T newData) {
            return newData;
        }

        @Override
        protected T doInBackground(Void... params) {
            Request request = getRequest();
            int status = request.getStatus();
            if (status != Request.STATUS_OK) {
                return failedResult(status);
            }
            JSONObject json = request.requestJSON();
            T result = parseTaskResult(json);
            // Only good answers are saved, as the whole JSON text, and never by a cancelled load,
            // so a dropped load cannot overwrite the entry.
            if (mCacheKey != null && isGood(result) && !isCancelled()) {
                CacheDatabase.getInstance(getContext()).write(mCacheKey, getCacheUser(),
                        json.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(T result) {
            // Any status but OK, parse failures included, ends the whole load, and the remaining
            // tasks do not run. Only the status is checked; isError does not stop the load.
            if (result.getResultStatus() != BaseResult.ResultStatus.OK) {
                fail(result);
            } else {
                int loadId = mLoadId;
                // mResult may be the cached result, an earlier task's result or the last load's;
                // onDataLoaded merges into it.
                deliver(onDataLoaded(mResult, result));
                // If onLoadFinished started another load, this one stops here.
                if (loadId == mLoadId) {
                    runNextTask();
                }
            }
        }

        /**
         * The result of a failed exchange: parsed as an error answer carrying the text of its
         * status (so getErrorDesc() and the parsers see a server-like error), with that status.
         */
        private T failedResult(int requestStatus) {
            BaseResult.ResultStatus status;
            if (requestStatus == Request.STATUS_SERVICE_UNAVAILABLE) {
                status = BaseResult.ResultStatus.SERVICE_ERROR;
            } else if (requestStatus == Request.STATUS_DATA_ERROR) {
                status = BaseResult.ResultStatus.DATA_ERROR;
            } else {
                // Any other status, unknown codes included, counts as a network error.
                status = BaseResult.ResultStatus.NETWROK_ERROR;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("result", "error");
                json.put("description", getContext().getString(BaseResult.getStatusDes(status)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            T result = parseTaskResult(json);
            // The status is set after parsing, so the request status wins over whatever parseError
            // and parseResult set.
            result.setResultStatus(status);
            return result;
        }
    }

    /**
     * Reads the saved answer and parses it as the first task would; delivers it when good, then
     * starts the tasks.
     */
    private class CacheTask extends AsyncTask<Void, Void, T> {
        private UpdateTask mParser;
        private String mKey;

        CacheTask(UpdateTask parser, String key) {
            mParser = parser;
            mKey = key;
        }

        @Override
        protected T doInBackground(Void... params) {
            String content = CacheDatabase.getInstance(getContext()).read(mKey, getCacheUser());
            if (content != null) {
                try {
                    // The first task's own parser reads the entry, so a cached answer gives the
                    // same result as a fresh one. A cached answer that is not good is ignored.
                    T result = mParser.parseTaskResult(new JSONObject(content));
                    if (isGood(result)) {
                        return result;
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "bad cache entry " + mKey);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(T result) {
            int loadId = mLoadId;
            if (result != null) {
                // A delivered cache result counts as data of this load, so a later network failure
                // leaves it on screen.
                deliver(result);
            }
            if (loadId == mLoadId) {
                // The tasks start whether or not the cache held anything.
                runNextTask();
            }
        }
    }

    /**
     * The answers of the loaders, one row per cache key and user.
     */
    private static class CacheDatabase extends SQLiteOpenHelper {
        private static final String DB_NAME = "loader_cache.db";
        private static final int DB_VERSION = 1;
        private static final String TABLE = "cache";

        private static CacheDatabase sInstance;

        private Context mContext;

        /**
         * One helper per application.
         */
        static synchronized CacheDatabase getInstance(Context context) {
            // The application context keeps the helper from holding an activity. The method is
            // synchronized because background tasks reach it at the same time.
            Context appContext = context.getApplicationContext();
            if (sInstance == null || sInstance.mContext != appContext) {
                sInstance = new CacheDatabase(appContext);
            }
            return sInstance;
        }

        private CacheDatabase(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The primary key allows one row per key and user, and write replaces that row.
            db.execSQL("CREATE TABLE " + TABLE + " (cache_key TEXT NOT NULL, user TEXT NOT NULL,"
                    + " content TEXT, PRIMARY KEY (cache_key, user))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only cached answers are lost; the loaders fetch them again.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }

        String read(String key, String user) {
            Cursor cursor = null;
            try {
                cursor = getReadableDatabase().query(TABLE, new String[] { "content" },
                        "cache_key = ? AND user = ?", new String[] { key, user }, null, null, null);
                // A missing row reads as a cache miss.
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } catch (SQLiteException e) {
                // A failed read is treated as a miss.
                LogUtil.e(TAG, "cache read failed: " + e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        void write(String key, String user, String content) {
            ContentValues values = new ContentValues();
            values.put("cache_key", key);
            values.put("user", user);
            values.put("content", content);
            try {
                getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLiteException e) {
                // A failed write is only logged, and the loaded result is delivered anyway.
                LogUtil.e(TAG, "cache write failed: " + e);
            }
        }
    }
}
