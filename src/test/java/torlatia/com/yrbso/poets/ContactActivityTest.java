/*
 * Drives ContactActivity through the AppTest helpers. A typed note must bring the thanks dialog,
 * clear the field and reach the fake server's ideas list, while an empty note must be refused
 * before anything is sent.
 */
package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContactActivityTest extends AppTest {

    @Test
    public void aNoteReachesTheServerAndTheFieldClears() throws Exception {
        ContactActivity contact = launch(ContactActivity.class);
        type(contact, R.id.note, "اقتراح جميل");
        clickForDialog(contact, R.id.btnsend);
        assertEquals("تم ارسال رسالتك، شكراً لك", dialogMessage());
        assertEquals("", text(contact, R.id.note));
        assertEquals("اقتراح جميل", server.ideas.get(0).getString("note"));
    }

    @Test
    public void anEmptyNoteIsRefusedAndNothingIsSent() {
        ContactActivity contact = launch(ContactActivity.class);
        click(contact, R.id.btnsend);
        assertEquals("الرسالة قصيرة جداً", dialogMessage());
        // A request count of zero shows that the empty-note check runs before any network call.
        assertEquals(0, server.requests.size());
    }
}
