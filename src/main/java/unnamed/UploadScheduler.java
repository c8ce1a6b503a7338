package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Base64;

import com.google.android.datatransport.runtime.util.PriorityMapping;

import java.util.Arrays;
import java.util.Objects;

/** Schedules the upload of a context's events as one job on the platform's JobScheduler. */
public final class UploadScheduler {
    /** The job service of the transport runtime, which runs the scheduled uploads. */
    public static final String JOB_SERVICE = "unnamed.TransportJobService";

    private final Context context;

    public UploadScheduler(Context context) {
        this.context = context;
    }

    /** Schedules an upload job for the context; unless forced, not when the context has one pending. */
    public void schedule(ContextRecord record, int attempt, boolean force) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int priority = PriorityMapping.toInt(record.priority);
        int jobId = Objects.hash(record.backendName, priority, Arrays.hashCode(record.extras));
        if (!force && scheduler.getPendingJob(jobId) != null) {
            return;
        }
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("backendName", record.backendName);
        bundle.putInt("priority", priority);
        bundle.putInt("attemptNumber", attempt);
        if (record.extras != null) {
            bundle.putString("extras", Base64.encodeToString(record.extras, Base64.NO_WRAP));
        }
        scheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, JOB_SERVICE))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(bundle)
                .build());
    }
}
