/*
 * Registers a full member profile with a cascading location picker. onCreate binds the views and
 * requests countries and categories. Choosing a country requests its cities and empties the place
 * list, and choosing a city requests its places. Each reply reaches onResult, which stores the
 * rows in the matching list field and rebuilds that spinner with a placeholder at position 0, so
 * spinner position p maps to list index p - 1. register checks that the required fields and all
 * four spinners hold a real choice, then posts ids taken from those lists; success shows a dialog
 * leading to LoginActivity and clears the text fields.
 */
package torlatia.com.yrbso.poets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.net.AppUtils;
import app.net.ResultCallback;
import app.net.ServerTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements ResultCallback {

    /**
     * Server rows behind each spinner. Each stays null until its reply arrives, and its order must
     * match the adapter built from it for the p - 1 lookup to pick the right id.
     */
    private  ArrayList<HashMap<String,String>> countries;
    private  ArrayList<HashMap<String,String>> cities;
    private  ArrayList<HashMap<String,String>> places;
    private  EditText fullNameInput;
    private  EditText lastNameInput;
    private  EditText placeInput;
    private  EditText mobileInput;
    private  EditText dswInput;
    private  EditText birthDateInput;
    private Spinner countrySpinner;
    private Spinner citySpinner;
    private Spinner placeSpinner;
    private EditText aboutInput;
    private ArrayList<HashMap<String,String>> categories;
    private Spinner categorySpinner;
    private RadioGroup genderGroup;

    /**
     * Clears the six text fields; the about box, the four spinners and the gender group keep their
     * values.
     */
    public void clearForm(){
        fullNameInput.setText("");
        lastNameInput.setText("");
        mobileInput.setText("");
        placeInput.setText("");
        birthDateInput.setText("");
        dswInput.setText("");
    }

    /**
     * The custom layout carries a button that starts LoginActivity and finishes this activity, so
     * registration is not shown again on back.
     */
    public void showSuccessDialog(String desc){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View messageView = layoutInflater.inflate(R.layout.item_success_reg, null);

        alert.setView(messageView);
        TextView txtDescription = messageView.findViewById(R.id.txtsuccess);
        txtDescription.setText(desc);
        Button gotologin = messageView.findViewById(R.id.btngotologin);
        gotologin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(RegisterActivity.this, LoginActivity.class);
                startActivity(i);

                RegisterActivity.this.finish();
            }
        });
        AlertDialog b = alert.create();

        b.show();
    }

    public void loadCategories(){

        HashMap<String,String> data = new HashMap<String,String>();



        String[] urlAndMethod = AppUtils.makeStringArray("getcatadeeb", "POST");
        // Tagged "getcatadeeb"; onResult stores the reply rows in categories and fills
        // categorySpinner.
        ServerTask st = new ServerTask(this, data, null, "getcatadeeb");
        st.callback = this;
        st.execute(urlAndMethod);


    }

    /**
     * Sends the country id under "country_id"; a successful reply tagged "getcity" replaces cities
     * and rebuilds the city spinner.
     */
    public void loadCities(String countryId){

        HashMap<String,String> data = new HashMap<String,String>();
        data.put("country_id",countryId);



        String[] urlAndMethod = AppUtils.makeStringArray("getcity", "POST");
        ServerTask st = new ServerTask(this, data, null, "getcity");
        st.callback = this;
        st.execute(urlAndMethod);


    }

    public void loadCountries(){

        HashMap<String,String> data = new HashMap<String,String>();



        String[] urlAndMethod = AppUtils.makeStringArray("getcountry", "POST");
        ServerTask st = new ServerTask(this, data, null, "getcountry");
        st.callback = this;
        st.execute(urlAndMethod);


    }

    /**
     * Same pattern keyed by "city_id"; a successful "getplaces" reply replaces places and rebuilds
     * the place spinner.
     */
    public void loadPlaces(String cityId){

        HashMap<String,String> data = new HashMap<String,String>();
        data.put("city_id",cityId);

        String[] urlAndMethod = AppUtils.makeStringArray("getplaces", "POST");
        ServerTask st = new ServerTask(this, data, null, "getplaces");
        st.callback = this;
        st.execute(urlAndMethod);


    }

    public void bindViews(){

        aboutInput = findViewById(R.id.about);
        categorySpinner = findViewById(R.id.catadeeb);
        placeSpinner = findViewById(R.id.places);
        genderGroup = findViewById(R.id.gender);
        fullNameInput = findViewById(R.id.fullname);
        lastNameInput = findViewById(R.id.lastname);
        placeInput = findViewById(R.id.place);
        mobileInput = findViewById(R.id.mobile);
        birthDateInput = findViewById(R.id.bd);
        dswInput = findViewById(R.id.datesw);
        countrySpinner = findViewById(R.id.county);
        citySpinner = findViewById(R.id.city);

        // The listener is set before any adapter exists; position 0 is the placeholder and is
        // skipped, so the selection made when an adapter is first set sends no request.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position > 0){
                    // Position 2 reads countries index 1, the row the adapter shows at position 2.
                    String ctry = countries.get(position - 1).get("id");
                    loadCities(ctry);
                    // The places shown belong to a city of the country chosen before.
                    places = new ArrayList<HashMap<String,String>>();
                    // Rebuilt at once from the empty list, so only the placeholder shows until a
                    // city is chosen and its places load.
                    fillPlaceSpinner();
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is skipped. A position above 0 only exists once cities has
                // filled the adapter, so the lookup reads the list the adapter was built from.
                if(position > 0){
                    String city = cities.get(position - 1).get("id");
                    loadPlaces(city);
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Category names come from the "name" key; with null or no rows the spinner keeps its old
     * adapter.
     */
    public void fillCategorySpinner(){

        if(this.categories != null && this.categories.size() > 0){
            ArrayList<String> spinnerArray = new ArrayList<String>();
            spinnerArray.add("اختر التصنيف");
            for(int i = 0; i < this.categories.size(); i++){
                spinnerArray.add(this.categories.get(i).get("name"));
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);

            categorySpinner.setAdapter(spinnerArrayAdapter);
        }

    }

    /**
     * A loaded list replaces the adapter, and an empty one leaves only the placeholder; the
     * placeholder stays first so the p - 1 mapping holds.
     */
    public void fillCitySpinner(){

        // Unlike the country and category fillers, this checks only for null, so an empty list
        // still rebuilds the spinner with the placeholder alone.
        if(this.cities != null){
            ArrayList<String> spinnerArray = new ArrayList<String>();
            spinnerArray.add("اختر المدينة");
            for(int i = 0; i < this.cities.size(); i++){
                spinnerArray.add(this.cities.get(i).get("city_name"));
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);

            citySpinner.setAdapter(spinnerArrayAdapter);
        }

    }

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
     * Same null-only check as fillCitySpinner, which lets the country listener reset the places to
     * the placeholder by passing an empty list.
     */
    public void fillPlaceSpinner(){

        if(this.places != null){
            ArrayList<String> spinnerArray = new ArrayList<String>();
            spinnerArray.add("اختر المديرية");
            for(int i = 0; i < this.places.size(); i++){
                spinnerArray.add(this.places.get(i).get("place_name"));
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);

            placeSpinner.setAdapter(spinnerArrayAdapter);
        }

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

                }else if(tag.equals("getcity")){
                    this.cities = AppUtils.jsonToHashMapList(jobj.getJSONArray("data"));
                    fillCitySpinner();
                }else if(tag.equals("getplaces")){
                    this.places = AppUtils.jsonToHashMapList(jobj.getJSONArray("data"));
                    fillPlaceSpinner();
                }else if(tag.equals("register")){

                    // The success dialog opens first and clearForm runs straight after, so the
                    // text fields are empty behind it.
                    showSuccessDialog(desc);
                    clearForm();

                }else if(tag.equals("getcatadeeb")){
                    this.categories = AppUtils.jsonToHashMapList(jobj.getJSONArray("data"));
                    fillCategorySpinner();
                }


            } else {
                if(tag.equals("register")){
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
        setContentView(R.layout.activity_register);
        bindViews();
        // Countries and categories do not depend on each other, so both load at once; cities and
        // places wait for selections.
        loadCountries();
        loadCategories();
    }

    public void register(View view){
        String fullName = fullNameInput.getText().toString();
        String lastName = lastNameInput.getText().toString();
        String place = placeInput.getText().toString();
        String mobile = mobileInput.getText().toString();
        String bd = birthDateInput.getText().toString();
        String dsw = dswInput.getText().toString();
        int selectedId = genderGroup.getCheckedRadioButtonId();
        // The about box is the only input left out of this check. Each spinner must sit above its
        // placeholder (0, or -1 when empty) and a gender button must be checked, or the message
        // dialog appears and nothing is sent.
        if(fullName.equals("") || lastName.equals("") || place.equals("") || mobile.equals("") || bd.equals("") || dsw.equals("") || countrySpinner.getSelectedItemPosition() <= 0 || citySpinner.getSelectedItemPosition() <= 0 || placeSpinner.getSelectedItemPosition() <= 0 || (selectedId != R.id.male && selectedId != R.id.female) || categorySpinner.getSelectedItemPosition() <= 0){
                AppUtils.showMessageDialog(this,"","جميع البيانات مطلوبة");
        }else{
            String gender = "";
            if (selectedId == R.id.male) {
                gender = "ذكر";
            } else {
                gender= "انثى";
            }

            // Each index is the position minus one for the placeholder; city position 3, for
            // example, sends the id of cities index 2. The check above keeps all four positions at
            // 1 or more.
            String ctryId = this.countries.get(countrySpinner.getSelectedItemPosition() - 1).get("id");
            String cityId = this.cities.get(citySpinner.getSelectedItemPosition() - 1).get("id");
            String placeId = this.places.get(placeSpinner.getSelectedItemPosition() - 1).get("id");
            String catId = this.categories.get(categorySpinner.getSelectedItemPosition() - 1).get("id");

            HashMap<String,String> data = new HashMap<String,String>();
            data.put("fullname",fullName);
            data.put("lname",lastName);
            data.put("ctryid",ctryId);
            data.put("cityid",cityId);
            data.put("place",place);
            data.put("bd",bd);
            data.put("gender",gender);
            data.put("dsw",dsw);
            data.put("mobile",mobile);
            // "place" holds the typed text while "placeid" holds the id chosen in placeSpinner,
            // and both are sent.
            data.put("placeid",placeId);
            data.put("catadeebid",catId);
            data.put("about",aboutInput.getText().toString());

            // Posted to "register" under the same tag, which onResult matches to show the success
            // dialog or the server's error message.
            String[] urlAndMethod = AppUtils.makeStringArray("register", "POST");
            ServerTask st = new ServerTask(this, data, null, "register");
            st.callback = this;
            st.execute(urlAndMethod);





        }




    }


    /**
     * Writes the chosen date into the clicked view, so that view must be an EditText; the picker
     * opens on today's date.
     */
    public void selectDate(View view){

        // Use the Calendar class to get the year, month, and day
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthyr = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        EditText dateInput = (EditText) view;

        // Display the date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this, // Context
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Display the selected date
                        int targetMonth = month + 1;
                        // The picker's month is zero-based, hence the plus one. Both parts are
                        // zero-padded, so month index 0 and day 9 give "-01-09".
                        String monthAsString = ""+targetMonth;
                        if(targetMonth < 10){
                            monthAsString = "0"+monthAsString;
                        }
                        String dayOfMonthAsString = ""+day;
                        if(day < 10){
                            dayOfMonthAsString = "0"+dayOfMonthAsString;
                        }
                        dateInput.setText(year + "-" + monthAsString + "-" + dayOfMonthAsString);
                    }
                },
                year, // Year to be displayed initially
                monthyr, // Month to be displayed initially
                dayOfMonth  // Day of the month to be displayed initially
        );

        datePickerDialog.show();
    }
}
