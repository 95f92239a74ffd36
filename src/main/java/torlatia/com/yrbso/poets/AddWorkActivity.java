package torlatia.com.yrbso.poets;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import app.net.AppUtils;
import app.net.GalleryAdapter;
import app.net.ResultCallback;
import app.net.ServerTask;

import app.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form for adding a literary work, or for updating one when the launching intent carries an "id"
 * extra. Every spinner holds a prompt at position 0, so spinner position p maps to index p-1 in
 * scopes, subcats, ages and catWorks.
 */
public class AddWorkActivity extends AppCompatActivity implements ResultCallback {

    // request code for picking an image from the gallery
    private int requestCode=1;

    // database helper class instance
    private DatabaseHelper dbHelper;

    // paths of the picked and captured images to upload
    private ArrayList<String> imagePaths;

    private EditText titleEdit,reasonEdit,dateEdit,workContentEdit;
    private TextView titleLabel,resultLabel;

    private Spinner scopeSpinner,subcatSpinner,ageSpinner,catWorkSpinner;
    private Button submitButton;
    private CheckBox isVisibleCheck;

    /**
     * One map per server row, each read for "id" and "name". Each list is null until its response
     * arrives.
     */
    private ArrayList<HashMap<String,String>> scopes,subcats,ages,catWorks;

    // validate if this activity is for add or update by check if user send worksId
    private String workId="";

    // current saved work data
    private JSONArray lastData=new JSONArray();

