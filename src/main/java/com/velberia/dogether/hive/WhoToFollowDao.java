/*
 * Maps FeedCache entities to rows of the WHO_TO_FOLLOW SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, the two bindValues overloads write
 * entity fields into statement parameters 1 to 4, and readKey and the readEntity overloads read
 * the same columns back at cursor offsets 0 to 3. The column order in Properties, the CREATE TABLE
 * text, the bind indices and the cursor offsets must all agree, or values land in the wrong
 * fields. Null fields are stored as SQL NULL, seeAll as a 0/1 integer, and the key is the long _id
 * column.
 */
package com.velberia.dogether.hive;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class WhoToFollowDao extends AbstractDao<FeedCache, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "WHO_TO_FOLLOW";

    /**
     * Tells AbstractDao that FeedCache rows may be updated as well as inserted.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }


    /**
     * Each Property's ordinal (0 to 3) is its cursor offset in readEntity, and the last argument
     * is its column name; the true flag marks id as the primary key.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property feedElementId = new Property(1, Long.class, "feed_element_id", false, "FEED_ELEMENT_ID");
        public final static Property displayText = new Property(2, String.class, "display_text", false, "DISPLAY_TEXT");
        public final static Property seeAll = new Property(3, Boolean.class, "see_all", false, "SEE_ALL");
    }

    /**
     * Handed to every entity in attachEntity.
     */
    private DaoSession daoSession;


    public WhoToFollowDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so a second call
        // does not fail on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // In SQLite an INTEGER PRIMARY KEY column aliases the row id, so a row inserted with a
        // null id gets a generated id, which updateKeyAfterInsert copies back. SEE_ALL is an
        // INTEGER because SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "\"WHO_TO_FOLLOW\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FEED_ELEMENT_ID\" INTEGER," + // 1: feedElementId
                "\"DISPLAY_TEXT\" TEXT," + // 2: displayText
                "\"SEE_ALL\" INTEGER);"); // 3: seeAll
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WHO_TO_FOLLOW\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FeedCache entity) {
        // Null fields leave their parameter unbound, so clearing first is what makes them NULL;
        // without it, a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long feedElementId = entity.getFeedElementId();
        if (feedElementId != null) {
            stmt.bindLong(2, feedElementId);
        }

        String displayText = entity.getDisplayText();
        if (displayText != null) {
            stmt.bindString(3, displayText);
        }

        Boolean seeAll = entity.getSeeAll();
        if (seeAll != null) {
            // true is stored as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(4, seeAll ? 1L : 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FeedCache entity) {
        // Same binding order and null handling as the DatabaseStatement overload, for a raw
        // Android SQLiteStatement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long feedElementId = entity.getFeedElementId();
        if (feedElementId != null) {
            stmt.bindLong(2, feedElementId);
        }

        String displayText = entity.getDisplayText();
        if (displayText != null) {
            stmt.bindString(3, displayText);
        }

        Boolean seeAll = entity.getSeeAll();
        if (seeAll != null) {
            stmt.bindLong(4, seeAll ? 1L : 0L);
        }
    }

    @Override
    protected final void attachEntity(FeedCache entity) {
        super.attachEntity(entity);
        // Gives the attached entity the session this DAO was built with.
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cur, int offset) {
        // Offset 0 is the _id column; a NULL id yields a null key.
        return cur.isNull(offset + 0) ? null : cur.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public FeedCache readEntity(Cursor cur, int offset) {
        // The offset lets the row start at any cursor column; for example, with offset 4 the id is
        // read from column 4 and displayText from column 6.
        FeedCache entity = new FeedCache( //
                cur.isNull(offset + 0) ? null : cur.getLong(offset + 0), // id
                cur.isNull(offset + 1) ? null : cur.getLong(offset + 1), // feedElementId
                cur.isNull(offset + 2) ? null : cur.getString(offset + 2), // displayText
                cur.isNull(offset + 3) ? null : cur.getShort(offset + 3) != 0 // seeAll
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cur, FeedCache entity, int offset) {
        // Refills an existing entity in place, reading the same offsets as the constructor-based
        // readEntity.
        entity.setId(cur.isNull(offset + 0) ? null : cur.getLong(offset + 0));
        entity.setFeedElementId(cur.isNull(offset + 1) ? null : cur.getLong(offset + 1));
        entity.setDisplayText(cur.isNull(offset + 2) ? null : cur.getString(offset + 2));
        entity.setSeeAll(cur.isNull(offset + 3) ? null : cur.getShort(offset + 3) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(FeedCache entity, long rowId) {
        // The row id returned by the insert becomes the entity's id; for example, an insert
        // returning 7 sets id 7 and returns 7.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(FeedCache entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(FeedCache entity) {
        // True only once an id is set, either by the caller or by updateKeyAfterInsert; a null
        // entity throws here.
        return entity.getId() != null;
    }

}
