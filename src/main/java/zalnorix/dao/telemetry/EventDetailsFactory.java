/*
 * Maps EventDetails objects to rows of the event_details table through greenDAO's AbstractDao,
 * keyed by a Long event id that is also the SQLite row id. The static createTable and dropTable
 * build and remove the schema. bindValues writes an entity into an insert or update statement, and
 * readKey and readEntity rebuild entities from cursor columns starting at a given offset. When an
 * entity is inserted without an id, the database chooses one and updateKeyAfterInsert copies it
 * back onto the entity.
 */
package zalnorix.dao.telemetry;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import zalnorix.dao.DBTelemetrySession;
import zalnorix.dao.telemetry.bean.EventDetails;

/** 
 * DAO for table "event_details".
*/
public class EventDetailsFactory extends AbstractDao<EventDetails, Long> {

    public static final String TABLENAME = "event_details";

    /**
     * Properties of entity EventDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the column order used by createTable, the bind indexes (ordinal
         * plus one) and the cursor offsets; true marks event_id as the key.
         */
        public final static Property event_id = new Property(0, Long.class, "event_id", true, "event_id");
        public final static Property details = new Property(1, String.class, "details", false, "details");
    }


    public EventDetailsFactory(DaoConfig config) {
        super(config);
    }
    
    public EventDetailsFactory(DaoConfig config, DBTelemetrySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes event_id an alias of SQLite's rowid, so a row inserted with no
        // id gets the next free rowid.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'event_id' INTEGER PRIMARY KEY ," + // 0: event_id
                "'details' TEXT NOT NULL " + // 1: details
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EventDetails entity) {
        // The statement is reused between entities, so without clearing, a null event_id would
        // leave the previous entity's id bound at index 1 instead of NULL.
        stmt.clearBindings();

        Long event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindLong(1, event_id);
        }
        // Android's bindString rejects null, so a null detail fails here before the NOT NULL
        // column check is reached.
        stmt.bindString(2, entity.getDetail());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventDetails readEntity(Cursor cursor, int offset) {
        // The offset lets this read columns that follow others in a wider cursor; with offset 3
        // the id comes from column 3 and details from column 4.
        EventDetails entity = new EventDetails( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // event_id
            cursor.getString(offset + 1) // details
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventDetails entity, int offset) {
        entity.setEvent_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDetail(cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EventDetails entity, long rowId) {
        // rowId is the value SQLite returned for the insert, and since event_id aliases the rowid
        // it is the key itself.
        entity.setEvent_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EventDetails entity) {
        if(entity != null) {
            return entity.getEvent_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
