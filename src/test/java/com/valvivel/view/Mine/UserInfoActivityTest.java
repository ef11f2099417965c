/*
 * Tests the profile fields and the avatar change in UserInfoActivity through Robolectric. choose
 * opens the avatar action sheet. Each intent the activity starts is read with
 * getNextStartedActivity and answered with receiveResult, going from the gallery or camera request
 * to the crop request and then to the upload. A finished crop has to send MSetProfileImage and
 * keep the same base64 string in a single UserImgModel row.
 */
package com.valvivel.view.Mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.valvivel.AppTestBase;
import com.valvivel.R;
import com.valvivel.model.UserImgModel;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoActivityTest extends AppTestBase {

    /**
     * Writes a 40x30 JPEG at quality 90 under external storage, creating the parent folders, so
     * the activity has a real image file to read.
     */
    private static File photo(String path) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Taps the avatar and the action sheet's row (拍照 0, a line, 从相册选择 2). */
    private static void choose(UserInfoActivity a, int row) {
        // The action sheet is taken as the latest dialog after the avatar tap, and its rows are
        // the children of action_sheet_items.
        a.findViewById(R.id.id_user_info_img).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items)).getChildAt(row).performClick();
    }

    /** The profile shows the user; a gallery photo, cropped square, is uploaded and kept as the avatar. */
    @Test
    public void profileAndAvatar() throws Exception {
        LoginActivityTest.logIn();
        UserInfoActivity a = start(UserInfoActivity.class, null);
        assertTrue(shows(a.findViewById(R.id.id_user_info_username), "张晓"));
        assertTrue(shows(a.findViewById(R.id.id_user_info_tel), "13800000001"));
        assertTrue(shows(a.findViewById(R.id.id_user_info_time), "2025-03-02 10:15:00"));
        // Row 2 is 从相册选择, which must start an ACTION_GET_CONTENT intent that the test answers with
        // the file Uri.
        choose(a, 2);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("DCIM/p.jpg"))));
        Intent crop = shadowOf(a).getNextStartedActivity();
        // The crop result hands back the Uri the crop intent chose in EXTRA_OUTPUT, so the
        // activity reads the cropped image from the place it named.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        assertEquals("修改成功", toast());
        List<UserImgModel> rows = DataSupport.findAll(UserImgModel.class);
        assertEquals(1, rows.size());
        assertEquals(server.lastRequest("MSetProfileImage").getString("img64str"), rows.get(0).getImg64Str());
        // A length over 100 characters rules out an empty or near-empty encoding being stored.
        assertTrue(rows.get(0).getImg64Str().length() > 100);
    }

    /** A cancelled camera crops nothing, even with an earlier photo still on the device. */
    @Test
    public void cancelledCameraCropsNothing() throws Exception {
        // A leftover slxj/camera.jpeg is written first, so the test shows that a cancelled capture
        // is not read from that file.
        photo("slxj/camera.jpeg");
        UserInfoActivity a = start(UserInfoActivity.class, null);
        choose(a, 0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // Null means no crop intent followed the cancelled camera.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
