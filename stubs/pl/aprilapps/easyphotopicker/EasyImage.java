// Stand-in for pl.aprilapps.easyphotopicker.EasyImage (EasyImage 1.3.x, jkwiecien), which is not served here.
// Starts the real camera / gallery intents and hands back the picture as a File in the app's cache
// (the camera writes into a cache file shared through a FileProvider, picked content URIs are copied).
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class EasyImage {
    private static final int EASYIMAGE_IDENTIFICATOR = 0b1101;
    static final int PICK_PICTURE_FROM_GALLERY = EASYIMAGE_IDENTIFICATOR + (1 << 12);
    static final int TAKE_PICTURE = EASYIMAGE_IDENTIFICATOR + (1 << 13);

    private static final String KEY_PHOTO_URI = "pl.aprilapps.easyphotopicker.photo_uri";
    private static final String KEY_LAST_CAMERA_PHOTO = "pl.aprilapps.easyphotopicker.last_photo";
    private static final String KEY_TYPE = "pl.aprilapps.easyphotopicker.type";
    private static final String KEY_ALLOW_MULTIPLE = "pl.aprilapps.easyphotopicker.allow_multiple";
    private static final String FOLDER = "EasyImage";

    public enum ImageSource {
        /**
         * DOCUMENTS is never reported here because this stub has no documents picker, unlike
         * EasyImage with its openDocuments.
         */
        GALLERY, DOCUMENTS, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    public static void openCamera(Activity activity, int type) {
        try {
            activity.startActivityForResult(createCameraIntent(activity, type), TAKE_PICTURE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void openGallery(Activity activity, int type) {
        storeType(activity, type);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_ALLOW_MULTIPLE, false));
        activity.startActivityForResult(intent, PICK_PICTURE_FROM_GALLERY);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode == PICK_PICTURE_FROM_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                onPictureReturnedFromGallery(data, activity, callbacks);
            } else {
                callbacks.onCanceled(ImageSource.GALLERY, restoreType(activity));
            }
        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                onPictureReturnedFromCamera(activity, callbacks);
            } else {
                File photoFile = lastCameraFile(activity);
                if (photoFile != null && photoFile.exists() && photoFile.length() == 0) {
                    photoFile.delete();
                }
                callbacks.onCanceled(ImageSource.CAMERA, restoreType(activity));
            }
        }
    }

    private static Intent createCameraIntent(Context context, int type) throws IOException {
        storeType(context, type);
        File imageFile = new File(cacheFolder(context), "ei_" + System.currentTimeMillis() + ".jpg");
        if (!imageFile.createNewFile() && !imageFile.exists()) {
            throw new IOException("Cannot create " + imageFile);
        }
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".easyphotopicker.fileprovider", imageFile);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_PHOTO_URI, uri.toString())
                .putString(KEY_LAST_CAMERA_PHOTO, imageFile.getAbsolutePath())
                .apply();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> targets = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : targets) {
            context.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static void onPictureReturnedFromGallery(Intent data, Activity activity, Callbacks callbacks) {
        int type = restoreType(activity);
        try {
            List<Uri> uris = new ArrayList<>();
            ClipData clipData = data == null ? null : data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            if (uris.isEmpty()) {
                throw new IOException("No picture returned by the gallery");
            }
            List<File> files = new ArrayList<>();
            for (Uri uri : uris) {
                files.add(pickedExistingPicture(activity, uri));
            }
            callbacks.onImagesPicked(files, ImageSource.GALLERY, type);
        } catch (Exception e) {
            e.printStackTrace();
            callbacks.onImagePickerError(e, ImageSource.GALLERY, type);
        }
    }

    private static void onPictureReturnedFromCamera(Activity activity, Callbacks callbacks) {
        int type = restoreType(activity);
        File photoFile = lastCameraFile(activity);
        if (photoFile == null || !photoFile.exists()) {
            callbacks.onImagePickerError(new IllegalStateException("Unable to get the picture returned from camera"), ImageSource.CAMERA, type);
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .remove(KEY_PHOTO_URI)
                .remove(KEY_LAST_CAMERA_PHOTO)
                .apply();
        // Taken photos stay in the cache folder, whereas EasyImage can also copy them to a public
        // gallery folder when so configured.
        callbacks.onImagesPicked(Collections.singletonList(photoFile), ImageSource.CAMERA, type);
    }

    /** Copies the picked content into the app's cache folder and returns the copy. */
    private static File pickedExistingPicture(Context context, Uri photoUri) throws IOException {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(photoUri));
        File photoFile = new File(cacheFolder(context), UUID.randomUUID().toString() + "." + (extension == null ? "jpg" : extension));
        InputStream in = context.getContentResolver().openInputStream(photoUri);
        if (in == null) {
            throw new IOException("Cannot open " + photoUri);
        }
        try {
            OutputStream out = new FileOutputStream(photoFile);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return photoFile;
    }

    private static File lastCameraFile(Context context) {
        String path = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LAST_CAMERA_PHOTO, null);
        return path == null ? null : new File(path);
    }

    private static File cacheFolder(Context context) {
        File dir = new File(context.getCacheDir(), FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static void storeType(Context context, int type) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_TYPE, type).apply();
    }

    private static int restoreType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_TYPE, 0);
    }

    /**
     * Only the multiple-pick setting exists here, while EasyImage's Configuration also sets the
     * images folder name and copying to public gallery folders.
     */
    public static class Configuration {
        private final Context context;

        private Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAllowMultiplePickInGallery(boolean allowMultiple) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(KEY_ALLOW_MULTIPLE, allowMultiple)
                    .apply();
            return this;
        }
    }
}
