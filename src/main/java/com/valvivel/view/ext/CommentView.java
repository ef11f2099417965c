/*
 * Fills one comment row: avatar, name, time, a half-star rating with its score, the text, a
 * comma-joined tag line and up to three attached images. The constructors inflate item_comment and
 * collect the child views, and setModel then copies one CommentModel into them, hiding the parts
 * the model leaves empty. Avatar and attached images resolve through the local images table with
 * eprid 0 and fall back to ImageLoader when no cached file exists. Taps on an attached image go to
 * the host context through Callback, using the row's own tag as the index.
 */
package com.valvivel.view.ext;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvivel.R;
import com.valvivel.model.CommentModel;
import com.valvivel.util.DBManager;
import com.valvivel.util.ImageLoader;
import com.valvivel.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommentView extends LinearLayout {

    public ImageView img;
    public TextView nameTxv;
    public TextView timeTxv;
    public RatingBar ratingBar;
    public TextView ratingTxv;

    public TextView contentTxv;

    public View tagBg;
    public TextView tagTxv;

    public View imgsBg;
    public ImageView i0,i1,i2;
    /**
     * Holds i0, i1 and i2 in that order, so list index k maps to the k-th slot.
     */
    public List<ImageView> imgsList = new ArrayList<>();

    Context context;
    Callback mCallback;

    public CommentView(Context _context) {
        super(_context);
        context = _context;
        init();
    }

    public CommentView(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
        init();
    }

    public CommentView(Context _context, AttributeSet attrs, int defStyleAttr) {
        super(_context, attrs, defStyleAttr);
        context = _context;
        init();
    }

    public void init(){
        // The inflating context must implement Callback; otherwise this cast throws
        // ClassCastException when the view is built.
        mCallback = (Callback) context;

        LayoutInflater.from(context).inflate(R.layout.item_comment,this);
        img = (ImageView) findViewById(R.id.id_comment_img);
        nameTxv = (TextView) findViewById(R.id.id_comment_name);
        timeTxv = (TextView) findViewById(R.id.id_comment_time);
        ratingTxv = (TextView) findViewById(R.id.id_comment_rating);
        contentTxv = (TextView) findViewById(R.id.id_comment_txv);
        ratingBar = (RatingBar)findViewById(R.id.id_comment_ratingbar);
        tagBg = findViewById(R.id.item_comment_tag_bg);
        tagTxv = (TextView) findViewById(R.id.item_comment_tag_txv);
        imgsBg = findViewById(R.id.item_comment_imgs_bg);
        i0 = (ImageView)findViewById(R.id.item_comment_img0);
        i1 = (ImageView)findViewById(R.id.item_comment_img1);
        i2 = (ImageView)findViewById(R.id.item_comment_img2);
        imgsList.add(i0);
        imgsList.add(i1);
        imgsList.add(i2);
    }

    /**
     * Can be called again when the view is rebound. The text, tag and image sections set their
     * visibility on both branches, so an earlier model's leftovers there are replaced.
     */
    public void setModel(CommentModel commentModel){

        ImageLoader imageLoader = new ImageLoader(context);
        // An avatar id of 0 skips the lookup entirely and leaves img as it was.
        if (commentModel.getUserimgid()!=0) {

            String selection = "type=1 AND imageid=? AND eprid=?";
            String[] selectionArgs = {commentModel.getUserimgid() + "","0"};
            Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null, null, null);
            // A cached row with an existing file is shown from disk; otherwise ImageLoader is
            // given the id, with eprid "0" as in the query.
            if (cursor.moveToFirst()) {
                String imgPath = cursor.getString(cursor.getColumnIndex("content"));
                File file = new File(imgPath);
                if (file != null && file.exists()) {
                    img.setImageURI(Uri.parse("file:///" + imgPath));
                } else {
                    imageLoader.displayImage(commentModel.getUserimgid() + "", img,"0",0);
                }
            } else {
                imageLoader.displayImage(commentModel.getUserimgid() + "", img,"0",0);
            }
            cursor.close();
        }

        nameTxv.setText(commentModel.getUsername());
        timeTxv.setText(commentModel.getDt());

        // Rounds the grade to the nearest half. For 3.7, (int)(7.4+0.5)=7 gives 3.5; for 3.8,
        // (int)(7.6+0.5)=8 gives 4.0.
        float _showRating = (int)(commentModel.getGrade() * 2.0F + 0.5) / 2.0F;
        ratingBar.setStar(_showRating);
        // The text shows the unrounded grade followed by the 分 suffix, so it can differ from the
        // stars.
        ratingTxv.setText(commentModel.getGrade()+"分");

        // Content that StringUtil.isMobileNum accepts is not displayed at all.
        if (StringUtil.isMobileNum(commentModel.getContent())){
            contentTxv.setVisibility(View.GONE);
        }else{
            contentTxv.setVisibility(View.VISIBLE);
            contentTxv.setText(commentModel.getContent());
        }

        if (commentModel.getTags()!=null && commentModel.getTags().size()>0){
            tagBg.setVisibility(View.VISIBLE);

            String _tag = "";
            // Joins the tags with commas and no trailing separator: ["a","b","c"] gives "a,b,c".
            for (int j = 0; j < commentModel.getTags().size(); j++) {
                if (j != commentModel.getTags().size() - 1) {
                    _tag += commentModel.getTags().get(j) + ",";
                } else {
                    _tag += commentModel.getTags().get(j);
                }
            }
            tagTxv.setText(_tag);
        }else{
            tagBg.setVisibility(View.GONE);
        }

        //Img
        if (commentModel.getImglist()!=null && commentModel.getImglist().size()>0){
            // Slots beyond the list's size (or past the three slots) are hidden first.
            imgsBg.setVisibility(View.VISIBLE);
            for (ImageView slot : imgsList) slot.setVisibility(View.GONE);
            // Stops at the smaller of the list size and the three slots; five ids fill i0 to i2,
            // and the last two are not shown.
            for (int k = 0; k < commentModel.getImglist().size() && k < imgsList.size(); k++) {
                final ImageView _img = imgsList.get(k);
                _img.setVisibility(View.VISIBLE);
                // Each slot's own index is stored as its tag so the click handler can tell which
                // image was tapped.
                _img.setTag(k);
                Long _imgid = commentModel.getImglist().get(k);

                String selection = "type=1 AND imageid=? AND eprid=?";
                String[] selectionArgs = {_imgid + "","0"};
                Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    String imgPath = cursor.getString(cursor.getColumnIndex("content"));
                    File file = new File(imgPath);
                    if (file != null && file.exists()) {
                        _img.setImageURI(Uri.parse("file:///" + imgPath));
                    } else {
                        imageLoader.displayImage(_imgid + "", _img,"0",0);
                    }
                } else {
                    imageLoader.displayImage(_imgid + "", _img,"0",0);
                }
                // Closed after each slot's lookup, whichever branch ran.
                cursor.close();

                _img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int _subIndex = (Integer) v.getTag();
                        // Reads this CommentView's own tag as the row index, so the host must have
                        // set it to an Integer before any tap, or the unboxing throws.
                        mCallback.itemImgDidTap((int) getTag(),_subIndex);
                    }
                });
            }
        }else{
            imgsBg.setVisibility(View.GONE);
        }



    }

    /**
     * Implemented by the host context: index is the comment row and subIndex the image slot, from
     * 0 to 2.
     */
    public interface Callback {
        void itemImgDidTap(int index,int subIndex);
    }

}
