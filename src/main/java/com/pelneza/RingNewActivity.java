/*
 * Shows the newest rings in a pull-to-refresh list. A background thread fills the static listItem
 * only when it is null or empty, then posts showdata to the main thread through handler. showdata
 * builds the adapter, adds the load-more footer, wires each row's options button to the context
 * menu and wires row taps to a "play" broadcast. A refresh fetches rows newer than the first row's
 * ring_id and puts them in front. The list fields are static, so they live as long as the class
 * and are shared by every instance of this activity.
 */
package com.pelneza;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class RingNewActivity extends Base {
    public static  MyListView list;
    /**
     * Static, so rows loaded once survive this activity being recreated, and onCreate skips the
     * fetch when rows are already there.
     */
    public static ArrayList<HashMap<String, Object>>listItem = new ArrayList<HashMap<String, Object>>();
    public static SimpleAdapter listItemAdapter ;
    public static View loadMoreView;
    public static Handler handler = new Handler();

    /**
     * Touches views, so it is only posted to the main thread through handler after the loader
     * thread finishes.
     */
    Runnable showdata = new Runnable() {
        @Override
        public void run() {
            list.setVisibility(View.VISIBLE);
            loding.setVisibility(View.GONE);
            // Keys and view ids pair by position, so the empty key at the end maps to
            // row_options_button; the binder below is still called for that view with null data.
            listItemAdapter = new MySimpleAdapter(RingNewActivity.this,listItem,R.layout.list_item,new String[]{"list_item_img","list_item_title","list_item_views","list_item_size","list_item_class",""},new int[]{R.id.list_item_img,R.id.list_item_title,R.id.list_item_views,R.id.list_item_size,R.id.list_item_class,R.id.row_options_button});
            loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
            // A full first page of 20 or more rows gets the footer; 19 rows or fewer get none.
            if(listItemAdapter.getCount()>=20){
                list.addFooterView(loadMoreView);
            }
            listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    // Returning true tells SimpleAdapter this ImageView is already bound, so its
                    // default image binding is skipped; false leaves every other view to the
                    // default binding.
                    if (view.getId() == R.id.row_options_button) {

                        ImageView iv = (ImageView)view;
                        iv.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The context menu is registered on the list, not on the
                                        // button, so the request goes up to the list, which
                                        // supplies the row position read in onContextItemSelected.
                                        openContextMenu(v);
                                    }
                                });
                        return true;
                    }
                    return false;
                }
            });
            // The footer is added before setAdapter, so the list wraps the adapter and positions
            // count the footer too.
            list.setAdapter(listItemAdapter);
            registerForContextMenu(list);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    Intent mIntent = new Intent("play");
                    // The row map is read through the list rather than listItem.get(position),
                    // because list positions include any header and footer views.
                    mIntent.putExtra("map", (HashMap<String, Object>)list.getItemAtPosition(position));
                    sendBroadcast(mIntent);
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityList.add(this);
        setContentView(R.layout.ring_list2);
        findAllView();
        list = (MyListView) findViewById(R.id.ListView01);

        new Thread(){
            @Override
            public void run() {

                // First page: offset 0, size limit_end.
                if(listItem==null || listItem.size()==0){
                    listItem = getJsonRingList("new", 0, limit_end);
                }
                // Posted even when no fetch ran, so a recreated activity still builds its adapter
                // over the kept rows.
                handler.post(showdata);
            }
        }.start();

        list.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                new AsyncTask<Void, Void, Void>() {
                    ArrayList<HashMap<String, Object>> newer = new ArrayList<HashMap<String, Object>>();

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The fetch waits one second; an interrupt is only printed and the
                            // fetch still runs.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Newer rows are fetched here, off the main thread, relative to the first
                        // row's ring_id. An empty list skips the fetch.
                        if(listItem!=null && listItem.size()>0){
                            String ring_id = (String) listItem.get(0).get("ring_id");
                            newer = getRefreshJsonRingList(ring_id);
                            }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // The newer rows go in front at index 0, and the refresh indicator ends.
                        listItem.addAll(0,newer);
                        list.onRefreshComplete();
                        // If newer is still the empty list set at creation, the list only redraws
                        // and nothing is added.
                        listItemAdapter.notifyDataSetChanged();
                    }
                }.execute((Void) null);
            }
        });

    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // info.position counts header and footer views the same way as row taps, so it is read
        // through the list as well.
        HashMap<String, Object> map =   (HashMap<String, Object>)list.getItemAtPosition(info.position);
        String path = map.get("list_item_url").toString();
        String title = map.get("list_item_title").toString();
        String ext = map.get("list_item_ext").toString();
        // A ring_id that is not an integer throws NumberFormatException before any case runs.
        Integer ring_id = Integer.valueOf(map.get("ring_id").toString());
        // For example, title "Bell" and ext "mp3" give "Bell.mp3".
        String filename = title+"."+ext;

        // Only ids 0, 2, 7 and 10 are handled here; any other id returns false.
        switch (item.getItemId()) {
            case 0:
                Intent mIntent = new Intent("play");
                mIntent.putExtra("map", map);
                sendBroadcast(mIntent);
                return true;
            case 2:
                // The stored path is relative and is joined to beiso before downloading.
                downloadRing(beiso + path,filename);
                return true;
            case 7:
                shareAudio(title, ring_id);
                return true;
            case 10:
                addReport(ring_id);
                return true;
            default:
                return false;
        }
    }

}
