/*
 * Maps Post objects to rows of the SQLite table POST through greenDAO, with a Long primary key
 * held in column _id. The Properties table fixes a 0-based ordinal for each column. createTable
 * declares the columns in that same order, the two bindValues overloads write a Post into
 * statement parameters numbered ordinal plus one, and both readEntity methods read cursor columns
 * at offset plus ordinal. All four places rely on one column order, so a new or moved column has
 * to be changed in each of them together, or values land in the wrong column. The DAO also hands
 * its DaoSession to every entity it attaches.
 */
package com.velberia.dogether.hive;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "POST".
 */
public class PostDao extends AbstractDao<Post, Long> {

    /**
     * Table name for the base DAO. The DDL in createTable and dropTable spells "POST" out
     * literally, so a rename has to keep all three equal.
     */
    public static final String TABLENAME = "POST";

    /**
     * Properties of entity Post.
     */
    public static class Properties {
        /**
         * Each Property takes the ordinal, Java type, property name, primary-key flag and column
         * name, in that order. Only Id has the primary-key flag set, and its column is _id rather
         * than an upper-case name like the rest. The ordinal is the column's position when
         * reading: Title, ordinal 1, is read from offset + 1 and bound to parameter 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property ActivityOnDate = new Property(4, String.class, "activity_on_date", false, "ACTIVITY_ON_DATE");
        public final static Property ActivityOnTime = new Property(5, String.class, "activity_on_time", false, "ACTIVITY_ON_TIME");
        public final static Property FormattedAddress = new Property(6, String.class, "formatted_address", false, "FORMATTED_ADDRESS");
        public final static Property WithText = new Property(7, String.class, "with_text", false, "WITH_TEXT");
        public final static Property LikesCount = new Property(8, Integer.class, "likes_count", false, "LIKES_COUNT");
        /**
         * Boolean properties are stored in INTEGER columns as 1 or 0, and are read back as true
         * for any nonzero value.
         */
        public final static Property Liked = new Property(9, Boolean.class, "liked", false, "LIKED");
        public final static Property RepostsCount = new Property(10, Integer.class, "reposts_count", false, "REPOSTS_COUNT");
        public final static Property Reposted = new Property(11, Boolean.class, "reposted", false, "REPOSTED");
        public final static Property Repost_txt = new Property(12, String.class, "repost_txt", false, "REPOST_TXT");
        public final static Property CommentsCount = new Property(13, Integer.class, "comments_count", false, "COMMENTS_COUNT");
        public final static Property DoersCount = new Property(14, Integer.class, "doers_count", false, "DOERS_COUNT");
        public final static Property DoStatus = new Property(15, Boolean.class, "do_status", false, "DO_STATUS");
        public final static Property DoRequestStatus = new Property(16, Boolean.class, "do_request_status", false, "DO_REQUEST_STATUS");
        public final static Property AcceptedRequests = new Property(17, Integer.class, "accepted_requests", false, "ACCEPTED_REQUESTS");
        public final static Property PendingRequests = new Property(18, Integer.class, "pending_requests", false, "PENDING_REQUESTS");
        public final static Property JoinRequestsCount = new Property(19, Integer.class, "join_requests_count", false, "JOIN_REQUESTS_COUNT");
        public final static Property InvitedToJoin = new Property(20, Boolean.class, "invited_to_join", false, "INVITED_TO_JOIN");
        public final static Property Trending = new Property(21, Boolean.class, "trending", false, "TRENDING");
        public final static Property Recommended = new Property(22, Boolean.class, "recommended", false, "RECOMMENDED");
        /**
         * Date properties are stored as INTEGER milliseconds from Date.getTime and rebuilt with
         * new Date(long), so a Date whose getTime is 1500 comes back as an equal Date.
         */
        public final static Property UpdatedAt = new Property(23, Date.class, "updated_at", false, "UPDATED_AT");
        public final static Property CreatedAt = new Property(24, Date.class, "created_at", false, "CREATED_AT");
        public final static Property Trending_quotient = new Property(25, Double.class, "trending_quotient", false, "TRENDING_QUOTIENT");
        public final static Property ShareableLink = new Property(26, String.class, "shareable_link", false, "SHAREABLE_LINK");
        public final static Property PostPrivacy = new Property(27, String.class, "post_privacy", false, "POST_PRIVACY");
        public final static Property PostVisibility = new Property(28, String.class, "post_visibility", false, "POST_VISIBILITY");
        public final static Property Distance = new Property(29, String.class, "distance", false, "DISTANCE");
        public final static Property NearByType = new Property(30, String.class, "nearby_type", false, "NEARBY_TYPE");
        public final static Property DistanceString = new Property(31, String.class, "distance_string", false, "DISTANCE_STRING");
        public final static Property TimeAndLocation = new Property(32, String.class, "timeAndLocationString", false, "TIME_AND_LOCATION_STRING");
        public final static Property IntrestCategoryId = new Property(33, Long.class, "interest_category_id", false, "INTEREST_CATEGORY_ID");
        public final static Property OnlyDoersCanComment = new Property(34, String.class, "only_doers_can_comment", false, "ONLY_DOERS_CAN_COMMENT");
        /**
         * Tagged and InvitedCount use primitive types, unlike every other property, and their
         * columns are the only ones declared NOT NULL. The bind and read code treats them as
         * always present.
         */
        public final static Property Tagged = new Property(35, boolean.class, "tagged", false, "TAGGED");
        public final static Property InvitedCount = new Property(36, int.class, "invited_count", false, "INVITED_COUNT");
        public final static Property PeopleDoingText = new Property(37, String.class, "people_doing_text", false, "PEOPLE_DOING_TEXT");
    }

