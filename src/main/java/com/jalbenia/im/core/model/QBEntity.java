package com.jalbenia.im.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A server entity: its id and its creation and update times.
 */
public class QBEntity implements Serializable {

    @SerializedName("_id")
    protected String id;

    @SerializedName("created_at")
    protected long createdAt;

    @SerializedName("updated_at")
    protected long updatedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Entities of one kind are the same when their ids are.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && id != null && id.equals(((QBEntity) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public void copyFieldsTo(QBEntity entity) {
        entity.id = id;
        entity.createdAt = createdAt;
        entity.updatedAt = updatedAt;
    }
}
