/*
 * Runs the launch sequence: an optional splash, then a cached advert shown as a GIF or as an image
 * banner with a skip countdown, then MainActivity. onCreate first clears cached LitePal tables and
 * the images table whenever the database version has grown. initLaunch then shows SplashView, and
 * its dismiss callback picks initGif, initBanner or a direct jump, based on the AdverModel rows.
 * Both advert paths remove the splash and start a 5-second CountDownTimer. The timer's end, a tap
 * on an advert with a URL, or a tap on the skip text each lead to goMainActivity, which cancels
 * the timer and finishes.
 */
package com.valvivel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.donkingliang.banner.CustomBanner;
import com.valvivel.R;
import com.valvivel.base.BaseActivity;
import com.valvivel.model.AdverModel;
import com.valvivel.model.H5Model;
import com.valvivel.model.InfoModel;
import com.valvivel.model.LastVersion;
import com.valvivel.model.SplashModel;
import com.valvivel.util.DBManager;
import com.valvivel.util.StringUtil;
import com.valvivel.view.ext.SplashView;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LaunchActivity extends BaseActivity{

    CountDownTimer timer;
    GifImageView imageView;
    CustomBanner banner;
    TextView txtView;
    /**
     * Seconds left on the skip countdown; startTimer and its ticks share it, and it is set back to
     * 5 before each run.
     */
    int time = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        banner = (CustomBanner) findViewById(R.id.launch_banner);
        txtView = (TextView) findViewById(R.id.launch_time);
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goMainActivity(null);
            }
        });

        int nowVer = LitePal.getDatabase().getVersion();
        List<LastVersion> versions = DataSupport.findAll(LastVersion.class);
        // Clears cached data when no version is stored yet or the stored one is lower than the
        // current LitePal database version, e.g. stored 3 and current 4. It then saves the current
        // version, so this runs once per upgrade.
        if (versions.size() == 0 || (versions.size() > 0 && versions.get(0).getLastVersion() < nowVer)) {
            DataSupport.deleteAll(LastVersion.class);
            DataSupport.deleteAll(AdverModel.class);
            DataSupport.deleteAll(H5Model.class);
            DataSupport.deleteAll(InfoModel.class);
            DBManager.getInstance(context).deleteRecord("images", null, null);
            LastVersion lastVersion = new LastVersion(nowVer);
            lastVersion.save();
        }
        setTranslucentStatus();
        initLaunch();
    }

    //设置沉浸式状态栏
    private void setTranslucentStatus() {
        // From Lollipop on, the layout draws behind a transparent status bar; older versions only
        // get a translucent one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void initLaunch() {
        List<SplashModel> splashModels = DataSupport.findAll(SplashModel.class);
        String s;
        // An empty SplashModel table and an imgid of "0" both mean there is no splash image.
        if (splashModels.size() == 0){
            s = "0";
        }else{
            if (splashModels.get(0).getImgid().equals("0")) {
                s = "0";
            } else {
                s = splashModels.get(0).getImgid();
            }
        }

        // This local time hides the field. The splash shows for 2 seconds only when an image id
        // exists and SplashView finds local splash data; otherwise it gets 0 and show stays false.
        int time = 0;
        boolean show = false;
        if (!s.equals("0")) {
            if (SplashView.isExistsLocalSplashData(this)) {
                time = 2;
                show = true;
            }
        }

        SplashView.showSplashView(this, time, R.mipmap.bg_launcher, show, new SplashView.OnSplashViewActionListener() {
            @Override
            public void onSplashImageClick(String actionUrl) {
            }
            @Override
            public void onSplashViewDismiss(boolean initiativeDismiss) {
                // Exactly one advert whose format is "GIF" goes to initGif; any other non-empty
                // set, including a single non-GIF advert, goes to the banner.
                List<AdverModel> paths = DataSupport.findAll(AdverModel.class);
                if (paths.size() == 0) {
                    goMainActivity(null);
                } else if (paths.size() == 1 && !StringUtil.isEmpty(paths.get(0).getFormat()) && paths.get(0).getFormat().equals("GIF")) {
                    initGif();
                } else {
                    initBanner();
                }
            }
        });
    }

    public void removeSplashView() {
        if (context != null) {
            ViewGroup decorView = (ViewGroup) context.getWindow().getDecorView();
            ViewGroup contentView = (ViewGroup) decorView.findViewById(android.R.id.content);
            int childCount = contentView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Matches on the text of the class name, so any child whose class name contains
                // "SplashView" is removed.
                if (contentView.getChildAt(i).getClass().toString().contains("SplashView")) {
                    contentView.removeView(contentView.getChildAt(i));
                }
            }
        }
    }

    public void initGif() {
        removeSplashView();
        imageView = (GifImageView) findViewById(R.id.launch_iv);
        imageView.setVisibility(View.VISIBLE);
        final List<AdverModel> paths = DataSupport.findAll(AdverModel.class);
        // Uses only the first AdverModel; initLaunch calls this only when there is exactly one.
        imageView.setImageURI(Uri.parse("file:///" + paths.get(0).getPath()));
        // A file that is missing or does not decode as a GIF shows nothing; the countdown still runs.
        if (imageView.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) imageView.getDrawable()).start();
        }
        time = 5;
        startTimer(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A GIF advert without a URL ignores taps, leaving only the countdown and the skip
                // text.
                if (!StringUtil.isEmpty(paths.get(0).getUrl())) {
                    goMainActivity(paths.get(0).getUrl());
                }
            }
        });
    }

    public void initBanner() {
        removeSplashView();
        List<AdverModel> paths = DataSupport.findAll(AdverModel.class);
        banner.setVisibility(View.VISIBLE);
        // A single advert hides the indicator and locks scrolling on the banner's pager.
        if (paths.size() == 1) {
            banner.mIndicatorLayout.setVisibility(View.GONE);
            banner.mBannerViewPager.isCanScroll = false;
        } else {
            banner.mIndicatorLayout.setVisibility(View.VISIBLE);
        }
        banner.setPages(new CustomBanner.ViewCreator<AdverModel>() {
            @Override
            public View createView(Context context, int position) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return imageView;
            }

            @Override
            public void updateUI(Context context, View view, int position, AdverModel s) {
                String filePath = s.getPath();
                if (!StringUtil.isEmpty(filePath)) {
                    File file = new File(filePath);
                    // Pages whose file is missing stay blank.
                    if (file != null && file.exists()) {
                        ((ImageView) view).setImageURI(Uri.parse("file:///" + s.getPath()));
                    }
                }
            }
        }, paths);
        banner.setOnPageClickListener(new CustomBanner.OnPageClickListener() {
            @Override
            public void onPageClick(int position, Object o) {
                AdverModel model = (AdverModel) o;
                // Pages without a URL ignore taps.
                if (!StringUtil.isEmpty(model.getUrl())) {
                    goMainActivity(model.getUrl());
                }
            }
        });
        time = 5;
        startTimer(true);
    }

    public void startTimer(boolean showView) {
        if (showView) {
            txtView.setVisibility(View.VISIBLE);
        } else {
            txtView.setVisibility(View.GONE);
        }
        txtView.setText(time + "s跳过");
        // Lasts time*1000 ms with a tick every second; each tick shows the current value and then
        // decrements it, so the label counts down from 5 before onFinish.
        timer = new CountDownTimer(time * 1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtView.setText(time + "s跳过");
                time--;
            }
            @Override
            public void onFinish() {
                // Reaching the end opens MainActivity without an advert URL.
                goMainActivity(null);
                time = 5;
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending countdown so that onFinish cannot start MainActivity after this activity
        // is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    public void goMainActivity(String url) {
        final Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        if (!StringUtil.isEmpty(url)) {
            // MainActivity gets the advert link under "ad_url" only when a linked advert was
            // tapped.
            mainIntent.putExtra("ad_url", url);
        }
        startActivity(mainIntent);
        // Cancelling here keeps the countdown from starting MainActivity a second time after a tap
        // has already done so.
        if (timer != null) {
            timer.cancel();
        }
        finish();
    }
}
