// Stand-in for the data binding runtime's DataBindingUtil (android.databinding, not served).
// Inflates the layout and wraps its root in the app's hand-written binding class, found the way
// the generated mapper names it: the class that the app's DataBinderMapperImpl names for the
// layout, else <app package>.databinding.<LayoutNameInCamelCase>Binding, or the class that the
// layout's root names in its tag ("FooBinding", for a layout whose binding
// class has another name). A layout without a binding class gets a binding that holds its root.
package android.databinding;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

public class DataBindingUtil {

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        View root;
        if (parent != null && attachToParent) {
            int before = parent.getChildCount();
            inflater.inflate(layoutId, parent, true);
            root = parent.getChildAt(before);
        } else {
            root = inflater.inflate(layoutId, parent, false);
        }
        return bind(root, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return bind(content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    public static <T extends ViewDataBinding> T bind(View root) {
        return bind(root, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        Context context = root.getContext();
        String pkg = context.getPackageName() + ".databinding.";
        if (layoutId != 0) {
            // The app's mapper names the binding classes whose names do not follow the layout's.
            try {
                Object binding = Class.forName(pkg + "DataBinderMapperImpl")
                        .getMethod("getDataBinder", View.class, int.class).invoke(null, root, layoutId);
                if (binding != null) {
                    return (T) binding;
                }
            } catch (ClassNotFoundException e) {
                // no mapper in the build
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot bind layout " + layoutId, e);
            }
        }
        String simpleName = null;
        Object tag = root.getTag();
        if (tag instanceof String && ((String) tag).endsWith("Binding")) {
            simpleName = (String) tag;
        } else if (tag instanceof String && ((String) tag).startsWith("layout/")) {
            simpleName = className(((String) tag).substring(7).replaceAll("_\\d+$", ""));
        } else if (layoutId != 0) {
            simpleName = className(context.getResources().getResourceEntryName(layoutId));
        }
        if (simpleName != null) {
            try {
                Class<?> type = Class.forName(pkg + simpleName);
                try {
                    Constructor<?> constructor = type.getDeclaredConstructor(View.class);
                    constructor.setAccessible(true);
                    return (T) constructor.newInstance(root);
                } catch (NoSuchMethodException e) {
                    return (T) type.getMethod("bind", View.class).invoke(null, root);
                }
            } catch (ClassNotFoundException e) {
                // no binding class for this layout
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot bind " + simpleName, e);
            }
        }
        return (T) new RootOnly(root);
    }

    private static String className(String layoutName) {
        StringBuilder name = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return name.append("Binding").toString();
    }

    private static final class RootOnly extends ViewDataBinding {
        RootOnly(View root) {
            super(root);
        }
    }
}
