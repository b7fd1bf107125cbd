/*
 * Runs off the main thread to turn one JSON page of a feed into lists of entities. Each item
 * becomes a FeedElement plus the post and author, follow list and users, or suggested section it
 * points to. Elements are numbered after the rows already stored for the same feed and flagged for
 * that feed by markFeed. Old images of each post are deleted from the database during parsing. The
 * new lists go back on the main thread in a map keyed by entity class, for the listener to store.
 */
package com.velberia.dogether.dogetherHome.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.hive.FeedCache;
import com.velberia.dogether.hive.FeedElement;
import com.velberia.dogether.hive.FeedElementDao;
import com.velberia.dogether.hive.Post;
import com.velberia.dogether.hive.PostImage;
import com.velberia.dogether.hive.PostImageDao;
import com.velberia.dogether.hive.SuggestedSection;
import com.velberia.dogether.hive.User;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parses one page of a feed ("feed_objects", or "posts" for a search) into the entities the
 * database keeps: users, posts, their images, who-to-follow lists, suggested sections and the
 * feed elements that order them, flagged for the feed they belong to. The listener gets them
 * keyed by entity class (and the page number under Long.class) and stores them.
 */
public class FeedLoadTask extends AsyncTask<JSONObject, Void, HashMap<Class, Object>> {

    /**
     * The ordinal is part of each element's id and the count of values is its multiplier, so
     * reordering or adding constants changes the ids of stored rows.
     */
    public enum FeedLoadType {
        HOME_FEEDS, NEARBY_FEEDS, DISCOVER_FEEDS, UNIVERSAL_SEARCH
    }

    public interface FeedLoadListener {
        void onFeedLoaded(HashMap<Class, Object> entities);
    }

    private final Context context;
    private final DaoSession daoSession;
    private final FeedLoadType type;
    private final String query;
    private final int page;
    private final FeedLoadListener listener;

    /**
     * Without a query and with page 0; suited to the non-search feeds.
     */
    public FeedLoadTask(Context context, DaoSession daoSession, FeedLoadType type, FeedLoadListener listener) {
        this(context, daoSession, type, null, 0, listener);
    }

    public FeedLoadTask(Context context, DaoSession daoSession, FeedLoadType type, String query, int page, FeedLoadListener listener) {
        this.context = context;
        this.daoSession = daoSession;
        this.type = type;
        this.query = query;
        this.page = page;
        this.listener = listener;
    }

