/*
 * Generic CRUD service that takes its entity class from the subclass's type argument and wraps
 * each repository call in validation and permission checks. Saves validate the entity, then check
 * write permission on the stored copy (for updates) and on the incoming entity. Reads and deletes
 * throw when no record exists. List queries return everything when the tag permission holds, else
 * only entities the current user may read.
 */
package com.velnezo.v2.service.impl;

import com.velnezo.service.OperationListener;
import com.velnezo.model.User;
import com.velnezo.v2.ao.PluginRepository;
import com.velnezo.v2.model.IdModel;
import com.velnezo.v2.service.ConfigurationService;
import com.velnezo.v2.validation.ValidationHelper;

import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractConfigurationService<T extends IdModel> implements ConfigurationService<T> {

    private static final Logger log = LoggerFactory.getLogger(AbstractConfigurationService.class);
    protected final PluginRepository pluginRepository;
    protected final ValidationHelper<T> validationHelper;
    private final Class<T> persistentClass;


    public AbstractConfigurationService(PluginRepository pluginRepository, ValidationHelper<T> validationHelper) {
        this.pluginRepository = pluginRepository;
        this.validationHelper = validationHelper;
        // Needs the runtime class to extend this class directly with a concrete type argument,
        // e.g. a subclass of AbstractConfigurationService<Foo> yields Foo.class; a raw subclass
        // makes this cast fail.
        this.persistentClass = (Class<T>)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public T save(T target) {
        validate(target);
        // A null or 0 id means NEW; any other id, e.g. 5, means UPDATE.
        OperationListener.OperationType operationType = (target.getId() == null || target.getId() == 0) ? OperationListener.OperationType.NEW : OperationListener.OperationType.UPDATE;

        // validate permissions
        if (OperationListener.OperationType.UPDATE.equals(operationType)) {
            T existingEntity =  pluginRepository.get(target.getId(), persistentClass);
            // If no record is stored under the id, only the incoming entity's permissions are
            // checked.
            if (existingEntity != null) {
                validationHelper.checkWritePermissions(existingEntity);
            }
        }
        // Runs for new and updated entities alike, so an update must pass for both old and new
        // state.
        validationHelper.checkWritePermissions(target);

        return pluginRepository.save(target);
    }

    @Override
    public T get(int id) {
        T result = pluginRepository.get(id, persistentClass);
        if (result == null) {
            throw new RuntimeException("Record is not found by id: " + id);
        }
        validationHelper.checkReadPermissions(result);
        return result;
    }

    @Override
    public T delete(int id) {
        T result = pluginRepository.get(id, persistentClass);
        if (result == null) {
            throw new RuntimeException("Record is not found by id: " + id);
        }

        validationHelper.checkDeletePermissions(result);

        return pluginRepository.delete(id, persistentClass);
    }

    @Override
    public List<T> getAll() {
        // Checked with null tag and level; when false, each entity is checked separately in
        // filter.
        boolean hasTagPermission = validationHelper.hasTagPermission(null, null);
        List<T> result =  pluginRepository.getAll(persistentClass);
        return hasTagPermission ? result : filter(result);
    }

    @Override
    public List<T> getByTag(String tag, String level) {
        boolean hasTagPermission = validationHelper.hasTagPermission(tag, level);
        List<T> result =  pluginRepository.getByTag(tag, persistentClass);
        return hasTagPermission ? result : filter(result);
    }

    protected void validate(T target) {
        validationHelper.validate(target);
    }

    protected List<T> filter(List<T> entities) {
        // Fetched once, so every entity is checked against the same user.
        User user = validationHelper.getCurrentUser();
        return entities.stream().filter(t -> validationHelper.hasReadPermissions(t, user)).collect(Collectors.toList());
    }
}
