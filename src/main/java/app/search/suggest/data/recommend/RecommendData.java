package app.search.suggest.data.recommend;

/**
 * One suggestion row: iconUrl holds the title text shown in the row (RecommendItem highlights
 * the keyword in it), link the page address it opens.
 */
public class RecommendData {
    public String iconUrl;
    public String link;
}
