/*
 * Maps EventType objects to rows of the event_types table via greenDAO's AbstractDao, with the
 * Long type number as key and SQLite row id. createTable and dropTable manage the schema.
 * bindValues fills insert and update statements, and the read methods turn cursor columns,
 * starting at an offset, back into EventType objects. updateKeyAfterInsert stores the
 * database-chosen type number on an entity inserted without one.
 */
package zalnorix.dao.telemetry;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import zalnorix.dao.DBTelemetrySession;
import zalnorix.dao.telemetry.bean.EventType;

/** 
 * DAO for table "event_types".
*/
public class EventTypesFactory extends AbstractDao<EventType, Long> {

    public static final String TABLENAME = "event_types";

    /**
     * Properties of entity EventType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key column type and ordinal 1 is name; bindValues uses these plus one
         * as bind indexes.
         */
        public final static Property type = new Property(0, Long.class, "type", true, "type");
        public final static Property name = new Property(1, String.class, "name", false, "name");
    }


    public EventTypesFactory(DaoConfig config) {
        super(config);
    }
    
    public EventTypesFactory(DaoConfig config, DBTelemetrySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring type as INTEGER PRIMARY KEY ties it to the rowid, so inserting with a null
        // type lets SQLite number the row.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'type' INTEGER PRIMARY KEY ," + // 0: type
                "'name' TEXT NOT NULL " + // 1: name
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EventType entity) {
        // Clearing first leaves index 1 as NULL when type is null, rather than keeping a value
        // bound for an earlier entity.
        stmt.clearBindings();
 
        Long type = entity.getType();
        if (type != null) {
            stmt.bindLong(1, type);
        }
        // A null name throws in bindString, since Android does not accept null there.
        stmt.bindString(2, entity.getName());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventType readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, e.g. offset 0 reads type from column 0 and name
        // from column 1.
        EventType entity = new EventType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // type
            cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventType entity, int offset) {
        entity.setType(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EventType entity, long rowId) {
        // The returned row id is the new type number, because the type column aliases the rowid.
        entity.setType(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EventType entity) {
        if(entity != null) {
            return entity.getType();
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
