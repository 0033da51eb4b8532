/*
 * greenDAO master for the telemetry schema. The static helpers create or drop the metadata, event
 * type and event details tables, and the OpenHelper classes run them when the database file is
 * created or upgraded. The constructor registers the three DAO classes so that newSession can pass
 * their configs to a DBTelemetrySession. Open the database through a helper first, then build the
 * master on it and take sessions from the master.
 */
package zalnorix.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import zalnorix.dao.telemetry.EventDetailsFactory;
import zalnorix.dao.telemetry.EventTypesFactory;
import zalnorix.dao.telemetry.MetadataFactory;

/** 
 * Master of the telemetry schema (version 1): knows the three DAO classes and opens sessions on
 * one database.
 */
public class DBTelemetryMaster extends AbstractDaoMaster {

    /**
     * Passed both to SQLiteOpenHelper and to the master; raising it sends databases stored at a
     * lower version through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates the underlying database tables. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MetadataFactory.createTable(db, ifNotExists);
        EventTypesFactory.createTable(db, ifNotExists);
        EventDetailsFactory.createTable(db, ifNotExists);
    }

    /** Drops the underlying database tables. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MetadataFactory.dropTable(db, ifExists);
        EventTypesFactory.dropTable(db, ifExists);
        EventDetailsFactory.dropTable(db, ifExists);
    }

    /** Opens the database at a name or path and creates the tables when the file is new. */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * Given SCHEMA_VERSION, SQLiteOpenHelper calls onCreate for a new file and the subclass's
         * onUpgrade when the stored version is lower.
         */
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** An OpenHelper that upgrades by dropping every table, so all stored rows are lost. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // After the drop, onCreate rebuilds empty tables of the current schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DBTelemetryMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap, which sessions clone. A class
        // left out here would be missing from the map, and the session constructor would fail when
        // it cloned it.
        registerDaoClass(MetadataFactory.class);
        registerDaoClass(EventTypesFactory.class);
        registerDaoClass(EventDetailsFactory.class);
    }

    /**
     * Uses session scope, so within one session, loading the same row twice yields the same entity
     * object.
     */
    public DBTelemetrySession newSession() {
        return new DBTelemetrySession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DBTelemetrySession newSession(IdentityScopeType type) {
        return new DBTelemetrySession(db, type, daoConfigMap);
    }

}
