package com.uc.antsplayer.download_refactor;

/**
 * A snapshot of one task row for the list and the callbacks. mStatus and mReason are the mapped
 * values (StatusMapper).
 */
public class DownloadItemInfo {
    public long mId;
    public int mStatus;
    public int mReason;
    public String mUrl;
    public String mReferer;
    public String mMediaType;
    public String mFilePath;
    public long mCurrentBytes;
    public long mTotalBytes;
    public String mCookie;
    public String mUserAgent;
    public long mFinishDate;
}