    /**
     * The session given at construction, which attachEntity hands to each Post.
     */
    private DaoSession daoSession;

    public PostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // A separate reference is kept because attachEntity runs long after construction and still
        // needs this session to give to each entity.
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS "POST", so
        // calling it on a database that already has the table does nothing. When it is false,
        // SQLite reports an error if the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order must match the Properties ordinals, since reads go by position. _id is
        // INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an insert with no id bound
        // gets an id chosen by SQLite. Only TAGGED and INVITED_COUNT reject NULL; every other
        // column accepts it, and that is how unset boxed fields are stored.
        db.execSQL("CREATE TABLE " + constraint + "\"POST\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"TYPE\" TEXT," + // 2: type
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"ACTIVITY_ON_DATE\" TEXT," + // 4: activity_on_date
                "\"ACTIVITY_ON_TIME\" TEXT," + // 5: activity_on_time
                "\"FORMATTED_ADDRESS\" TEXT," + // 6: formatted_address
                "\"WITH_TEXT\" TEXT," + // 7: with_text
                "\"LIKES_COUNT\" INTEGER," + // 8: likes_count
                "\"LIKED\" INTEGER," + // 9: liked
                "\"REPOSTS_COUNT\" INTEGER," + // 10: reposts_count
                "\"REPOSTED\" INTEGER," + // 11: reposted
                "\"REPOST_TXT\" TEXT," + // 12: repost_txt
                "\"COMMENTS_COUNT\" INTEGER," + // 13: comments_count
                "\"DOERS_COUNT\" INTEGER," + // 14: doers_count
                "\"DO_STATUS\" INTEGER," + // 15: do_status
                "\"DO_REQUEST_STATUS\" INTEGER," + // 16: do_request_status
                "\"ACCEPTED_REQUESTS\" INTEGER," + // 17: accepted_requests
                "\"PENDING_REQUESTS\" INTEGER," + // 18: pending_requests
                "\"JOIN_REQUESTS_COUNT\" INTEGER," + // 19: join_requests_count
                "\"INVITED_TO_JOIN\" INTEGER," + // 20: invited_to_join
                "\"TRENDING\" INTEGER," + // 21: trending
                "\"RECOMMENDED\" INTEGER," + // 22: recommended
                "\"UPDATED_AT\" INTEGER," + // 23: updated_at
                "\"CREATED_AT\" INTEGER," + // 24: created_at
                "\"TRENDING_QUOTIENT\" REAL," + // 25: trending_quotient
                "\"SHAREABLE_LINK\" TEXT," + // 26: shareable_link
                "\"POST_PRIVACY\" TEXT," + // 27: post_privacy
                "\"POST_VISIBILITY\" TEXT," + // 28: post_visibility
                "\"DISTANCE\" TEXT," + // 29: distance
                "\"NEARBY_TYPE\" TEXT," + // 30: nearByType
                "\"DISTANCE_STRING\" TEXT," + // 31: distanceString
                "\"TIME_AND_LOCATION_STRING\" TEXT," + // 32: timeAndLocation
                "\"INTEREST_CATEGORY_ID\" INTEGER," + // 33: InterestCategoryId
                "\"ONLY_DOERS_CAN_COMMENT\" TEXT," + // 34: only_doers_can_comment
                "\"TAGGED\" INTEGER NOT NULL," + // 35: tagged
                "\"INVITED_COUNT\" INTEGER NOT NULL," + // 36: invited_count
                "\"PEOPLE_DOING_TEXT\" TEXT);"); // 37: people_doing_text
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS so that dropping an absent table is not an error; without it,
        // SQLite fails when POST is missing. Dropping the table deletes all stored rows.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POST\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Post entity) {
        // Clearing first matters when a statement is reused across entities. Without it, a
        // parameter left unbound for a null field would keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();
 
