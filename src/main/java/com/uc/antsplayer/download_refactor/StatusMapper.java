/*
 * Turns a raw row status into a list status and a pause reason; queryAll in the database calls
 * both methods, one after the other, on the same raw value for each row.
 */
package com.uc.antsplayer.download_refactor;

/**
 * Maps the raw status kept in the tasks table to the list status (1 pending, 2 running, 4 paused,
 * 8 successful, 16 failed, as android.app.DownloadManager) and a pause reason.
 */
public class StatusMapper {

    public static final int RAW_NEW = 189;
    public static final int RAW_PENDING = 190;
    public static final int RAW_RUNNING = 192;
    public static final int RAW_PAUSED_BY_APP = 193;
    public static final int RAW_WAITING_TO_RETRY = 194;
    public static final int RAW_WAITING_FOR_NETWORK = 195;
    public static final int RAW_QUEUED_FOR_WIFI = 196;
    public static final int RAW_SUCCESS = 200;
    public static final int RAW_FILE_ERROR = 492;
    public static final int RAW_HTTP_ERROR = 495;

    public static final int REASON_PAUSED_BY_USER = 11;
    public static final int REASON_WAITING_FOR_NETWORK = 12;
    public static final int REASON_QUEUED_FOR_WIFI = 13;

    /**
     * Raw 189 or 190 gives 1 and 192 gives 2. Any value from 193 through 196 gives 4, 200 gives 8,
     * and every other value, such as 191, 492 or 495, falls through to 16.
     */
    public static int toStatus(int raw) {
        if (raw == RAW_NEW || raw == RAW_PENDING) {
            return 1;
        }
        if (raw == RAW_RUNNING) {
            return 2;
        }
        if (raw >= RAW_PAUSED_BY_APP && raw <= RAW_QUEUED_FOR_WIFI) {
            return 4;
        }
        if (raw == RAW_SUCCESS) {
            return 8;
        }
        return 16;
    }

    /**
     * Only the four paused raw values carry a reason, and 194 and 195 share one. For example, raw
     * 194 maps to status 4 with reason 12; every other raw value yields 0.
     */
    public static int toReason(int raw) {
        switch (raw) {
            case RAW_PAUSED_BY_APP:
                return REASON_PAUSED_BY_USER;
            case RAW_WAITING_TO_RETRY:
            case RAW_WAITING_FOR_NETWORK:
                return REASON_WAITING_FOR_NETWORK;
            case RAW_QUEUED_FOR_WIFI:
                return REASON_QUEUED_FOR_WIFI;
            default:
                return 0;
        }
    }
}
