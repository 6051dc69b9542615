/*
 * Serializable record of one download request and its progress, sent to DownloadService as the
 * "DownloadInfo" bundle extra, where its URL, agent, page URL, type, cookies, disposition and
 * length feed the dispatcher. transfer2DB copies a subset of these fields into a DownloadItemInfo.
 */
package com.uc.antsplayer.download;

import com.uc.antsplayer.download_refactor.DownloadItemInfo;

import java.io.Serializable;

/**
 * 下载项
 * 
 */
public class DownloadInfo implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable as long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = -7656568547258006330L;

	public String pageUrl;// 网页地址

	public String cookies;// cookies

	public String url;// URL地址

	public String userAgent;// userAgent

	public String contentDisposition;// content-Disposition

	public String mimetype;// mime-type

	public long contentLength;// 文件大小

	public String fileName;// 文件名称

	public String destination;// 下载位置

	public long createDate;// 创建时间

	public long finishDate;//完成时间
	
	public String md5;//md5

	/**
	 * 下载状态
	 */
	public int status;// 下载状态

	public long currentBytes;// 已下载文件大小

	public long speed;// 下载速度

	
	
	public DownloadInfo() {}

	public String getContentDisposition() {
		return contentDisposition;
	}

	public long getContentLength() {
		return contentLength;
	}

	public String getCookies() {
		return cookies;
	}

	public long getCreateDate() {
		return createDate;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}

	public String getDestination() {
		return destination;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFinishDate() {
		return finishDate;
	}

	public String getMd5() {
		return md5;
	}

	public String getMimetype() {
		return mimetype;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public long getSpeed() {
		return speed;
	}

	public  int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setContentDisposition(String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public void setCookies(String cookies) {
		this.cookies = cookies;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFinishDate(long finishDate) {
		this.finishDate = finishDate;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Debug text listing each field except md5.
	 */
	@Override
	public String toString() {
		return "DownloadInfo{" +
				"pageUrl='" + pageUrl + '\'' +
				", cookies='" + cookies + '\'' +
				", url='" + url + '\'' +
				", userAgent='" + userAgent + '\'' +
				", contentDisposition='" + contentDisposition + '\'' +
				", mimetype='" + mimetype + '\'' +
				", contentLength=" + contentLength +
				", fileName='" + fileName + '\'' +
				", destination='" + destination + '\'' +
				", status=" + status +
				", currentBytes=" + currentBytes +
				", speed=" + speed +
				", createDate=" + createDate +
				", finishDate=" + finishDate +
				'}';
	}

	/**
	 * Field mapping: pageUrl becomes the referer, mimetype the media type, destination the file
	 * path and contentLength the total bytes. fileName, contentDisposition, createDate, md5 and
	 * speed are not copied.
	 */
	public DownloadItemInfo transfer2DB() {
		DownloadItemInfo downloadItemInfo = new DownloadItemInfo();
		downloadItemInfo.mUrl = this.url;
		downloadItemInfo.mReferer = this.pageUrl;
		downloadItemInfo.mMediaType = this.mimetype;
		downloadItemInfo.mStatus = this.status;
		downloadItemInfo.mFilePath = this.destination;
		downloadItemInfo.mCurrentBytes = this.currentBytes;
		downloadItemInfo.mTotalBytes = this.contentLength;
		downloadItemInfo.mCookie = this.cookies;
		downloadItemInfo.mUserAgent = this.userAgent;
		downloadItemInfo.mFinishDate = this.finishDate;

		return downloadItemInfo;
	}
}