        // Parameter index is ordinal plus one because SQL parameters count from 1. A null id
        // leaves parameter 1 NULL, which lets SQLite assign the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String activity_on_date = entity.getActivityOnDate();
        if (activity_on_date != null) {
            stmt.bindString(5, activity_on_date);
        }
 
        String activity_on_time = entity.getActivityOnTime();
        if (activity_on_time != null) {
            stmt.bindString(6, activity_on_time);
        }
 
        String formatted_address = entity.getFormattedAddress();
        if (formatted_address != null) {
            stmt.bindString(7, formatted_address);
        }
 
        String with_text = entity.getWithText();
        if (with_text != null) {
            stmt.bindString(8, with_text);
        }
 
        // Integer counts are bound as longs. A null count stays NULL rather than becoming 0, so a
        // missing count and a count of zero remain distinct in the table.
        Integer likes_count = entity.getLikesCount();
        if (likes_count != null) {
            stmt.bindLong(9, likes_count);
        }
 
        // Boolean fields are written as 1 or 0, and a null Boolean leaves the parameter NULL, so
        // the column has three states: 1, 0 and NULL.
        Boolean liked = entity.getLiked();
        if (liked != null) {
            stmt.bindLong(10, liked ? 1L : 0L);
        }
 
        Integer reposts_count = entity.getRepostsCount();
        if (reposts_count != null) {
            stmt.bindLong(11, reposts_count);
        }
 
        Boolean reposted = entity.getReposted();
        if (reposted != null) {
            stmt.bindLong(12, reposted ? 1L: 0L);
        }
 
        String repost_txt = entity.getRepostTxt();
        if (repost_txt != null) {
            stmt.bindString(13, repost_txt);
        }
 
        Integer comments_count = entity.getCommentsCount();
        if (comments_count != null) {
            stmt.bindLong(14, comments_count);
        }
 
        Integer doers_count = entity.getDoersCount();
        if (doers_count != null) {
            stmt.bindLong(15, doers_count);
        }
 
        Boolean do_status = entity.getDoStatus();
        if (do_status != null) {
            stmt.bindLong(16, do_status ? 1L: 0L);
        }
 
        Boolean do_request_status = entity.getDoRequestStatus();
        if (do_request_status != null) {
            stmt.bindLong(17, do_request_status ? 1L: 0L);
        }
 
        Integer accepted_requests = entity.getAcceptedRequests();
        if (accepted_requests != null) {
            stmt.bindLong(18, accepted_requests);
        }
 
        Integer pending_requests = entity.getPendingRequests();
        if (pending_requests != null) {
            stmt.bindLong(19, pending_requests);
        }
 
        Integer join_requests_count = entity.getJoinRequestsCount();
        if (join_requests_count != null) {
            stmt.bindLong(20, join_requests_count);
        }
 
        Boolean invited_to_join = entity.getInvitedToJoin();
        if (invited_to_join != null) {
            stmt.bindLong(21, invited_to_join ? 1L: 0L);
        }
 
        Boolean trending = entity.getTrending();
        if (trending != null) {
            stmt.bindLong(22, trending ? 1L: 0L);
        }
 
