/*
 * Lists videos by title, one text row per VideoDTO in the backing list.
 */
package fenmeno.funnyapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import fenmeno.funnyapp.dto.VideoDTO;

/**
 * The video list: each row shows a video's title.
 */
class VideoAdapter extends ArrayAdapter<VideoDTO> {
    VideoAdapter(ArrayList<VideoDTO> listVideo, Context context) {
        super(context, android.R.layout.simple_list_item_1, listVideo);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The simple_list_item_1 row is a TextView. Its default text is replaced with the video's
        // title.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
