// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.activeobjects.external;

import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;

import net.java.ao.DBParam;
import net.java.ao.DefaultSchemaConfiguration;
import net.java.ao.DisposableDataSource;
import net.java.ao.EntityManager;
import net.java.ao.EntityManagerConfiguration;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.SchemaConfiguration;
import net.java.ao.db.H2DatabaseProvider;
import net.java.ao.schema.Case;
import net.java.ao.schema.DefaultIndexNameConverter;
import net.java.ao.schema.DefaultSequenceNameConverter;
import net.java.ao.schema.DefaultTriggerNameConverter;
import net.java.ao.schema.DefaultUniqueNameConverter;
import net.java.ao.schema.FieldNameConverter;
import net.java.ao.schema.IndexNameConverter;
import net.java.ao.schema.NameConverters;
import net.java.ao.schema.SequenceNameConverter;
import net.java.ao.schema.TableNameConverter;
import net.java.ao.schema.TriggerNameConverter;
import net.java.ao.schema.UnderscoreFieldNameConverter;
import net.java.ao.schema.UnderscoreTableNameConverter;
import net.java.ao.schema.UniqueNameConverter;
import net.java.ao.schema.info.EntityInfoResolverFactory;
import net.java.ao.schema.info.SimpleEntityInfoResolverFactory;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Stand-in for the host's ActiveObjects service: hands every call on to ActiveObjects core's EntityManager over an
 * embedded in-memory H2 database, with upper-case underscore table and column names, and creates the tables of the
 * entity classes it is given. SQL errors come back unchecked.
 */
public class ActiveObjects {

    private final EntityManager entityManager;

    @SafeVarargs
    public ActiveObjects(Class<? extends RawEntity<?>>... entities) {
        H2DataSource dataSource = new H2DataSource();
        // Each instance gets its own in-memory H2 database with a random name, and
        // DB_CLOSE_DELAY=-1 keeps it open until the JVM exits. The host's service works on the
        // host's database instead, with tables made from the entities the plugin declares.
        dataSource.setURL("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
        entityManager = new EntityManager(new H2DatabaseProvider(dataSource), new Configuration());
        unchecked(() -> {
            entityManager.migrate(entities);
            return null;
        });
    }

    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        return unchecked(() -> entityManager.create(type, params));
    }

    public <T extends RawEntity<K>, K> T create(Class<T> type, Map<String, Object> params) {
        return unchecked(() -> entityManager.create(type, params));
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        return unchecked(() -> entityManager.find(type));
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        return unchecked(() -> entityManager.find(type, query));
    }

    public <T extends RawEntity<K>, K> void stream(Class<T> type, Query query, EntityStreamCallback<T, K> callback) {
        unchecked(() -> {
            entityManager.stream(type, query, callback);
            return null;
        });
    }

    public void delete(RawEntity<?>... entities) {
        unchecked(() -> {
            entityManager.delete(entities);
            return null;
        });
    }

    public <K> int deleteWithSQL(Class<? extends RawEntity<K>> type, String criteria, Object... parameters) {
        return unchecked(() -> entityManager.deleteWithSQL(type, criteria, parameters));
    }

    public <K> int count(Class<? extends RawEntity<K>> type) {
        return unchecked(() -> entityManager.count(type));
    }

    public <K> int count(Class<? extends RawEntity<K>> type, Query query) {
        return unchecked(() -> entityManager.count(type, query));
    }

    private interface SqlCall<R> {
        R call() throws SQLException;
    }

    private static <R> R unchecked(SqlCall<R> call) {
        try {
            return call.call();
        } catch (SQLException e) {
            // Any SQLException comes back as an IllegalStateException with the original as its
            // cause, which is not the exception type the host's service throws.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static class H2DataSource extends JdbcDataSource implements DisposableDataSource {
        @Override
        public void dispose() {
        }
    }

    private static class Configuration implements EntityManagerConfiguration, NameConverters {
        private final TableNameConverter tableNameConverter = new UnderscoreTableNameConverter(Case.UPPER);
        private final FieldNameConverter fieldNameConverter = new UnderscoreFieldNameConverter(Case.UPPER);

        @Override
        public boolean useWeakCache() {
            return true;
        }

        @Override
        public NameConverters getNameConverters() {
            return this;
        }

        @Override
        public SchemaConfiguration getSchemaConfiguration() {
            return new DefaultSchemaConfiguration();
        }

        @Override
        public EntityInfoResolverFactory getEntityInfoResolverFactory() {
            return new SimpleEntityInfoResolverFactory();
        }

        @Override
        public TableNameConverter getTableNameConverter() {
            return tableNameConverter;
        }

        @Override
        public FieldNameConverter getFieldNameConverter() {
            return fieldNameConverter;
        }

        @Override
        public SequenceNameConverter getSequenceNameConverter() {
            return new DefaultSequenceNameConverter();
        }

        @Override
        public TriggerNameConverter getTriggerNameConverter() {
            return new DefaultTriggerNameConverter();
        }

        @Override
        public IndexNameConverter getIndexNameConverter() {
            return new DefaultIndexNameConverter();
        }

        @Override
        public UniqueNameConverter getUniqueNameConverter() {
            return new DefaultUniqueNameConverter();
        }
    }
}