        Boolean recommended = entity.getRecommended();
        if (recommended != null) {
            stmt.bindLong(23, recommended ? 1L: 0L);
        }
 
        // Dates are bound as epoch milliseconds from getTime, matching the INTEGER column and the
        // new Date(long) used when reading.
        Date updated_at = entity.getUpdatedAt();
        if (updated_at != null) {
            stmt.bindLong(24, updated_at.getTime());
        }
 
        Date created_at = entity.getCreatedAt();
        if (created_at != null) {
            stmt.bindLong(25, created_at.getTime());
        }
 
        // Bound with bindDouble to match the REAL column; readEntity reads it back with getDouble.
        Double trending_quotient = entity.getTrendingQuotient();
        if (trending_quotient != null) {
            stmt.bindDouble(26, trending_quotient);
        }
 
        String shareableLink = entity.getShareableLink();
        if (shareableLink != null) {
            stmt.bindString(27, shareableLink);
        }
 
        String postPrivacy = entity.getPostPrivacy();
        if (postPrivacy != null) {
            stmt.bindString(28, postPrivacy);
        }
 
        String postVisibility = entity.getPostVisibility();
        if (postVisibility != null) {
            stmt.bindString(29, postVisibility);
        }
 
        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(30, distance);
        }

        // NEARBY_TYPE, DISTANCE_STRING and TIME_AND_LOCATION_STRING follow the same null-skipping
        // pattern as the other text columns, at parameters 31 to 33.
        String nearByType = entity.getNearbyType();
        if (nearByType!= null){
            stmt.bindString(31, nearByType);
        }

        String distanceString = entity.getDistanceString();
        if (distanceString!= null){
            stmt.bindString(32, distanceString);
        }

        String timeAndLocationString = entity.getTimeAndLocationString();
        if (timeAndLocationString!= null){
            stmt.bindString(33, timeAndLocationString);
        }

        // The INTEREST_CATEGORY_ID value is bound as an integer. A null leaves the column NULL,
        // and readEntity turns that back into null.
        Long InterestCategoryId = entity.getInterestCategoryId();
        if (InterestCategoryId != null){
            stmt.bindLong(34,InterestCategoryId);
        }

        // Parameters 35 to 38 are the last columns, ordinals 34 to 37. The statement built for POST
        // expects this many parameters.
        String only_doers_can_comment = entity.getOnlyDoersCanComment();
        if (only_doers_can_comment != null){
            stmt.bindString(35,only_doers_can_comment);
        }
        // Bound with no null check, unlike the fields above, because TAGGED is NOT NULL. Leaving
        // it unbound after clearBindings would write NULL and make the insert fail. true becomes 1
        // and false becomes 0.
        stmt.bindLong(36, entity.getTagged() ? 1L: 0L);
        // INVITED_COUNT is also NOT NULL, so the count is always bound. The int widens to long
        // without loss.
        stmt.bindLong(37, entity.getInvitedCount());

        // The last parameter, 38, matches the 38th column of POST. Skipping it when null leaves
        // the column NULL.
        String people_doing_text = entity.getPeopleDoingText();
        if (people_doing_text != null) {
            stmt.bindString(38, people_doing_text);
        }


    }

    /**
     * Same bindings as the DatabaseStatement overload, but on a plain Android SQLiteStatement. The
     * two overloads must stay identical in indexes and conversions, because either one may be the
     * one used to write a row.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Post entity) {
        // Reset for the same reason as in the other overload: stale values from an earlier entity
        // must not reach columns whose field is null now.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String activity_on_date = entity.getActivityOnDate();
        if (activity_on_date != null) {
            stmt.bindString(5, activity_on_date);
        }
 
        String activity_on_time = entity.getActivityOnTime();
        if (activity_on_time != null) {
            stmt.bindString(6, activity_on_time);
        }
 
        String formatted_address = entity.getFormattedAddress();
        if (formatted_address != null) {
            stmt.bindString(7, formatted_address);
        }
 
        String with_text = entity.getWithText();
        if (with_text != null) {
            stmt.bindString(8, with_text);
        }
 
        Integer likes_count = entity.getLikesCount();
        if (likes_count != null) {
            stmt.bindLong(9, likes_count);
        }
 
        Boolean liked = entity.getLiked();
        if (liked != null) {
            stmt.bindLong(10, liked ? 1L: 0L);
        }
 
        Integer reposts_count = entity.getRepostsCount();
        if (reposts_count != null) {
            stmt.bindLong(11, reposts_count);
        }
 
        Boolean reposted = entity.getReposted();
        if (reposted != null) {
            stmt.bindLong(12, reposted ? 1L: 0L);
        }
 
        String repost_txt = entity.getRepostTxt();
        if (repost_txt != null) {
            stmt.bindString(13, repost_txt);
        }
 
        Integer comments_count = entity.getCommentsCount();
        if (comments_count != null) {
            stmt.bindLong(14, comments_count);
        }
 
        Integer doers_count = entity.getDoersCount();
        if (doers_count != null) {
            stmt.bindLong(15, doers_count);
        }
 
        Boolean do_status = entity.getDoStatus();
        if (do_status != null) {
            stmt.bindLong(16, do_status ? 1L: 0L);
        }
 
        Boolean do_request_status = entity.getDoRequestStatus();
        if (do_request_status != null) {
            stmt.bindLong(17, do_request_status ? 1L: 0L);
        }
 
        Integer accepted_requests = entity.getAcceptedRequests();
        if (accepted_requests != null) {
            stmt.bindLong(18, accepted_requests);
        }
 
        Integer pending_requests = entity.getPendingRequests();
        if (pending_requests != null) {
            stmt.bindLong(19, pending_requests);
        }
 
        Integer join_requests_count = entity.getJoinRequestsCount();
        if (join_requests_count != null) {
            stmt.bindLong(20, join_requests_count);
        }
 
        Boolean invited_to_join = entity.getInvitedToJoin();
        if (invited_to_join != null) {
            stmt.bindLong(21, invited_to_join ? 1L: 0L);
        }
 
        Boolean trending = entity.getTrending();
        if (trending != null) {
            stmt.bindLong(22, trending ? 1L: 0L);
        }
 
        Boolean recommended = entity.getRecommended();
        if (recommended != null) {
            stmt.bindLong(23, recommended ? 1L: 0L);
        }
 
        Date updated_at = entity.getUpdatedAt();
        if (updated_at != null) {
            stmt.bindLong(24, updated_at.getTime());
        }
 
        Date created_at = entity.getCreatedAt();
        if (created_at != null) {
            stmt.bindLong(25,created_at.getTime());
        }
 
        Double trending_quotient = entity.getTrendingQuotient();
        if (trending_quotient != null) {
            stmt.bindDouble(26, trending_quotient);
        }
 
        String shareableLink = entity.getShareableLink();
        if (shareableLink != null) {
            stmt.bindString(27, shareableLink);
        }
 
        String postPrivacy = entity.getPostPrivacy();
        if (postPrivacy != null) {
            stmt.bindString(28, postPrivacy);
        }
 
        String postVisibility = entity.getPostVisibility();
        if (postVisibility != null) {
            stmt.bindString(29, postVisibility);
        }
 
        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(30, distance);
        }

        String nearByType = entity.getNearbyType();
        if (nearByType!= null){
            stmt.bindString(31, nearByType);
        }

        String distanceString = entity.getDistanceString();
        if (distanceString!= null){
            stmt.bindString(32, distanceString);
        }

        String timeAndLocationString = entity.getTimeAndLocationString();
        if (timeAndLocationString!= null){
            stmt.bindString(33,timeAndLocationString);
        }

        Long InterestCategoryId = entity.getInterestCategoryId();
        if (InterestCategoryId != null){
            stmt.bindLong(34,InterestCategoryId);
        }

        String only_doers_can_comment = entity.getOnlyDoersCanComment();
        if (only_doers_can_comment != null){
            stmt.bindString(35,only_doers_can_comment);
        }
        // As in the other overload, both NOT NULL columns are bound every time, whatever the
        // entity holds.
        stmt.bindLong(36, entity.getTagged() ? 1L: 0L);
        stmt.bindLong(37, entity.getInvitedCount());

        String people_doing_text = entity.getPeopleDoingText();
        if (people_doing_text != null) {
            stmt.bindString(38, people_doing_text);
        }

    }

    @Override
    protected final void attachEntity(Post entity) {
        // The base class attaches the entity first, and then the entity is given the session this
        // DAO was built with.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's cursor columns: with offset 3 it reads column 3. A
        // NULL _id yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Post readEntity(Cursor cursor, int offset) {
        // Builds a new Post from the cursor columns starting at offset, so the constructor
        // arguments must follow the ordinal order exactly. Each nullable column is tested with
        // isNull first, so NULL becomes null instead of being read by the typed getter. For offset
        // 0, column 9 (liked) holding 1 gives Boolean true, and NULL there gives null. Column 35
        // (tagged) is read without an isNull check because that column is NOT NULL.
        Post entity = new Post( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // activity_on_date
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // activity_on_time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // formatted_address
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // with_text
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // likes_count
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // liked
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // reposts_count
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // reposted
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // repost_txt
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // comments_count
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // doers_count
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // do_status
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // do_request_status
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // accepted_requests
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // pending_requests
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // join_requests_count
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // invited_to_join
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // trending
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // recommended
            cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)), // updated_at
            cursor.isNull(offset + 24) ? null : new java.util.Date(cursor.getLong(offset + 24)), // created_at
            cursor.isNull(offset + 25) ? null : cursor.getDouble(offset + 25), // trending_quotient
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // shareableLink
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // postPrivacy
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // postVisibility
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // distance
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // nearByType
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // distanceString
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // timeAndLocationString
            cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33), // InterestCategoryId
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // only_doers_can_comment
            cursor.getShort(offset + 35) != 0, // tagged
            cursor.getInt(offset + 36), // invited_count
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37) // people_doing_text
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Post entity, int offset) {
        // Refreshes an existing Post in place with the same column mapping as the
        // constructor-based readEntity, overwriting every field including the id. The two readers
        // must be changed together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setActivityOnDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setActivityOnTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFormattedAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWithText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLikesCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        // getShort(...) != 0 turns the stored 1 or 0 into a Boolean; any nonzero value, such as 2,
        // reads as true.
        entity.setLiked(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setRepostsCount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setReposted(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setRepostTxt(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCommentsCount(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setDoersCount(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setDoStatus(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setDoRequestStatus(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setAcceptedRequests(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setPendingRequests(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setJoinRequestsCount(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setInvitedToJoin(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setTrending(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setRecommended(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        // Stored millisecond values are wrapped in new Date objects. A stored 0 gives the Date at
        // the epoch; only NULL gives null.
        entity.setUpdatedAt(cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)));
        entity.setCreatedAt(cursor.isNull(offset + 24) ? null : new java.util.Date(cursor.getLong(offset + 24)));
        entity.setTrendingQuotient(cursor.isNull(offset + 25) ? null : cursor.getDouble(offset + 25));
        entity.setShareableLink(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setPostPrivacy(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setPostVisibility(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setDistance(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setNearbyType(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setDistanceString(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setTimeAndLocationString(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setInterestCategoryId(cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33));
        entity.setOnlyDoersCanComment(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        // Read without an isNull check, as in the other readEntity, because TAGGED and
        // INVITED_COUNT are declared NOT NULL.
        entity.setTagged(cursor.getShort(offset + 35) != 0);
        entity.setInvitedCount(cursor.getInt(offset + 36));
        entity.setPeopleDoingText(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
    }
     
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Post entity, long rowId) {
        // SQLite's rowid for the new row becomes the entity id, because _id is INTEGER PRIMARY KEY
        // and so is the rowid itself. An insert returning rowId 42 leaves getId() at 42 and
        // returns 42 to the base class.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Post entity) {
        // Null-safe: a null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that Post objects are mutable, so it may write into
        // them, as updateKeyAfterInsert does with the new row id.
        return true;
    }
    
    @Override
    public boolean hasKey(Post entity) {
        // A Post has a key only once its id is non-null, whether the id was set directly, read
        // from a row or filled in by updateKeyAfterInsert. Unlike getKey, this calls getId
        // directly and so needs a non-null entity.
        return entity.getId() != null;
    }

}