    // bind all views in GUI
    public void bindViews(){
        isVisibleCheck=findViewById(R.id.isvisible);
        titleLabel=findViewById(R.id.maintitle);
        catWorkSpinner=findViewById(R.id.catwork);

        submitButton=findViewById(R.id.btnsubmit);
        imagePaths=new ArrayList();
        dbHelper=new DatabaseHelper(this);
        resultLabel=findViewById(R.id.lblresult);
        scopeSpinner=findViewById(R.id.scope);
        subcatSpinner=findViewById(R.id.subcat);
        ageSpinner=findViewById(R.id.age);
        titleEdit=findViewById(R.id.title);
        reasonEdit=findViewById(R.id.reason);
        dateEdit=findViewById(R.id.datework);
        workContentEdit=findViewById(R.id.workcontent);

        // Position 0 is the prompt, so only a real scope loads its subcategories. A selection set
        // from code in fillForm also lands here, which is how an edited work's subcategory list
        // gets fetched.
        scopeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position>0){
                    String scope_id=scopes.get(position-1).get("id");
                    loadSubcats(scope_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    // show current saved work data in their fields
    public void fillForm(ArrayList<HashMap<String,String>> data){
        // Only the first row is used. This runs again each time a list arrives, until the saved
        // scope's subcategories have come, so selections that could not be made yet are retried
        // then. The text fields are reset from lastData on every call.
        if(data!=null&&data.size()>0){
            HashMap<String,String> work=data.get(0);
            titleEdit.setText(work.get("title"));
            dateEdit.setText(work.get("date_work"));
            reasonEdit.setText(work.get("reason"));
            workContentEdit.setText(work.get("work_content"));
            try {
                // Adding 1 skips the prompt entry. An exception stops the remaining selections in
                // this block, and later calls retry them.
                scopeSpinner.setSelection(AppUtils.indexOfId(work.get("scope_id"),scopes)+1);
                subcatSpinner.setSelection(AppUtils.indexOfId(work.get("subcat_id"),subcats)+1);
                ageSpinner.setSelection(AppUtils.indexOfId(work.get("age_id"),ages)+1);
                catWorkSpinner.setSelection(AppUtils.indexOfId(work.get("catwork_id"),catWorks)+1);
            }catch (Exception e){

            }
        }
    }

    // empty all field for create another new work
    public void clearFields(){
        // Only the title and content are cleared. The reason, date, spinners and picked images
        // stay for the next entry.
        titleEdit.setText("");
        workContentEdit.setText("");
    }

    // --------------------getters from server--------------------
    public void loadScopes(){
        // add params into hashmap
        HashMap<String,String> p=new HashMap<String,String>();

        // make string[] from the action and POST method
        String [] d= AppUtils.makeStringArray("getscope","POST");

        // start the request
        ServerTask sever=new ServerTask(this,p,null,"getscope");
        // The tag passed to ServerTask comes back to onResult as action, and that tag is what
        // onResult matches.
        sever.callback=this;
        sever.execute(d);
    }

    public void loadSubcats(String scope_id){
        // add params into hashmap
        HashMap<String,String> p=new HashMap<String,String>();
        // onCreate sends an empty scope_id here before any scope is chosen.
        p.put("scopeid",scope_id);

        // make string[] from the action and POST method
        String [] den=AppUtils.makeStringArray("getsubcat","POST");

        // start the request
        ServerTask sever=new ServerTask(this,p,null,"getsubcat");
        sever.callback=this;
        sever.execute(den);
    }

    // ages
    public void loadAges(){
        // add params into hashmap
        HashMap<String,String> p=new HashMap<String,String>();

        // make string[] from the action and POST method
        String [] d=AppUtils.makeStringArray("getage","POST");

        // start the request
        ServerTask sever=new ServerTask(this,p,null,"getage");
        sever.callback=this;
        sever.execute(d);
    }

    // get works work types
    public void loadCatWorks(){
        // add params into hashmap
        HashMap<String,String> p=new HashMap<String,String>();

        // make string[] from the action and POST method
        String [] f=AppUtils.makeStringArray("getcatswork","POST");

        // start the request
        ServerTask sever=new ServerTask(this,p,null,"getcatswork");
        sever.callback=this;
        sever.execute(f);
    }

    // called after load all spinners values to load full work for update
    public void loadWork(){
        // add params into hashmap
        HashMap<String,String> p=new HashMap<String,String>();
        // This runs only from onResult, once getcatswork succeeds in update mode.
        p.put("id",workId);

        // make string[] from the action and POST method
        String [] f=AppUtils.makeStringArray("getwork","POST");

        // start the request
        ServerTask sever=new ServerTask(this,p,null,"getwork");
        sever.callback=this;
        sever.execute(f);
    }

    // --------------------fillSpinners--------------------
    public void populateScopes(){
        // With no rows, the spinner keeps whatever adapter it already had.
        if(scopes!=null&&scopes.size()>0){

            // add the combobox values to spinner
            ArrayList<String> sc=new ArrayList<String>();
            sc.add("اختر المجال الادبي");
            for (int i=0;i<scopes.size();i++){
                sc.add(scopes.get(i).get("name"));
            }
            ArrayAdapter<String> adapter= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, sc);
            scopeSpinner.setAdapter(adapter);
        }
    }

    /**
     * Unlike the other lists, this one always sets an adapter. An empty result still resets the
     * spinner to just the prompt and shows a toast.
     */
    public void populateSubcats(){
        ArrayList<String> subs=new ArrayList<String>();
        subs.add("اختر التصنيف الادبي");
        if(subcats!=null&&subcats.size()>0){
            // add the combobox values to spinner
            for (int i=0;i<subcats.size();i++){
                subs.add(subcats.get(i).get("name"));
            }
            ArrayAdapter<String> adapter= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, subs);
            subcatSpinner.setAdapter(adapter);
        }else{
            ArrayAdapter<String> adapter= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, subs);
            subcatSpinner.setAdapter(adapter);
            Toast.makeText(this,"لم يتم العثور على بيانات",Toast.LENGTH_SHORT).show();
        }
    }

    public void populateAges(){
        if(ages!=null&&ages.size()>0){
            ArrayList<String> ar=new ArrayList<String>();
            ar.add("اختر العصر الادبي");
            for (int i=0;i<ages.size();i++){
                ar.add(ages.get(i).get("name"));
            }

            ArrayAdapter<String> adapter= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, ar);
            ageSpinner.setAdapter(adapter);
        }
    }

    public void populateCatWorks(){
        if(catWorks!=null&&catWorks.size()>0){
            ArrayList<String> names=new ArrayList<String>();
            names.add("اختر نوع العمل الادبي");
            for (int i=0;i<catWorks.size();i++){
                names.add(catWorks.get(i).get("name"));
            }

            ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, names);
            catWorkSpinner.setAdapter(adapter);
        }
    }

    /**
     * Takes a View so it can serve as a click handler. The same request is used to add and to
     * update; idget carries workId, which is empty when adding.
     */
    public void add(View v){
        // get form data to add
        String title=titleEdit.getText().toString();
        String reason=reasonEdit.getText().toString();
        String dateWork=dateEdit.getText().toString();
        String workcontent=workContentEdit.getText().toString();

        // validate all fields not empty
        if(!title.equals("")&&!reason.equals("")&&!dateWork.equals("")&&!workcontent.equals("")&&scopeSpinner.getSelectedItemPosition()>0&&subcatSpinner.getSelectedItemPosition()>0&&ageSpinner.getSelectedItemPosition()>0&&catWorkSpinner.getSelectedItemPosition()>0){

            // add params
            String scope_id= scopes.get(scopeSpinner.getSelectedItemPosition()-1).get("id");
            // Subtracting 1 drops the prompt, and each position was checked to be above 0 first.
            String subcat_id= subcats.get(subcatSpinner.getSelectedItemPosition()-1).get("id");
            String age_id= ages.get(ageSpinner.getSelectedItemPosition()-1).get("id");
            String catwork_id= catWorks.get(catWorkSpinner.getSelectedItemPosition()-1).get("id");

            // send post params
            HashMap<String,String> p=new HashMap<String,String>();
            p.put("scopeid",scope_id);
            p.put("subcatid",subcat_id);
            p.put("ageid",age_id);
            p.put("title",title);
            p.put("reason",reason);
            p.put("datework",dateWork);
            p.put("workcontent",workcontent);
            p.put("idget",workId);
            p.put("catworkid",catwork_id);
            p.put("isvisible",isVisibleCheck.isChecked()?"1":"");

            // make string[] from the action and POST method
            File[] toUpload= AppUtils.toFileArray(imagePaths);
            // imagePaths holds every picked or captured image, and all of them are sent as files
            // with the form.
            String [] request= AppUtils.makeStringArray("addwork","POST");

            // start the request
            ServerTask sever=new ServerTask(this,p,toUpload,"addwork");
            sever.callback=this;
            sever.execute(request);
        }else{
            AppUtils.showMessageDialog(this,"","جميع الحقول مطلوبة");
        }
    }

    // upload image from camera ,  instance of Uri for image
    private Uri photoUri;
    /**
     * Takes a photo into a new MediaStore entry. If CAMERA is not granted, it explains why,
     * requests the permission with code 1 and returns without opening the camera.
     */
    public void camera(View v){
        // check permissions
        List<String> mReuiredPermissionArray = new ArrayList<String>();

        // if the camera permission is not granted, add it to the array and tell the user why it is needed
        if(PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)!=PermissionChecker.PERMISSION_GRANTED){
            mReuiredPermissionArray.add(Manifest.permission.CAMERA);
            AppUtils.showMessageDialog(this,"اذونات","هذه الميزة تتطلب اذن لاستخدام الكامير\u066b لذالك يجب منح التطبيق صلاحية استخدام الكاميرا لالتقاط الصور التي ترغب برفعها للنظام!");
        }

        // check if any permission required , then request by fire dialog for user to accept the permission
        if (!mReuiredPermissionArray.isEmpty()) {
            ActivityCompat.requestPermissions(this, mReuiredPermissionArray.toArray(new String[mReuiredPermissionArray.size()]), 1);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "صورة جديدة");
        values.put(MediaStore.Images.Media.DESCRIPTION,"من الكاميرا");
        // The entry is created before capture and its Uri is handed to the camera as EXTRA_OUTPUT,
        // so the photo is written there. onActivityResult reads it back through photoUri.
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // 2 is the camera request code that onActivityResult checks.
        startActivityForResult(cameraIntent, 2);
    }

    @Override
    public void onResult(String result, String action,String... args) {
        try {
            // parse the data as json
            JSONObject jsonObject =new JSONObject(result);
            String code=jsonObject.getString("code");
            String description=jsonObject.getString("desc");
            Log.w("mdata",result);
            // Code "1" means success. Any other code carries its message in desc.
            if(code.equals("1")) {
                if (action.equals("getscope")) {
                    scopes = AppUtils.jsonToHashMapList(jsonObject.getJSONArray("data"));
                    populateScopes();

                    // if last json data has value , continue to set the data to form
                    if(lastData.length()>0){
                        // lastData is empty in add mode and until getwork returns. Once it is set,
                        // each list that arrives re-applies the saved work, so its selection lands
                        // on the new entries, until the saved scope's subcategories arrive.
                        fillForm(AppUtils.jsonToHashMapList(lastData));
                    }else {
                        return;
                    }
                } else if (action.equals("getsubcat")) {
                    subcats = AppUtils.jsonToHashMapList(jsonObject.getJSONArray("data"));
                    populateSubcats();

                    // if last json data has value , continue to set the data to form
                    if(lastData.length()>0) {
                        fillForm(AppUtils.jsonToHashMapList(lastData));
                        // The saved scope's subcategories are the last list the saved work waits
                        // for; a scope chosen later only reloads its subcategories.
                        lastData=new JSONArray();
                    }else {
                        return;
                    }
                } else if (action.equals("getage")) {
                    ages = AppUtils.jsonToHashMapList(jsonObject.getJSONArray("data"));
                    populateAges();

                    // if last json data has value , continue to set the data to form
                    if(lastData.length()>0) {
                        fillForm(AppUtils.jsonToHashMapList(lastData));
                    }else {
                        return;
                    }
                }else if(action.equals("getcatswork")){
                    catWorks = AppUtils.jsonToHashMapList(jsonObject.getJSONArray("data"));
                    populateCatWorks();

                    // check if update mode to get current work from server
                    if(!workId.equals("")){
                        // The work itself is fetched only after the work types list arrives.
                        loadWork();
                    }
                } else if(action.equals("addwork")){
                    resultLabel.setText(description);
                    // clear all fields after success adding to add another one
                    if(workId.equals("")) {
                        // Only a new work clears its fields; after an update the saved values
                        // stay.
                        clearFields();
                    }
                }else if(action.equals("getwork")){
                    lastData=jsonObject.getJSONArray("data");
                    // continue setting data to form
                    fillForm(AppUtils.jsonToHashMapList(lastData));
                }
            }else{
                // A failed submit shows its message in the result label, while other failures show
                // a toast.
                if(action.equals("addwork")){
                    resultLabel.setText(description);
                }else {
                    Toast.makeText(this, "" + description, Toast.LENGTH_SHORT).show();
                }
            }
        }catch(Exception e){
            // it seems that json data is not well parsed , show error and print the result
            Toast.makeText(this,"خطا اثنا معالجة البيانات!"+result,Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and captures are ignored.
        if (resultCode == RESULT_OK) {
            // photo selected from gallery
            if (requestCode == this.requestCode) {
                // For a gallery result, the picked Uri is resolved to a file path through the DATA
                // column. No row, or no such column, ends here without adding anything.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                if(c==null)return;
                if(c.getCount()<1){c.close();return;}
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePathColumn[0]);
                if(columnIndex<0){c.close();return;}
                String selectedImagePath = c.getString(columnIndex);
                c.close();

                //compress file size
                String pho= AppUtils.compressImage(selectedImagePath);

                // add pho path for uploading it later
                imagePaths.add(pho);

                // show all catches images to layout by bind the array to GalleryAdapter and pass it to GridView adapter
                GridView gridview = findViewById(R.id.imageslayout);
                // The grid is rebuilt from the whole list, so it shows every image picked or
                // captured so far.
                gridview.setAdapter(new GalleryAdapter(this, imagePaths));
                AppUtils.setGridViewHeight(gridview,3);
            }

            // photo captured from camera
            if (requestCode == 2) {
                // If reading the photo or resolving its path throws, nothing is added.
                String imagepath="";
                try {
                    MediaStore.Images.Media.getBitmap(
                            getContentResolver(), photoUri);

                    // get from Uri path of image
                    imagepath= AppUtils.getRealPathFromUri(photoUri,this);
                } catch (Throwable e) {
                    return;
                }

                // compress file size
                String pho= AppUtils.compressImage(imagepath);

                // add pho path for uploading it later
                imagePaths.add(pho);

                // show all catches images to layout by bind the array to GalleryAdapter and pass it to GridView adapter
                GalleryAdapter adapter= new GalleryAdapter(this, imagePaths);
                GridView gridview = findViewById(R.id.imageslayout);
                gridview.setAdapter(adapter);
                AppUtils.setGridViewHeight(gridview,3);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work);
        // bindViews must run first, because the id check below changes submitButton's text.
        bindViews();

        Intent data=getIntent();
        String title_page="";

        // check for passed id
        if(data.getStringExtra("id")!=null){
            // A non-null "id" extra switches to update mode. It becomes workId, which add sends
            // and onResult checks.
            workId=data.getStringExtra("id");
            submitButton.setText("تحديث");
            title_page="تحديث عمل ادبي";
        }else{
            title_page="اضافة عمل ادبي";
        }
        AppUtils.setupActionBar(this,title_page,"");

        titleLabel.setText(title_page);

        // All four lists are requested together. onResult fills the form as each one returns, and
        // requests the work only after the work types arrive.
        loadScopes();
        // Subcategories start with an empty scope id, and choosing a scope reloads them.
        loadSubcats("");
        loadAges();
        loadCatWorks();
    }

    /**
     * v must be the EditText to fill. It gets the picked date as year-MM-dd, and the picker opens
     * on today's date.
     */
    public void selectDate(final View v){
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        final EditText current=(EditText)v;

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based, so month index 2 becomes "03" and day 7
                        // becomes "07".
                        String mon= monthOfYear+1 +"";
                        if ((monthOfYear +1) < 10){
                            mon = "0" + (monthOfYear +1);
                        }
                        String day= dayOfMonth+"";
                        if (dayOfMonth < 10){
                            day = "0" + dayOfMonth;
                        }
                        current.setText(year + "-" + mon + "-" + day);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    public void studio(View v){
        // check permissions
        List<String> mReuiredPermissionArray = new ArrayList<String>();

        // if the storage permission is not granted, add it to the array and tell the user why it is needed
        if(PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PermissionChecker.PERMISSION_GRANTED){
            mReuiredPermissionArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppUtils.showMessageDialog(this,"اذونات","هذه الميزات تتطلب اذن لاستخدام ذاكرة الهاتف للقراءة والكتابة\u066b يتم استخدام ذاكرة الهاتف لقراء الصور التي تتيح للتطبيق التعامل معها");
        }

        // check if any permission required , then request by fire dialog for user to accept the permission
        if (!mReuiredPermissionArray.isEmpty()) {
            ActivityCompat.requestPermissions(this, mReuiredPermissionArray.toArray(new String[mReuiredPermissionArray.size()]), 1);
            return;
        }

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, this.requestCode);
    }
}
