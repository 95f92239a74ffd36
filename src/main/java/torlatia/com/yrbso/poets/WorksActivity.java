/*
 * Shows a paged list of works that can be filtered by three spinners: scope, subcategory and age.
 * onCreate binds the views and sends five server requests. Each ServerTask reports back through
 * onResult, which uses the request name to fill a spinner or to pass rows to showWorks. Each works
 * request asks for rows after lastId; scrolling to the end fetches the next page. A
 * pull-to-refresh or a later spinner change clears lastId and adapter, so the next response
 * rebuilds the list.
 */
package torlatia.com.yrbso.poets;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.net.AppUtils;
import app.net.EndlessScrollListener;
import app.net.ResultCallback;
import app.net.ServerTask;
import app.net.WorkAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class WorksActivity extends AppCompatActivity
  implements ResultCallback
{
  /**
   * ages, subcats and scopes hold the server rows in order. Spinner position zero is a hint, so
   * position p greater than zero maps to row p - 1 of the matching list.
   */
  private ArrayList<HashMap<String, String>> ages;
  private WorkAdapter adapter;
  private ListView listView;
  /**
   * Sent as "lastid" on every works request. It is "0" for the first load, "" after a reset, and
   * otherwise the id of the last row shown.
   */
  private String lastId = "0";
  private Spinner scopeSpinner;
  private Spinner subcatSpinner;
  private Spinner ageSpinner;
  // Skip the spinners' initial selection callbacks; only later ones reload the list.
  private boolean scopeSelected = false;
  private boolean subcatSelected = false;
  private boolean ageSelected = false;
  private SwipeRefreshLayout swipeRefresh;
  private ArrayList<HashMap<String, String>> subcats;
  private ArrayList<HashMap<String, String>> scopes;
  /**
   * The list the current adapter was built on. Later pages are appended to this same list, so
   * notifyDataSetChanged is enough to show them.
   */
  private ArrayList<LinkedHashMap<String, String>> works;

  /**
   * A null adapter marks the response as a fresh list, so a new adapter is built. Otherwise the
   * rows are a next page and are appended. If a page's last row has id "19", the next request
   * sends lastid "19".
   */
  public void showWorks(ArrayList<LinkedHashMap<String, String>> newWorks)
  {
    this.swipeRefresh.setRefreshing(false);
    if ((newWorks == null) || (newWorks.size() <= 0))
    {
      Toast.makeText(this, "لم يتم العثور على بيانات", Toast.LENGTH_SHORT).show();
      // Only a list being rebuilt is cleared; an empty next page leaves the rows shown.
      if (this.adapter == null)
        this.listView.setAdapter(null);
      return;
    }
    this.lastId = newWorks.get(newWorks.size() - 1).get("id");
    if (this.adapter == null)
    {
      this.works = newWorks;
      this.adapter = new WorkAdapter(this, R.layout.item_gallary_table_data, newWorks);
      this.listView.setAdapter(this.adapter);
    }
    else
    {
      this.works.addAll(newWorks);
      this.adapter.notifyDataSetChanged();
    }
    // A new scroll listener is set for each page received. Each load-more calls loadWorks, which
    // sends the lastId current at that moment.
    this.listView.setOnScrollListener(new EndlessScrollListener()
    {
      @Override
      public void onLoadMore(int page, int totalItemsCount)
      {
        WorksActivity.this.loadWorks();
      }
    });
  }

  public void loadAges()
  {
    HashMap<String, String> params = new HashMap<>();
    String[] request = AppUtils.makeStringArray("getage", "POST");
    ServerTask task = new ServerTask(this, params, null, "getage");
    task.callback = this;
    task.execute(request);
  }

  /**
   * A filter is added only when its list is loaded and non-empty and its spinner is past the hint.
   * For example, a scope spinner at position 2 sends the id of scopes.get(1). Filters are read
   * from the spinners when the request is built.
   */
  public void loadWorks()
  {
    HashMap<String, String> params = new HashMap<>();
    params.put("lastid", this.lastId);
    if ((this.scopes != null) && (this.scopes.size() > 0) && (this.scopeSpinner.getSelectedItemPosition() > 0))
      params.put("scopeid", this.scopes.get(-1 + this.scopeSpinner.getSelectedItemPosition()).get("id"));
    if ((this.subcats != null) && (this.subcats.size() > 0) && (this.subcatSpinner.getSelectedItemPosition() > 0))
      params.put("subcatid", this.subcats.get(-1 + this.subcatSpinner.getSelectedItemPosition()).get("id"));
    if ((this.ages != null) && (this.ages.size() > 0) && (this.ageSpinner.getSelectedItemPosition() > 0))
      params.put("ageid", this.ages.get(-1 + this.ageSpinner.getSelectedItemPosition()).get("id"));
    String[] request = AppUtils.makeStringArray("getworks", "POST");
    ServerTask task = new ServerTask(this, params, null, "getworks");
    task.callback = this;
    task.execute(request);
  }

  public void loadScopes()
  {
    HashMap<String, String> params = new HashMap<>();
    String[] request = AppUtils.makeStringArray("getscope", "POST");
    ServerTask task = new ServerTask(this, params, null, "getscope");
    task.callback = this;
    task.execute(request);
  }

  public void loadSubcats(String scopeId)
  {
    HashMap<String, String> params = new HashMap<>();
    params.put("scopeid", scopeId);
    String[] request = AppUtils.makeStringArray("getsubcat", "POST");
    ServerTask task = new ServerTask(this, params, null, "getsubcat");
    task.callback = this;
    task.execute(request);
  }

  /**
   * The refresh listener and the three spinner listeners all clear lastId and adapter before
   * calling loadWorks. This way showWorks treats the next response as a new list rather than a
   * page to append.
   */
  public void bindViews()
  {
    this.listView = findViewById(R.id.listview);
    this.swipeRefresh = findViewById(R.id.swiperefresh);
    this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        WorksActivity.this.lastId = "";
        WorksActivity.this.adapter = null;
        WorksActivity.this.loadWorks();
      }
    });
    this.scopeSpinner = findViewById(R.id.scope);
    this.subcatSpinner = findViewById(R.id.subcat);
    this.ageSpinner = findViewById(R.id.age);
    this.scopeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        if (WorksActivity.this.scopeSelected)
        {
          // The reset must come before loadWorks so the request carries an empty lastid and the
          // response replaces the list.
          WorksActivity.this.lastId = "";
          WorksActivity.this.adapter = null;
          WorksActivity.this.loadWorks();
          // The chosen scope's subcategories replace the list; the hint brings back all of them.
          WorksActivity.this.loadSubcats(position > 0 ? WorksActivity.this.scopes.get(position - 1).get("id") : "");
        }
        WorksActivity.this.scopeSelected = true;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
      }
    });
    this.subcatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        if (WorksActivity.this.subcatSelected)
        {
          WorksActivity.this.lastId = "";
          WorksActivity.this.adapter = null;
          WorksActivity.this.loadWorks();
        }
        WorksActivity.this.subcatSelected = true;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
      }
    });
    this.ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        if (WorksActivity.this.ageSelected)
        {
          WorksActivity.this.lastId = "";
          WorksActivity.this.adapter = null;
          WorksActivity.this.loadWorks();
        }
        WorksActivity.this.ageSelected = true;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
      }
    });
  }

  /**
   * With no ages loaded, the spinner keeps whatever adapter it already had.
   */
  public void fillAges()
  {
    if ((this.ages != null) && (this.ages.size() > 0))
    {
      ArrayList<String> items = new ArrayList<>();
      items.add("اختر العصر الادبي");
      for (int i = 0; i < this.ages.size(); i++)
        items.add(this.ages.get(i).get("name"));
      ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
      this.ageSpinner.setAdapter(spinnerAdapter);
    }
  }

  /**
   * Like fillAges, this does nothing when no scopes are loaded.
   */
  public void fillScopes()
  {
    if ((this.scopes != null) && (this.scopes.size() > 0))
    {
      ArrayList<String> items = new ArrayList<>();
      items.add("اختر المجال الادبي");
      for (int i = 0; i < this.scopes.size(); i++)
        items.add(this.scopes.get(i).get("name"));
      ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
      this.scopeSpinner.setAdapter(spinnerAdapter);
    }
  }

  /**
   * Unlike the scope and age spinners, this one is always given an adapter, at least the hint
   * alone. That way subcategories from an earlier scope do not stay listed when the new scope has
   * none.
   */
  public void fillSubcats()
  {
    ArrayList<String> items = new ArrayList<>();
    items.add("اختر التصنيف الادبي");
    if ((this.subcats != null) && (this.subcats.size() > 0))
    {
      for (int i = 0; i < this.subcats.size(); i++)
        items.add(this.subcats.get(i).get("name"));
      ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
      this.subcatSpinner.setAdapter(spinnerAdapter);
    }
    else
    {
      ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
      this.subcatSpinner.setAdapter(spinnerAdapter);
      Toast.makeText(this, "لم يتم العثور على بيانات", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Routes each response by the request name given to its ServerTask.
   */
  @Override
  public void onResult(String response, String requestName, String... extras)
  {
    try
    {
      JSONObject json = new JSONObject(response);
      String code = json.getString("code");
      String desc = json.getString("desc");
      // Only code "1" is treated as success. A failing code is reported only for "getworks".
      // Failed spinner requests leave their lists and spinners as they were.
      if (code.equals("1"))
      {
        if (requestName.equals("getworks"))
        {
          showWorks(AppUtils.jsonToLinkedHashMapList(json.getJSONArray("data")));
        }
        else if (requestName.equals("getscope"))
        {
          this.scopes = AppUtils.jsonToHashMapList(json.getJSONArray("data"));
          fillScopes();
        }
        else if (requestName.equals("getsubcat"))
        {
          this.subcats = AppUtils.jsonToHashMapList(json.getJSONArray("data"));
          fillSubcats();
        }
        else if (requestName.equals("getage"))
        {
          this.ages = AppUtils.jsonToHashMapList(json.getJSONArray("data"));
          fillAges();
        }
      }
      else if (requestName.equals("getworks"))
      {
        // The server's "desc" text is shown as-is.
        Toast.makeText(this, "" + desc, Toast.LENGTH_SHORT).show();
        this.swipeRefresh.setRefreshing(false);
      }
    }
    catch (Exception e)
    {
      // Any parse error, bad JSON or missing key shows the raw response text and stops the
      // refresh indicator.
      Toast.makeText(this, "خطا اثنا معالجة البيانات!" + response, Toast.LENGTH_SHORT).show();
      this.swipeRefresh.setRefreshing(false);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_works);
    bindViews();
    // This runs before the spinner lists arrive, so the first works request carries only lastid
    // "0" and no filters.
    loadWorks();
    loadScopes();
    // Sends an empty "scopeid", not a selected scope; choosing a scope reloads them.
    loadSubcats("");
    loadAges();
  }
}
