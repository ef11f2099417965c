/*
 * Binds one CommentModel to a list row: avatar, name, time, half-star rating with the raw grade,
 * text, comma-joined tags and up to three attached images. Each image id is looked up in the local
 * "images" table with eprid "0". If the stored file path exists on disk it is shown directly;
 * otherwise ImageLoader fetches the image with the same id. Every image view and optional area is
 * reset at the start of convert, so values from a previous binding of a reused row do not linger.
 * Taps on attached images go to the constructor's context through Callback, with the row position
 * and the image slot.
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
import com.valvivel.model.CommentModel;
import com.valvivel.util.DBManager;
import com.valvivel.util.ImageLoader;
import com.valvivel.util.StringUtil;
import com.valvivel.view.ext.RatingBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends CommonAdapter<CommentModel> {

    private ImageLoader imageLoader;
    Callback mCallback;

    public CommentListAdapter(Context context, List<CommentModel> datas, int layoutId) {
        super(context, datas, layoutId);
        this.imageLoader = new ImageLoader(context);
        // The context is cast to Callback here. A context that does not implement Callback makes
        // the constructor throw ClassCastException.
        this.mCallback = (Callback) context;
    }

    @Override
    public void convert(ViewHolder holder, CommentModel commentModel, final int position) {
        ImageView img = (ImageView)holder.getView(R.id.id_comment_img);
        // The placeholder is set first. It stays when userimgid is 0 or when a lookup loads
        // nothing into the view.
        img.setImageResource(R.mipmap.ic_photo);
        TextView nameTxv = (TextView) holder.getView(R.id.id_comment_name);
        TextView timeTxv = (TextView) holder.getView(R.id.id_comment_time);
        TextView ratingTxv = (TextView) holder.getView(R.id.id_comment_rating);
        TextView contentTxv = (TextView) holder.getView(R.id.id_comment_txv);
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.id_comment_ratingbar);

        View tagBg = holder.getView(R.id.item_comment_tag_bg);
        TextView tagTxv = (TextView) holder.getView(R.id.item_comment_tag_txv);

        View imgsBg = holder.getView(R.id.item_comment_imgs_bg);
        ImageView imageView0 = (ImageView) holder.getView(R.id.item_comment_img0);
        ImageView imageView1 = (ImageView) holder.getView(R.id.item_comment_img1);
        ImageView imageView2 = (ImageView) holder.getView(R.id.item_comment_img2);

        List<ImageView> imgsList = new ArrayList<>();
        imgsList.add(imageView0);
        imgsList.add(imageView1);
        imgsList.add(imageView2);
        // All three slots are hidden and given the default background. Only slots that receive an
        // image id below are made visible again.
        for(int i=0; i<imgsList.size(); i++){
            ImageView imageView = imgsList.get(i);
            imageView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.img_default_bg);
        }

        if (commentModel.getUserimgid()!=0) {
            String selection = "type=1 AND imageid=? AND eprid=?";
            // Both arguments are bound as strings. The eprid "0" matches the third argument later
            // passed to displayImage.
            String[] selectionArgs = new String[]{("" + commentModel.getUserimgid()), ("0")};
            Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                String imgPath = cursor.getString(cursor.getColumnIndex("content"));
                File file = new File(imgPath);
                // A recorded path whose file no longer exists falls back to ImageLoader, the same
                // as when no row matches. Only the first matching row is read.
                if (file != null && file.exists()) {
                    img.setImageURI(Uri.parse("file:///" + imgPath));
                } else {
                    imageLoader.displayImage(("" + commentModel.getUserimgid()), img, "0", 0);
                }
            } else {
                imageLoader.displayImage(("" + commentModel.getUserimgid()), img, "0", 0);
            }
            // The cursor is closed after every branch, whether or not a row matched.
            cursor.close();
        }

        nameTxv.setText(commentModel.getUsername());


        timeTxv.setText(commentModel.getDt());
        // round the grade to the nearest half star
        float showRating = (int) (commentModel.getGrade()*2 + 0.5) / 2.0f;
        // For example, a grade of 3.7 gives 7.4 + 0.5 = 7.9, which truncates to 7 and shows 3.5
        // stars. A grade of 3.8 gives 8.1, which truncates to 8 and shows 4.0 stars.
        ratingBar.setStar(showRating);
        ratingTxv.setText(commentModel.getGrade()+"分");

            String content = commentModel.getContent();
            // Content that StringUtil.isMobileNum accepts is hidden entirely instead of displayed.
            if(StringUtil.isMobileNum(content)){
                contentTxv.setVisibility(View.GONE);
            }else{
                contentTxv.setVisibility(View.VISIBLE);
                contentTxv.setText(commentModel.getContent());
            }

        // Tags are joined with commas and no trailing comma, so [a, b, c] becomes "a,b,c". A null
        // or empty list hides the tag area.
        if(commentModel.getTags()!=null && commentModel.getTags().size()>0) {
            tagBg.setVisibility(View.VISIBLE);
            String tag = "";
            for(int i=0; i<commentModel.getTags().size(); i++){
                if(i!=commentModel.getTags().size()-1){
                    tag = tag + commentModel.getTags().get(i) + ",";
                }else {
                    tag = tag + commentModel.getTags().get(i);
                }
            }
            tagTxv.setText(tag);
        }else{
            tagBg.setVisibility(View.GONE);
        }

        if(commentModel.getImglist()!=null && commentModel.getImglist().size()>0){
            imgsBg.setVisibility(View.VISIBLE);
            // Each id needs its own slot in imgsList, so at most three images are shown.
            for(int i=0; i<commentModel.getImglist().size() && i<imgsList.size(); i++){
                final ImageView imageView = imgsList.get(i);
                // The slot index is stored as the view's tag so onClick can recover which image
                // was tapped. The (int) cast there relies on this being an Integer.
                imageView.setTag(i);
                imageView.setVisibility(View.VISIBLE);
                Long imgid = commentModel.getImglist().get(i);
                String selection = "type=1 AND imageid=? AND eprid=?";
                String[] selectionArgs = new String[]{("" + imgid), ("0")};
                Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    String imgPath = cursor.getString(cursor.getColumnIndex("content"));
                    File file = new File(imgPath);
                    if (file != null && file.exists()) {
                        imageView.setImageURI(Uri.parse("file:///" + imgPath));
                    } else {
                        imageLoader.displayImage(("" + imgid), imageView, "0", 4);
                    }
                } else {
                    imageLoader.displayImage(("" + imgid), imageView, "0", 4);
                }
                cursor.close();

                // The listener captures this row's final position. Setting it replaces any
                // listener left on the view by an earlier binding.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int tagIndex = (int)view.getTag();
                        // Reports the row position as eprIndex and the slot (0 to 2) as imgIndex.
                        mCallback.itemImgDidTap(position, tagIndex);
                    }
                });
            }
        }else{
            // With no image ids, the whole image area is hidden. The individual slots stay hidden
            // from the reset loop.
            imgsBg.setVisibility(View.GONE);
        }


    }

    /**
     * Must be implemented by the Context passed to the constructor, which receives image taps from
     * every row.
     */
    public interface Callback{
        void itemImgDidTap(int eprIndex, int imgIndex);
    }
}