    @Override
    protected HashMap<Class, Object> doInBackground(JSONObject... responses) {
        ArrayList<User> users = new ArrayList<>();
        ArrayList<Post> posts = new ArrayList<>();
        ArrayList<PostImage> images = new ArrayList<>();
        ArrayList<FeedCache> caches = new ArrayList<>();
        ArrayList<FeedElement> elements = new ArrayList<>();
        ArrayList<SuggestedSection> sections = new ArrayList<>();

        try {
            JSONObject response = responses[0];
            // When neither key exists getJSONArray throws, the catch below ends parsing, and the
            // listener gets empty lists.
            JSONArray items = response.has("feed_objects") ? response.getJSONArray("feed_objects") : response.getJSONArray("posts");
            // A following page goes after the rows already stored for this feed.
            int position = (int) feedQuery().count();

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String itemType = item.optString("type", "post");
                FeedElement element = new FeedElement();
                // one row per item and feed, so a page stored twice replaces its rows
                element.setId(item.getLong("id") * FeedLoadType.values().length + type.ordinal());
                element.setPosition(position++);
                element.setActive(true);
                element.setIsVisible(true);
                markFeed(element);

                // a search answers with bare posts, whose "type" is the post's own (todo, experience)
                if (item.has("post") || !item.has("type") || !response.has("feed_objects")) {
                    JSONObject postJson = item.has("post") ? item.getJSONObject("post") : item;
                    Post post = UserParser.parsePost(postJson, null, context);
                    posts.add(post);
                    if (!postJson.isNull("created_by")) {
                        User owner = UserParser.parseUser(postJson.getJSONObject("created_by"));
                        // an author who is on a follow card stays on it
                        User stored = daoSession.getUserDao().load(owner.getId());
                        // A user parsed from a post has no cache link of its own, so the stored
                        // user's link is copied before the listener saves over it.
                        owner.setFeedCacheId(stored == null ? null : stored.getFeedCacheId());
                        users.add(owner);
                        element.setUserId(owner.getId());
                        element.setCreatorId(owner.getId());
                    }
                    // the images of a post are replaced as a whole
                    daoSession.getPostImageDao().queryBuilder().where(PostImageDao.Properties.PostId.eq(post.getId()))
                            .buildDelete().executeDeleteWithoutDetachingEntities();
                    JSONArray postImages = postJson.optJSONArray("images");
                    for (int j = 0; postImages != null && j < postImages.length(); j++) {
                        JSONObject imageJson = postImages.getJSONObject(j);
                        // Images with an id use the full parser. Images without one are built from
                        // url, with url_360 and url_1080 falling back to url.
                        PostImage image = imageJson.has("id") ? UserParser.parsePostImage(imageJson) : new PostImage();
                        if (!imageJson.has("id")) {
                            image.setUrl(imageJson.optString("url", null));
                            image.setThumbnailUrl(imageJson.optString("url_360", image.getUrl()));
                            image.setOptimizedUrl(imageJson.optString("url_360", image.getUrl()));
                            image.setHighResUrl(imageJson.optString("url_1080", image.getUrl()));
                        }
                        if (image.getColor() == null) {
                            // the placeholder colour behind the image while it loads
                            image.setColor("#EEEEEE");
                        }
                        image.setPostId(post.getId());
                        images.add(image);
                    }
                    // Element types used here: 0 post, 1 Facebook friends, 2 who to follow, 3 any
                    // other list, 4 suggested section.
                    element.setType(0);
                    element.setPostId(post.getId());
                } else if (itemType.equals("suggested")) {
                    SuggestedSection section = new SuggestedSection(item.getLong("id"));
                    section.setTitle(item.optString("title", null));
                    sections.add(section);
                    element.setType(4);
                    element.setSuggestedSectionId(section.getId());
                } else {
                    // a list of people to follow: 1 facebook friends, 2 who to follow, 3 nearby
                    FeedCache cache = new FeedCache();
                    cache.setId(item.getLong("id"));
                    cache.setDisplayText(item.optString("title", null));
                    cache.setSeeAll(item.optBoolean("see_all"));
                    caches.add(cache);
                    JSONArray cacheUsers = item.optJSONArray("users");
                    if (cacheUsers != null) {
                        users.addAll(UserParser.parseUsers(cacheUsers, cache));
                    }
                    // Any type string other than the two named ones, not only "nearby", becomes 3.
                    element.setType(itemType.equals("facebook_friends") ? 1 : itemType.equals("who_to_follow") ? 2 : 3);
                    element.setFeedCacheId(cache.getId());
                    element.setSearchQuery(item.optString("search_query", null));
                }
                elements.add(element);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<Class, Object> entities = new HashMap<>();
        entities.put(User.class, users);
        entities.put(Post.class, posts);
        entities.put(PostImage.class, images);
        entities.put(FeedCache.class, caches);
        entities.put(FeedElement.class, elements);
        entities.put(SuggestedSection.class, sections);
        // The page number is boxed as a long under Long.class, so listeners must read it as a
        // Long.
        entities.put(Long.class, (long) page);
        // the discover feed sizes its suggested-section rows by how many sections came
        entities.put(Integer.class, sections.size());
        return entities;
    }

    @Override
    protected void onPostExecute(HashMap<Class, Object> entities) {
        if (listener != null) {
            listener.onFeedLoaded(entities);
        }
    }

    /**
     * Sets only the flag for this task's feed; a search element also records its query so results
     * of different searches stay apart.
     */
    private void markFeed(FeedElement element) {
        switch (type) {
            case HOME_FEEDS:
                element.setHomeFeeds(true);
                break;
            case NEARBY_FEEDS:
                element.setNearbyFeeds(true);
                break;
            case DISCOVER_FEEDS:
                element.setDiscoverFeeds(true);
                break;
            case UNIVERSAL_SEARCH:
                element.setSearchFeeds(true);
                element.setSearchQuery(query);
                break;
        }
    }

    /**
     * Uses the same flags markFeed sets, so the count at the start covers only this feed. A search
     * counts only rows for its query, with a null query compared as "".
     */
    private QueryBuilder<FeedElement> feedQuery() {
        QueryBuilder<FeedElement> builder = daoSession.getFeedElementDao().queryBuilder();
        switch (type) {
            case HOME_FEEDS:
                return builder.where(FeedElementDao.Properties.HomeFeeds.eq(true));
            case NEARBY_FEEDS:
                return builder.where(FeedElementDao.Properties.NearbyFeeds.eq(true));
            case DISCOVER_FEEDS:
                return builder.where(FeedElementDao.Properties.DiscoverFeeds.eq(true));
            default:
                return builder.where(FeedElementDao.Properties.SearchFeeds.eq(true), FeedElementDao.Properties.SearchQuery.eq(query == null ? "" : query));
        }
    }
}
