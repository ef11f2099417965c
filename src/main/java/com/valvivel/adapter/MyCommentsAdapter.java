/*
 * Binds rows listing the user's own comments. Each row shows a date, the commented record's name
 * and picture, the comment text, a comma-joined tag line, a half-star rating and up to three
 * attached pictures. Every picture uses the same lookup: the local "images" table is queried for a
 * stored file path, the file is shown when it exists, and ImageLoader fetches the picture
 * otherwise. Taps on attached pictures are passed to the hosting Context, which must implement the
 * nested Callback interface.
 */
package com.valvivel.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvivel.R;
import com.valvivel.base.CommonAdapter;
import com.valvivel.base.ViewHolder;
import com.valvivel.model.MyCommentModel;
import com.valvivel.util.DBManager;
import com.valvivel.util.ImageLoader;
import com.valvivel.util.StringUtil;
import com.valvivel.view.ext.RatingBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyCommentsAdapter extends CommonAdapter<MyCommentModel> {
    private ImageLoader imageLoader;
    /**
     * Set from the constructor's context and used only by the click listeners on attached
     * pictures.
     */
    Callback mCallback;
    public MyCommentsAdapter(Context context, List<MyCommentModel> datas, int layoutId) {
        super(context, datas, layoutId);
        imageLoader = new ImageLoader(context);
        // The context passed in must implement Callback, or this cast throws ClassCastException
        // when the adapter is built.
        mCallback = (Callback)context;
    }

    @Override
    public void convert(final ViewHolder holder, MyCommentModel myCommentModel, final int position) {
        TextView timeTxv = (TextView) holder.getView(R.id.id_my_comments_time);
        TextView titleTxv = (TextView) holder.getView(R.id.id_my_coments_title);
        TextView commentTxv = (TextView) holder.getView(R.id.id_my_coments_comment);
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.id_my_coments_ratingbar);
        TextView ratingTxv = (TextView) holder.getView(R.id.id_my_coments_rating);
        ImageView imgView = (ImageView) holder.getView(R.id.id_my_coments_img);
        imgView.setImageResource(R.drawable.img_default_bg);

        timeTxv.setText(myCommentModel.getDt());
        titleTxv.setText(myCommentModel.getEprname());

        View tagBg = holder.getView(R.id.item_my_comment_tag_bg);
        TextView tagTxv = (TextView)holder.getView(R.id.item_my_comment_tag_txv);
        View imgsBg = holder.getView(R.id.item_my_comment_imgs_bg);
        ImageView i0 = (ImageView)holder.getView(R.id.item_my_comment_img0);
        ImageView i1 = (ImageView)holder.getView(R.id.item_my_comment_img1);
        ImageView i2 = (ImageView)holder.getView(R.id.item_my_comment_img2);

        List<ImageView> imgsList = new ArrayList<ImageView>();
        imgsList.add(i0);
        imgsList.add(i1);
        imgsList.add(i2);
        // All three attached-picture views are hidden and reset first, so only those that receive
        // an id below become visible again.
        for (int i = 0; i < imgsList.size(); i++) {
            ImageView imageView = imgsList.get(i);
            imageView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.img_default_bg);
        }

        if (StringUtil.isMobileNum(myCommentModel.getContent())) {
            commentTxv.setVisibility(View.GONE);
        } else {
            commentTxv.setVisibility(View.VISIBLE);
            commentTxv.setText(myCommentModel.getContent());
        }

        if (myCommentModel.getTags() != null && myCommentModel.getTags().size() > 0) {
            tagBg.setVisibility(View.VISIBLE);

            String tag = "";
            // Joins tags with commas and no trailing comma: ["a","b","c"] gives "a,b,c", and a
            // single tag gives no comma at all.
            for (int i = 0; i < myCommentModel.getTags().size(); i++) {
                if (i != myCommentModel.getTags().size() - 1) {
                    tag = tag + myCommentModel.getTags().get(i) + ",";
                } else {
                    tag = tag + myCommentModel.getTags().get(i);
                }
            }
            tagTxv.setText(tag);
        } else {
            tagBg.setVisibility(View.GONE);
        }

        if (myCommentModel.getImglist() != null && myCommentModel.getImglist().size() > 0) {
            imgsBg.setVisibility(View.VISIBLE);

            // Each id indexes one of the three views, so the image list must hold at most three
            // ids. A fourth id would throw IndexOutOfBoundsException.
            for (int i = 0; i < myCommentModel.getImglist().size(); i++) {
                ImageView imageView = imgsList.get(i);
                imageView.setVisibility(View.VISIBLE);
                // The index is stored on the view so the shared listener code can read which
                // picture was tapped.
                imageView.setTag(i);

                Long imgid = myCommentModel.getImglist().get(i);

                String selection = "type=1 AND imageid=? AND eprid=?";
                // Attached pictures are looked up with eprid "0" and, on a miss, are loaded under
                // "0" as well.
                String[] selectionArgs = new String[]{"" + imgid, "0"};
                Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null, null, null);

                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("content");
                    String imgPath = cursor.getString(index);
                    File file = new File(imgPath);
                    if (file == null || !file.exists()) {
                        imageLoader.displayImage(imgid + "", imageView, "0", 4);
                    } else {
                        imageView.setImageURI(Uri.parse("file:///" + imgPath));
                    }
                } else {
                    imageLoader.displayImage(imgid + "", imageView, "0", 4);
                }
                cursor.close();

                // Reports the row's position, captured through the final parameter, together with
                // the picture's index in the row, read back from the view tag.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int tag = (int)view.getTag();
                        mCallback.itemImgDidTap(position, tag);
                    }
                });
            }
        } else {
            imgsBg.setVisibility(View.GONE);
        }


        // round the grade to the nearest half star
        float showRating = (int)(myCommentModel.getGrade()*2+0.5)/2f;
        // For example, a grade of 3.7 gives 7.4 + 0.5 = 7.9, cut to 7, then 3.5 stars. A grade of
        // 3.8 gives 8.1, cut to 8, then 4.0 stars.
        ratingBar.setStar(showRating);
        ratingTxv.setText(myCommentModel.getGrade() + "分");

        // The header picture is keyed by the record's image id and record id. It keeps the
        // placeholder set above until a file or loader result replaces it.
        String imgId = "" + myCommentModel.getEprimgid();
        String eprid = "" + myCommentModel.getEprid();
        if (!StringUtil.isEmpty(imgId)) {
            String selection = "type=1 AND imageid=? AND eprid=?";
            String[] selectionArgs = new String[]{imgId, eprid};
            Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("content");
                String imgPath = cursor.getString(index);
                File file = new File(imgPath);
                if (file == null || !file.exists()) {
                    imageLoader.displayImage(imgId, imgView, eprid, 0);
                } else {
                    imgView.setImageURI(Uri.parse("file:///" + imgPath));
                }
            } else {
                imageLoader.displayImage(imgId, imgView, eprid, 0);
            }
            cursor.close();
        }
    }


    /**
     * Implemented by the hosting Context. It receives the row position and the index (0 to 2) of
     * the tapped attached picture.
     */
    public interface Callback {
        public void itemImgDidTap(int position, int indexInItem);
    }
}
