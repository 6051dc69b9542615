/*
 * Sends user feedback as a single request on whatever thread runs it and hands the raw response
 * text to a FeedbackCallback. run URL-encodes content and contact as UTF-8 and leaves out contact
 * when it is empty. It then passes the URL through StatsReporter to add common parameters before
 * connecting.
 */
package com.uc.antsplayer.setting;

import android.text.TextUtils;

import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class FeedbackSender implements Runnable {
	private String content;
	private String contact;
	private FeedbackCallback callback;

	public FeedbackSender(String content, String contact, FeedbackCallback callback) {
		super();
		this.content = content;
		this.contact = contact;
		this.callback = callback;
	}

	@Override
	public void run() {
		// Stays "error" on any connection or read failure, so callers must treat that literal as a
		// failure.
		String result = "error";
		try {
			content = URLEncoder.encode(content, "UTF-8");
			contact = URLEncoder.encode(contact, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.logError(e);
		}

		StringBuilder sb = new StringBuilder("http://api.feedback.example/feedback/sendFeedback?pform=android");
		sb.append("&content=");
		sb.append(content);
		// For example, an empty contact yields a URL ending in content=... with no contact
		// parameter.
		if (!TextUtils.isEmpty(contact)) {
			sb.append("&contact=");
			sb.append(contact);
		}

		String url = StatsReporter.buildRequestUrl(StatsReporter.appendCommonParams(sb.toString()));
		BufferedReader in = null;
		String line;
		try {
			URL realUrl = new URL(url);
			URLConnection connection = realUrl.openConnection();
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.connect();
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String response = "";
			// Lines are joined without separators, so line breaks in the response are dropped.
			while ((line = in.readLine()) != null) {
				response += line;
			}
			// the response only counts if the reader closes cleanly
			in.close();
			result = response;
		} catch (MalformedURLException ex) {
			Logger.logError(ex);
		} catch (IOException ex) {
			Logger.logError(ex);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e2) {
				Logger.logError(e2);
			}
		}
		// Runs on the same thread as run, not necessarily the UI thread.
		callback.onResult(result);
	}

}
