package com.nortaro.adapters;

import A0.b_2;

import Q0.c_2;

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

import p1.d_2;

/**
 * Lists NotificationData rows. Tapping a row opens a text dialog with share and an optional
 * download; tapping its image opens the picture in ImageViewDialogFragment.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    Context context;
    private ArrayList<NotificationData> items;

    public NotificationAdapter(ArrayList<NotificationData> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Builds plain text with the trimmed title in asterisks on its own line. For example, title "
     * News " and message "Hi" give "*News*\nHi". A null title gives "**\n" followed by the
     * message.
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
        holder.mNotificationTime.setText(DateUtils.formatTimestamp(items.get(position).time));
        holder.mNotificationBody.setText(items.get(position).getRawBody());
        // Visibility is set on every bind, so a recycled row never keeps the previous row's image
        // state. The item then loads its own image into the view.
        holder.mNotificationImage.setVisibility(items.get(position).getImageVisiblity());
        items.get(position).setNotificationImage(context, holder.mNotificationImage);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView
        TypeFacedTextView mNotificationTitle;
        @BindView
        TypeFacedTextView mNotificationBody;
        @BindView
        TypeFacedTextView mNotificationTime;
        @BindView
        ImageView mNotificationImage;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NotificationData notificationData = items.get(k());
                    showDialog(notificationData);
                }
            });


            mNotificationImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NotificationData notificationData = items.get(k());
                    showImage(notificationData);

                }
            });

        }
    }

    private void showImage(final NotificationData notificationData) {

        // Nothing opens for a null item or for one without image_url.
        if (notificationData == null) {
            return;
        }

        if (StringUtils.isNullOrEmpty(notificationData.image_url)) {
            return;
        }

        c_2.u(context.getApplicationContext())

                .e()
                .r(notificationData.image_url)

                .j(new o1.f_2<Bitmap>() {
                    @Override
                    public void g(Bitmap bitmap, d_2<? super Bitmap> transition) {
                        // A null bitmap opens no dialog.
                        if (bitmap == null) {
                            return;
                        }

                        ImageViewDialogFragment someDialog = new ImageViewDialogFragment();
                        Bundle bundle = new Bundle();

                        // The dialog gets both the loaded bitmap and the item itself, under
                        // "image" and "NotificationData".
                        bundle.putParcelable("image", bitmap);
                        bundle.putParcelable("NotificationData", notificationData);
                        someDialog.setArguments(bundle);

                        // context is cast to MainActivity here, so tapping an image with any other
                        // Context throws ClassCastException.
                        someDialog.show(((MainActivity) context).getSupportFragmentManager(), "");
                    }
                });

    }

    private void showDialog(final NotificationData notificationData) {
        if (notificationData == null) {
            return;
        }

        // A notification with a null body opens no dialog at all.
        if (notificationData.getBody() == null) {
            return;
        }

        String title = context.getString(R.string.app_name);

        A0.f_2.d_2 builder = App.createDialogBuilder(context);

        // A null or empty title falls back to the app name.
        builder.w(StringUtils.isNullOrEmpty(notificationData.title) ? title : notificationData.title);
        builder.h(2131623936);
        builder.f(notificationData.getBody());

        builder.u("OK");
        builder.p(android.R.color.holo_red_dark);

        builder.q("SHARE");

        // Sharing uses getRawBody(), while the dialog itself shows getBody().
        builder.s(new A0.f_2.h_2() {
            @Override
            public void a(A0.f_2 dialog, b_2 which) {

                shareNotification(notificationData.title, notificationData.getRawBody());
            }
        });

        // The download button appears only when hasValidFileURL() is true. It opens file_url with
        // ACTION_VIEW.
        if (notificationData.hasValidFileURL()) {
            builder.m(android.R.color.holo_red_dark);
            builder.n("DOWNLOAD");
            builder.r(new A0.f_2.h_2() {
                @Override
                public void a(A0.f_2 dialog, b_2 which) {

                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(notificationData.file_url));
                    context.startActivity(i);
                }
            });
        }
        builder.v();
    }
}
