/*
 * Stateless shared Runnable that kills the app's own process when run, so nothing after it runs in
 * that process.
 */
package app.main;

import android.os.Process;

/**
 * Kills the current process.
 */
public final class ProcessKillRunnable implements Runnable {

    public static final ProcessKillRunnable INSTANCE = new ProcessKillRunnable();

    @Override
    public void run() {
        Process.killProcess(Process.myPid());
    }
}
