/*
 * Static one-line wrappers around platform and java.time calls for notification channels, job
 * scheduling, binders, language ranges and date formatting. Each method only forwards its
 * arguments, and the class holds no state.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.IBinder;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public abstract class PlatformHelpers {
    public static void noOp() {

    }
    public static Locale.LanguageRange toLanguageRange(String range) { return new Locale.LanguageRange(range); }
    /**
     * Looks up an existing channel by its fixed id, so the result depends on that channel having
     * been created earlier.
     */
    public static NotificationChannel getGeolocatorChannel(NotificationManager manager) { return manager.getNotificationChannel("geolocator_channel_01"); }
    /**
     * Builds, but does not register, a high-importance channel under a fixed id with the given
     * display name.
     */
    public static NotificationChannel createAvailabilityChannel(String name) { return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH); }
    public static JobWorkItem newJobWorkItem(Intent intent) { return new JobWorkItem(intent); }
    public static IBinder getBinder(BinderProvider provider) { return provider.getBinder(); }
    /**
     * ISO_LOCAL_DATE prints only the year-month-day part, so the time of day is dropped.
     */
    public static String formatIsoDate(LocalDateTime ldt) { return ldt.format(DateTimeFormatter.ISO_LOCAL_DATE); }
    public static Locale.LanguageRange parseLanguageRange(String lr) { return new Locale.LanguageRange(lr); }
    /**
     * Same instant, with offset zero, so the local fields read as UTC.
     */
    public static OffsetDateTime toUtcOffsetDateTime(Instant instant) { return instant.atOffset(ZoneOffset.UTC); }
    /**
     * Adds one work item to the job described by info.
     */
    public static void enqueueWorkItem(JobScheduler scheduler, JobInfo info, JobWorkItem jobWorkItem) { scheduler.enqueue(info, jobWorkItem); }

}
