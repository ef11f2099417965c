package com.valvivel.view.ext;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valvivel.model.SplashModel;
import com.valvivel.util.IWebService.IWebService;
import com.valvivel.util.StringUtil;

import org.litepal.crud.DataSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Full-screen splash laid over the activity's content. The stored splash is one SplashModel row
 * (imgid, url, and path of the image file <files>/splash/<imgid>.jpg).
 */
public class SplashView extends FrameLayout {

    ImageView imageView;
    String actionUrl = "";
    OnSplashViewActionListener listener;

    private SplashView(Activity activity) {
        super(activity);
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSplashImageClick(actionUrl);
            }
        });
        // Swallows touches so that the screen below cannot be used while the splash shows.
        setClickable(true);
    }

    /**
     * Shows the stored splash image (showLocalImage true and stored data present) or
     * defaultImageRes, then after durationSeconds (0 included) removes itself and reports
     * onSplashViewDismiss(false).
     */
    public static void showSplashView(Activity activity, int durationSeconds, int defaultImageRes,
                                      boolean showLocalImage, OnSplashViewActionListener listener) {
        final SplashView splashView = new SplashView(activity);
        splashView.listener = listener;
        Bitmap bitmap = null;
        if (showLocalImage && isExistsLocalSplashData(activity)) {
            SplashModel model = DataSupport.findAll(SplashModel.class).get(0);
            bitmap = BitmapFactory.decodeFile(model.getPath());
            splashView.actionUrl = model.getUrl();
        }
        if (bitmap != null) {
            splashView.imageView.setImageBitmap(bitmap);
        } else {
            splashView.imageView.setImageResource(defaultImageRes);
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                splashView.dismiss(false);
            }
        }, durationSeconds * 1000L);
    }

    void dismiss(boolean initiativeDismiss) {
        ((ViewGroup) getParent()).removeView(this);
        listener.onSplashViewDismiss(initiativeDismiss);
    }

    /**
     * True when a stored splash with a non-zero id exists and its image file is on disk.
     */
    public static boolean isExistsLocalSplashData(Activity activity) {
        List<SplashModel> models = DataSupport.findAll(SplashModel.class);
        if (models.size() == 0) {
            return false;
        }
        SplashModel model = models.get(0);
        return !StringUtil.isEmpty(model.getImgid()) && !model.getImgid().equals("0")
                && !StringUtil.isEmpty(model.getPath()) && new File(model.getPath()).isFile();
    }

    /**
     * Runs on a worker thread: downloads image imgId (0 means no splash and downloads nothing),
     * writes it, then replaces the stored SplashModel row with imgid String.valueOf(imgId). On a
     * failed download the stored splash is left as it was.
     */
    public static void updateSplashData(Activity activity, final long imgId, final String actionUrl,
                                        final IWebService service) {
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String imgid = String.valueOf(imgId);
                    File dir = new File(context.getFilesDir(), "splash");
                    File file = new File(dir, imgid + ".jpg");
                    if (imgId != 0) {
                        String result = service.MGetImagePub(imgId, 0, 0, "");
                        if (StringUtil.isEmpty(result)) {
                            return;
                        }
                        JSONObject json = JSON.parseObject(result);
                        String img64 = json.getString("img64");
                        if (StringUtil.isEmpty(img64)) {
                            return;
                        }
                        byte[] data = Base64.decode(img64, Base64.DEFAULT);
                        dir.mkdirs();
                        try (FileOutputStream os = new FileOutputStream(file)) {
                            os.write(data);
                        }
                        // Only the current splash image is kept.
                        for (File f : dir.listFiles()) {
                            if (!f.equals(file)) {
                                f.delete();
                            }
                        }
                    }
                    DataSupport.deleteAll(SplashModel.class);
                    SplashModel model = new SplashModel();
                    model.setImgid(imgid);
                    model.setPath(imgId != 0 ? file.getAbsolutePath() : "");
                    model.setUrl(actionUrl);
                    model.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "updateSplashData").start();
    }

    public interface OnSplashViewActionListener {
        void onSplashImageClick(String actionUrl);

        void onSplashViewDismiss(boolean initiativeDismiss);
    }
}
