/*
 * Stores plugin models as JSON in rows of an Active Objects table shared by several model types,
 * which are told apart by a TYPE column. Each subclass fixes T, the model, and K, the row class;
 * the constructor derives the TYPE value from T. Every query includes "TYPE = ?", so a repository
 * reads and deletes only its own rows. Writes put KEY, TAG and the JSON CONTENT into the row, and
 * convertValue reads CONTENT back into T and copies the row ID into the model. Each public
 * operation runs its work inside transactionTemplate.execute.
 */
package com.velnezo.ao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.google.common.base.Preconditions;
import com.velnezo.ao.PluginRepository;
import com.velnezo.ao.entity.EntityType;
import com.velnezo.ao.entity.PersistenceEntity;
import com.velnezo.ao.entity.PluginEntity;
import com.velnezo.util.ConnectorUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import net.java.ao.Entity;
import net.java.ao.Query;
import net.java.ao.RawEntity;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.core.annotation.AnnotationUtils;

@Slf4j
public abstract class AbstractPluginRepository<T extends PluginEntity, K extends PersistenceEntity & Entity> extends TypeReference<T>
        implements PluginRepository<T> {
    /**
     * -1 for limit or offset is the Query default, which leaves LIMIT and OFFSET out of the
     * generated SQL.
     */
    public static final int NO_LIMIT = -1;
    public static final int NO_OFFSET = -1;

    protected final ActiveObjects activeObjects;
    protected final String entityType;
    protected final Class<K> persistentClass;
    protected final TransactionTemplate transactionTemplate;
    protected ObjectMapper objectMapper = ConnectorUtil.createObjectMapper();

    public AbstractPluginRepository(ActiveObjects activeObjects,
                                    Class<K> persistentClass,
                                    TransactionTemplate transactionTemplate) {
        this.activeObjects = Preconditions.checkNotNull(activeObjects);
        this.transactionTemplate = transactionTemplate;
        // This getType() is the TypeReference one, returning the subclass's type argument for T;
        // if T is itself generic, such as Foo<Bar>, its raw class Foo is used for the TYPE value.
        if (getType() instanceof ParameterizedType) {
            this.entityType = getType((Class<T>) (((ParameterizedType) (this.getType())).getRawType()));
        } else {
            this.entityType = getType((Class<T>) getType());
        }
        this.persistentClass = persistentClass;
    }

    public static <K> String getType(Class<K> tClass) {
        // findAnnotation also looks at superclasses and interfaces; without the annotation, a
        // class named ReportConfig yields "REPORTCONFIG".
        EntityType entityType = AnnotationUtils.findAnnotation(tClass, EntityType.class);
        return entityType == null ? tClass.getSimpleName().toUpperCase() : entityType.value();
    }

    @Override
    public String getEntityType() {
        return entityType;
    }

    @Override
    public T save(T entity) {
        return transactionTemplate.execute(() -> {
            log.info("saving plugin setting: '{}' , type: {}", entity.getKey(), entityType);

            // A null or 0 id means create; any other id must already exist under this TYPE, so an
            // id that belongs to another type is rejected instead of overwritten.
            boolean newEntity = (entity.getId() == null || entity.getId() == 0);
            final List<K> pluginSettings = newEntity
                    ? Collections.emptyList()
                    : Arrays.asList(activeObjects.find(persistentClass, idQuery(entity.getId())));

            if (!newEntity && pluginSettings.isEmpty()) {
                throw new RuntimeException("Can not update entity with id " + entity.getId() + " because it doesn't exist");
            }

            // Set before createParams or updateParams serializes the model, so the UTC timestamp
            // ends up inside CONTENT.
            entity.setLastModified((new DateTime()).withZone(DateTimeZone.UTC).toDate());

            K pluginSetting = null;
            try {
                if (pluginSettings.isEmpty()) {
                    pluginSetting = activeObjects.create(
                            persistentClass, createParams(entity)
                    );
                    log.info("New entity: '{}' has been saved", pluginSetting.getKey());
                } else {
                    // Update path: the key must not belong to a different row of this type,
                    // otherwise renaming an entity would create a duplicate KEY.
                    T existingEntity = doGetByKey(entity.getKey());
                    if (existingEntity != null && !existingEntity.getId().equals(entity.getId())) {
                        throw new RuntimeException("Key: '" + entity.getKey() + "' already exists for another id, can't be overridden");
                    }
                    pluginSetting = pluginSettings.get(0);

                    updateParams(pluginSetting, entity);

                    log.info("SettingEntity: '{}' was updated", entity.getKey());
                }
                // Any failure in either path, including the duplicate-key exception, is logged and
                // rethrown wrapped in a RuntimeException, so the transaction callback fails.
                pluginSetting.save();
            } catch (Exception e) {
                log.error("Can't save setting: " + entity.getKey(), e);
                throw new RuntimeException(e);
            }

            // The returned model is read back from the row's CONTENT and carries the row ID, so a
            // new entity comes back with its generated id.
            return convertValue(pluginSetting);
        });
    }

    /**
     * Subclasses that add columns override this and createParams, and must keep those columns in
     * step with CONTENT.
     */
    protected void updateParams(K pluginSetting, T entity) throws IOException {
        pluginSetting.setKey(entity.getKey());
        pluginSetting.setTag(entity.getTag());
        pluginSetting.setContent(objectMapper.writeValueAsString(entity));
    }

    protected Map<String, Object> createParams(T entity) throws IOException {
        // Map keys are column names that Active Objects uses to fill the new row.
        Map<String, Object> params = new HashMap<>();
        params.put("TYPE", entityType);
        params.put("KEY", entity.getKey());
        params.put("TAG", entity.getTag());
        params.put("CONTENT", objectMapper.writeValueAsString(entity));
        return params;
    }

    @Override
    public T get(int id) {
        return transactionTemplate.execute(() -> {
            log.info("Get entity by id: {} , type: {}", id, entityType);

            // idQuery also filters by TYPE, so an id belonging to another type returns null.
            final List<K> pluginSettings = Arrays.asList(activeObjects.find(persistentClass, idQuery(id)));

            if (pluginSettings.isEmpty())
                return null;

            return convertValue(pluginSettings.get(0));
        });
    }

    @Override
    public T delete(int id) {
        return transactionTemplate.execute(() -> {
            log.info("Delete entity for id:{} , type: {}", id, entityType);

            final List<K> pluginSettings = Arrays.asList(activeObjects.find(persistentClass, idQuery(id)));

            if (pluginSettings.isEmpty()) {
                log.warn("Entity with id {} is not found, nothing to delete", id);
                return null;
            } else {
                activeObjects.delete(pluginSettings.get(0));
                // The model is built from the row fetched before the delete, so the caller
                // receives what was removed.
                return convertValue(pluginSettings.get(0));
            }
        });
    }

    @Override
    public T deleteByKey(String key) {
        return transactionTemplate.execute(() -> {
            log.info("Delete entity for key: {} , type: {}", key, entityType);

            // Only the first row matching the key is deleted; any other rows with the same key
            // stay.
            final List<K> pluginSettings = Arrays.asList(activeObjects.find(persistentClass, Query.select()
                    .where(
                            "TYPE = ? AND KEY = ?",
                            entityType,
                            key)));

            if (pluginSettings.isEmpty()) {
                log.warn("Entity with key {} is not found, nothing to delete", key);
                return null;
            } else {
                activeObjects.delete(pluginSettings.get(0));
                return convertValue(pluginSettings.get(0));
            }
        });
    }

    @Override
    public List<T> getAll() {
        return getAll(NO_LIMIT, NO_OFFSET);
    }

    @Override
    public List<T> getAll(int limit, int offset) {
        return transactionTemplate.execute(() -> {
            log.info("Loading all entities, type: {}", entityType);
            // Ordering by ID keeps pages stable; for example, limit 10 and offset 20 return the
            // 21st to 30th rows of this type in ID order.
            Query query = Query.select()
                    .where(
                            "TYPE = ?",
                            entityType)
                    .limit(limit)
                    .offset(offset)
                    .order("ID ASC");
            final List<K> pluginSettings = Arrays.asList(activeObjects.find(persistentClass, query));

            return pluginSettings.stream()
                    .map(this::convertValue)
                    .collect(Collectors.toList());
        });
    }

    @Override
    public int deleteAll() {
        return transactionTemplate.execute(() -> {
            log.info("Delete all entities, type: {}", entityType);
            // Deletes in one SQL statement and returns the number of rows removed, not the models.
            return activeObjects.deleteWithSQL(persistentClass, "TYPE = ?", entityType);
        });
    }

    @Override
    public List<T> deleteByTag(final String tag) {
        return transactionTemplate.execute(() -> {
            log.info("Delete entities by tag: {} , type: {}", tag, entityType);
            final List<K> pluginSettings = Arrays.asList(activeObjects.find(persistentClass, Query.select()
                    .where(
                            "TYPE = ? AND TAG = ?",
                            entityType,
                            tag)));

            if (pluginSettings.isEmpty()) {
                log.info("Entity with tag {} is not found", tag);
                return new ArrayList<>();
            } else {
                // All matching rows are removed in one call; the returned models come from the
                // rows fetched before it.
                activeObjects.delete(pluginSettings.toArray(new RawEntity<?>[0]));
                return pluginSettings.stream()
                        .map(this::convertValue)
                        .collect(Collectors.toList());
            }
        });
    }

    @Override
    public List<T> getByTag(String tag) {
        return getByTag(tag, NO_LIMIT, NO_OFFSET);
    }

    @Override
    public List<T> getByTag(String tag, int limit, int offset) {
        return transactionTemplate.execute(() -> {
            log.info("Get entities by tag: {} , type: {}", tag, entityType);

            Query query = Query.select()
                    .where(
                            "TYPE = ? AND TAG = ?",
                            entityType,
                            tag)
                    .limit(limit)
                    .offset(offset)
                    .order("ID ASC");
            final List<K> pluginSettings = Arrays.asList(activeObjects.find(persistentClass, query));

            if (pluginSettings.isEmpty()) {
                log.info("Entity with tag {} is not found", tag);
                return new ArrayList<>();
            } else {
                return pluginSettings.stream()
                        .map(this::convertValue)
                        .collect(Collectors.toList());
            }
        });
    }

    @Override
    public List<T> getByTagLike(String tagPattern, int limit, int offset) {
        // Null, empty or whitespace-only patterns fall back to the unfiltered listing with the
        // same paging.
        if (StringUtils.isBlank(tagPattern)) {
            return getAll(limit, offset);
        }

        return transactionTemplate.execute(() -> {
            log.info("Get entities by tag like: {} , type: {}", tagPattern, entityType);

            // tagPattern goes to LIKE unchanged, so callers supply their own wildcards; for
            // example, "team%" matches every tag starting with "team".
            Query query = Query.select()
                    .where(
                            "TYPE = ? AND TAG like ?",
                            entityType,
                            tagPattern)
                    .limit(limit)
                    .offset(offset)
                    .order("ID ASC");
            final List<K> pluginSettings = Arrays.asList(activeObjects.find(persistentClass, query));

            if (pluginSettings.isEmpty()) {
                log.info("Entity like tag {} is not found", tagPattern);
                return new ArrayList<>();
            } else {
                return pluginSettings.stream()
                        .map(this::convertValue)
                        .collect(Collectors.toList());
            }
        });
    }

    @Override
    public int count(final String tagPattern) {
        // A blank pattern counts every row of this type, matching getByTagLike's fallback.
        if (StringUtils.isBlank(tagPattern)) {
            return count();
        }

        return transactionTemplate.execute(() -> {
            Query query = Query.select()
                    .where(
                            "TYPE = ? AND TAG like ?",
                            entityType,
                            tagPattern);

            return activeObjects.count(persistentClass, query);
        });
    }

    @Override
    public T getByKey(String key) {
        return doGetByKey(key);
    }

    private T doGetByKey(String key) {
        return transactionTemplate.execute(() -> {
            log.info("Get entity by key: {} , type: {}", key, entityType);
            final List<K> pluginSettings = Arrays.asList(activeObjects.find(persistentClass,
                    Query.select().where("TYPE = ? AND KEY = ?", entityType, key)));

            if (pluginSettings.isEmpty()) {
                log.info("Entity with key {} is not found", key);
                return null;
            }

            // Duplicates are only logged; without an ORDER BY, which row comes first is up to the
            // database.
            if (pluginSettings.size() > 1) {
                log.warn("More than one entity is found by key: {}", key);
            }
            return convertValue(pluginSettings.get(0));
        });
    }

    @Override
    public int count() {
        return transactionTemplate.execute(() -> activeObjects.count(persistentClass,
                Query.select().where("TYPE = ?", entityType)));
    }

    // this repository is itself the TypeReference describing T
    @SneakyThrows
    protected T convertValue(K pluginSetting) {
        // A null row or null CONTENT yields null, so lists built through this method can contain
        // nulls.
        if (pluginSetting == null || pluginSetting.getContent() == null) {
            return null;
        }

        // @SneakyThrows lets a JSON parse error escape as an unchecked exception, even though the
        // method declares none.
        T result = objectMapper.readValue(pluginSetting.getContent(), this);
        // The id comes from the row rather than from CONTENT, so it always matches the database
        // key.
        result.setId(pluginSetting.getID());

        return result;
    }

    protected Query idQuery(Integer id) {
        // TYPE is part of every id lookup, which keeps save, get and delete by id inside this
        // repository's own rows.
        return Query.select().where("TYPE = ? AND ID = ?", entityType, id);
    }
}
