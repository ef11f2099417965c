/*
 * Binds list rows that each show either an ad or an EprModel record, using one of three cell
 * layouts held in the same row view. convert hides all three cells and then picks one. It picks
 * the ad cell when the MainModel carries an AdModel. Otherwise it picks a single-image cell when
 * the record has fewer than three images, or a three-image cell when it has more. Record text
 * comes straight from EprModel. Record pictures are looked up in the local "images" table through
 * DBManager and shown from disk when the stored file exists, with ImageLoader as the fallback,
 * while ad pictures go through Glide.
 */
package com.valvivel.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvivel.R;
import com.valvivel.base.CommonAdapter;
import com.valvivel.base.ViewHolder;
import com.valvivel.model.AdModel;
import com.valvivel.model.EprModel;
import com.valvivel.model.ImageModel;
import com.valvivel.model.MainModel;
import com.valvivel.util.DBManager;
import com.valvivel.util.ImageLoader;
import com.valvivel.util.StringUtil;
import com.valvivel.view.ext.IconImageView;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class MainListAdapter extends CommonAdapter<MainModel> {
    /**
     * Created once in the constructor and shared by every convert call for pictures that have no
     * usable local file.
     */
    private ImageLoader imageLoader;
    public MainListAdapter(Context context, List<MainModel> datas, int layoutId) {
        super(context, datas, layoutId);
        imageLoader = new ImageLoader(context);
    }


    /**
     * Turns a hex colour string such as "#a8a4a3" or "80ff0000" into an Android colour int. A null
     * string throws NullPointerException at the contains check.
     */
    public int stringToColor(String iColor) {
        // strip the leading '#' so the rest parses as hex
        if(iColor.contains("#")){
            iColor = iColor.substring(1);
        }
        // BigInteger parses values above Integer.MAX_VALUE, and intValue keeps only the low 32
        // bits, so "80ff0000" becomes the negative int whose bits are 0x80FF0000. A string that is
        // not hex throws NumberFormatException.
        BigInteger bi = new BigInteger(iColor, 16);
        int color = bi.intValue();

        // Six digits carry no alpha, so full opacity is added: "#a8a4a3" gives 0xFFA8A4A3. Any
        // other length is returned exactly as parsed.
        return iColor.length() == 6 ? color | 0xFF000000 : color;
    }

    @Override
    public void convert(ViewHolder holder, MainModel model, int position) {
        View cellT1 = holder.getView(R.id.cell_main_t1);
        View cellT2 = holder.getView(R.id.cell_main_t2);
        View cellT3 = holder.getView(R.id.cell_main_t3);

        // All three cells start hidden so that exactly one of them ends up visible for this row.
        cellT1.setVisibility(View.GONE);
        cellT2.setVisibility(View.GONE);
        cellT3.setVisibility(View.GONE);

        AdModel adModel = model.getAdModel();
        EprModel eprModel = model.getEprModel();

        // The ad branch returns early, so eprModel is read only for rows without an AdModel.
        if (adModel != null) {
            cellT3.setVisibility(View.VISIBLE);

            ImageView t3Img = (ImageView) holder.getView(R.id.id_t3_img);
            TextView t3Text = (TextView) holder.getView(R.id.id_t3_text);
            View t3AdTag = holder.getView(R.id.id_t3_ad_tag);
            // The tag is reset to hidden before the type check, so it cannot stay visible from an
            // earlier bind of this view.
            t3AdTag.setVisibility(View.GONE);
            if (adModel.getType() == 8) {
                t3AdTag.setVisibility(View.VISIBLE);
            }

            // The placeholder shows until Glide's asynchronous load of the ad image completes.
            t3Img.setImageResource(R.drawable.bg_cell_white_02);
            Glide.with(context).load(adModel.getImgurl()).into(t3Img);

            t3Text.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(adModel.getTitle())) {
                t3Text.setText(adModel.getTitle());
                t3Text.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Zero, one or two images select the single-image cell, which uses at most the first
        // image. Three or more select the three-image cell.
        if (eprModel.getImages().size() < 3) {
            cellT2.setVisibility(View.VISIBLE);

            TextView tagTv = (TextView) holder.getView(R.id.id_t2_infos_tag);
            TextView nameTv = (TextView) holder.getView(R.id.id_t2_name);
            TextView locTv = (TextView) holder.getView(R.id.id_t2_loc);
            TextView distanceTv = (TextView) holder.getView(R.id.id_t2_distance);
            TextView timeTv = (TextView) holder.getView(R.id.id_t2_time);
            TextView numTv = (TextView) holder.getView(R.id.id_t2_num);
            TextView ratingTv = (TextView) holder.getView(R.id.id_t2_rating);
            TextView commentTv = (TextView) holder.getView(R.id.id_t2_comment);
            IconImageView iconImageView = (IconImageView) holder.getView(R.id.id_t2_icon);
            // Placeholders are set first so the icon and picture show the blank background, not an
            // earlier image, until a load finishes.
            iconImageView.imageView.setImageResource(R.drawable.bg_cell_white_02);
            ImageView i1 = (ImageView) holder.getView(R.id.id_t2_i1);
            i1.setImageResource(R.drawable.bg_cell_white_02);
            nameTv.setText((eprModel.getName()));
            locTv.setText((eprModel.getMemo()));
            double distance = eprModel.getDistance();
            String gap = "";
            // Under 1000 the value is shown rounded to whole metres, otherwise in kilometres with
            // two decimals: 850 gives "850m" and 1234.5 gives "1.23km".
            if (distance < 1000) {
                gap = String.format("%.0f", (distance)) + "m";
            } else {
                gap = String.format("%.2f", (distance / 1000)) + "km";
            }

            distanceTv.setText(gap);
            timeTv.setText(eprModel.getTopen() + "-" + eprModel.getTclose());
            int totalNum = eprModel.getTotalcap();
            float passcap = eprModel.getPasscap();
            // The cast truncates toward zero: a total of 200 with passcap 0.5 shows "100/200", and
            // a total of 7 with passcap 0.5 gives 3.5, shown as "3/7".
            int nowNum = (int) (totalNum * passcap);
            numTv.setText((nowNum + "/" + totalNum));
            // The grade is shown followed by a fixed suffix character.
            ratingTv.setText((eprModel.getGrade() + "分"));
            // Comment and tag start hidden, and only the minfos block below can show them again.
            commentTv.setVisibility(View.GONE);
            tagTv.setVisibility(View.GONE);

            // The icon is looked up and shown only for a positive icon id. A zero or negative id
            // hides the whole icon view.
            if (eprModel.getIconid() > 0) {
                if (!StringUtil.isEmpty(model.getBordcolor())) {
                    iconImageView.setBorderColor(context, model.getBordcolor());
                }

                // Looks for a local copy of the icon. A matching row's "content" column holds a
                // file path on the device.
                String selection = "type=1 AND imageid=? AND eprid=?";
                String[] selectionArgs = new String[]{"" + eprModel.getIconid(), "" + eprModel.getIconid()};
                Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null, null, null);
                // No matching row, or a row whose file no longer exists, both fall back to
                // ImageLoader. Only an existing file is shown directly through a file URI.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("content");
                    String imgPath = cursor.getString(index);
                    File file = new File(imgPath);

                    if (file == null || !file.exists()) {
                        imageLoader.displayImage(eprModel.getIconid() + "", iconImageView.imageView, eprModel.getIconid() + "", 0);
                    } else {
                        iconImageView.imageView.setImageURI(Uri.parse("file:///" + imgPath));
                    }
                } else {
                    imageLoader.displayImage(eprModel.getIconid() + "", iconImageView.imageView, eprModel.getIconid() + "", 0);
                }
                // The cursor is closed after either branch, once the path has been read.
                cursor.close();

                iconImageView.setVisibility(View.VISIBLE);
            } else {
                iconImageView.setVisibility(View.GONE);
            }

            // The first minfos entry feeds the comment line. Its text defaults to empty, which
            // still leaves the line visible, and its colour defaults to "#a8a4a3".
            if (eprModel.getMinfos().size() > 0) {
                String comment = StringUtil.isEmpty(eprModel.getMinfos().get(0).getT()) ? "" : eprModel.getMinfos().get(0).getT();
                String commentColor = StringUtil.isEmpty(eprModel.getMinfos().get(0).getFc()) ? "#a8a4a3" : eprModel.getMinfos().get(0).getFc();
                commentTv.setText(comment);
                commentTv.setTextColor(stringToColor(commentColor));
                commentTv.setVisibility(View.VISIBLE);
                // A second entry feeds the tag, which is shown only when its text is non-empty.
                // Its colour defaults to "#57cc35".
                if (eprModel.getMinfos().size() > 1) {
                    String tag = eprModel.getMinfos().get(1).getT();
                    String tagColor = StringUtil.isEmpty(eprModel.getMinfos().get(1).getFc()) ? "#57cc35" : eprModel.getMinfos().get(1).getFc();
                    if (!StringUtil.isEmpty(eprModel.getMinfos().get(1).getT())) {
                        tagTv.setText(tag);
                        tagTv.setTextColor(stringToColor(tagColor));
                        tagTv.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Only the first image is used in this cell. With no images the view keeps its
            // placeholder.
            if (eprModel.getImages().size() > 0) {
                ImageModel imgModel = eprModel.getImages().get(0);
                if (!StringUtil.isEmpty(imgModel.getImgid() + "")) {
                    // Same lookup as for the icon, keyed by this image's id and the record id. A
                    // miss or a missing file falls back to ImageLoader with the image's tag.
                    String selection = "type=1 AND imageid=? AND eprid=?";
                    String[] selectionArgs = new String[]{"" + imgModel.getImgid(), "" + eprModel.getId()};
                    Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null, null, null);
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("content");
                        String imgPath = cursor.getString(index);
                        File file = new File(imgPath);
                        if (file == null || !file.exists()) {
                            imageLoader.displayImage(imgModel.getImgid() + "", i1, eprModel.getId() + "", 2, imgModel.getTag());
                        } else {
                            i1.setImageURI(Uri.parse("file:///" + imgPath));
                        }
                    } else {
                        imageLoader.displayImage(imgModel.getImgid() + "", i1, eprModel.getId() + "", 2, imgModel.getTag());
                    }
                    cursor.close();
                }
            }
        } else {
            // Three-image cell, reached only when the record has at least three images. Fields,
            // icon and minfos are filled exactly as in the single-image cell.
            cellT1.setVisibility(View.VISIBLE);
            TextView tagTv = (TextView) holder.getView(R.id.id_t1_infos_tag);
            TextView nameTv = (TextView) holder.getView(R.id.id_t1_name);
            TextView locTv = (TextView) holder.getView(R.id.id_t1_loc);
            TextView distanceTv = (TextView) holder.getView(R.id.id_t1_distance);
            TextView timeTv = (TextView) holder.getView(R.id.id_t1_time);
            TextView numTv = (TextView) holder.getView(R.id.id_t1_num);
            TextView ratingTv = (TextView) holder.getView(R.id.id_t1_rating);
            TextView commentTv = (TextView) holder.getView(R.id.id_t1_comment);
            IconImageView iconImageView = (IconImageView) holder.getView(R.id.id_t1_icon);
            iconImageView.imageView.setImageResource(R.drawable.bg_cell_white_02);
            ImageView i1 = (ImageView) holder.getView(R.id.id_t1_i1);
            ImageView i2 = (ImageView) holder.getView(R.id.id_t1_i2);
            ImageView i3 = (ImageView) holder.getView(R.id.id_t1_i3);
            i1.setImageResource(R.drawable.bg_cell_white_02);
            i2.setImageResource(R.drawable.bg_cell_white_02);
            i3.setImageResource(R.drawable.bg_cell_white_02);
            nameTv.setText((eprModel.getName()));
            locTv.setText((eprModel.getMemo()));
            double distance = eprModel.getDistance();
            String gap = "";
            if (distance < 1000) {
                gap = String.format("%.0f", (distance)) + "m";
            } else {
                gap = String.format("%.2f", (distance / 1000)) + "km";
            }
            distanceTv.setText(gap);
            timeTv.setText(eprModel.getTopen() + "-" + eprModel.getTclose());
            int totalNum = eprModel.getTotalcap();
            float passcap = eprModel.getPasscap();
            int nowNum = (int) (totalNum * passcap);
            numTv.setText((nowNum + "/" + totalNum));
            ratingTv.setText((eprModel.getGrade() + "分"));
            commentTv.setVisibility(View.GONE);
            tagTv.setVisibility(View.GONE);

            if (eprModel.getIconid() > 0) {
                if (!StringUtil.isEmpty(model.getBordcolor())) {
                    iconImageView.setBorderColor(context, model.getBordcolor());
                }

                String selection = "type=1 AND imageid=? AND eprid=?";
                String[] selectionArgs = new String[]{"" + eprModel.getIconid(), "" + eprModel.getIconid()};
                Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null, null, null);

                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("content");
                    String imgPath = cursor.getString(index);
                    File file = new File(imgPath);

                    if (file == null || !file.exists()) {
                        imageLoader.displayImage(eprModel.getIconid() + "", iconImageView.imageView, eprModel.getIconid() + "", 0);
                    } else {
                        iconImageView.imageView.setImageURI(Uri.parse("file:///" + imgPath));
                    }
                } else {
                    imageLoader.displayImage(eprModel.getIconid() + "", iconImageView.imageView, eprModel.getIconid() + "", 0);
                }
                cursor.close();

                iconImageView.setVisibility(View.VISIBLE);
            } else {
                iconImageView.setVisibility(View.GONE);
            }

            if (eprModel.getMinfos().size() > 0) {
                String comment = StringUtil.isEmpty(eprModel.getMinfos().get(0).getT()) ? "" : eprModel.getMinfos().get(0).getT();
                String commentColor = StringUtil.isEmpty(eprModel.getMinfos().get(0).getFc()) ? "#a8a4a3" : eprModel.getMinfos().get(0).getFc();
                commentTv.setText(comment);
                commentTv.setTextColor(stringToColor(commentColor));
                commentTv.setVisibility(View.VISIBLE);
                if (eprModel.getMinfos().size() > 1) {
                    String tag = eprModel.getMinfos().get(1).getT();
                    String tagColor = StringUtil.isEmpty(eprModel.getMinfos().get(1).getFc()) ? "#57cc35" : eprModel.getMinfos().get(1).getFc();
                    if (!StringUtil.isEmpty(eprModel.getMinfos().get(1).getT())) {
                        tagTv.setText(tag);
                        tagTv.setTextColor(stringToColor(tagColor));
                        tagTv.setVisibility(View.VISIBLE);
                    }
                }
            }

            // List order matches the loop index, so image k of the record goes to view k.
            List<ImageView> imgs = new ArrayList<>();
            imgs.add(i1);
            imgs.add(i2);
            imgs.add(i3);

            // get(0) to get(2) cannot go out of range here, because this branch runs only with
            // three or more images. Any images beyond the third are ignored.
            for (int i = 0; i < 3; i++) {
                ImageModel imgModel = eprModel.getImages().get(i);
                ImageView imageView = imgs.get(i);

                if (!StringUtil.isEmpty(imgModel.getImgid() + "")) {
                    String selection = "type=1 AND imageid=? AND eprid=?";
                    String[] selectionArgs = new String[]{"" + imgModel.getImgid(), "" + eprModel.getId()};
                    // Each image runs the same local-file-or-loader lookup as the single image
                    // above. The cursor is closed after every iteration.
                    Cursor cursor = DBManager.getInstance(context).queryRecord("images", null, selection, selectionArgs, null, null, null);

                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("content");
                        String imgPath = cursor.getString(index);
                        File file = new File(imgPath);
                        if (file == null || !file.exists()) {
                            imageLoader.displayImage(imgModel.getImgid() + "", imageView, eprModel.getId() + "", 2, imgModel.getTag());
                        } else {
                            imageView.setImageURI(Uri.parse("file:///" + imgPath));
                        }
                    } else {
                        imageLoader.displayImage(imgModel.getImgid() + "", imageView, eprModel.getId() + "", 2, imgModel.getTag());
                    }

                    cursor.close();
                }
            }
        }
    }

}
