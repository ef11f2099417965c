/*
 * Shows the signed-in user's name, registration time and phone from UserCache, plus an avatar
 * decoded from a Base64 string kept in the local database. Tapping the avatar checks storage
 * permission (request 103) and then offers the camera or the gallery; the camera choice also needs
 * camera permission (request 102). Both sources lead to startImageZoom, which starts a square
 * crop. The crop result is decoded, Base64-encoded and uploaded on a worker thread. The reply
 * reaches mHandler as REQ_SET_USERIMG, and only code "0" updates the avatar view and the stored
 * UserImgModel row.
 */
package com.valvivel.view.Mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvivel.R;
import com.valvivel.base.BaseActivity;
import com.valvivel.model.UserImgModel;
import com.valvivel.util.BitmapProcess;
import com.valvivel.util.ImageUtil;
import com.valvivel.util.StringUtil;
import com.valvivel.util.UserCache;
import com.valvivel.view.ext.ActionSheet;
import com.valvivel.view.ext.LoadingDialog;
import com.soundcloud.android.crop.Crop;
import com.thinkcool.circletextimageview.CircleTextImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.litepal.crud.DataSupport;

public class UserInfoActivity extends BaseActivity {

    /**
     * The crop result Intent, kept so that the handler can read the cropped image URI once the
     * upload reply arrives.
     */
    Intent dataIntent;

    CircleTextImageView imgView;
    TextView nameTxv;
    TextView timeTxv;
    TextView mpTxv;

    String name;
    String imgid;
    String registTime;
    String mp;
    /**
     * Holds the stored avatar after initData, then the newly encoded crop written by the upload
     * thread; the handler saves whatever value it holds once the server accepts it.
     */
    String imgBase64 = "";

    /**
     * Message code that routes the upload reply in mHandler to the avatar update.
     */
    public static final int REQ_SET_USERIMG = 1140;//设置用户头像

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        super.initView();

