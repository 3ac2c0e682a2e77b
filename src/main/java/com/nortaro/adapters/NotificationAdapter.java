/*
 * Lists notifications and turns a tap into a detail dialog or a full-size image dialog. Binding
 * fills the title, formatted time, raw body and image visibility from each NotificationData, and
 * the model loads its own image into the row. A row tap builds a MaterialDialog with OK, SHARE (a
 * plain-text send intent) and, when the notification has a valid file URL, DOWNLOAD (a view intent
 * on that URL). An image tap loads the picture as a Bitmap with Glide and shows it in
 * ImageViewDialogFragment.
 */
package com.nortaro.adapters;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortaro.App;
import com.nortaro.ImageViewDialogFragment;
import com.nortaro.MainActivity;
import com.nortaro.R;
import com.nortaro.models.NotificationData;
import com.nortaro.utils.DateUtils;
import com.nortaro.utils.StringUtils;
import com.nortaro.utils.TypeFacedTextView;

import java.util.ArrayList;

import com.bumptech.glide.request.transition.Transition;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    Context context;
    private ArrayList<NotificationData> items;

    public NotificationAdapter(ArrayList<NotificationData> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * The shared text is the trimmed title between asterisks, a newline, then the message. Title "
     * News " and message "Hello" give "*News*\nHello", and a null title leaves "**" on the first
     * line.
     */
    void shareNotification(String title, String message) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String textMessage = "*" + (title == null ? "" : title.trim()) + "*\n" + message;
        intent.putExtra(Intent.EXTRA_TEXT, textMessage);
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.mNotificationTitle.setText(items.get(position).title);
        // The time goes through DateUtils for display. The row shows getRawBody(), while the
        // dialog shows getBody().
        holder.mNotificationTime.setText(DateUtils.formatTimestamp(items.get(position).time));
        holder.mNotificationBody.setText(items.get(position).getRawBody());
        // getImageVisiblity() must return a View visibility constant, because it is passed
        // straight to setVisibility.
        holder.mNotificationImage.setVisibility(items.get(position).getImageVisiblity());
        // Image loading is left to the model, which receives the context and the row's ImageView
        // after the visibility is set.
        items.get(position).setNotificationImage(context, holder.mNotificationImage);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.notification_title)
        TypeFacedTextView mNotificationTitle;
        @BindView(R.id.notification_body)
        TypeFacedTextView mNotificationBody;
        @BindView(R.id.notification_time)
        TypeFacedTextView mNotificationTime;
        @BindView(R.id.notification_image)
        ImageView mNotificationImage;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row being removed or rebound reports NO_POSITION, and indexing the list
                    // with -1 would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    NotificationData notificationData = items.get(getAdapterPosition());
                    showDialog(notificationData);
                }
            });


            mNotificationImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    NotificationData notificationData = items.get(getAdapterPosition());
                    showImage(notificationData);

                }
            });

        }
    }

    private void showImage(final NotificationData notificationData) {

        // Nothing is shown for a null item or for a null or empty image_url.
        if (notificationData == null) {
            return;
        }

        if (StringUtils.isNullOrEmpty(notificationData.image_url)) {
            return;
        }

        // Glide gets the application context, so the load follows the application lifecycle rather
        // than an activity's. The dialog appears only once the bitmap arrives.
        Glide.with(context.getApplicationContext())

                .asBitmap()
                .load(notificationData.image_url)

                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (bitmap == null) {
                            return;
                        }

                        ImageViewDialogFragment someDialog = new ImageViewDialogFragment();
                        Bundle bundle = new Bundle();

                        // The bitmap and the whole notification go into the fragment's arguments
                        // as Parcelables under the keys "image" and "NotificationData".
                        bundle.putParcelable("image", bitmap);
                        bundle.putParcelable("NotificationData", notificationData);
                        someDialog.setArguments(bundle);

                        // context is cast to MainActivity here, so an adapter built with any other
                        // context throws ClassCastException when the image finishes loading.
                        someDialog.show(((MainActivity) context).getSupportFragmentManager(), "");
                    }
                });

    }

    private void showDialog(final NotificationData notificationData) {
        if (notificationData == null) {
            return;
        }

        // A notification whose getBody() is null opens no dialog at all.
        if (notificationData.getBody() == null) {
            return;
        }

        String title = context.getString(R.string.app_name);

        MaterialDialog.Builder builder = App.createDialogBuilder(context);

        // A null or empty title falls back to the app name.
        builder.title(StringUtils.isNullOrEmpty(notificationData.title) ? title : notificationData.title);
        builder.iconRes(2131623936);
        builder.content(notificationData.getBody());

        builder.positiveText("OK");
        builder.neutralColorRes(android.R.color.holo_red_dark);

        builder.neutralText("SHARE");

        builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

                // SHARE sends the title with getRawBody(), the same text the row shows, rather
                // than getBody().
                shareNotification(notificationData.title, notificationData.getRawBody());
            }
        });

        // DOWNLOAD is added only when hasValidFileURL() holds. It opens file_url with ACTION_VIEW,
        // so another app handles the file.
        if (notificationData.hasValidFileURL()) {
            builder.negativeColorRes(android.R.color.holo_red_dark);
            builder.negativeText("DOWNLOAD");
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {

                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(notificationData.file_url));
                    context.startActivity(i);
                }
            });
        }
        builder.show();
    }
}
