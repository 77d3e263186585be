/*
 * Turns a JSON response body into a result object. Callers set the target class and any Gson type
 * adapters first. Each parse then builds a Gson from the adapters collected so far, deserializes
 * the body and unwraps a paged, limited or wrapped container to its inner entity. With no target
 * class, the raw body string is returned unchanged.
 */
package internet.parser;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalbenia.im.core.model.QBEntityLimited;
import com.jalbenia.im.core.model.QBEntityPaged;
import com.jalbenia.im.core.model.QBEntityWrap;

import internet.query.JsonQuery;
import internet.rest.RestResponse;
import internet.result.Result;

/**
 * Parses a JSON reply with Gson into the deserializer class, with the type adapters put here. A
 * paged, limited or wrapped entity gives its inner entity; without a deserializer class the raw
 * body is the result.
 */
public class QBJsonParser {

    protected final JsonQuery query;
    private Class deserializer;
    /**
     * Adapters collect here across calls, and a new Gson is created from them on every parse, so
     * an adapter added later still takes effect.
     */
    private final GsonBuilder gsonBuilder = new GsonBuilder();

    public QBJsonParser(JsonQuery query) {
        this.query = query;
    }

    public void setDeserializer(Class deserializer) {
        this.deserializer = deserializer;
    }

    public void putJsonTypeAdapter(Class type, Object typeAdapter) {
        gsonBuilder.registerTypeAdapter(type, typeAdapter);
    }

    public void initParser(Class entityClass, Class adapterType, Object typeAdapter) {
        setDeserializer(entityClass);
        putJsonTypeAdapter(adapterType, typeAdapter);
    }

    /**
     * customParams is not used; a fresh Result is passed on.
     */
    public Object parse(RestResponse response, Bundle customParams) {
        return parseJsonResponse(response, new Result());
    }

    public Object parseJsonResponse(RestResponse response, Result result) {
        String body = response.getRawBody();
        if (deserializer == null) {
            return body;
        }
        Gson gson = gsonBuilder.create();
        Object entity = gson.fromJson(body, deserializer);
        // The first matching container type wins, checked in the order paged, limited, wrapped;
        // any other entity is returned as Gson built it.
        if (entity instanceof QBEntityPaged) {
            return ((QBEntityPaged) entity).getEntity();
        }
        if (entity instanceof QBEntityLimited) {
            return ((QBEntityLimited) entity).getEntity();
        }
        if (entity instanceof QBEntityWrap) {
            return ((QBEntityWrap) entity).getEntity();
        }
        return entity;
    }
}
