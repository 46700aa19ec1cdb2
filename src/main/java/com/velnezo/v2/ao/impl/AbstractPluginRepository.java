/*
 * Base class for repositories that keep many kinds of model in one ActiveObjects table of entity
 * K. Kinds are told apart by the TYPE column, and each model is stored as JSON in CONTENT
 * alongside KEY and TAG. A write turns the model into a PersistenceEntity through the
 * PersistentConverter named by its @Persistence annotation, then creates or updates a row. A read
 * filters by the TYPE that getType derives from the requested class and parses CONTENT back into
 * that class with the shared ObjectMapper. Every database call runs inside
 * transactionTemplate.execute, and K is read from the subclass's generic superclass when the
 * repository is built.
 */
package com.velnezo.v2.ao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.velnezo.ao.entity.EntityType;
import com.velnezo.ao.entity.PersistenceEntity;
import com.velnezo.util.ConnectorUtil;
import com.velnezo.v2.ao.Persistence;
import com.velnezo.v2.ao.PersistentConverter;
import com.velnezo.v2.ao.PluginRepository;
import com.velnezo.v2.model.IdModel;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import net.java.ao.Entity;
import net.java.ao.Query;
import net.java.ao.schema.Case;
import net.java.ao.schema.GetterFieldNameResolver;
import net.java.ao.schema.IgnoredFieldNameResolver;
import net.java.ao.schema.IsAFieldNameResolver;
import net.java.ao.schema.NullFieldNameResolver;
import net.java.ao.schema.RelationalFieldNameResolver;
import net.java.ao.schema.SetterFieldNameResolver;
import net.java.ao.schema.UnderscoreFieldNameConverter;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.core.annotation.AnnotationUtils;

@Slf4j
public abstract class AbstractPluginRepository<K extends Entity & PersistenceEntity> implements PluginRepository {
    /**
     * Passed as limit and offset when a caller wants every matching row; the value goes unchanged
     * into Query.limit and Query.offset.
     */
    public static final int NO_LIMIT = -1;
    public static final int NO_OFFSET = -1;
    protected final ActiveObjects activeObjects;
    protected final Class<K> persistentClass;
    protected final TransactionTemplate transactionTemplate;
    /**
     * Comma-separated column list built once in the constructor and used as the select list of
     * every streamed query.
     */
    private final String fields;
    /**
     * Reads each row's CONTENT JSON into the requested model class.
     */
    protected ObjectMapper objectMapper = ConnectorUtil.createObjectMapper();

    public AbstractPluginRepository(ActiveObjects activeObjects,
                                    TransactionTemplate transactionTemplate) {
        this.activeObjects = Preconditions.checkNotNull(activeObjects);
        this.transactionTemplate = transactionTemplate;
        // The field list is derived from persistentClass, so that class is resolved first.
        // getClass() here is the concrete subclass, so the lookup sees the subclass's type
        // argument.
        this.persistentClass = getPersistentClass();
        this.fields = String.join(",", getFieldNames(persistentClass));
    }

    public static <T> String getType(Class<T> tClass) {
        Persistence persistence = AnnotationUtils.findAnnotation(tClass, Persistence.class);
        if (persistence != null) {
            return persistence.entityType();
        }
        EntityType entityType = AnnotationUtils.findAnnotation(tClass, EntityType.class);
        return entityType == null ? tClass.getSimpleName().toUpperCase() : entityType.value();
    }

    protected String getFields() {
        return fields;
    }

    /**
     * Starts with ID, then adds the column name of every getter declared directly on the entity
     * interface, as named by the upper-case underscore converter; getUserTimeZone becomes
     * USER_TIME_ZONE. Methods inherited from parent interfaces are not visited, and the set holds
     * each name once, in the order found.
     */
    protected Set<String> getFieldNames(Class<K> persistentClass) {
        UnderscoreFieldNameConverter converter = new UnderscoreFieldNameConverter(Case.UPPER, Lists.newArrayList(
            new IgnoredFieldNameResolver(),
            new RelationalFieldNameResolver(),
            new GetterFieldNameResolver(),
            new SetterFieldNameResolver(),
            new IsAFieldNameResolver(),
            new NullFieldNameResolver()
        ));
        Set<String> fields = new LinkedHashSet<>();
        fields.add("ID");
        for (Method declaredMethod : persistentClass.getDeclaredMethods()) {
            if (declaredMethod.getName().startsWith("get")) {
                fields.add(converter.getName(declaredMethod));
            }
        }
        return fields;
    }

