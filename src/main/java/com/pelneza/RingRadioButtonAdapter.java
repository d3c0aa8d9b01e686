/*
 * Lists entries in rows, each with a title and a radio button, and plays an entry's file when its
 * row is tapped. Each entry map supplies "title" and the "_data" path, and the adapter writes a
 * "selected" flag back into those shared maps so the choice survives redraws. Tapping a row starts
 * playback and then checks its radio. The radio's listener marks that row selected, clears all the
 * others, stores its path in selectPath and redraws. mp is static, so all adapter instances share
 * one player.
 */
package com.pelneza;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class RingRadioButtonAdapter extends BaseAdapter{
    Context context;
    ArrayList<Map<String, Object>> listData;
    /**
     * Null when nothing has been started or the last start failed; it is released before a new one
     * is made, so only one plays at a time.
     */
    public static MediaPlayer mp =null;
    /**
     * Path of the row last checked; null until any radio turns checked.
     */
    String selectPath;

    public RingRadioButtonAdapter(Context context,ArrayList<Map<String, Object>> arrayList){
        this.context = context;
        this.listData = arrayList;
    }
    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,ViewGroup parent) {
        // Each call inflates a fresh row, so the listeners below hold this row's position.
        final View view = LayoutInflater.from(context).inflate(R.layout.ring_dialog_item, null);
        TextView title = (TextView) view.findViewById(R.id.ring_title);
        title.setText((String)listData.get(position).get("title"));
        final RadioButton radio = (RadioButton) view.findViewById(R.id.ringRadioButton);

        //设置被选中的项目
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read when the row is tapped, so it follows any change to listData
                // after the row was drawn.
                String path = listData.get(position).get("_data").toString();
                //播放音乐
                if (mp != null) {
                    mp.release();
                    mp = null;
                }
                mp = new MediaPlayer();

                try {
                    mp.setDataSource(path);
                    // prepare() is the blocking form, so the file loads on the tapping thread
                    // before start().
                    mp.prepare();
                    mp.start();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    mp.release();
                    mp = null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mp.release();
                    mp = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    mp.release();
                    mp = null;
                }
                // This runs even when playback failed. Checking the radio fires the listener
                // below, which records the selection.
                radio.setChecked(true);

            }
        });
        // Rows that have never been chosen have no "selected" key and show unchecked. The stored
        // choice is shown before the listener below is set, so drawing a row fires no change.
        if(listData.get(position).get("selected")!=null){
            Boolean selected = (Boolean) listData.get(position).get("selected");
            radio.setChecked(selected);
        }else{
            radio.setChecked(false);
        }
        //设置被选中的项目
        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // With three rows and position 1, the flags become false, true, false.
                for(int i=0;i<listData.size();i++){
                    if(i==position){
                        selectPath = listData.get(i).get("_data").toString();
                        listData.get(i).put("selected", true);
                    }else{
                        listData.get(i).put("selected", false);
                    }
                }
                // The redraw rebuilds every row from the flags, so only one radio shows checked.
                notifyDataSetChanged();
            }
        });

        return view;
    }


}
