package app.search.suggest.data;

import android.text.TextUtils;

/**
 * Turns a suggestion row's text into HTML with every occurrence of the keyword highlighted
 * (ignoring case) and hands it to the callback, for Html.fromHtml in the row.
 */
public class DescriptionLoadTask implements Runnable {
    private final String text;
    private final String keyword;
    private final TextLoadCallback callback;

    public DescriptionLoadTask(String text, String keyword, TextLoadCallback callback) {
        this.text = text;
        this.keyword = keyword;
        this.callback = callback;
    }

    @Override
    public void run() {
        StringBuilder html = new StringBuilder();
        String lowerText = text.toLowerCase();
        String lowerKey = keyword.toLowerCase();
        int start = 0;
        int found = lowerKey.isEmpty() ? -1 : lowerText.indexOf(lowerKey);
        while (found >= 0) {
            html.append(TextUtils.htmlEncode(text.substring(start, found)));
            html.append("<font color=\"#2F7BEA\">")
                    .append(TextUtils.htmlEncode(text.substring(found, found + keyword.length())))
                    .append("</font>");
            start = found + keyword.length();
            found = lowerText.indexOf(lowerKey, start);
        }
        html.append(TextUtils.htmlEncode(text.substring(start)));
        callback.onTextLoaded(keyword, text, html.toString());
    }
}
