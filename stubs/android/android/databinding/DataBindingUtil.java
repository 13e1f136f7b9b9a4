// Stand-in for the data binding runtime's DataBindingUtil (android.databinding), which no registry
// serves. Like the generated mapper of the real build, the app's
// <package>.databinding.DataBinderMapperImpl names the binding class of each layout; a layout it
// does not name gets a plain binding of its root view.
package android.databinding;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class DataBindingUtil {
    private static final String TAG_PREFIX = "binding_layout:";

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        int count = (parent != null && attachToParent) ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        View root = (parent != null && attachToParent) ? parent.getChildAt(count) : view;
        return bind(inflater.getContext(), root, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return bind(activity, content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    /** Binds a view inflated earlier through this class (or through the binding's own inflate). */
    public static <T extends ViewDataBinding> T bind(View root) {
        Object tag = root.getTag(R.id.dataBinding);
        if (tag instanceof ViewDataBinding) {
            return (T) tag;
        }
        Object layout = root.getTag(R.id.layoutId);
        if (layout instanceof Integer) {
            return bind(root.getContext(), root, (Integer) layout);
        }
        // a binding layout's root carries the tag "layout/<name>_0", as the real build writes it
        Object name = root.getTag();
        if (name instanceof String && ((String) name).startsWith("layout/")) {
            String layoutName = ((String) name).substring(7).replaceAll("_[0-9]+$", "");
            Context context = root.getContext();
            int id = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
            if (id != 0) {
                return bind(context, root, id);
            }
        }
        throw new IllegalArgumentException("View is not a binding layout");
    }

    /** Same as {@link #bind(View)}, under the short name some callers use. */
    public static <T extends ViewDataBinding> T a(View root) {
        return bind(root);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(Context context, View root, int layoutId) {
        Object tag = root.getTag(R.id.dataBinding);
        if (tag instanceof ViewDataBinding) {
            return (T) tag;
        }
        ViewDataBinding binding = null;
        try {
            Class<?> mapper = Class.forName(context.getApplicationContext().getPackageName()
                    + ".databinding.DataBinderMapperImpl");
            Method method = mapper.getMethod("getDataBinder", View.class, int.class);
            binding = (ViewDataBinding) method.invoke(null, root, layoutId);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // no mapper: every layout gets a plain binding
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
        if (binding == null) {
            binding = new ViewDataBinding(null, root, 0) {
            };
        }
        root.setTag(R.id.layoutId, layoutId);
        root.setTag(R.id.dataBinding, binding);
        return (T) binding;
    }

    /** Tag keys of the stand-in; ids in the framework's range that no app resource takes. */
    private static final class R {
        static final class id {
            static final int dataBinding = 0x01ff0001;
            static final int layoutId = 0x01ff0002;
        }
    }
}
