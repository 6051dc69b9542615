/*
 * Builds keyword suggestions from saved searches. run asks HistoryManager for up to 2000 search
 * records. In the callback it keeps each record that contains the keyword, ignoring case, but is
 * not the keyword itself, writes them into the suggest-list text and passes that text to the
 * callback.
 */
package app.search.suggest.api;

import app.search.history.model.SearchQueryCallback;
import app.search.history.model.SearchRecord;

import com.uc.antsplayer.history.HistoryManager;

import java.util.List;

/**
 * Keyword suggestions from the device's own search history: past searches containing the typed
 * word, handed back in the suggest-list text form ["word",["s1","s2",...]] that SearchResultView
 * reads.
 */
public class LocalSearchTask implements Runnable {
    private final String keyword;
    private final SearchResultCallback callback;

    public LocalSearchTask(String keyword, SearchResultCallback callback) {
        this.keyword = keyword;
        this.callback = callback;
    }

    @Override
    public void run() {
        HistoryManager.getInstance().querySearchHistory(2000, new SearchQueryCallback() {
            @Override
            public void notifyQueryResult(List<SearchRecord> list) {
                String lowerKey = keyword.toLowerCase();
                StringBuilder result = new StringBuilder("[\"").append(keyword).append("\",[");
                boolean first = true;
                for (SearchRecord record : list) {
                    // Example with the keyword "Cat": "cats" and "cat" are kept (the second
                    // differs only in case), "Cat" is skipped as the typed word itself, and "dog"
                    // is skipped, giving ["Cat",["cats","cat"]].
                    if (record.content == null || record.content.equals(keyword)
                            || !record.content.toLowerCase().contains(lowerKey)) {
                        continue;
                    }
                    result.append(first ? "\"" : ",\"").append(record.content).append("\"");
                    first = false;
                }
                result.append("]]");
                // This is called even when nothing matches, with ["word",[]].
                callback.onResult(result.toString());
            }
        });
    }
}
