/*
 * Builds site suggestions from the visit history. run asks HistoryManager for up to 200 visit
 * records. In the listener it keeps every record whose title or url contains the keyword, ignoring
 * case, as title/url objects in a JSON array, and passes the array's text to the callback.
 */
package app.search.suggest.api;

import com.uc.antsplayer.callback.QueryResultListener;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.history.HistoryRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Site suggestions: visited pages whose title or address contains the typed word, handed back
 * as the JSON array [{"title":..,"url":..}] that SearchResultView reads.
 */
public class RemoteSearchTask implements Runnable {
    private final String keyword;
    private final SearchResultCallback callback;

    public RemoteSearchTask(String keyword, SearchResultCallback callback) {
        this.keyword = keyword;
        this.callback = callback;
    }

    @Override
    public void run() {
        HistoryManager.getInstance().queryHistory(200, new QueryResultListener() {
            @Override
            public void notifyQueryResult(List<HistoryRecord> list) {
                String lowerKey = keyword.toLowerCase();
                JSONArray array = new JSONArray();
                try {
                    for (HistoryRecord record : list) {
                        // A null title or url becomes an empty string, so toLowerCase does not
                        // throw and each item still carries both keys.
                        String title = record.title == null ? "" : record.title;
                        String url = record.url == null ? "" : record.url;
                        // Either field is enough: with the keyword "news", a page titled "Daily
                        // News" matches at any address, and so does an address containing "news"
                        // under an empty title.
                        if (title.toLowerCase().contains(lowerKey) || url.toLowerCase().contains(lowerKey)) {
                            JSONObject item = new JSONObject();
                            item.put("title", title);
                            item.put("url", url);
                            array.put(item);
                        }
                    }
                } catch (JSONException e) {
                }
                // Always called: with "[]" when nothing matched, or, after a JSONException, with
                // the items added before it.
                callback.onResult(array.toString());
            }
        });
    }
}
