/*
 * Collects a rating for the item whose id arrives as the "eprid" intent extra: four star scores,
 * optional tags, optional text and up to three images, then posts them to the web service.
 * initEvent installs the shared mHandler and fetches the rating config on a worker thread. Its
 * reply fills config, and refreshView then shows or hides the tag, text and image sections. Photos
 * from the camera (request 1) or the gallery (request 2) are Base64-encoded off the UI thread and
 * return as message 999, which adds a preview. commitComment checks input according to the config
 * flags and sends it; that reply shows a toast, may open a complaint page, and finishes the
 * activity.
 */
package com.valvivel.view;

import android.Manifest;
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
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.valvivel.R;
import com.valvivel.base.BaseActivity;
import com.valvivel.model.CommentConfig;
import com.valvivel.model.H5Model;
import com.valvivel.model.TagModel;
import com.valvivel.util.BitmapProcess;
import com.valvivel.util.DesUtil;
import com.valvivel.util.ImageUtil;
import com.valvivel.util.StringUtil;
import com.valvivel.util.UserCache;
import com.valvivel.view.ext.ActionSheet;
import com.valvivel.view.ext.ImagePreView;
import com.valvivel.view.ext.LoadingDialog;
import com.valvivel.view.ext.RatingBar;
import com.valvivel.view.ext.TagTextView;
import com.valvivel.view.ext.WarpLinearLayout;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