    /**
     * Reads the first type argument of the direct generic superclass. A subclass must therefore
     * extend this class directly with a concrete entity type, or the cast fails during
     * construction.
     */
    protected Class<K> getPersistentClass() {
        return (Class<K>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public <T> T save(T target) {
        // Conversion happens before the transaction starts, so a model without a converter fails
        // without touching the database.
        PersistenceEntity entity = convertToPersistence(target);
        return (T) transactionTemplate.execute(() -> {
            log.info("saving plugin setting: '{}' , type: {}", entity.getKey(), entity.getType());
            // An ID of 0 marks a new entity. Any other ID must match an existing row of the same
            // type, or the update is refused.
            boolean newEntity = entity.getID() == 0;
            List<K> entities = newEntity ? Collections.emptyList() :
                Arrays.asList(activeObjects.find(persistentClass, idQuery(entity.getID(), entity.getType())));
            if (!newEntity && entities.isEmpty()) {
                throw new RuntimeException("Can not update entity with id " + entity.getID() + " because it doesn't exist");
            }
            K pluginSetting = null;
            try {
                // Keys must be unique within the type. A new entity may not reuse any existing
                // key, and an update may only keep a key its own row already holds. Example:
                // updating ID 5 to key "a" while row 7 holds "a" is rejected. These checks throw
                // inside the try, so they reach the caller wrapped in a RuntimeException.
                K existingEntity = doGetByKey(entity.getKey(), target.getClass());
                if (entities.isEmpty()) {
                    if (existingEntity != null) {
                        throw new RuntimeException("Key: '" + entity.getKey() + "' already exists for another id, can't be overridden");
                    }
                    // No ID is passed, so the database assigns one.
                    pluginSetting = activeObjects.create(persistentClass, createParams(entity));
                    log.info("New entity: '{}' has been saved", pluginSetting.getKey());
                } else {
                    if (existingEntity != null && existingEntity.getID() != entity.getID()) {
                        throw new RuntimeException("Key: '" + entity.getKey() + "' already exists for another id, can't be overridden");
                    }
                    pluginSetting = entities.get(0);
                    updateParams(pluginSetting, entity);
                    log.info("SettingEntity: '{}' was updated", entity.getKey());
                }
                pluginSetting.save();
            } catch (Exception e) {
                log.error("Can't save setting: " + entity.getKey(), e);
                throw new RuntimeException(e);
            }
            // The result is read back from the saved row, so an IdModel carries the stored ID.
            return convertFromPersistence(pluginSetting, target.getClass());
        });
    }

    @SneakyThrows
    protected <T> PersistenceEntity convertToPersistence(T entity) {
        Persistence persistence = AnnotationUtils.findAnnotation(entity.getClass(), Persistence.class);
        if (persistence != null) {
            Class<? extends PersistentConverter> converter = persistence.converter();
            if (converter != null) {
                return converter.newInstance().convertToAo(entity);
            }
        }
        throw new IllegalArgumentException("No converter to AO is found");
    }

    /**
     * Returns null for a missing row or null content. Otherwise it parses CONTENT as JSON into
     * clazz and, for an IdModel, sets its id from the row's ID.
     */
    @SneakyThrows
    protected <T> T convertFromPersistence(K entity, Class<T> clazz) {
        if (entity == null || entity.getContent() == null) {
            return null;
        }
        T result = objectMapper.readValue(entity.getContent(), clazz);
        if (result instanceof IdModel) {
            ((IdModel) result).setId(entity.getID());
        }
        return result;
    }

    /**
     * TYPE and ID stay as they are; only key, tag and content change.
     */
    protected void updateParams(K existingEntity, PersistenceEntity newEntity) {
        existingEntity.setKey(newEntity.getKey());
        existingEntity.setTag(newEntity.getTag());
        existingEntity.setContent(newEntity.getContent());
    }

    /**
     * The keys are the upper-case column names used to create the row.
     */
    protected Map<String, Object> createParams(PersistenceEntity entity) {
        Map<String, Object> params = new HashMap<>();
        params.put("TYPE", entity.getType());
        params.put("KEY", entity.getKey());
        params.put("TAG", entity.getTag());
        params.put("CONTENT", entity.getContent());
        return params;
    }

    @Override
    public <T> T get(int id, Class<T> clazz) {
        String entityType = getType(clazz);
        return transactionTemplate.execute(() -> {
            log.info("Get entity by id: {} , type: {}", id, entityType);
            List<K> entities = Arrays.asList(activeObjects.find(persistentClass, idQuery(id, entityType)));
            if (entities.isEmpty()) {
                return null;
            }
            return convertFromPersistence(entities.get(0), clazz);
        });
    }

    @Override
    public <T> T delete(int id, Class<T> clazz) {
        String entityType = getType(clazz);
        return transactionTemplate.execute(() -> {
            log.info("Delete entity for id:{} , type: {}", id, entityType);
            List<K> entities = Arrays.asList(activeObjects.find(persistentClass, idQuery(id, entityType)));
            if (entities.isEmpty()) {
                log.warn("Entity with id {} is not found, nothing to delete", id);
                return null;
            }
            activeObjects.delete(entities.get(0));
            return convertFromPersistence(entities.get(0), clazz);
        });
    }

    @Override
    public <T> T deleteByKey(String key, Class<T> clazz) {
        String entityType = getType(clazz);
        return transactionTemplate.execute(() -> {
            log.info("Delete entity for key: {} , type: {}", key, entityType);
            List<K> entities = Arrays.asList(activeObjects.find(persistentClass, Query.select().where("TYPE = ? AND KEY = ?", entityType, key)));
            if (entities.isEmpty()) {
                log.warn("Entity with key {} is not found, nothing to delete", key);
                return null;
            }
            activeObjects.delete(entities.get(0));
            return convertFromPersistence(entities.get(0), clazz);
        });
    }

    @Override
    public <T> List<T> getAll(Class<T> clazz) {
        return getAll(NO_LIMIT, NO_OFFSET, clazz);
    }

    @Override
    public <T> List<T> getAll(int limit, int offset, Class<T> clazz) {
        String entityType = getType(clazz);
        return transactionTemplate.execute(() -> {
            log.info("Loading all entities, type: {}", entityType);
            // Ordering by ID gives offset paging a stable order.
            Query query = Query.select(fields).where("TYPE = ?", entityType).limit(limit).offset(offset).order("ID ASC");
            List<T> result = new ArrayList<>();
            activeObjects.stream(persistentClass, query, (K entity) -> result.add(convertFromPersistence(entity, clazz)));
            return result;
        });
    }

    @Override
    public <T> int deleteAll(Class<T> clazz) {
        String entityType = getType(clazz);
        return transactionTemplate.execute(() -> {
            log.info("Delete all entities, type: {}", entityType);
            return activeObjects.deleteWithSQL(persistentClass, "TYPE = ?", entityType);
        });
    }

    @Override
    public <T> int deleteByTag(String tag, Class<T> clazz) {
        String entityType = getType(clazz);
        return transactionTemplate.execute(() -> {
            log.info("Delete entities by tag: {} , type: {}", tag, entityType);
            return activeObjects.deleteWithSQL(persistentClass, "TYPE = ? AND TAG = ?", entityType, tag);
        });
    }

    @Override
    public <T> List<T> getByTag(String tag, Class<T> clazz) {
        return getByTag(tag, NO_LIMIT, NO_OFFSET, clazz);
    }

    @Override
    public <T> List<T> getByTag(String tag, int limit, int offset, Class<T> clazz) {
        String entityType = getType(clazz);
        return transactionTemplate.execute(() -> {
            log.info("Get entities by tag: {} , type: {}", tag, entityType);
            Query query = Query.select(fields).where("TYPE = ? AND TAG = ?", entityType, tag).limit(limit).offset(offset).order("ID ASC");
            List<T> result = new ArrayList<>();
            activeObjects.stream(persistentClass, query, (K entity) -> result.add(convertFromPersistence(entity, clazz)));
            return result;
        });
    }

    @Override
    public <T> List<T> getByTagLike(String tagPattern, int limit, int offset, Class<T> clazz) {
        String entityType = getType(clazz);
        if (StringUtils.isBlank(tagPattern)) {
            return getAll(limit, offset, clazz);
        }
        return transactionTemplate.execute(() -> {
            log.info("Get entities by tag like: {} , type: {}", tagPattern, entityType);
            Query query = Query.select(fields).where("TYPE = ? AND TAG like ?", entityType, tagPattern).limit(limit).offset(offset).order("ID ASC");
            List<T> result = new ArrayList<>();
            activeObjects.stream(persistentClass, query, (K entity) -> result.add(convertFromPersistence(entity, clazz)));
            return result;
        });
    }

    @Override
    public <T> int count(String tagPattern, Class<T> clazz) {
        String entityType = getType(clazz);
        if (StringUtils.isBlank(tagPattern)) {
            return count(clazz);
        }
        return transactionTemplate.execute(() -> {
            Query query = Query.select().where("TYPE = ? AND TAG like ?", entityType, tagPattern);
            return activeObjects.count(persistentClass, query);
        });
    }

    @Override
    public <T> T getByKey(String key, Class<T> clazz) {
        return convertFromPersistence(doGetByKey(key, clazz), clazz);
    }

    /**
     * Returns the raw entity so that save can compare its ID. When several rows share the key, a
     * warning is logged and the first row is used. save calls this from inside its own transaction
     * callback.
     */
    private <T> K doGetByKey(String key, Class<T> clazz) {
        String entityType = getType(clazz);
        return transactionTemplate.execute(() -> {
            log.info("Get entity by key: {} , type: {}", key, entityType);
            List<K> entities = Arrays.asList(activeObjects.find(persistentClass, Query.select().where("TYPE = ? AND KEY = ?", entityType, key)));
            if (entities.isEmpty()) {
                log.info("Entity with key {} is not found", key);
                return null;
            }
            if (entities.size() > 1) {
                log.warn("More than one entity is found by key: {}", key);
            }
            return entities.get(0);
        });
    }

    @Override
    public <T> int count(Class<T> clazz) {
        String entityType = getType(clazz);
        return transactionTemplate.execute(() -> activeObjects.count(persistentClass, Query.select().where("TYPE = ?", entityType)));
    }

    /**
     * TYPE is checked along with ID, so a lookup for one kind never returns another kind's row
     * with the same ID.
     */
    protected Query idQuery(Integer id, String entityType) {
        return Query.select().where("TYPE = ? AND ID = ?", entityType, id);
    }

}
