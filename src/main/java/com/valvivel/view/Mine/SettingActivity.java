/*
 * Shows the settings screen: the app version, a link to the protocol page, the cache size with a
 * clear action, an update entry and a log-off button. The update path runs updateNewVer, which
 * reads hasNewVerison, apkVerName and apkUrl from the launching Intent. It then calls
 * checkPermission, which either downloads at once or requests storage permission with code 102, so
 * that onRequestPermissionsResult can resume the download. downLoadApk fetches the package on a
 * worker thread and checks its signing certificates against the installed app before handing it to
 * the system installer. Failures are posted to mHandler as DOWN_ERROR, so the toast appears on the
 * main thread.
 */
package com.valvivel.view.Mine;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valvivel.R;
import com.valvivel.base.BaseActivity;
import com.valvivel.base.WebActivity;
import com.valvivel.model.AdverModel;
import com.valvivel.model.H5Model;
import com.valvivel.model.SplashModel;
import com.valvivel.util.DBManager;
import com.valvivel.util.DeleteFileUtil;
import com.valvivel.util.DownLoadManager;
import com.valvivel.util.GlideCacheUtil;
import com.valvivel.util.UserCache;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    TextView verTxv;
    View ptlView;
    View cacheView;
    TextView cacheTxv;
    View updateView;
    TextView newView;
    TextView logoffBtn;

    /**
     * Message code that the download thread sends to mHandler when fetching, verifying or
     * installing the package throws.
     */
    public static final int DOWN_ERROR = 4500;
    /**
     * Set by updateNewVer before checkPermission runs, and read again in
     * onRequestPermissionsResult, because the permission callback arrives later and carries no URL
     * of its own.
     */
    String apkUrl = "";
    /**
     * Indexed by how many times calculateCacheSize divided by 1024, so index 4 is the largest unit
     * this table can label.
     */
    private static final String[] CACHE_UNIT = { "B", "K", "M", "G", "T" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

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

        // initView must run first because initEvent and initData both use the views it looks up.
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        //当前版本
        verTxv = (TextView) findViewById(R.id.id_setting_ver);
        //协议说明
        ptlView = findViewById(R.id.id_setting_protocol);
        //清除缓存
        cacheView = findViewById(R.id.id_setting_cache);
        cacheTxv = (TextView) findViewById(R.id.id_setting_cache_size);
        //更新
        updateView = findViewById(R.id.id_setting_update);
        newView = (TextView) findViewById(R.id.id_setting_update_new);
        //注销
        logoffBtn = (TextView) findViewById(R.id.id_setting_logoff);
        //判断用户登陆状态
        int status= UserCache.getUserCache().getLoginStatus(context);
        // A login status of 0 is the only value that shows the log-off button; any other status
        // hides it.
        if (status==0) {
            logoffBtn.setVisibility(View.VISIBLE);
        }
        else {
            logoffBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void initEvent() {
        super.initEvent();

        ptlView.setOnClickListener(this);
        cacheView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        logoffBtn.setOnClickListener(this);

        // The handler is created here on the main thread, so the failure toast posted from the
        // download thread runs on the main thread; message codes other than DOWN_ERROR are
        // ignored.
        mHandler=new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what==DOWN_ERROR) {
                    showShortToast("更新失败");
                }
            }
        };
    }

    @Override
    public void initData() {
        super.initData();
        //获取当前App版本号
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flag 0 asks for no extra package details, since only versionName is read; if the
            // lookup fails, the version label keeps its layout text.
            packInfo = packageManager.getPackageInfo(getPackageName(),0);
            String versionName = packInfo.versionName;
            verTxv.setText("当前版本号V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //缓存大小
        updateCacheSize();

        //是否有新版本
        Intent intent = getIntent();
        // A missing extra counts as no new version, so the tag is hidden and updateNewVer later
        // shows the up-to-date toast.
        boolean hasNewVerison = intent.getBooleanExtra("hasNewVerison",false);

        if (hasNewVerison) {
            String ver = intent.getStringExtra("apkVerName");
            newView.setText(ver);
            newView.setVisibility(View.VISIBLE);
        }
        else {
            newView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_setting_protocol:
                goProtocolView();
                break;
            case R.id.id_setting_cache:
                clearCache();
                break;
            case R.id.id_setting_update:
                updateNewVer();
                break;
            case R.id.id_setting_logoff:
                logOff();
                break;
        }

    }

    /**
     * 退出当前账号
     */
    public void logOff() {

        // Clears the stored user session through the base class before closing, so the screen that
        // called this one sees the logged-out state.
        clearUserCache();
        finish();
    }

    /**
     * 更新版本
     */
    public void updateNewVer() {
        // Reads the Intent again instead of relying on initData, and stores apkUrl in the field
        // for the later permission callback.
        boolean hasNewVerison = getIntent().getBooleanExtra("hasNewVerison",false);
        String apkVerName = getIntent().getStringExtra("apkVerName");
        apkUrl = getIntent().getStringExtra("apkUrl");

        if(hasNewVerison) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // The negative button only lets the dialog dismiss itself; the positive button goes on
            // to the storage-permission check.
            AlertDialog alertDialog = builder.setTitle("检测到新版本"+apkVerName).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    return;
                }
            }).setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    checkPermission();
                }
            }).create();
            alertDialog.show();
        }
        else {
            showShortToast("当前已是最新版本！");
        }
    }

    /**
     * 判断是否有手机存储权限
     */
    public void checkPermission() {
        // Writing the downloaded package needs storage permission; when it is already granted the
        // download starts at once, otherwise the answer arrives in onRequestPermissionsResult
        // under code 102.
        int checkPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkPermission != PackageManager.PERMISSION_GRANTED){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);
            }
        }
        else {
            //可以直接更新新版本
            downLoadApk(apkUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 102:
                // An empty grant array means the request was interrupted; nothing happens then,
                // and the user can tap update again.
                if (grantResults.length != 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        downLoadApk(apkUrl);
                    } else {
                        showShortToast("请在设置中打开存储权限");
                    }
                }

                break;
        }
    }

    /**
     * 跳转协议说明页面
     */
    public void goProtocolView() {

        // Only the first stored H5Model row is used; with no rows, the no_url message is shown
        // instead of opening the web page.
        List<H5Model> h5Models = DataSupport.findAll(H5Model.class);

        if(h5Models.size()>0) {
            Intent it = new Intent(getActivity(), WebActivity.class);
            it.putExtra("url", h5Models.get(0).getSrvandppurl());
            startActivity(it);
        }
        else {
            showShortToast(R.string.no_url);
        }
    }

    /**
     * 刷新cache文件大小
     */
    public void updateCacheSize() {
        //获取缓存大小
        String size = calculateCacheSize();

        cacheTxv.setText(size);
    }

    /**
     * Adds the image library cache, the slxj folder on external storage and slxj/imgs under the
     * external cache directory, then divides by 1024 until the value is below 1024. Example:
     * 1,572,864 bytes becomes 1536, then 1.5, which gives "1.50M". A total of 0 never enters the
     * loop and returns an empty string, so the label shows blank.
     */
    public String calculateCacheSize() {

        String ret = "";

        //图片cache
        long glide_imgSize = GlideCacheUtil.getInstance().getCacheSize(context);

        //app下的缓存
        String filePath = Environment.getExternalStorageDirectory() + "/slxj";
        String localPath = context.getExternalCacheDir() + "/slxj/imgs";

        File appDir = new File(filePath);
        File localDir = new File(localPath);

        long fileSize = 0;
        long db_imgSize = 0;

        // If either directory walk throws, any size already computed is kept and the other stays
        // 0, so the total still includes the image cache.
        try {

            fileSize = getFileSizes(appDir);
            db_imgSize = getFileSizes(localDir);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // The sum is held as a double so that repeated division keeps the fraction for the
        // two-decimal display.
        double showCache = db_imgSize+ glide_imgSize +fileSize;

        int unit = 0;

        while (showCache >= 1024) {

            showCache = showCache / 1024;
            unit++;
        }

        if(showCache>0) {
            // String.format uses the device's default locale, so the decimal separator follows
            // that locale.
            ret = String.format("%.2f", showCache) + CACHE_UNIT[unit];
        }

        return ret;
    }

    /**
     * Gives a similar total but leaves out the slxj/imgs folder, and formats through
     * GlideCacheUtil.getFormatSize instead of CACHE_UNIT.
     */
    public String getCacheSize() {

        //图片cache
        long imgSize = GlideCacheUtil.getInstance().getCacheSize(context);

        //app下的缓存
        String filePath = Environment.getExternalStorageDirectory() + "/slxj";
        File appDir = new File(filePath);
        long fileSize = 0;
        try {
            fileSize = getFileSizes(appDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return GlideCacheUtil.getFormatSize(imgSize+fileSize);
    }

    /**
     * Recurses into subdirectories and adds up file lengths; when listFiles returns null, because
     * f is a plain file or cannot be listed, the directory counts as 0.
     */
    private static long getFileSizes(File f) throws Exception {

        long size = 0;
        File[] flist = f.listFiles();

        if(flist == null) {

            size= 0;
        }
        else {

            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSizes(flist[i]);
                }
                else {
                    size = size + getFileSize(flist[i]);
                }
            }
        }

        return size;
    }

    private static long getFileSize(File file) throws Exception {

        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            // The number of bytes available on a freshly opened stream is taken as the file's
            // length.
            size = fis.available();
            fis.close();
        }
        else {
            file.createNewFile();
        }
        return size;
    }

    /**
     * 清除缓存
     */
    public void clearCache() {

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("确认清除缓存？")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            // The confirm action clears, in this order: image records in the
                            // database table images and their folder, SplashModel rows, the whole
                            // internal files directory, AdverModel rows, the slxj folder on
                            // external storage, and finally the image library cache.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //db
                                DBManager.getInstance(context).deleteRecord("images", null, null);
                                DeleteFileUtil.deleteDirectory(context.getExternalCacheDir() + "/slxj/imgs");
                                DataSupport.deleteAll(SplashModel.class);

                                DeleteFileUtil.deleteDirectory(context.getFilesDir().getAbsolutePath());
                                DataSupport.deleteAll(AdverModel.class);

                                DeleteFileUtil.deleteDirectory(Environment.getExternalStorageDirectory() + "/slxj");

                                //glide
                                GlideCacheUtil.getInstance().clearImageAllCache(context);

                                showShortToast("缓存清除成功！");
                                // The size is recomputed after all deletes, so the label shows
                                // what remains, which is blank when nothing is left.
                                updateCacheSize();
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * 下载apk
     * @param apkUrl
     */
    protected void downLoadApk(final String apkUrl) {

        // The dialog cannot be cancelled, so the user stays on the screen while the worker thread
        // reports progress into it; the finally block dismisses it after both success and failure.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.setCancelable(false);
        pd.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    File file = DownLoadManager.getFileFromServer(apkUrl, pd);
                    sleep(1000);
                    // A package that fails the signature check is never installed; the exception
                    // sends the same DOWN_ERROR message as a failed download.
                    if (!hasMatchingSignature(file)) {
                        throw new Exception("安装包签名不匹配");
                    }
                    installApk(file);

                } catch (Exception e) {
                    Message msg=new Message();
                    msg.what=DOWN_ERROR;

                    Map<String, String> param = new HashMap<>();
                    param.put("code", "0");
                    param.put("msg", e.getMessage());

                    Bundle bundle=new Bundle();
                    bundle.putString("result", JSON.toJSONString(param));
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);

                    e.printStackTrace();
                } finally {
                    pd.dismiss(); // 结束掉进度条对话框
                }

            }
        }.start();
    }

    /**
     * Returns true only when the archive parses, declares this app's own package name and has
     * signing certificates equal, element by element and in the same order, to the installed
     * app's; any null value or failed lookup gives false.
     */
    private boolean hasMatchingSignature(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo apkInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (apkInfo == null || apkInfo.signatures == null || !getPackageName().equals(apkInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo appInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return appInfo.signatures != null && Arrays.equals(appInfo.signatures, apkInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装apk文件
     * @param file
     */
    protected void installApk(File file) {
        //file为要安装的APK文件，我们使用的是安装界面
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.valvivel.provider", file);
            // setFlags replaces every flag already set, so it must come before addFlags, or the
            // read grant would be lost.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        startActivity(intent);
    }
}
