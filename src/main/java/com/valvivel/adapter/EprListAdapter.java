/*
 * Binds one EprModel to a list row: name, half-star rating with the raw grade, opening hours,
 * formatted distance with memo, one image, and a tag that is shown only when wquality is below 60.
 * The image is looked up in the local "images" table by the model's image id and eprid. If the
 * stored file exists it is shown directly; otherwise ImageLoader fetches it with the same pair of
 * ids.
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
import com.valvivel.model.EprModel;
import com.valvivel.util.DBManager;
import com.valvivel.util.ImageLoader;
import com.valvivel.util.StringUtil;
import com.valvivel.view.ext.RatingBar;

import java.io.File;
import java.util.List;

public class EprListAdapter extends CommonAdapter<EprModel> {

    private ImageLoader imageLoader;

    public EprListAdapter(Context context, List<EprModel> datas, int layoutId) {
        super(context, datas, layoutId);
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public void convert(ViewHolder holder, EprModel eprModel, int position) {
        ImageView imgView = (ImageView) holder.getView(R.id.id_map_list_img);
        // The placeholder is reset on each bind and stays when imgId is empty.
        imgView.setImageResource(R.drawable.img_default_bg);
        TextView nameTxv = (TextView) holder.getView(R.id.id_map_list_title);
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.id_map_list_ratingbar);
        ratingBar.setClickable(false);
        TextView ratingTxv = (TextView) holder.getView(R.id.id_map_list_rating);
        TextView timeTxv = (TextView) holder.getView(R.id.id_map_list_time);
        TextView infoTxv = (TextView) holder.getView(R.id.id_map_list_info);
        TextView tagTxv = (TextView) holder.getView(R.id.id_map_list_tag);

        nameTxv.setText(eprModel.getName());
        // round the grade to the nearest half star
        float showRating = (int) (eprModel.getGrade()*2 + 0.5) / 2.0f;
        // For example, a grade of 4.2 gives 8.9, which truncates to 8 and shows 4.0 stars. A grade
        // of 4.3 gives 9.1, which truncates to 9 and shows 4.5 stars.
        ratingBar.setStar(showRating);
        ratingTxv.setText(eprModel.getGrade()+"分");
        timeTxv.setText(eprModel.getTopen()+"-"+eprModel.getTclose());
        String gap = "";
        double distance = eprModel.getDistance();
        // Below 1000 the distance is printed with no decimals plus "m", so 999.6 prints "1000m".
        // Otherwise it is divided by 1000 with two decimals, so 1250 prints "1.25km".
        // String.format uses the default locale, which sets the decimal separator.
        if(distance<1000){
            gap = String.format("%.0f", distance) + "m";
        }else{
            gap = String.format("%.2f", distance/1000) + "km";
        }
        infoTxv.setText(gap+" | "+eprModel.getMemo());

        String imgId = eprModel.getImgid();
        String eprid = eprModel.getEprid()+"";
        if(!StringUtil.isEmpty(imgId)){
            String selection = "type=1 AND imageid=? AND eprid=?";
            // The image id and the model's own eprid, as a string, form the lookup key, and the
            // same pair is passed to displayImage.
            String[] selectionArgs = new String[]{imgId, eprid};
            Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                String imgPath = cursor.getString(cursor.getColumnIndex("content"));
                File file = new File(imgPath);
                if(file!=null && file.exists()){
                    imgView.setImageURI(Uri.parse("file:///" + imgPath));
                }else{
                    imageLoader.displayImage(imgId, imgView, eprid, 0);
                }
            }else{
                imageLoader.displayImage(imgId, imgView, eprid, 0);
            }
            // The cursor is closed in every branch.
            cursor.close();
        }

        // A wquality of 60 or more hides the tag, while 59.9 shows it. Both branches set
        // visibility, so a reused row never keeps the previous state.
        if(eprModel.getWquality()>=60.0f){
            tagTxv.setVisibility(View.GONE);
        }else{
            tagTxv.setVisibility(View.VISIBLE);
        }
    }
}
