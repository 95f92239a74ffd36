/*
 * Registers a visitor. onCreate binds the form and requests the country list, and the reply fills
 * the country spinner behind a placeholder entry. register validates every field, maps the chosen
 * spinner position back to a country id and posts the form, and onResult handles both replies by
 * tag. A successful registration shows a dialog whose button opens LoginActivity and finishes this
 * activity, and the form is cleared behind it; a failed one shows the server's message.
 */
package torlatia.com.yrbso.poets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class RegVisitorActivity extends AppCompatActivity implements ResultCallback {

    /**
     * Country rows keyed by "id" and "country_name". The field stays null until a getcountry reply
     * succeeds, and spinner position p maps to index p - 1.
     */
    private  ArrayList<HashMap<String,String>> countries;
    private  EditText fullNameInput;
    private  EditText lastNameInput;
    private  EditText mobileInput;
    private Spinner countrySpinner;
    private RadioGroup genderGroup;

    /**
     * Empties only the three text fields; the country spinner and gender group keep their choices.
     */
    public void clearForm(){
        fullNameInput.setText("");
        lastNameInput.setText("");
        mobileInput.setText("");
    }

    /**
     * Inflates a custom layout rather than a plain message so the dialog carries its own button,
     * which starts LoginActivity and then finishes this activity.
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
                i.setClass(RegVisitorActivity.this,LoginActivity.class);
                startActivity(i);

                RegVisitorActivity.this.finish();
            }
        });
        AlertDialog b = alert.create();

        b.show();
    }

    public void loadCountries(){

        HashMap<String,String> data = new HashMap<String,String>();

        String[] urlAndMethod = AppUtils.makeStringArray("getcountry", "POST");
        // The tag "getcountry" is the one onResult matches to store the rows and fill the spinner.
        ServerTask st = new ServerTask(this, data, null, "getcountry");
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
     * Puts a placeholder label at position 0 ahead of the country names; with null or no rows the
     * spinner keeps its old adapter.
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

                }else if(tag.equals("register")){

                    // clearForm runs right after the dialog is shown, so the fields are already
                    // empty if the user dismisses it instead of going to login.
                    showSuccessDialog(desc);
                    clearForm();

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
        setContentView(R.layout.activity_reg_visitor);
        bindViews();
        loadCountries();
    }

    public void register(View view){
        String fullName = fullNameInput.getText().toString();
        String lastName = lastNameInput.getText().toString();
        String mobile = mobileInput.getText().toString();

        int selectedId = genderGroup.getCheckedRadioButtonId();
        // Each text must be non-empty, a real country must be chosen (a position above the
        // placeholder at 0), and one of the two gender buttons must be checked. Otherwise only the
        // message dialog appears and nothing is sent.
        if(fullName.equals("") || lastName.equals("")  || mobile.equals("") || countrySpinner.getSelectedItemPosition() <= 0 || (selectedId != R.id.male && selectedId != R.id.female)){
            AppUtils.showMessageDialog(this,"","جميع البيانات مطلوبة");
        }else{
            String gender = "";
            if (selectedId == R.id.male) {
                gender = "ذكر";
            } else {
                gender= "انثى";
            }

            // Subtracts the placeholder offset, so spinner position 1 is countries index 0.
            String ctryId = this.countries.get(countrySpinner.getSelectedItemPosition() - 1).get("id");

            HashMap<String,String> data = new HashMap<String,String>();
            data.put("fname",fullName);
            data.put("lname",lastName);
            data.put("country",ctryId);
            data.put("gender",gender);
            data.put("mobile",mobile);

            String[] urlAndMethod = AppUtils.makeStringArray("registervisitor", "POST");
            // Sent to "registervisitor" but tagged "register", the tag onResult checks.
            ServerTask st = new ServerTask(this, data, null, "register");
            st.callback = this;
            st.execute(urlAndMethod);





        }




    }

    /**
     * Opens on today's date and writes the pick into the clicked view, which must be an EditText
     * for the cast to succeed.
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
                        // The picker's month is zero-based, hence the plus one. Zero padding keeps
                        // month and day at two digits, so month index 10 and day 5 give "-11-05".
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
