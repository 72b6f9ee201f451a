package eu.aldedor.mobility.android.database.entities;

import com.google.gson.Gson;

import io.objectbox.converter.PropertyConverter;

/**
 * Keeps an object in a String column as Gson JSON. Null stays null both ways, as ObjectBox
 * requires of converters. Subclasses name the class and need a public no-arg constructor.
 */
public abstract class JsonConverter<T> implements PropertyConverter<T, String> {
    private static final Gson GSON = new Gson();
    private final Class<T> type;

    protected JsonConverter(Class<T> type) {
        this.type = type;
    }

    @Override
    public T convertToEntityProperty(String databaseValue) {
        return databaseValue == null ? null : GSON.fromJson(databaseValue, type);
    }

    @Override
    public String convertToDatabaseValue(T entityProperty) {
        return entityProperty == null ? null : GSON.toJson(entityProperty);
    }
}
