/*
 * Describes List<T> as a reflective Type: new ParameterizedListType<>(String.class) stands for
 * List<String>, with no owner type because List is top-level.
 */
package app.locale;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class ParameterizedListType<T> implements ParameterizedType {
    private Class<T> type;

    public ParameterizedListType(Class<T> type) {
        this.type = type;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{type};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
