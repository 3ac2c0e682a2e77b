/*
 * Shows a bitmap from the fragment arguments in a zoomable dialog that cannot be cancelled, with a
 * share button. onCreateView reads the "image" bitmap and the "NotificationData" parcel and
 * displays the image. Sharing inserts the bitmap into the media store under the notification's
 * title and raw body, then sends it through a chooser once storage permission is granted. When the
 * view is destroyed, the matching system notification is cancelled and the badge count in
 * MainActivity is lowered by one.
 */
package com.nortaro;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nortaro.models.MessageLevel;
import com.nortaro.models.NotificationData;
import com.nortaro.utils.TypeFacedButton;
import com.tbruyelle.rxpermissions3.RxPermissions;

public class ImageViewDialogFragment extends DialogFragment {

    @BindView(R.id.image)
    SubsamplingScaleImageView subsamplingScaleImageView;
    @BindView(R.id.shareButton)
    TypeFacedButton mShareButton;
    NotificationData notificationData;
    /**
     * Built from the host activity in onCreateView, so permission prompts go through that
     * activity.
     */
    private RxPermissions permissionHelper;

    /**
     * Share an Image
     *
     * @param bitmap the {@link Bitmap} to share
     */
    private void shareImage(Bitmap bitmap) {
        try {
            // insertImage stores the bitmap and returns its content URI as a string, which becomes
            // EXTRA_STREAM. Any exception while building or starting the intent is caught and
            // shown as a generic error toast.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap,
                    notificationData.title, notificationData.getRawBody())));
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
            App.showStyledToast(MessageLevel.Error.getCode(),
                    getActivity(), "An Error Occurred!");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before any content is added to the window, so it belongs here
        // rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses do not close the dialog, and onCreateView also blocks closing it by
        // touching outside.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_view_dialog, container, false);
        ButterKnife.bind(this, view);

        permissionHelper = new RxPermissions(getActivity());

        // A transparent window background leaves only the layout's own content visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle bundle = getArguments();

        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().setCanceledOnTouchOutside(false);
        // Arguments are required. A missing bundle fails here, and a missing key gives a null
        // bitmap or null notificationData.
        final Bitmap bitmap = bundle.getParcelable("image");

        notificationData = bundle.getParcelable("NotificationData");

        subsamplingScaleImageView.setImage(ImageSource.bitmap(bitmap));
        subsamplingScaleImageView.setMinimumDpi(0);

        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is requested only when it is not already held. request emits a
                // Boolean, and only true leads to sharing.
                if (!permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> handleResult(granted), Throwable::printStackTrace);
                } else {
                    shareImage(bitmap);
                }
            }

            private void handleResult(Boolean granted) throws Throwable {
                if (granted) {
                    shareImage(bitmap);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification whose id came with the data, so viewing the image clears that
        // notification.
        if (notificationData != null) {
            notificationManager.cancel(notificationData.notification_id);
        }

        // The cast fails if the host is not MainActivity. That exception is caught and printed,
        // and the badge is left unchanged.
        try {
            ((MainActivity) getActivity()).setNotificationCount(App.getBadgeCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
