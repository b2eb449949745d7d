/*
 * Shared static state and helpers for the screens. The lists are process-wide caches: Webservice
 * clears and refills each one from a backend answer, and screens read them when Webservice calls
 * them back. Several lists run in parallel pairs (holders and their names), kept in step by
 * filling both in the same loop. The rest are small helpers: network check, a one-button alert,
 * dialing, and making, decoding and re-encoding JPEG files.
 */
package com.obnovia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.model.CategoryHolder;
import com.obnovia.model.EventHolder;
import com.obnovia.model.MyServicesHolder;
import com.obnovia.model.StateHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Values and helpers shared by the screens. The lists are filled by Webservice; each answer
 * replaces a list's old content.
 */
public class Constants {

    /**
     * The backend's address: this machine unless the system property "obnovia.backend" names
     * another.
     */
    public static final String base_url = System.getProperty("obnovia.backend", "http://127.0.0.1:8080/");

    /**
     * Computed once when the class loads, so a different backend property also moves the terms
     * page.
     */
    public static final String terms_condition_url = base_url + "terms";

    public static String tab_change_flag = "0";

    // all states and all categories: the Home tab and Update listing
    public static final ArrayList<StateHolder> list_state = new ArrayList<>();
    /**
     * Parallel to list_state: index i holds the name of list_state's element i, which is what the
     * spinners display.
     */
    public static final ArrayList<String> list_state_name = new ArrayList<>();
    public static final ArrayList<CategoryHolder> list_category = new ArrayList<>();
    /**
     * Holds only categories whose urgent field is "1"; it is filled separately from list_category.
     */
    public static final ArrayList<CategoryHolder> list_urgent_category = new ArrayList<>();

    // the Submit listing form's spinners: each starts with an entry of id "-1"
    public static final ArrayList<StateHolder> list_submit_state = new ArrayList<>();
    /**
     * Each name list runs parallel to the holder list above it, placeholder included at index 0.
     */
    public static final ArrayList<String> list_submit_state_name = new ArrayList<>();
    public static final ArrayList<CategoryHolder> list_submit_category = new ArrayList<>();
    public static final ArrayList<String> list_submit_category_name = new ArrayList<>();

    public static final ArrayList<EventHolder> list_event = new ArrayList<>();
    /**
     * Shared by the post-code search, the home-services list and the user's own listings; each
     * fetch replaces its content, and deleteMyService removes one entry by position.
     */
    public static final ArrayList<MyServicesHolder> list_service = new ArrayList<>();

    /**
     * True only when there is an active network and it reports connected; it says nothing about
     * whether the backend itself answers.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * One-button custom_alert dialog; OK closes it.
     */
    public static void alert(String title, String subTitle, Context context) {
        // Every failure is caught: a context that is not an Activity fails the cast below, and the
        // alert is then skipped with only a printed trace.
        try {
            final Dialog myDialog = new Dialog(context, android.R.style.Theme_Dialog);
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_alert, null);
            myDialog.setContentView(view);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            myDialog.show();
            // Back dismisses the dialog, but the next line stops a tap outside it from doing so,
            // so OK or Back are the only ways out.
            myDialog.setCancelable(true);
            myDialog.setCanceledOnTouchOutside(false);
            // Hiding the cancel button and both separators leaves the custom_alert layout with a
            // single OK button.
            myDialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            myDialog.findViewById(R.id.view).setVisibility(View.GONE);
            myDialog.findViewById(R.id.view2).setVisibility(View.GONE);
            ((TextView) myDialog.findViewById(R.id.tv_title)).setText(title);
            ((TextView) myDialog.findViewById(R.id.tv_subtext)).setText(subTitle);
            Button btn_ok = (Button) myDialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void makeCall(String phone_no, Context context) {
        // ACTION_DIAL opens the dialer with the number filled in and waits for the user to place
        // the call, so no call permission is needed.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_no)));
    }

    /**
     * A new, empty JPEG file that the app may write, or null when none can be made.
     */
    public static File create_file() {
        try {
            // A folder named Obnovia on external storage; mkdirs' result is ignored, and if the
            // folder cannot be made createTempFile throws and null is returned.
            File dir = new File(Environment.getExternalStorageDirectory(), "Obnovia");
            dir.mkdirs();
            // createTempFile puts a random part between prefix and suffix, so repeated calls never
            // overwrite an earlier file.
            return File.createTempFile("IMG_", ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The image in the file, scaled down by powers of two to at most 1024 pixels a side.
     */
    public static Bitmap decodeFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int scale = 1;
        // The scale doubles until both sides fit: a 3000 by 2000 image gives 1500 by 1000 at 2,
        // still too wide, then 750 by 500 at 4, where the loop stops. An unreadable file leaves
        // outWidth at -1, so the loop is skipped and the decode below returns null.
        while (options.outWidth / scale > 1024 || options.outHeight / scale > 1024) {
            scale *= 2;
        }
        // A fresh Options object so the second pass decodes pixels rather than bounds only.
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * A new JPEG file, at quality 80, of the image in source, which is left as it is.
     */
    public static File reencodeAsJpeg(File source) throws IOException {
        Bitmap src = decodeFile(source);
        File file = create_file();
        FileOutputStream outStream = new FileOutputStream(file);
        try {
            if (src == null) {
                throw new IOException("Cannot decode " + source);
            }
            // Quality 80 on JPEG's 0 to 100 scale; the source file is only read, never written.
            src.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
            outStream.flush();
        } finally {
            // The stream is closed whether compression succeeds or throws.
            outStream.close();
        }
        return file;
    }

    /**
     * The file path behind a gallery content Uri, or the Uri's own path for a file Uri.
     */
    public static String getRealPathFromURI(Activity activity, Uri uri) {
        // A file Uri already carries the path, so the media store is not asked.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        // When the content resolver returns no cursor, the Uri's own path is returned instead.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            // An empty cursor gives null; a cursor without the DATA column throws
            // IllegalArgumentException from getColumnIndexOrThrow.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