//发评价
public class CommentActivity extends BaseActivity implements  RatingBar.OnRatingChangeListener
{
   /**
    * Root container; refreshView makes it visible only after a config reply has been parsed.
    */
   LinearLayout globalBg;
   TextView imgSizeTxv;
   WarpLinearLayout commentTagBg;
   /**
    * Labels of the four rating rows; refreshView overwrites them with the config's item names.
    */
   TextView t0,t1,t2,t3;
   LinearLayout  commentEdtBg;
   LinearLayout commentAddImgBg;
    EditText comentEdt;
    TextView comentNumTxv;
    RatingBar ratingBar_0,ratingBar_1,ratingBar_2,ratingBar_3;
    View commitView;
    /**
     * Scores stay 0 until the user touches the matching bar, and commitComment refuses to send
     * while any of them is 0; rating_0 also decides whether the complaint page is offered.
     */
    int rating_0;
    int rating_1;
    int rating_2;
    int rating_3;
    ImageView addImg;
    /**
     * Latest text, copied by the watcher on every edit; it is null until the first edit, which the
     * check methods handle through StringUtil.isEmpty.
     */
    String comment;
    /**
     * Ids of the selected tags, rebuilt from config each time checkTags or checkTagsAndInput runs;
     * commitComment sends whatever this list holds.
     */
    List<Integer> tags = new ArrayList<>();
    /**
     * Base64 JPEG strings in the same order as the preview views in commentImgBg; each preview's
     * view tag is its index in this list.
     */
    List<String> imgs = new ArrayList<>();
    LinearLayout commentImgBg;
    /**
     * Used as Message.what so mHandler can tell the replies apart; 999 marks an encoded image.
     */
    public final  static  int REQ_MY_COMMENT = 3100;
    public final static  int REQ_MY_COMMENT_CFG = 3101;
    long eprid = 0;
    /**
     * Null until the config reply is parsed; commitComment does nothing while it is null.
     */
    CommentConfig config = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_comment);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.id_toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener (new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        //获取控件,绑定事件
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        globalBg = this.findViewById(R.id.id_comment_bg);
        imgSizeTxv = this.findViewById(R.id.id_comment_img_size);
        commentTagBg = this.findViewById(R.id.id_tags_bg);
        t0 = this.findViewById(R.id.id_comment_t0);
        t1 = this.findViewById(R.id.id_comment_t1);
        t2 = this.findViewById(R.id.id_comment_t2);
        t3 = this.findViewById(R.id.id_comment_t3);
        commentEdtBg = this.findViewById(R.id.id_comment_edt_bg);
        commentImgBg = this.findViewById(R.id.id_comment_imgs_bg);
        commentAddImgBg = this.findViewById(R.id.id_comment_add_img_bg);
        addImg = this.findViewById(R.id.id_add_img);
        addImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage permission is checked before a source is offered. A denial requests code
                // 103, and onRequestPermissionsResult opens the sheet once it is granted; below
                // Android M only the toast appears.
                int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // 没有写的权限，去申请写的权限，会弹出对话框
                    showShortToast("请在设置中打开存储权限");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);

                    }
                } else {
                    showActionSheet();
                }
            }
        });
        comentEdt = this.findViewById(R.id.id_comment_edt);
        comentNumTxv = this.findViewById(R.id.id_comment_num);
        ratingBar_0 = this.findViewById(R.id.id_comment_rating_0);
        ratingBar_1 = this.findViewById(R.id.id_comment_rating_1);
        ratingBar_2 = this.findViewById(R.id.id_comment_rating_2);
        ratingBar_3 = this.findViewById(R.id.id_comment_rating_3);
        commitView = this.findViewById(R.id.id_comment_commit);

        TextWatcher mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows only the typed count in colour: 12 characters give "12/200"
                // with "12" grey, and 205 give "205/200" with "205" red. len is the digit count,
                // so the span never covers "/200".
                comment = comentEdt.getText().toString();
                SpannableStringBuilder ss = new SpannableStringBuilder(comment.length() + "/200");
                int color = 0;
                if (comment.length() > 200) {
                    color = Color.parseColor("#fb0101");
                } else {
                    color = Color.parseColor("#666666");
                }
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                int len = String.valueOf(comment.length()).length();//只给已输入字数部分着色
                ss.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                comentNumTxv.setText(ss);
                comentNumTxv.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        comentEdt.addTextChangedListener(mWatcher);
    }

    //绑定
    @Override
    public void initEvent() {
        super.initEvent();
        ratingBar_0.setOnRatingChangeListener(this);
        ratingBar_1.setOnRatingChangeListener(this);
        ratingBar_2.setOnRatingChangeListener(this);
        ratingBar_3.setOnRatingChangeListener(this);
        commitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               commitComment();
            }
        });
        // Created in initEvent, which runs from onCreate, so replies are handled on the main
        // thread. Every reply closes the loading dialog first, and an empty result ends with the
        // network error toast.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result = msg.getData().getString("result");
                if (context != null) {
                LoadingDialog.closeDialog(loadingDialog);
                if (StringUtil.isEmpty(result)) {
                    showShortToast(R.string.network_error);
                }  else {
                      if(msg.what==999){
                        // For message 999 the result is the Base64 text of the picked image, not
                        // JSON.
                        final String base64 = result;

                        final ImagePreView imagePreView = new ImagePreView(context);
                        imagePreView.delImg.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes the entry at this preview's index, then renumbers every
                                // remaining preview 0..n-1 so tags keep matching positions in
                                // imgs. With three images, deleting index 1 removes imgs[1], and
                                // the view tagged 2 becomes 1.
                                int index = (Integer)imagePreView.getTag();
                                imgs.remove(index);
                                commentImgBg.removeView(imagePreView);
                                int views = commentImgBg.getChildCount();
                                for(int i =0;i<views;i++){
                                    ImagePreView imgPrev = (ImagePreView) commentImgBg.getChildAt(i);
                                    imgPrev.setTag(i);
                                }
                                updateImgSize();
                            }
                        });
                        // If the string cannot be decoded, no preview is added and the string is
                        // not kept, so the count stays the same.
                        Bitmap bm = BitmapProcess.String2Bitmap(base64);
                        if (bm != null) {
                            // The tag is set to imgs.size() before the add, so it equals the index
                            // the string is about to take.
                            imagePreView.setTag(imgs.size());
                            imagePreView.contentImg.setImageBitmap(bm);
                            commentImgBg.addView(imagePreView);
                            imgs.add(base64);
                            updateImgSize();
                        }
                    }else{
                          // Config and submit replies are JSON with code and msg; any code other
                          // than "0" goes to chargeStatus.
                          JSONObject jsonObject = JSON.parseObject(result);
                          if (jsonObject != null) {
                              String code = jsonObject.getString("code");
                              String msgStr = jsonObject.getString("msg");
                              if (!code.equals("0")) {
                                  chargeStatus(code, msgStr);
                              } else {
                                  switch (msg.what) {
                                      case REQ_MY_COMMENT_CFG:
                                          Gson gson = new Gson();
                                          // The whole reply is parsed into CommentConfig, and
                                          // refreshView builds the sections from it.
                                          config = gson.fromJson(result, CommentConfig.class);
                                          Log.e("result======", result);
                                          refreshView();
                                          break;
                                      case REQ_MY_COMMENT:
                                          showShortToast("评价成功");
                                          //首项评分较低时引导用户投诉
                                          if (rating_0 <= 1) {
                                              List<H5Model> models = DataSupport.findAll(H5Model.class);
                                              if (models.size() > 0) {
                                                  String userId = UserCache.getUserCache().getUserName(context);
                                                  int loginStatus = UserCache.getUserCache().getLoginStatus(context);
                                                  if (loginStatus == 0) {
                                                      startWebActivity(models.get(0).getComplainturl() + "?userId=" + DesUtil.encryptUserId(userId));
                                                  } else {
                                                      showShortToast("请先登录后再投诉");
                                                  }

                                              }
                                          }
                                          finish();
                                          break;
                                      default:
                                          break;
                                  }
                              }
                          }
                      }
                }
                }
            }
        };
        //加载评价配置 (after mHandler exists, which its reply is posted to)
        getConfig();
    }

    /**
     * Each of the three flags equal to 1 shows its section; any other value hides it. Tag views
     * are appended, so each call adds another full set.
     */
    void refreshView() {
        if (this.config != null) {
            int tagViewState  = this.config.getTagFlag()==1?View.VISIBLE: View.GONE;
            int inputViewState = this.config.getInputFlag()==1?View.VISIBLE: View.GONE;
            int addImgState = this.config.getUploadImgFlag()==1?View.VISIBLE:View.GONE;
            commentEdtBg.setVisibility(inputViewState);
            commentTagBg.setVisibility(tagViewState);
            commentAddImgBg.setVisibility(addImgState);
            if(this.config.getTagFlag()==1){
                for(int i =0;i<this.config.getTags().size();i++) {
                    TagModel tag = this.config.getTags().get(i);
                    // The view tag is the index into config.getTags(); a click toggles the
                    // selection and writes 1 or 0 into that TagModel, which the check methods read
                    // back.
                    final TagTextView tagView = new TagTextView(context,false,tag.getName(),tag.getFcolor(),tag.getId(),12);
                    tagView.setTag(i);
                    tagView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                       tagView.setSelected(context,!tagView.isSelected);
                       int index = (Integer)tagView.getTag();
                       int flag = tagView.isSelected?1:0;
                        TagModel tag = config.getTags().get(index);
                        tag.setSelected(flag);
                        }
                    });
                    commentTagBg.addView(tagView);
                }
            }
            // Only indices 0 to 3 map to t0..t3; empty names keep the layout's text, and extra
            // names are ignored.
            if(this.config.getItemNames().size()>0) {
                for (int i = 0; i < this.config.getItemNames().size(); i++) {
                  String str = this.config.getItemNames().get(i);
                  if(!StringUtil.isEmpty(str)) {
                      if(i==0){
                       this.t0.setText(str);
                      }
                      if(i==1){
                          this.t1.setText(str);
                      }
                      if(i==2){
                          this.t2.setText(str);
                      }
                      if(i==3){
                          this.t3.setText(str);
                      }
                  }
                }
            }
            globalBg.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows "n/3" and hides the add button only at exactly three; after the second image the
     * counter reads "2/3" and the button stays visible.
     */
    void updateImgSize(){
        int size = this.imgs.size();
        String sizeStr = size+"/3";
        imgSizeTxv.setText(sizeStr);
        if(size==3){
            addImg.setVisibility(View.GONE);
        }else {
            addImg.setVisibility(View.VISIBLE);
        }
    }
    //获取评价配置
    public void getConfig() {
        // The dialog shown here is closed by mHandler when the reply arrives, whatever its
        // content.
        if (!this.loadingDialog.isShowing()) this.loadingDialog.show();
        this.runThread("MGetRatingConfigPub", new Runnable() {
            @Override
            public void run() {
                String jsonStr =iWebService.MGetRatingConfigPub();
                Message msg = new Message();
                msg.what = REQ_MY_COMMENT_CFG;
                Bundle bundle = new Bundle();
                bundle.putString("result", jsonStr);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Used when tags are on and text is off: at least one tag must be selected. It also refills
     * tags, which commitComment then sends.
     */
    boolean checkTags() {
        this.tags.clear();
        for(int i=0;i<this.config.getTags().size();i++) {
          int id = this.config.getTags().get(i).getId();
          int flag = this.config.getTags().get(i).getSelected();
          if(flag==1){
              this.tags.add(id);
          }
        }
        if (this.tags.size() == 0) {
            showShortToast("请选择标签");
            return false;
        }
        return true;
    }
    /**
     * Used when text is on and tags are off: text is required, its length must be 10 to 200
     * inclusive, and it must pass StringUtil.isValidStringContainItp. A 9-character text is
     * rejected and a 10-character one is accepted.
     */
    boolean checkInput() {
         if (StringUtil.isEmpty(comment)) {
            showShortToast("请填写评论内容");
            return false;
        } else if(comment.length()<10||comment.length()>200){
             showShortToast("请填写10个字以上200字以内的评语以便我们提供更好的服务");
             return false;
         }else {
             if (!StringUtil.isValidStringContainItp(comment)) {
                 showShortToast("含有非法字符");
                 return false;
             }
         }
         return true;
    }
    /**
     * Used when both are on: at least a tag or some text is needed, and text, if present, must
     * meet the same length and character rules. One tag with empty text passes; no tags with 5
     * characters fails on length.
     */
    boolean checkTagsAndInput() {
        this.tags.clear();
        for(int i=0;i<this.config.getTags().size();i++) {
            int id = this.config.getTags().get(i).getId();
              int flag = this.config.getTags().get(i).getSelected();
            if(flag==1){
                this.tags.add(id);
            }
        }
        if (this.tags.size() == 0&&StringUtil.isEmpty(comment)) {
            showShortToast("请选择标签或填写评论内容");
            return false;
        }else if(!StringUtil.isEmpty(comment)&&(comment.length()<10||comment.length()>200)){
            showShortToast("请填写10个字以上200字以内的评语以便我们提供更好的服务");
            return false;
        }else {
            if (!StringUtil.isEmpty(comment)&&!StringUtil.isValidStringContainItp(comment)) {
                showShortToast("含有非法字符");
                return false;
            }
        }
        return true;
    }
    public  void commitComment(){
         if (this.config == null) return;
         // With both flags 0 no check runs, and tags keeps whatever the last check left in it
         // (empty if none ran).
         if(this.config.getTagFlag()==1&&this.config.getInputFlag()==0&&!checkTags()){
            return;
         }else if(this.config.getTagFlag()==0&&this.config.getInputFlag()==1&&!checkInput()){
              return;
          }else if(this.config.getTagFlag()==1&&this.config.getInputFlag()==1&&!checkTagsAndInput()){
              return;
          }
        // All four scores are required whatever the config flags say.
        if (rating_0 == 0 || rating_1 == 0 || rating_2 == 0 || rating_3 == 0) {
            showShortToast("请完成评价后再提交");
            return;
        }
        // Arrays are built on the UI thread before the worker starts; grades follow rating rows 0
        // to 3. The text is read from the comment field when the worker runs.
        final Integer[] grades = {rating_0,rating_1,rating_2,rating_3};
        Integer[] commit_tags = new Integer[tags.size()];
        for(int i=0;i<tags.size();i++){
            commit_tags[i] = tags.get(i);
        }
        String[] commit_imgs =  new String[imgs.size()];
        for(int i=0;i<imgs.size();i++){
            commit_imgs[i] = imgs.get(i);
        }
        if (!this.loadingDialog.isShowing()) this.loadingDialog.show();
        this.runThread("MUserRatingPub", new Runnable() {
            @Override
            public void run() {
                String jsonStr =iWebService.MUserRatingPub(eprid,commit_tags,commit_imgs,grades,comment);
                Message msg = new Message();
                msg.what = REQ_MY_COMMENT;
                Bundle bundle = new Bundle();
                bundle.putString("result", jsonStr);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }
    //初始化参数
    @Override
    public void initData() {
        super.initData();
        // eprid defaults to 0 when the extra is missing.
        this.eprid = this.getIntent().getLongExtra("eprid",0);
    }

    @Override
    public void onRatingChange(RatingBar ratingBar, float ratingCount) {
        // Routes by the bar's view id; the float is cast to int, so 3.5 is stored as 3.
        switch (ratingBar.getId()) {
            case R.id.id_comment_rating_0:
                rating_0 = (int) ratingCount;
                break;
            case R.id.id_comment_rating_1:
                rating_1 = (int) ratingCount;
                break;
            case R.id.id_comment_rating_2:
                rating_2 = (int) ratingCount;
                break;
            case R.id.id_comment_rating_3:
                rating_3 = (int) ratingCount;
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 102 comes from the camera request and 103 from the storage request; an empty
        // grantResults array does nothing.
        if (requestCode == 102) {
            if (grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //android.permission.CAMERA获得授权
                    openCamera();
                } else {
                    //android.permission.CAMERA未获得授权
                    showShortToast("请在设置中打开相机权限");
                }
            }
        }
        if (requestCode == 103) {
            if (grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //android.permission.WRITE_EXTERNAL_STORAGE获得授权
                    this.showActionSheet();
                } else {
                    //android.permission.WRITE_EXTERNAL_STORAGE未获得授权
                    showShortToast("请在设置中打开存储权限");
                }
            }
        }

    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo always goes to slxj/camera.jpeg on external storage through the FileProvider
        // authority, so each capture overwrites the last. onActivityResult rebuilds the same path,
        // so the two must stay in step. mkdir creates only the last directory level.
        File dir= new File(Environment.getExternalStorageDirectory() + "/slxj");
        if (!dir.exists()) {
            dir.mkdir();
        }
        String tempPhotoPath = dir.getAbsolutePath() + "/camera.jpeg";
        File file = new File(tempPhotoPath);
        Uri outputUri = FileProvider.getUriForFile(context, "com.valvivel.provider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        startActivityForResult(intent, 1);
    }

    public void showActionSheet() {
        // The sheet offers camera (permission-checked, code 102), gallery (ACTION_GET_CONTENT,
        // request 2) and cancel; each choice dismisses the dialog first.
        final ActionSheet.DialogBuilder actionSheet = new ActionSheet.DialogBuilder(this).setCancel("取消").setSheetHeight(56).setCancelHeight(56).setCancel("取消").setCancelTextColor(Color.parseColor("#000000")).setSheetTextColor(Color.parseColor("#000000")).setCancelTextSize(16).setSheetTextSize(16);
        actionSheet.addSheet("拍照", new OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭选择面板
                actionSheet.dialog.dismiss();
                //选择拍照
                int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // 没有相机权限，去申请相机权限，会弹出对话框
                    showShortToast("请在设置中打开相机权限");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 102);

                    }
                } else {
                    openCamera();
                }
            }
        });
        actionSheet.addSheet("从相册选择", new OnClickListener() {
            @Override
            public void onClick(View v) {
               actionSheet.dialog.dismiss();
                //选择本地相册

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
            }
        });
        actionSheet.addCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheet.dialog.dismiss();
            }
        });
        actionSheet.create();
    }

    /**
     * Returns on a null uri or path; otherwise Crop writes its result to a file URI built from the
     * input's own path.
     */
    public void startImageZoom(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return;
        }
        Uri outputUri = Uri.fromFile(new File(uri.getPath()));
        Crop.of(uri, outputUri).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        // A camera capture with EXTRA_OUTPUT can return no data, so null data is tolerated only
        // for request 1.
        if (resultCode != RESULT_OK || (data == null && requestCode != 1)) {
            return;
        }
        if (requestCode == 1) {
            File dir= new File(Environment.getExternalStorageDirectory() + "/slxj");
            String tempPhotoPath = dir.getAbsolutePath() + "/camera.jpeg";
            // Decodes the photo at full size; on OutOfMemoryError it retries with inSampleSize 4,
            // which quarters each side, so 4000x3000 becomes 1000x750. The bitmap is then saved
            // through ImageUtil.saveBitmap and encoded.
            try (FileInputStream fis = new FileInputStream(tempPhotoPath)) {
                Bitmap bitMap = BitmapFactory.decodeStream(fis);
                if (bitMap == null) {
                    showShortToast("图片保存出错");
                } else {
                    uri = ImageUtil.saveBitmap(bitMap, "slxj");
                    decodeImg(uri);
                }

            } catch (OutOfMemoryError ex) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 4;
                Bitmap bitMap = BitmapFactory.decodeFile(tempPhotoPath, opts);
                if (bitMap == null) {
                    showShortToast("图片保存出错");
                } else {
                    uri = ImageUtil.saveBitmap(bitMap, "slxj");
                    decodeImg(uri);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (requestCode == 2) {
            // The gallery URI is encoded directly, with no saving or resizing here.
            uri = data.getData();
            decodeImg(uri);
        }

    }

    /**
     * Encodes on a worker thread and posts the result as message 999; an empty result ends in the
     * handler's network error toast.
     */
    public void decodeImg(final Uri uri) {
        try {
            if (!loadingDialog.isShowing()) loadingDialog.show();
            this.runThread("img_base64", new Runnable() {
                @Override
                public void run() {
                    String result = ImageUtil.encodeBase64Jpeg(context, uri);
                    Message msg = new Message();
                    msg.what = 999;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