        imgView = (CircleTextImageView) findViewById(R.id.id_user_info_img);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission must be granted before the choice sheet opens; otherwise it
                // is requested, and the answer arrives under code 103.
                int checkPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (checkPermission != PackageManager.PERMISSION_GRANTED){
                    showShortToast("请在设置中打开存储权限");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                103);
                    }
                }
                else {
                    showActionSheet();
                }


            }
        });
        nameTxv = (TextView) findViewById(R.id.id_user_info_username);
        timeTxv = (TextView) findViewById(R.id.id_user_info_time);
        mpTxv = (TextView) findViewById(R.id.id_user_info_tel);
    }

    @Override
    public void initEvent() {
        super.initEvent();

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                // A null or empty result string is treated as a network error.
                String result = msg.getData().getString("result");

                // The loading dialog shown before the upload is closed before the reply is
                // checked, so it closes on every outcome.
                LoadingDialog.closeDialog(loadingDialog);

                if (context!=null) {

                    if(StringUtil.isEmpty(result)) {
                        showShortToast(R.string.network_error);
                    }
                    else {
                        JSONObject resultJson = JSON.parseObject(result);

                        if(resultJson!=null) {

                            String code = resultJson.getString("code");
                            String message = resultJson.getString("msg");

                            // Any code other than "0" is passed with the server's message to
                            // chargeStatus in the base class.
                            if (!code.equals("0")) {
                                chargeStatus(code, message);
                            } else {

                                switch (msg.what) {

                                    case REQ_SET_USERIMG:

                                        //更改用户头像
                                        imgView.setImageURI(Crop.getOutput(dataIntent));

                                        UserImgModel model = new UserImgModel();
                                        model.setImg64Str(imgBase64);

                                        // Deleting all rows before saving leaves a single avatar
                                        // row in the table.
                                        DataSupport.deleteAll(UserImgModel.class);
                                        model.save();

                                        showShortToast("修改成功");
                                        break;

                                }
                            }
                        }
                    }
                }
            }
        };



     }



    @Override
    public void initData() {
        super.initData();

        //获取用户基本信息
        name = UserCache.getUserCache().getName(context);
        imgid = UserCache.getUserCache().getImgId(context);
        registTime = UserCache.getUserCache().getRegistTime(context);
        mp = UserCache.getUserCache().getTel(context);

        nameTxv.setText(name);
        timeTxv.setText(registTime);
        mpTxv.setText(mp);

        //获取缓存的用户头像
        imgBase64 = getUserImg();

        // An empty stored string leaves the layout's default avatar in place.
        if(!StringUtil.isEmpty(imgBase64)) {
            Bitmap bm = BitmapProcess.String2Bitmap(imgBase64);

            imgView.setImageBitmap(bm);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Code 102 answers the camera permission request made from the action sheet, and opens
            // the camera once it is granted.
            case 102:
                if (grantResults.length != 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        showShortToast("请在设置中打开相机权限");

                    }
                }
                break;
        }

        // Code 103 answers the storage request made when the avatar was tapped; it is checked
        // separately from the switch above.
        if (requestCode == 103 && grantResults.length != 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                showActionSheet();
            } else {
                showShortToast("请在设置中打开存储权限");

            }
        }

    }

    public void openCamera() {

        // The camera writes its full-size photo to slxj/camera.jpeg through a FileProvider URI,
        // replacing any earlier shot; onActivityResult reads the same path back under request code
        // 1.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File tmpDir = new File(Environment.getExternalStorageDirectory() + "/slxj");
        if (!tmpDir.exists()) {
            // mkdir creates only the last folder, which is enough because the parent is the
            // external storage root.
            tmpDir.mkdir();
        }

        String photoPath = tmpDir.getAbsolutePath() + "/" + "camera.jpeg";

        File file =  new File(photoPath);
        Uri uri = FileProvider.getUriForFile(context, "com.valvivel.provider", file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);
    }

    /**
     * 拍照或相册选择
     */
    public void showActionSheet() {

        final ActionSheet.DialogBuilder actionSheet = new ActionSheet.DialogBuilder(this)
                .setCancel("取消")
                .setSheetHeight(56)
                .setCancelHeight(56)
                .setCancel("取消")
                .setCancelTextColor(Color.parseColor("#000000"))
                .setSheetTextColor(Color.parseColor("#000000"))
                .setCancelTextSize(16)
                .setSheetTextSize(16);

        actionSheet.addSheet("拍照", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each sheet action dismisses the dialog before acting, so that the camera or
                // gallery opens over the activity rather than over the sheet.
                actionSheet.dialog.dismiss();

                int checkPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                if (checkPermission != PackageManager.PERMISSION_GRANTED){
                    showShortToast("请在设置中打开相机权限");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                102);
                    }
                }
                else {
                    openCamera();
                }
            }
        });

        actionSheet.addSheet("从相册选择",  new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                actionSheet.dialog.dismiss();

                // Gallery results come back under request code 2 and carry the picked image's URI
                // in data.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
            }
        });

        actionSheet.addCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                actionSheet.dialog.dismiss();
            }
        });

        actionSheet.create();
    }

    public void startImageZoom(Uri uri) {

        // A URI without a path cannot be turned into a file, so the crop is skipped.
        if (uri == null || uri.getPath() == null) {

            return;
        }

        // The crop output points at the same file path as the source, so the square crop replaces
        // the saved image.
        Uri tmpUri = Uri.fromFile(new File(uri.getPath()));

        Crop.of(uri, tmpUri).asSquare().start(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A camera given EXTRA_OUTPUT may return null data, so request 1 goes by its result code alone.
        if(requestCode == 1 ? resultCode == RESULT_OK : data != null) {


            if (requestCode== 1){

                File tmpDir = new File(Environment.getExternalStorageDirectory() + "/slxj");
                String photoPath = tmpDir.getAbsolutePath() + "/" + "camera.jpeg";

                // The stream is closed by try-with-resources after both a successful decode and an
                // OutOfMemoryError.
                try (FileInputStream fis = new FileInputStream(photoPath)) {
                    Bitmap bm = BitmapFactory.decodeStream(fis);

                    if(bm==null) {
                        showShortToast("图片保存出错");
                    }
                    else {
                        //保存
                        Uri uri = ImageUtil.saveBitmap(bm, "slxj");

                        startImageZoom(uri);
                    }
                } catch (OutOfMemoryError e1) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Retries at one quarter of the width and height; for example, a 4000x3000
                    // photo decodes as 1000x750, a sixteenth of the pixels.
                    opts.inSampleSize = 4;
                    Bitmap bmp = BitmapFactory.decodeFile(photoPath, opts);

                    if(bmp==null) {
                        showShortToast("图片保存出错");
                    }
                    else {
                        //保存
                        Uri uri = ImageUtil.saveBitmap(bmp, "slxj");

                        startImageZoom(uri);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
            else if( requestCode == 2) {//相册选择
                Uri uri = data.getData();
                // The picked URI is converted by ImageUtil before cropping, because startImageZoom
                // works from the URI's path.
                uri = ImageUtil.convertUri(this, uri);

                startImageZoom(uri);

            }
            else if(requestCode == Crop.REQUEST_CROP) {

                if (resultCode == Activity.RESULT_OK) {

                    try {

                        // The dialog is shown before the thread starts and is closed by the
                        // handler when the upload reply arrives.
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }

                        runThread("img_base64", new Runnable() {

                            @Override
                            public void run() {

                                FileInputStream fis=null;
                                try {
                                    fis = new FileInputStream(Crop.getOutput(data).getPath());
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }

                                Bitmap cropBm = BitmapFactory.decodeStream(fis);
                                ImageUtil.close(fis);

                                // The Base64 text is written to the field before the upload, so
                                // the handler can save exactly what was sent.
                                imgBase64 = ImageUtil.encodeBase64Jpeg(cropBm);

                                //上传图片
                                String result = iWebService.MSetProfileImage(imgBase64);

                                // The reply travels in the Bundle under "result", the key the
                                // handler reads.
                                Message msg = new Message();
                                msg.what = REQ_SET_USERIMG;

                                Bundle bundle = new Bundle();
                                bundle.putString("result",result);
                                msg.setData(bundle);

                                mHandler.sendMessage(msg);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The handler runs on this main thread, so the upload reply cannot be handled
                    // until this method returns, which means dataIntent is always set by then.
                    dataIntent = data;

                }
                else if (resultCode == Crop.RESULT_ERROR) {
                    // A failed crop shows the crop library's error text, and no upload happens.
                    Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
