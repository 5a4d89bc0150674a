/*
 * Shows a news list of up to 20 articles from one category of a web API and refreshes it each time
 * the fragment resumes. onResume calls loadListData. While tabFlg is empty, that first runs
 * loadTypeData, which fetches the categories, picks one by name, stores its id in tabFlg and its
 * name in tabName, and then calls loadListData again. The article response replaces new_list and
 * notifies the adapter, and tapping a row opens MyWebViewActivtiy with that article's id.
 */
package com.cyvanex.park.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvanex.park.MyWebViewActivtiy;
import com.cyvanex.park.NewAdapter;
import com.cyvanex.park.NewBean;
import com.cyvanex.park.R;
import com.cyvanex.park.base.BaseFragment;
import com.cyvanex.park.util.HttpTask;
import com.cyvanex.park.util.ResultListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwoFragment extends BaseFragment {
    private LinearLayout btn_1,btn_2,btn_3,btn_4,btn_5,btn_6,btn_7,btn_8;
    private View view=null;
    private TextView usName,usPhone;
    private ListView listView;
    private NewAdapter mAdapter;
    /**
     * The list handed to NewAdapter; the HTTP callbacks change it in place and then call
     * notifyDataSetChanged.
     */
    private ArrayList<NewBean> new_list=null;
    /**
     * tabFlg holds the chosen category id as a string and stays "" until a category is found;
     * tabName is copied into each item's type.
     */
    private String tabFlg="",tabName="";
    private int cateId=0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.twofragment, null);
        initView();

        return view;
    }

    private void initView(){

        listView = view.findViewById(R.id.list_view_id);
        new_list=new ArrayList<>();
        mAdapter = new NewAdapter(getContext(),R.layout.newitem,new_list,
                new int[]{R.id.title_id, R.id.type_id, R.id.date_id,R.id.icon_image});
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes new_list directly, the same list given to the adapter, so rows
                // and items line up.
                NewBean item=new_list.get(position);
                Intent intent = new Intent(getActivity(),MyWebViewActivtiy.class);
                intent.putExtra("id", item.id);
                getActivity().startActivity(intent);
            }
        });
    }
    private void initEvent(){

    }
    private void loadTypeData(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // "rnd" carries the current time in milliseconds, so each category request has a different
        // query string.
        String str = new Date().getTime()+"";
        params.add(new BasicNameValuePair("rnd", str));
        HttpTask task = new HttpTask("http://www.parknews.example/index.php/web/Api/cate","get",params,new ResultListener() {
            @Override
            public void doPost(String datastr) {
                int dataid=0;
                try {
                    JSONObject object = new JSONObject(datastr);
                    if(object.getInt("code")==1){
                        JSONArray array = object.getJSONArray("data");
                        for(int i=0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            String jname=json.getString("name");
                            // Takes the first category, in array order, whose name contains either
                            // substring; for example
                            // [{"id":3,"name":"行业动态"},{"id":5,"name":"停车要闻"}] picks id 3, because
                            // the loop stops at the first match of either kind.
                            if(jname.contains("要闻")){
                                dataid=json.getInt("id");
                                tabName=jname;
                                break;
                            }else if(jname.contains("动态")){
                                dataid=json.getInt("id");
                                tabName=jname;
                                break;
                            }
                        }
                        // When no name matches or the id is not positive, tabFlg stays "" and the
                        // next onResume retries the category request; a response code other than 1
                        // is also dropped silently.
                        if(dataid>0){
                            tabFlg=Integer.toString(dataid);
                            loadListData();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }
    private void loadListData(){
        // This early return is the only path into loadTypeData, and loadTypeData calls back here
        // only once tabFlg is non-empty, so the two methods cannot loop.
        if("".equals(tabFlg)){
            loadTypeData();
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cate_id", tabFlg));
        params.add(new BasicNameValuePair("list_rows", "20"));

        HttpTask task = new HttpTask("http://www.parknews.example/index.php/web/Api/article_list","get",params,new ResultListener() {
            @Override
            public void doPost(String datastr) {
                try {
                    JSONObject object = new JSONObject(datastr);
                    if(object.getInt("code")==1){
                        JSONObject json = object.getJSONObject("data");
                        // Articles sit in a nested "data" array inside the top-level "data"
                        // object, and "list_rows" limits the page to 20 rows.
                        JSONArray array = json.getJSONArray("data");
                        // the list is reloaded on every resume, so drop the old entries first
                        new_list.clear();
                        for(int i=0; i < array.length(); i++) {
                            json = array.getJSONObject(i);
                            NewBean item=new NewBean();
                            item.id = json.getInt("id");
                            item.name = json.getString("title");
                            // The returned "img" is a site-relative path that gets the host
                            // prefix; for example "/up/a.jpg" becomes that host followed by
                            // "/up/a.jpg".
                            item.imgurl = "http://www.parknews.example"+json.getString("img");
                            item.date = json.getString("create_time");
                            item.type=tabName;
                            new_list.add(item);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Parse errors are logged. Items already added stay in new_list, and the list
                    // is told of them.
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        task.execute();
    }
    @Override
    public void onResume(){
        super.onResume();
        loadListData();
    }
}
