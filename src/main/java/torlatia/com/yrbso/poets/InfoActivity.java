/*
 * Shows one text section, picked by the "section" extra. onCreate maps the section to a heading,
 * recolors the button tagged with that section and calls loadData. onResult then takes the field
 * named after the section from the first record of the reply and shows it. The section field is
 * shared by onCreate and onResult, so it must be set before loadData runs. For "reqs", onCreate
 * also starts ContactActivity and finishes this one.
 */
package torlatia.com.yrbso.poets;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.net.AppUtils;
import app.net.ResultCallback;
import app.net.ServerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoActivity extends AppCompatActivity implements ResultCallback{

    private TextView contentText, titleText;
    /**
     * Defaults to "" so the equals checks work when the extra is absent; "" matches no branch, so
     * the title stays empty and no content is set.
     */
    private String section = "";
    private String sectionTitle = "";


    public void loadData(){
        HashMap<String, String> params = new HashMap<>();

        String[] inputs = AppUtils.makeStringArray("getinfo","POST");
        // No parameters are sent. The "getinfo" tag comes back to onResult, which does not look at
        // the tag.
        ServerTask st = new ServerTask(this, params, null, "getinfo");
        st.callback = this;
        st.execute(inputs);
    }

    @Override
    public void onResult(String str, String tag, String... args) {
        try {
            // The reply must be a JSON object with "code" and "desc", plus a "data" array when
            // code is "1". A parse error or a missing key lands in the catch, which shows the raw
            // reply in a toast.
            JSONObject jo = new JSONObject(str);
            String code = jo.getString("code");
            String desc = jo.getString("desc");
            if (code.equals("1")) {
                JSONArray joa = jo.getJSONArray("data");
                ArrayList<LinkedHashMap<String, String>> arr = AppUtils.jsonToLinkedHashMapList(joa);
                // Only the first record is used: section "terms" shows arr.get(0).get("terms"),
                // and "reqs" or any other section shows nothing.
                if(arr!=null&&arr.size()>0){
                    if(section.equals("info")){
                        contentText.setText(arr.get(0).get("info"));
                    }else if(section.equals("terms")){
                        contentText.setText(arr.get(0).get("terms"));
                    }else if(section.equals("ahdaf")){
                        contentText.setText(arr.get(0).get("ahdaf"));
                    }else if(section.equals("contacts")){
                        contentText.setText(arr.get(0).get("contacts"));
                    }
                }
            } else {
                Toast.makeText(this, ""+desc, Toast.LENGTH_SHORT).show();
            }
        }catch(Exception ex){
            Toast.makeText(this, "خطا اثنا معالجة البيانات!"+str, Toast.LENGTH_SHORT).show();
        }
    }

    public void more(View view) {
        String section = view.getTag().toString();
        Intent mInt = new Intent();
        mInt.setClass(this, InfoActivity.class);
        mInt.putExtra("section", section);
        startActivity(mInt);
        // Finishing here means Back skips the previous section instead of stacking one screen per
        // section.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        contentText = findViewById(R.id.txtcontent);
        titleText = findViewById(R.id.maintitle);
        Intent intent = getIntent();
        // The extra replaces the default only when it is present.
        if(intent.getStringExtra("section")!=null)section = intent.getStringExtra("section");

        if(section.equals("info")){
            sectionTitle = "التعليمات";
        }else if(section.equals("terms")){
            sectionTitle = "الشروط";
        }else if(section.equals("ahdaf")){
            sectionTitle = "أهداف المؤسسة";
        }else if(section.equals("contacts")){
            sectionTitle = "بيانات التواصل";
        }else if(section.equals("reqs")){
            Intent mInt = new Intent();
            mInt.setClass(this, ContactActivity.class);
            startActivity(mInt);
            finish();
        }

        // Highlight the button tagged with the current section
        View child = AppUtils.findViewsByTag((ViewGroup)((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), section).get(0);

        // The first view found under the layout root with a tag equal to the section is cast to
        // Button, so that tagged view must be a Button.
        if (child!=null){
            Button bb = (Button) child;
            bb.setBackgroundColor(Color.parseColor("#ffc000"));
            bb.setTextColor(Color.parseColor("#000000"));
        }

        titleText.setText(sectionTitle);
        loadData();
    }
}
