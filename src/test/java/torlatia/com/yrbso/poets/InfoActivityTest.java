/*
 * Launches InfoActivity with each section extra. Each launch must show the text the fake server
 * holds for that section, the matching title and the #ffc000 background on the button tagged with
 * the section key. The reqs section must redirect to ContactActivity and finish. Choosing another
 * section from inside the screen must start a new InfoActivity and finish the current one.
 */
package torlatia.com.yrbso.poets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;

public class InfoActivityTest extends AppTest {

    private InfoActivity open(String section) {
        return launch(InfoActivity.class, new Intent(app, InfoActivity.class).putExtra("section", section));
    }

    @Test
    public void eachSectionShowsItsTitleTextAndHighlightedButton() throws Exception {
        // Each pair maps a section key to the title the screen must show for it.
        String[][] sections = {{"info", "التعليمات"}, {"terms", "الشروط"}, {"ahdaf", "أهداف المؤسسة"}, {"contacts", "بيانات التواصل"}};
        for (String[] section : sections) {
            InfoActivity info = open(section[0]);
            String expected = server.lists.getJSONObject("info").getString(section[0]);
            // The content comes from the server after launch, so the test polls until the text
            // matches instead of asserting at once.
            waitFor(() -> text(info, R.id.txtcontent).equals(expected));
            assertEquals(section[1], text(info, R.id.maintitle));
            ColorDrawable background = (ColorDrawable) info.findViewById(android.R.id.content).findViewWithTag(section[0]).getBackground();
            assertEquals(Color.parseColor("#ffc000"), background.getColor());
        }
    }

    @Test
    public void theReqsSectionOpensContactAndAnotherSectionReplacesThisScreen() {
        InfoActivity reqs = open("reqs");
        assertEquals(ContactActivity.class.getName(), next(reqs).getComponent().getClassName());
        assertTrue(reqs.isFinishing());
        InfoActivity info = open("info");
        info.findViewById(android.R.id.content).findViewWithTag("terms").performClick();
        assertEquals("terms", next(info).getStringExtra("section"));
        assertTrue(info.isFinishing());
    }
}
