package torlatia.com.yrbso.poets;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.net.AdAdapter;
import app.net.AppUtils;
import app.net.EndlessScrollListener;
import app.net.ResultCallback;
import app.net.ServerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Paged list of ads. Each request sends the id of the last row shown, and later pages are appended
 * to the list.
 */
public class AdsActivity extends AppCompatActivity implements ResultCallback {

    // listview ads
    private ListView listView;

    // refresh layout to refresh status
    private SwipeRefreshLayout refreshLayout;


    // last fetched id from server
    private String lastId="0";

    // custom adapter for ads
    private AdAdapter adsAdapter;

    // arraylist of ads
    private ArrayList<LinkedHashMap<String,String>> ads;

    // display data in listview
    public void showAds(ArrayList<LinkedHashMap<String,String>> ns){
        // stop refresh
        refreshLayout.setRefreshing(false);
        if(ns!=null&&ns.size()>0) {
            // The last row's id becomes the cursor for the next page, so every row must carry
            // "id".
            lastId=ns.get(ns.size()-1).get("id");
            // A null adapter marks the first page or a refresh, so a new list is started instead
            // of appending.
            if(adsAdapter==null) {
                ads=ns;
                adsAdapter=new AdAdapter(this,R.layout.item_ads,ns);
                listView.setAdapter(adsAdapter);
            }else{
                ads.addAll(ns);
                adsAdapter.notifyDataSetChanged();
            }

            // add scroll event listener to listview to load more data and load them on scroll bottom
            listView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // load more works and add to arraylist
                    loadAds();
                }
            });
        }else{
            Toast.makeText(this,"لم يتم العثور على بيانات",Toast.LENGTH_SHORT).show();
            // a list being rebuilt is cleared; an empty next page leaves the rows shown
            if(adsAdapter==null)
                listView.setAdapter(null);
        }
    }

    public void loadAds(){
        // add params into hashmap
        HashMap<String,String> p=new HashMap<String,String>();
        p.put("lastid",lastId);

        // make string[] from the action and POST method
        String [] d= AppUtils.makeStringArray("getads","POST");

        // start the request
        ServerTask sever=new ServerTask(this,p,null,"getmynotes");
        // ServerTask is tagged "getmynotes" while the server action is "getads". onResult matches
        // the tag, so both must change together.
        sever.callback=this;
        sever.execute(d);
    }

    public void bindViews(){
        listView=findViewById(R.id.listview);
        refreshLayout=findViewById(R.id.swiperefresh);
        // set refresh listener ,called when pull to refresh
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reload ads
                lastId="";
                // Clearing the cursor and dropping the adapter makes the next result replace the
                // list instead of appending to it.
                adsAdapter=null;
                loadAds();
            }
        });
    }

    @Override
    public void onResult(String result, String action, String... args) {
        try {
            // parse the data as json
            JSONObject jsonObject =new JSONObject(result);
            String code=jsonObject.getString("code");
            String description=jsonObject.getString("desc");
            if(code.equals("1")) {
                if (action.equals("getmynotes")) {
                    showAds(AppUtils.jsonToLinkedHashMapList(jsonObject.getJSONArray("data")));
                }
            }else{
                if(action.equals("getmynotes")) {
                    Toast.makeText(this, "" + description, Toast.LENGTH_SHORT).show();
                    // The refresh indicator also stops on a server error.
                    refreshLayout.setRefreshing(false);
                }
            }
        }catch(Exception e){
            // it seems that json data is not well parsed , show error and print the result
            Toast.makeText(this,"خطا اثنا معالجة البيانات!"+result,Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        // if the user is not logged in, open the login screen
        if(AppUtils.isClientLoggedIn(this)==false){
            // The login screen opens on top, but this activity is not finished and still loads ads
            // underneath.
            Intent g=new Intent();
            g.setClass(this,LoginActivity.class);
            startActivity(g);
        }
        bindViews();
        loadAds();
    }
}
