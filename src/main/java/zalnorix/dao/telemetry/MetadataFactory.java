/*
 * Maps Metadata key/value pairs to rows of the metadata table through greenDAO's AbstractDao,
 * using the text key as the entity key. The key is not a row id, so nothing is copied back after
 * an insert. createTable and dropTable manage the schema, and bindValues and the read methods move
 * both text columns between entities and cursors. loadFirstmetadata builds on loadAll to return a
 * single row or null.
 */
package zalnorix.dao.telemetry;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import java.util.ArrayList;

import org.json.JSONObject;

import zalnorix.dao.DBTelemetrySession;
import zalnorix.dao.telemetry.bean.Metadata;

/** 
 * DAO for table "metadata".
*/
public class MetadataFactory extends AbstractDao<Metadata, String> {

    public static final String TABLENAME = "metadata";

    /**
     * Properties of entity Metadata.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * true makes greenDAO treat key as the key for update and delete, though the table
         * declares no key, so an update by key changes every row with that key.
         */
        public final static Property key = new Property(0, String.class, "key", true, "key");
        public final static Property value = new Property(1, String.class, "value", false, "value");
    }


    public MetadataFactory(DaoConfig config) {
        super(config);
    }
    
    public MetadataFactory(DaoConfig config, DBTelemetrySession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Neither column is a primary key, so SQLite allows duplicate keys and each row keeps its
        // own hidden rowid.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'key' TEXT NOT NULL ," + // 0: key
                "'value' TEXT NOT NULL" + // 1: value
                ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Metadata entity) {
        stmt.clearBindings();
 
        // Android's bindString rejects null, so a Metadata with a null key or value fails here.
        stmt.bindString(1, entity.getKey());
        stmt.bindString(2, entity.getValue());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Null is only possible if a row was stored without the NOT NULL constraint that
        // createTable declares.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Metadata readEntity(Cursor cursor, int offset) {
        Metadata entity = new Metadata( //
            cursor.getString(offset + 0), // key
            cursor.getString(offset + 1) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Metadata entity, int offset) {
        entity.setKey(cursor.getString(offset + 0));
        entity.setValue(cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Metadata entity, long rowId) {
        // The key is text chosen by the caller, not the SQLite row id, so there is nothing to
        // store on the entity.
        return null;
    }
    
    @Override
    protected String getKey(Metadata entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    public Metadata initmetadataByJson(JSONObject metadatajson) {
        Metadata metadata = new Metadata();
        return metadata;
    }

	/**
	 * Returns the first row in the order loadAll yields, or null when the table is empty.
	 */
	public Metadata loadFirstmetadata() {
		Metadata metadata = null;
		ArrayList<Metadata> metadataCollection = (ArrayList<Metadata>)loadAll();
		if(metadataCollection != null && metadataCollection.size() > 0){
			metadata = metadataCollection.get(0);
		}

		return metadata;
	}

}
