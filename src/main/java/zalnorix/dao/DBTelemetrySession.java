/*
 * Built by DBTelemetryMaster.newSession from the master's config map. For each telemetry DAO class
 * it clones the config, gives the clone an identity scope, builds the DAO on it and registers it
 * under its entity class. That way, generic session calls on a Metadata, EventType or EventDetails
 * reach the right DAO, and the getters hand out those same DAO instances for typed queries.
 */
package zalnorix.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import zalnorix.dao.telemetry.EventDetailsFactory;
import zalnorix.dao.telemetry.EventTypesFactory;
import zalnorix.dao.telemetry.MetadataFactory;
import zalnorix.dao.telemetry.bean.EventDetails;
import zalnorix.dao.telemetry.bean.EventType;
import zalnorix.dao.telemetry.bean.Metadata;

/**
 * One session on the telemetry database: holds a DAO for each table, each with its own copy of
 * the master's DaoConfig and an identity scope of the given type.
 */
public class DBTelemetrySession extends AbstractDaoSession {

    private final MetadataFactory metadataFactory;
    private final EventTypesFactory eventTypesFactory;
    private final EventDetailsFactory eventDetailsFactory;

    /**
     * daoConfigMap must hold all three DAO classes; for a missing one, get returns null and the
     * clone call throws.
     */
    public DBTelemetrySession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that the identity scope set here belongs to this session alone, and cached
        // entities are not shared with other sessions of the same master.
        DaoConfig metadataFactoryConfig = daoConfigMap.get(MetadataFactory.class).clone();
        metadataFactoryConfig.initIdentityScope(type);

        DaoConfig eventTypesFactoryConfig = daoConfigMap.get(EventTypesFactory.class).clone();
        eventTypesFactoryConfig.initIdentityScope(type);

        DaoConfig eventDetailsFactoryConfig = daoConfigMap.get(EventDetailsFactory.class).clone();
        eventDetailsFactoryConfig.initIdentityScope(type);

        metadataFactory = new MetadataFactory(metadataFactoryConfig, this);
        eventTypesFactory = new EventTypesFactory(eventTypesFactoryConfig, this);
        eventDetailsFactory = new EventDetailsFactory(eventDetailsFactoryConfig, this);

        registerDao(Metadata.class, metadataFactory);
        registerDao(EventType.class, eventTypesFactory);
        registerDao(EventDetails.class, eventDetailsFactory);
    }

    public MetadataFactory getMetadataFactory() {
        return metadataFactory;
    }

    public EventTypesFactory getEventTypesFactory() {
        return eventTypesFactory;
    }

    public EventDetailsFactory getEventDetailsFactory() {
        return eventDetailsFactory;
    }

}
