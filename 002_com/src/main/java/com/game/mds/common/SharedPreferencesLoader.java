/*
 * Opens a named private SharedPreferences on a background thread and writes single values into it
 * once it is loaded. loadPreferences must run first: it stores the Future that each commit
 * overload blocks on, and until then every commit returns false. Writes use the asynchronous apply
 * on API 9 and later and the synchronous commit before that.
 */
package com.game.mds.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class SharedPreferencesLoader {

	private final ExecutorService executor = Executors
			.newSingleThreadExecutor();

	private Future<SharedPreferences> preferencesFuture;

	private final boolean supportsApply = Build.VERSION.SDK_INT >= 9;

	public Future<SharedPreferences> loadPreferences(Context context,
			String name, PreferencesCallback callback) {
		PreferencesTask preferencesTask = new PreferencesTask(context, name,
				callback);
		// The executor is shut down after each load, so a later call finds it shut down and starts
		// a fresh single-thread executor.
		final ExecutorService executor = this.executor.isShutdown() ? Executors
				.newSingleThreadExecutor() : this.executor;
		try {
			FutureTask<SharedPreferences> f = new FutureTask<SharedPreferences>(
					preferencesTask);
			executor.execute(f);
			this.preferencesFuture = f;
			return f;
		} finally {
			// Shutdown still lets the submitted task finish; it only stops the executor from
			// taking more work.
			executor.shutdown();
		}
	}

	public boolean commit(final String key, final String value) {

		// Returns true once the edit is handed over, which with apply is before the value reaches
		// disk; a failed load, a failed write or an interrupted wait returns false.
		if (this.preferencesFuture == null) {
			return false;
		}
		try {
			if (supportsApply) {
				this.preferencesFuture.get().edit().putString(key, value)
						.apply();
			} else {
				this.preferencesFuture.get().edit().putString(key, value)
						.commit();
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	public boolean commit(final String key, final long value) {

		if (this.preferencesFuture == null) {
			return false;
		}
		try {
			if (supportsApply) {
				this.preferencesFuture.get().edit().putLong(key, value).apply();
			} else {
				this.preferencesFuture.get().edit().putLong(key, value)
						.commit();
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	public boolean commit(final String key, final int value) {

		if (this.preferencesFuture == null) {
			return false;
		}
		try {
			if (supportsApply) {
				this.preferencesFuture.get().edit().putInt(key, value).apply();
			} else {
				this.preferencesFuture.get().edit().putInt(key, value).commit();
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * A null Boolean fails on unboxing inside the try, which also returns false.
	 */
	public boolean commit(final String key, final Boolean value) {

		if (this.preferencesFuture == null) {
			return false;
		}
		try {
			if (supportsApply) {
				this.preferencesFuture.get().edit().putBoolean(key, value).apply();
			} else {
				this.preferencesFuture.get().edit().putBoolean(key, value).commit();
			}
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	public interface PreferencesCallback {
	}

	private static final class PreferencesTask implements
			Callable<SharedPreferences> {
		private final Context context;
		private final String name;
		private final PreferencesCallback callback;

		public PreferencesTask(Context context, String name,
				PreferencesCallback callback) {
			this.context = context;
			this.name = name;
			this.callback = callback;
		}

		/**
		 * Runs on the loader's executor thread and opens the named file in MODE_PRIVATE.
		 */
		public SharedPreferences call() {
			return context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
	}
}
