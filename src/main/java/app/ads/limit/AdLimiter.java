/*
 * Counts ad shows and clicks per kind for one network and answers whether its daily caps are hit.
 * Each record call first runs refresh, which zeroes all four counts when the stored day differs
 * from today, and then adds one to its own count; the limit checks only read. Keys are the prefix
 * plus a suffix, so prefix T gives T_video_show and T_day.
 */
package app.ads.limit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ads.AdSdk;

/**
 * Daily show and click caps of one ad network. The counts and their day are kept per prefix in
 * AdSdk's storage, so they last across launches.
 */
public class AdLimiter {
    /**
     * The four count suffixes that refresh zeroes together.
     */
    private static final String[] COUNTS = {"video_show", "video_click", "full_show", "full_click"};

    private final String prefix;
    private final int maxDailyVideoShows;
    private final int maxDailyVideoClicks;
    private final int maxDailyFullShows;
    private final int maxDailyFullClicks;

    public AdLimiter(String prefix, int maxDailyVideoShows, int maxDailyVideoClicks,
            int maxDailyFullShows, int maxDailyFullClicks) {
        this.prefix = prefix;
        this.maxDailyVideoShows = maxDailyVideoShows;
        this.maxDailyVideoClicks = maxDailyVideoClicks;
        this.maxDailyFullShows = maxDailyFullShows;
        this.maxDailyFullClicks = maxDailyFullClicks;
    }

    public void recordVideoShow() {
        add("video_show");
    }

    public void recordFullShow() {
        add("full_show");
    }

    public void recordVideoClick() {
        add("video_click");
    }

    public void recordFullClick() {
        add("full_click");
    }

    /**
     * Starts new counts when the stored day is not today.
     */
    public void refresh() {
        // Uses the device's local date. A missing day key also differs, so the first call stores
        // zeros.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(AdSdk.readStoredValue(prefix + "_day"))) {
            for (String name : COUNTS) {
                AdSdk.storeValue(prefix + "_" + name, "0");
            }
            AdSdk.storeValue(prefix + "_day", today);
        }
    }

    public boolean isVideoLimitReached() {
        // Reached when either count meets its cap. Example: with a cap of 2 shows, two records
        // give a count of 2, and 2 >= 2; a cap of 0 is reached at once. There is no refresh here,
        // so yesterday's counts hold until a record or refresh call.
        return count("video_show") >= maxDailyVideoShows || count("video_click") >= maxDailyVideoClicks;
    }

    public boolean isFullLimitReached() {
        return count("full_show") >= maxDailyFullShows || count("full_click") >= maxDailyFullClicks;
    }

    private void add(String name) {
        // Refresh comes first so that a record on a new day starts from 0, not from yesterday's
        // count.
        refresh();
        AdSdk.storeValue(prefix + "_" + name, String.valueOf(count(name) + 1));
    }

    private int count(String name) {
        String value = AdSdk.readStoredValue(prefix + "_" + name);
        // A missing key counts as 0.
        return value == null ? 0 : Integer.parseInt(value);
    }
}
