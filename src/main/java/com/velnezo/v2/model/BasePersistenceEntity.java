package com.velnezo.v2.model;

import com.velnezo.ao.entity.PersistenceEntity;
import com.velnezo.util.ConnectorUtil;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.SneakyThrows;

/**
 * The row of a model before it is stored; an id of 0 is a new row.
 */
@Getter
@Setter
@NoArgsConstructor
public class BasePersistenceEntity implements PersistenceEntity {
    private int id;
    private String key;
    private String tag;
    private String type;
    private String content;

    /**
     * The row of a model whose content is the model as JSON.
     */
    @SneakyThrows
    public BasePersistenceEntity(IdModel model, String type, String key, String tag) {
        // A null id becomes 0, which marks a new row.
        this.id = model.getId() == null ? 0 : model.getId();
        this.type = type;
        this.key = key;
        this.tag = tag;
        // The whole model, id included, becomes the content. Null fields are left out, and a
        // serialization failure is rethrown unchecked.
        this.content = ConnectorUtil.createObjectMapper().writeValueAsString(model);
    }

    @Override
    public int getID() {
        return id;
    }

    /**
     * Lombok makes getId and setId from the field; the entity interface uses the getID spelling,
     * so both exist.
     */
    public void setID(int id) {
        this.id = id;
    }
}
