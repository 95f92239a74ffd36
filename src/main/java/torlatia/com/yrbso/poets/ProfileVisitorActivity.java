/*
 * Lets a logged-in visitor view and edit their profile. onCreate sends the user to LoginActivity
 * when no visitor session is found, binds the form views, then fires two server requests: one for
 * the country list and one for the visitor's stored data. Both replies arrive in onResult, as does
 * the reply to the later update request, and it switches on the request tag to fill the country
 * spinner, populate the form or show the server's message. The countries field is shared state:
 * the spinner shows it behind a placeholder at position 0, so spinner position p maps to countries
 * index p - 1 in both populateForm and update.
 */
package torlatia.com.yrbso.poets;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.net.AppUtils;
import app.net.ResultCallback;
import app.net.ServerTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class ProfileVisitorActivity extends AppCompatActivity implements ResultCallback {
    private EditText fullNameInput;
    private  EditText lastNameInput;
    private  EditText mobileInput;
    private RadioGroup genderGroup;
    private Spinner countrySpinner;
    /**
     * Country rows from the server, each read by its "id" and "country_name" keys; null until a
     * successful getcountry reply arrives.
     */
    private ArrayList<HashMap<String,String>> countries;




    /**
     * Only the first row is read, and an empty list leaves the form as it is. A missing "gender"
     * key throws here, and onResult's catch turns that into the error toast.
     */
    public void populateForm(ArrayList<HashMap<String,String>> data){
        if(data.size() > 0){
            fullNameInput.setText(data.get(0).get("full_name"));
            lastNameInput.setText(data.get(0).get("last_name"));
            String countryId = data.get(0).get("country_id");
            int pos = findCountryIndex(this.countries,countryId);
            // Plus one skips the placeholder entry that fillCountrySpinner puts at position 0, so
            // a country at list index 2 is shown at spinner position 3.
            countrySpinner.setSelection(pos + 1);
            RadioButton rb = null;
            // Any gender value other than the male string checks the female button, so the group
            // always ends with one button checked.
            if(data.get(0).get("gender").equals("ذكر")){
                rb = findViewById(R.id.male);
            }else{
                rb = findViewById(R.id.female);
            }
            rb.setChecked(true);
            mobileInput.setText(data.get(0).get("mobile"));
        }
    }

    /**
     * Linear search that compares each row's "id" with the given id by equals; the first match
     * wins, so duplicate ids resolve to the earliest row. A null or empty list yields 0.
     */
    public int findCountryIndex(ArrayList<HashMap<String,String>> data,String id){
        if(data != null && data.size() > 0){
            for(int i = 0; i < data.size(); i++){
                if(data.get(i).get("id").equals(id)){
                    return i;
                }
            }
        }
        return 0;
    }

    public void loadCountries(){

        HashMap<String,String> data = new HashMap<String,String>();

        // The request body map is empty, and the fourth ServerTask argument is the tag onResult
        // branches on.
        String[] urlAndMethod = AppUtils.makeStringArray("getcountry", "POST");
        ServerTask st = new ServerTask(this, data, null, "getcountry");
        st.callback = this;
        st.execute(urlAndMethod);


    }

    public void loadVisitorInfo(){

        HashMap<String,String> data = new HashMap<String,String>();

        String[] urlAndMethod = AppUtils.makeStringArray("getvisitorinfo", "POST");
        // Tagged "getvisitorinfo" so its reply is routed to populateForm; the body carries no
        // visitor id.
        ServerTask st = new ServerTask(this, data, null, "getvisitorinfo");
        st.callback = this;
        st.execute(urlAndMethod);


    }

    public void bindViews(){

       genderGroup = findViewById(R.id.gender);
       fullNameInput = findViewById(R.id.fullname);
       lastNameInput = findViewById(R.id.lastname);
       mobileInput = findViewById(R.id.mobile);
       countrySpinner = findViewById(R.id.county);


    }

    /**
     * Rebuilds the adapter from countries with a placeholder label first; a null or empty list
     * leaves the spinner untouched.
     */
    public void fillCountrySpinner(){

        if(this.countries != null && this.countries.size() > 0){
            ArrayList<String> spinnerArray = new ArrayList<String>();
            spinnerArray.add("اختر الدولة");
            for(int i = 0; i < this.countries.size(); i++){
                spinnerArray.add(this.countries.get(i).get("country_name"));
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);

            countrySpinner.setAdapter(spinnerArrayAdapter);
        }

    }

    /**
     * Finishes the activity without sending anything, so unsaved edits are dropped.
     */
    public void close(View v){
        this.finish();
    }

    @Override
    public void onResult(String result, String tag, String... extras) {
        try{
            JSONObject jobj = new JSONObject(result);
            String code = jobj.getString("code");
            String desc = jobj.getString("desc");
            if (code.equals("1")) {

                if(tag.equals("getcountry")){
                    this.countries = AppUtils.jsonToHashMapList(jobj.getJSONArray("data"));
                    fillCountrySpinner();

                }else if(tag.equals("update")){
                    AppUtils.showMessageDialog(this,this.getResources().getString(R.string.app_name),""+desc);
                }else if(tag.equals("getvisitorinfo")){
                    populateForm(AppUtils.jsonToHashMapList(jobj.getJSONArray("data")));
                }


            } else {
                if(tag.equals("update")){
                    AppUtils.showMessageDialog(this,this.getResources().getString(R.string.app_name),""+desc);
                }
            }



        }catch(Exception e){
            Toast.makeText(this,"خطا اثناء معالجة البيانات!"+result,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_visitor);

            // With no visitor session, LoginActivity is started and this activity is asked to
            // finish.
            if (!AppUtils.isVisitorLoggedIn(this)) {

                Intent i = new Intent();
                i.setClass(this, LoginActivity.class);
                startActivity(i);
                this.finish();
            }

        // Views are bound before the loads because their replies write into these fields.
        bindViews();
        loadCountries();
        loadVisitorInfo();

    }



    /**
     * Must be attached to an EditText, since the clicked view is cast to one and receives the
     * picked date; the dialog opens on today's date.
     */
    public void selectDate(View view){

        // Use the Calendar class to get the year, month, and day
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Display the date picker dialog
        EditText dateInput = (EditText) view;
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this, // Context
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Display the selected date
                        int targetMonth = month + 1;
                        // DatePicker months count from 0, so one is added, and months and days
                        // under 10 get a leading zero; month index 2 and day 7 give "-03-07".
                        String monthAsString = ""+targetMonth;
                        if(targetMonth < 10){
                            monthAsString = "0"+monthAsString;
                        }
                        String dayOfMonthAsString = ""+dayOfMonth;
                        if(dayOfMonth < 10){
                            dayOfMonthAsString = "0"+dayOfMonthAsString;
                        }
                        dateInput.setText(year + "-" + monthAsString + "-" + dayOfMonthAsString);
                    }
                },
                year, // Year to be displayed initially
                month, // Month to be displayed initially
                day  // Day of the month to be displayed initially
        );

        datePickerDialog.show();
    }

    public void update(View view){
        String fullName = fullNameInput.getText().toString();
        String lastName = lastNameInput.getText().toString();
        String mobile = mobileInput.getText().toString();

        int selectedId = genderGroup.getCheckedRadioButtonId();
        // Every field is required. Empty text, the placeholder country (position 0, or -1 when
        // nothing is selected) or no checked gender button stops here with the message dialog, and
        // nothing is sent.
        if(fullName.equals("") || lastName.equals("") || mobile.equals("") || countrySpinner.getSelectedItemPosition() <= 0 || (selectedId != R.id.male && selectedId != R.id.female)){
            AppUtils.showMessageDialog(this,"","جميع البيانات مطلوبة");
        }else{
            String gender = "";
            if (selectedId == R.id.male) {
                gender = "ذكر";
            } else {
                gender= "انثى";
            }

            // Subtracting one undoes the placeholder offset, so spinner position 3 sends the id of
            // countries index 2.
            String ctryId = this.countries.get(countrySpinner.getSelectedItemPosition() - 1).get("id");

            HashMap<String,String> data = new HashMap<String,String>();
            data.put("fname",fullName);
            data.put("lname",lastName);
            data.put("country",ctryId);
            data.put("gender",gender);
            data.put("mobile",mobile);

            String[] urlAndMethod = AppUtils.makeStringArray("updatevisitor", "POST");
            // Posted to "updatevisitor" but tagged "update", the tag onResult checks before
            // showing the server's reply.
            ServerTask st = new ServerTask(this, data, null, "update");
            st.callback = this;
            st.execute(urlAndMethod);





        }



    }
}
