package torlatia.com.yrbso.poets;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.net.AppUtils;
import app.net.ResultCallback;
import app.net.ServerTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends a free-text note from the user to the server.
 */
public class ContactActivity extends AppCompatActivity implements ResultCallback {

    // input edittext of notes entered by the user to send
    private EditText noteEdit;

    // send notes to server
    public void sendNote(){
        // get user entered notes
        String note=noteEdit.getText().toString();

        // validate if input is not empty
        if(note.equals("")){
            // Only an empty note is rejected; whitespace-only text passes.
            AppUtils.showMessageDialog(this,getResources().getString(R.string.app_name),"الرسالة قصيرة جداً");
            return;
        }

        // send params
        HashMap<String,String> p=new HashMap<String,String>();
        p.put("note",note);

        // specify post type and action
        String server_action[] = AppUtils.makeStringArray("addidea", "POST");

        // connection request , requires files array ( null if no files to send) and we set action name for control result
        ServerTask s = new ServerTask(this, p, null, "sendnote");
        // Tagged "sendnote" while the server action is "addidea". onResult matches the tag, not
        // the action.
        s.callback = this;

        // start request
        s.execute(server_action);
    }


    @Override
    public void onResult(String result, String action, String... args) {
        try {
            // parse the data as json
            JSONObject jsonObject =new JSONObject(result);
            String code=jsonObject.getString("code");
            String description=jsonObject.getString("desc");
            if(code.equals("1")) {
                if (action.equals("sendnote")) {
                    AppUtils.showMessageDialog(this,getResources().getString(R.string.app_name),""+description);
                    // The note is cleared only on success, so a failed send keeps the text for
                    // another try.
                    noteEdit.setText("");
                }
            }else{
                AppUtils.showMessageDialog(this,getResources().getString(R.string.app_name),""+description);
            }
        }catch(Exception e){
            // it seems that json data is not well parsed , show error and print the result
            Toast.makeText(this,"خطا اثنا معالجة البيانات!"+result,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        noteEdit=findViewById(R.id.note);
    }

    /**
     * Takes a View so it can serve as a click handler, and forwards to sendNote.
     */
    public void send(View v){
        sendNote();
    }
}
