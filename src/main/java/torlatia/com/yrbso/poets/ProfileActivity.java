/*
 * Shows and edits a user profile. On creation it wires the form views, then sends four server
 * requests: username, countries, catadeeb entries and the saved profile. Each request names an
 * action, and its reply is dispatched by that name in onResult. onResult stores each list,
 * rebuilds its spinner and fills the form from the saved profile. Choosing a country loads its
 * cities and choosing a city loads its places; the saved city and place are reselected as those
 * lists arrive. Every spinner has a prompt at position 0, so list entry i sits at spinner position
 * i+1.
 */
package torlatia.com.yrbso.poets;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.net.AppUtils;
import app.net.GalleryAdapter;
import app.net.ResultCallback;
import app.net.ServerTask;

import app.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements ResultCallback {


    private EditText aboutText, usernameText, currentPassText, newPassText, confirmPassText;
    private Spinner catadeebSpinner, placeSpinner;
    private RadioGroup genderGroup; private EditText fullNameText, lastNameText, placeText, mobileText, birthDateText, dateStartWorkText;
    private Spinner countrySpinner, citySpinner;
    /**
     * Each list holds one map per server row with at least an "id" key and a display-name key;
     * each stays null until its reply has been handled.
     */
    private ArrayList<HashMap<String, String>> countries, cities, places, catadeebs;
    /**
     * requestCode is the code passed to the image picker, and onActivityResult only acts on
     * results carrying it. imagePaths collects the compressed paths of every picked image, in pick
     * order.
     */
    private Button selectImagesButton; private final int requestCode = 1; private ArrayList<String> imagePaths; private LinearLayout imagesLayout; private GridView imagesGrid;

    // database handler.
    public static DatabaseHelper dbHelper;

    // The saved profile, whose city and place are chosen once their lists arrive.
    private HashMap<String, String> savedProfile;

    /**
     * Only the first row is used. Every spinner is set through indexOfId plus one to skip the
     * prompt. If a list has not arrived yet, the lookup gives -1 and that spinner is left alone.
     */
    public void fillProfile(ArrayList<HashMap<String, String>> items) {

        if(items!=null && items.size()>0){

            int index = 0;

            HashMap<String, String> item = items.get(0);
            // Kept so the getcity and getplaces replies, which may come after this one, can still
            // pick the saved city and place.
            savedProfile = item;
            aboutText.setText(item.get("about"));

            // Any gender value other than the exact string register sends for the male button
            // checks the female button.
            RadioButton radioButton = findViewById(item.get("gender").equals("ذكر") ? R.id.male : R.id.female);
            radioButton.setChecked(true);

            dateStartWorkText.setText(item.get("date_start_work"));
            birthDateText.setText(item.get("date_bd"));
            mobileText.setText(item.get("mobile"));

            index = indexOfId(catadeebs, item.get("catadeeb_id"));
            if(index>=0){
                // Shift past the prompt: a catadeeb at list position 2 is shown at spinner
                // position 3.
                catadeebSpinner.setSelection(index+1);
            }

            placeText.setText(item.get("place"));

            index = indexOfId(places, item.get("place_id"));
            if(index>=0){
                placeSpinner.setSelection(index+1);
            }

            index = indexOfId(cities, item.get("city_id"));
            if(index>=0){
                citySpinner.setSelection(index+1);
            }

            // Setting the country fires its selection listener when the position is above 0. That
            // listener reloads cities and clears places, so the city and place chosen just above
            // are replaced once the new lists come back.
            index = indexOfId(countries, item.get("country_id"));
            if(index>=0){
                countrySpinner.setSelection(index+1);
            }

            lastNameText.setText(item.get("last_name"));
            fullNameText.setText(item.get("full_name"));
        }
    }
    /**
     * Returns the position of the first entry whose "id" equals the given id. It returns -1 when
     * the list is null or empty, or when nothing matches.
     */
    public int indexOfId(ArrayList<HashMap<String, String>> items, String id) {
        if (items != null && items.size() > 0) {
            int index = 0;
            for (; index<items.size(); index++) {
                HashMap<String, String> item = items.get(index);
                if (item.get("id").equals(id)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Every load method follows the same pattern: build the POST parameters, make the request
     * array from the action name, and run a ServerTask without files. The task's callback is this
     * activity, and the action string tells onResult which branch handles the reply.
     */
    public void loadCatadeebs() {
        HashMap<String, String> params = new HashMap<String, String>();
        String[] urls = AppUtils.makeStringArray("getcatadeeb", "POST");
        ServerTask task = new ServerTask(this, params, null, "getcatadeeb");
        task.callback = this;
        task.execute(urls);
    }

    /**
     * The reply replaces cities and rebuilds the city spinner. The place list, emptied when the
     * country was chosen, fills once a city is chosen.
     */
    public void loadCities(String country_id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("country_id", country_id);
        String[] urls = AppUtils.makeStringArray("getcity", "POST");
        ServerTask task = new ServerTask(this, params, null, "getcity");
        task.callback = this;
        task.execute(urls);
    }

    public void loadCountries() {
        HashMap<String, String> params = new HashMap<String, String>();
        String[] urls = AppUtils.makeStringArray("getcountry", "POST");
        ServerTask task = new ServerTask(this, params, null, "getcountry");
        task.callback = this;
        task.execute(urls);
    }

    /**
     * Sends no parameters, so the profile returned depends only on what the server task itself
     * supplies.
     */
    public void loadAdeebInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        String[] urls = AppUtils.makeStringArray("getadeebinfo", "POST");
        ServerTask task = new ServerTask(this, params, null, "getadeebinfo");
        task.callback = this;
        task.execute(urls);
    }

    /**
     * The reply replaces places and reselects the saved place if it is in the new list.
     */
    public void loadPlaces(String city_id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city_id", city_id);
        String[] urls = AppUtils.makeStringArray("getplaces", "POST");
        ServerTask task = new ServerTask(this, params, null, "getplaces");
        task.callback = this;
        task.execute(urls);
    }

    public void loadUsername() {
        HashMap<String, String> params = new HashMap<String, String>();
        String[] urls = AppUtils.makeStringArray("getusername", "POST");
        ServerTask task = new ServerTask(this, params, null, "getusername");
        task.callback = this;
        task.execute(urls);
    }


    // get array of strings and return array of files.
    public File[] toFiles(ArrayList<String> items) {
        File[] files = new File[items.size()];
        for (int index=0; index<items.size(); index++) {
            String path = items.get(index);
            File file = new File(path);
            files[index] = file;
        }
        return files;
    }


    public void initViews() {

        // Starts empty on each creation, so images picked before the activity is recreated are not
        // kept.
        imagePaths = new ArrayList<String>();

        selectImagesButton = findViewById(R.id.btnselectimages);
        selectImagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The result comes back to onActivityResult, which matches it by this request
                // code.
                startActivityForResult(intent, requestCode);
            }
        });
        imagesLayout = findViewById(R.id.lnrImages);
        imagesGrid = findViewById(R.id.grddisplayimgs);


        dbHelper = new DatabaseHelper(this);

        aboutText = findViewById(R.id.about);
        usernameText = findViewById(R.id.username);
        currentPassText = findViewById(R.id.currpass);
        newPassText = findViewById(R.id.newpass);
        confirmPassText = findViewById(R.id.cnewpass);

        catadeebSpinner = findViewById(R.id.catadeeb);
        placeSpinner = findViewById(R.id.places);
        genderGroup = findViewById(R.id.gender);
        fullNameText = findViewById(R.id.fullname);
        lastNameText = findViewById(R.id.lastname);
        placeText = findViewById(R.id.place);
        mobileText = findViewById(R.id.mobile);
        birthDateText = findViewById(R.id.bd);
        dateStartWorkText = findViewById(R.id.datesw);

        countrySpinner = findViewById(R.id.county);
        citySpinner = findViewById(R.id.city);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Position 0 is the prompt; it is skipped, so setting a fresh adapter, which
                // selects position 0, starts no request.
                if (pos > 0) {

                    // The pre-decrement turns the spinner position back into a list index, e.g.
                    // spinner position 1 reads countries[0].
                    HashMap<String, String> country = countries.get(--pos);
                    String id_c = country.get("id");

                    loadCities(id_c);
                    // The places shown belong to a city of the country chosen before.
                    places = new ArrayList<HashMap<String, String>>();
                    // With an empty list this shows only the prompt, so register's place check
                    // fails until the new city's places arrive.
                    populatePlaceSpinner();


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                if (pos > 0) {

                    // Same shift as the country listener: spinner position n reads cities[n-1].
                    HashMap<String, String> city = cities.get(--pos);
                    String id_c = city.get("id");

                    loadPlaces(id_c);


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    public void populateCatadeebSpinner() {

        // Unlike the city and place spinners, an empty catadeeb list leaves the old adapter in
        // place rather than showing only the prompt.
        if(catadeebs!=null && catadeebs.size()>0){

            ArrayList<String> names = new ArrayList<String>();
            names.add("اختر موهبة الاديب");

            for(int index=0; index<catadeebs.size(); index++){
                HashMap<String, String> catadeeb = catadeebs.get(index);
                names.add(catadeeb.get("name"));
            }

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names);
            catadeebSpinner.setAdapter(spinnerAdapter);
        }
    }

    public void populateCitySpinner() {

        // Only null is rejected, so an empty reply still yields a spinner holding just the prompt.
        if(cities!=null){

            ArrayList<String> names = new ArrayList<String>();
            names.add("اختر المدينة");

            for(int index=0; index<cities.size(); index++){
                HashMap<String, String> city = cities.get(index);
                names.add(city.get("city_name"));
            }

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names);
            citySpinner.setAdapter(spinnerAdapter);
        }
    }

    public void populateCountrySpinner() {

        if(countries!=null && countries.size()>0){

            ArrayList<String> names = new ArrayList<String>();
            names.add("اختر الدولة");

            for(int index=0; index<countries.size(); index++){
                HashMap<String, String> country = countries.get(index);
                names.add(country.get("country_name"));
            }

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names);
            countrySpinner.setAdapter(spinnerAdapter);
        }
    }

    /**
     * Called both when places arrive and when a new country empties them; the prompt is always
     * first.
     */
    public void populatePlaceSpinner() {

        if(places!=null){

            ArrayList<String> names = new ArrayList<String>();
            names.add("اختر المديرية");

            for(int index=0; index<places.size(); index++){
                HashMap<String, String> place = places.get(index);
                names.add(place.get("place_name"));
            }

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names);
            placeSpinner.setAdapter(spinnerAdapter);
        }
    }

    @Override
    public void onResult(String result, String action, String... optional){
        try {

            // The reply must be JSON with "code" and "desc". A missing key or unparsable text goes
            // to the catch and shows the toast with the raw reply.
            JSONObject resultObject = new JSONObject(result);
            String resultCode = resultObject.getString("code");
            String resultDesc = resultObject.getString("desc");

            String dialogTitle = "";

            // Only code "1" is routed by action. Any other code shows the server's desc under the
            // app name, whatever the action was.
            if(resultCode.equals("1")){

                if(action.equals("getusername")){

                    usernameText.setText(resultObject.get("username").toString());

                }
                else if(action.equals("updateusername")){
                    dialogTitle = "تحديث اسم الدخول";
                    AppUtils.showMessageDialog(this, dialogTitle, resultDesc);
                }
                else if(action.equals("updatepass")){
                    dialogTitle = "تحديث كلمة السر";
                    AppUtils.showMessageDialog(this, dialogTitle, resultDesc);
                }
                else if(action.equals("getcountry")){
                    countries = AppUtils.jsonToHashMapList(resultObject.getJSONArray("data"));
                    populateCountrySpinner();
                }
                else if(action.equals("getcity")){
                    cities = AppUtils.jsonToHashMapList(resultObject.getJSONArray("data"));
                    populateCitySpinner();
                    // The saved country's cities come after the profile: the saved city is chosen
                    // now, which loads its places.
                    int index = savedProfile == null ? -1 : indexOfId(cities, savedProfile.get("city_id"));
                    if(index>=0){
                        citySpinner.setSelection(index+1);
                    }
                }
                else if(action.equals("getplaces")){
                    places = AppUtils.jsonToHashMapList(resultObject.getJSONArray("data"));
                    populatePlaceSpinner();
                    // Ends the chain: the saved place is chosen only if it belongs to the city
                    // just loaded.
                    int index = savedProfile == null ? -1 : indexOfId(places, savedProfile.get("place_id"));
                    if(index>=0){
                        placeSpinner.setSelection(index+1);
                    }
                }
                else if(action.equals("register")){

                    dialogTitle = this.getResources().getString(R.string.app_name);
                    AppUtils.showMessageDialog(this, dialogTitle, ""+resultDesc);
                }
                else if(action.equals("getcatadeeb")){
                    catadeebs = AppUtils.jsonToHashMapList(resultObject.getJSONArray("data"));
                    populateCatadeebSpinner();
                }
                else if(action.equals("getadeebinfo")){
                    // fillProfile looks up ids in the country, city, place and catadeeb lists as
                    // they stand when this reply arrives; the city and place lists that come
                    // later choose the saved ones themselves.
                    fillProfile(AppUtils.jsonToHashMapList(resultObject.getJSONArray("data")));
                }
                else if(action.equals("updateadeebinfo")){

                    dialogTitle = this.getResources().getString(R.string.app_name);
                    AppUtils.showMessageDialog(this, dialogTitle, ""+resultDesc);
                }
            }
            else {

                dialogTitle = this.getResources().getString(R.string.app_name);
                AppUtils.showMessageDialog(this, dialogTitle, ""+resultDesc);
            }

        } catch (Exception ex) {
            // Also catches errors thrown inside the branches, such as a null list reaching
            // indexOfId or a missing "data" array.
            Toast.makeText(this, "خطا اثنا معالجة البيانات!"+result, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results from any other request code.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {

            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            // Asks the content resolver for the file-system path column of the picked image.
            Cursor cursor = getContentResolver().query(selectedImage, filePath, null, null, null);

            if(cursor != null && cursor.getCount() >= 1){

                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePath[0]);
                // A missing column gives -1; in that case the pick is dropped without a message.
                if(columnIndex>=0){

                    String pictureUrl = cursor.getString(columnIndex);

                    // compress the image.
                    pictureUrl = AppUtils.compressImage(pictureUrl);


                    // The compressed path is stored, not the original, so register uploads the
                    // compressed files.
                    imagePaths.add(pictureUrl);

                    // A new adapter over the whole list is set after every pick, so the grid
                    // always shows all picked images; its height is then resized for the grid.
                    GalleryAdapter galleryAdapter = new GalleryAdapter(this, imagePaths);
                    imagesGrid.setAdapter(galleryAdapter);
                    AppUtils.setGridViewHeight(imagesGrid, 3);
                }
            }
            // Closed whenever the query returned a cursor, including when it was empty or lacked
            // the column.
            if(cursor != null){
                cursor.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // initViews must run first: it creates the views and lists that the replies to these loads
        // write into.
        initViews();


        // The four requests are started together, and nothing here orders their replies.
        // fillProfile and the getcity and getplaces branches each cope with lists that arrive
        // later.
        loadUsername();
        loadCountries();
        loadCatadeebs();
        loadAdeebInfo();
    }

    /**
     * Sends the profile update only when every text field except about is filled, each spinner is
     * past its prompt and a gender button is checked; otherwise it shows one all-fields-required
     * message.
     */
    public void register(View view){

        String fullname = fullNameText.getText().toString();
        String lname = lastNameText.getText().toString();
        String place = placeText.getText().toString();
        String mobile = mobileText.getText().toString();
        String bd = birthDateText.getText().toString();
        String dateSW = dateStartWorkText.getText().toString();
        int gender = genderGroup.getCheckedRadioButtonId();
        String genderVal = "";

        if( !fullname.equals("") && !lname.equals("") && !place.equals("") && !mobile.equals("") && !bd.equals("") && !dateSW.equals("") &&
                countrySpinner.getSelectedItemPosition()>0 && citySpinner.getSelectedItemPosition()>0 && placeSpinner.getSelectedItemPosition()>0 &&
                (gender==R.id.male || gender==R.id.female) && catadeebSpinner.getSelectedItemPosition()>0 ){

            genderVal = (gender==R.id.male) ? "ذكر" : "انثى";

            // Each id is read at spinner position minus one, matching the prompt offset. This
            // relies on the lists being the ones the spinners were last built from.
            String ctryId = countries.get(countrySpinner.getSelectedItemPosition()-1).get("id");
            String cityId = cities.get(citySpinner.getSelectedItemPosition()-1).get("id");
            String placeId = places.get(placeSpinner.getSelectedItemPosition()-1).get("id");
            String catadeebId = catadeebs.get(catadeebSpinner.getSelectedItemPosition()-1).get("id");


            HashMap<String, String> params = new HashMap<String, String>();
            params.put("fullname", fullname);
            params.put("lname", lname);
            params.put("ctryid", ctryId);
            params.put("cityid", cityId);
            params.put("place", place);
            params.put("bd", bd);
            params.put("gender", genderVal);
            params.put("dsw", dateSW);
            params.put("mobile", mobile);
            params.put("placeid", placeId);
            params.put("catadeebid", catadeebId);
            params.put("about", aboutText.getText().toString());

            String client_id = AppUtils.getCustomPref(this,"client_id");
            // Sent as idget, the value stored under the client_id preference key.
            params.put("idget", client_id);

            // Every picked image goes with the update; none are removed after sending.
            File[] files = toFiles(imagePaths);

            // send the profile info with the selected images.
            String[] urls = AppUtils.makeStringArray("updateadeebinfo", "POST");
            // Unlike the other requests, this one carries files. Its reply is shown through the
            // updateadeebinfo branch of onResult.
            ServerTask task = new ServerTask(this, params, files, "updateadeebinfo");
            task.callback = this;
            task.execute(urls);
        }
        else {

            AppUtils.showMessageDialog(this, "", "جميع البيانات مطلوبة");
        }


    }

    /**
     * The clicked view must be the EditText that receives the date; the cast fails for any other
     * view. The picker opens on today's date.
     */
    public void selectDate(View view){

        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        final EditText dateText = (EditText)view;

        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker datepicker, int selectedyear,  int selectedmonth, int selectedday) {

                // DatePicker months are zero-based, so one is added. A one-digit month or day is
                // padded: month index 2 and day 7 become 03 and 07, giving year-03-07.
                String monthString = (selectedmonth + 1)+"";
                if(selectedmonth + 1 < 10){
                    monthString = "0"+(selectedmonth+1);
                }

                String dayString = (selectedday)+"";
                if(selectedday < 10){
                    dayString = "0"+selectedday;
                }

                dateText.setText(selectedyear+"-"+monthString+"-"+dayString);
            }
        },mYear, mMonth, mDay);
        mDatePicker.show();


    }

    public void updatePass(View view){

        String currPass = currentPassText.getText().toString();
        String newPass = newPassText.getText().toString();
        String cnewPass = confirmPassText.getText().toString();

        String message = "";

        // The checks run in order, and only the first empty field's message is shown.
        if(currPass.equals("")){
            message = "يجب كتابة كلمة السر الحالية";
        }
        else if(newPass.equals("")){
            message = "يجب كتابة كلمة السر الجديدة";
        }
        else if(cnewPass.equals("")){
            message = "يجب كتابة تاكيد كلمة السر الجديدة";
        } else {

            // The confirmation must match exactly, and both are still sent to the server.
            if(newPass.equals(cnewPass)){

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("currpass", currPass);
                params.put("newpass", newPass);
                params.put("cnewpass", cnewPass);

                String[] urls = AppUtils.makeStringArray("updatepass", "POST");
                ServerTask task = new ServerTask(this, params, null, "updatepass");
                task.callback = this;
                task.execute(urls);
                // Returns so that a request that was sent does not also show the message dialog
                // below.
                return;

            } else {
                message = "كلمة السر الجديدة غير متطابقة";
            }
        }

        AppUtils.showMessageDialog(this, "تحديث كلمة السر", message);

    }

    public void updateUsername(View view){

        String usname = usernameText.getText().toString();
        // Requires at least six characters. A five-character name shows the length message and
        // sends nothing.
        if( !usname.equals("") && usname.length()>=6 ){


            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", usname);

            String[] urls = AppUtils.makeStringArray("updateusername", "POST");
            ServerTask task = new ServerTask(this, params, null, "updateusername");
            task.callback = this;
            task.execute(urls);
        }
        else {

            AppUtils.showMessageDialog(this, "", "يجب كتابة اسم الدخول، يجب ان لا يقل طول اسم الدخول عن ستة رموز");
        }


    }
}
