/*
 * Collects text, an image, a receiver and callbacks through setters, then inflates a caller-chosen
 * layout into an alert dialog when show is called. Nothing is read until show, so the setters may
 * be called in any order. show looks up fixed view ids in the layout, fills them from the stored
 * fields and wires the cancel and confirm buttons. It then hands the inflated root to an optional
 * listener and displays the dialog.
 */
package com.welretra.radella.ui.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.welretra.radella.R;
import com.welretra.radella.feedmodel.ContactItem;
import com.welretra.radella.util.ResultCallback;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

public class ConfirmDialogBuilder {

    private Context context;
    private String title;
    private String subtitle;
    private Runnable dismissAction;
    private String imageUrl;
    private int imageSize;
    /**
     * Must be set before show. The layout must contain every view id that show looks up: main and
     * sub text, image, receiver icon, receiver name, cancel and confirm.
     */
    private int layoutRes;
    /**
     * show reads this unconditionally, so it must be set first. A receiver of type 0 is bound as a
     * user by id; any other type passes its avatar together with the default group resource.
     */
    private ContactItem receiver;
    
    private ResultCallback<View> inflateListener;


    public ConfirmDialogBuilder(Context context)
    {
        this.context = context;
    }

    public static ConfirmDialogBuilder create(Context context)
    {
        return new ConfirmDialogBuilder(context);
    }

    public ConfirmDialogBuilder setLayoutRes(@LayoutRes int layoutRes)
    {
        this.layoutRes = layoutRes;
        return this;
    }

    public ConfirmDialogBuilder setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public ConfirmDialogBuilder setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot sit inside a chain of calls.
     */
    public void setInflateListener(ResultCallback<View> inflateListener)
    {
        this.inflateListener = inflateListener;
    }

    public ConfirmDialogBuilder setDismissAction(Runnable dismiss)
    {
        this.dismissAction = dismiss;
        return this;
    }

    public ConfirmDialogBuilder setImageUrl(String userUrl)
    {
        this.imageUrl = userUrl;
        return this;
    }

    public ConfirmDialogBuilder setImageSize(int size)
    {
        this.imageSize = size;
        return this;
    }

    public ConfirmDialogBuilder setReceiver(ContactItem receiver)
    {
        this.receiver = receiver;
        return this;
    }

    @SuppressLint("InflateParams")
    public void show()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated without a parent view group, because the dialog, not a layout, hosts the root.
        View root = LayoutInflater.from(context).inflate(layoutRes, null);
        builder.setView(root);
        TextView textView = root.findViewById(R.id.main_text_view);
        TextView subTextView = root.findViewById(R.id.sub_text_view);
        UrlImageView imageView = root.findViewById(R.id.image_view);
        UserPortraitView user = root.findViewById(R.id.receiver_icon);
        TextView userName = root.findViewById(R.id.receiver_name);

        imageView.glideConfig = UrlImageView.GlideConfig.forContext(context);
        user.glideConfig = UrlImageView.GlideConfig.forContext(context);
        textView.setText(title);
        subTextView.setText(subtitle);
        imageView.setStringUrlWithResId(imageUrl, imageSize);
        if (receiver.getType() == 0) {
            user.bindUser(receiver.getId(), receiver.getAvatar());
        } else {
            user.resetAndSetAvatar(receiver.getAvatar(), R.mipmap.default_group);
        }
        userName.setText(receiver.getName());

        // The dialog is created before the button listeners so that both click handlers can
        // capture it and dismiss it.
        final AlertDialog dialog = builder.create();
        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        root.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The dismiss action is attached only when confirm is tapped, so cancel or any
                // other dismissal never runs it. When it does run, it runs on dismissal rather
                // than inside the click.
                if (dismissAction != null) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface)
                        {
                            dismissAction.run();
                        }
                    });
                }
                dialog.dismiss();
            }
        });
        // Runs after every standard binding and before the dialog appears, so the listener can
        // override any text or image set above.
        if (inflateListener != null) {
            inflateListener.onResult(root);
        }
        dialog.show();
    }
}
