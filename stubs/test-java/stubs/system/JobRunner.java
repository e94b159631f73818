/*
 * Stand-in for the system running scheduled jobs (no system here): Robolectric's JobScheduler only records a job
 * and drops its work. This shadow of it also runs each enqueued work item as the system runs a JobIntentService:
 * it creates the job's service on the main thread, hands the work's intent to its onHandleWork on a worker thread,
 * then destroys the service. As Robolectric's StatFs reports no free space, it reports the host's free space to the
 * job (downloads check it). Installed for the tests and the start command by src/test/resources/robolectric.properties.
 */
package stubs.system;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.lang.reflect.Method;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Runs each enqueued job's work at once, whatever constraints its JobInfo sets, unlike Android's
 * JobScheduler, which waits until they are met.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobRunner extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        int result = super.enqueue(job, work);
        // Free space is capped at 1 << 20 blocks of BLOCK_SIZE, unlike Android's StatFs, which
        // reports all of it.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, (int) Math.min(new File("/").getUsableSpace() / ShadowStatFs.BLOCK_SIZE, 1 << 20));
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            try {
                Class<?> cls = RuntimeEnvironment.getApplication().getClassLoader().loadClass(job.getService().getClassName());
                Service service = Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
                Method handle = null;
                for (Class<?> c = cls; handle == null; c = c.getSuperclass()) {
                    try { handle = c.getDeclaredMethod("onHandleWork", Intent.class); } catch (NoSuchMethodException e) { }
                }
                handle.setAccessible(true);
                Method run = handle;
                Thread worker = new Thread(() -> {
                    try { run.invoke(service, work.getIntent()); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
                    main.post(service::onDestroy);
                }, "job-" + job.getId());
                worker.setDaemon(true);
                worker.start();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        return result;
    }
}
