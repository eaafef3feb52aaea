/*
 * Tests XMLUtil's named list file through its whole life, using the "history" file. A missing file
 * reads as null and as absent, and a newly created one reads as empty. Single and batch adds keep
 * insertion order and duplicates, and a search matches titles that contain the query. A delete
 * removes every entry matching both title and url, and deleting the file a second time reports
 * false.
 */
package jsz.nopi.dmbox.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jsz.nopi.dmbox.bean.Source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XMLUtilTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Joins each entry's title and url with "=" so whole lists compare as plain strings, order
     * included.
     */
    private static List<String> titles(List<Source.RECORDSBean> list) {
        List<String> titles = new ArrayList<String>();
        for (Source.RECORDSBean bean : list) {
            titles.add(bean.getMname() + "=" + bean.getMurl());
        }
        return titles;
    }

    @Test
    public void listFileIsCreatedFilledSearchedEmptiedAndDeleted() {
        assertNull(XMLUtil.getXMLContentList(context, "history"));
        assertFalse(XMLUtil.isXMLExist(context, "history"));
        assertTrue(XMLUtil.createXMLFile(context, "history"));
        assertTrue(XMLUtil.isXMLExist(context, "history"));
        assertEquals(0, XMLUtil.getXMLContentList(context, "history").size());

        // The duplicate "海贼王=u1" is added on purpose, to show that duplicates are stored rather
        // than merged.
        assertTrue(XMLUtil.addXMLElement(context, "海贼王", "u1", "history"));
        assertTrue(XMLUtil.addXMLElement(context, Arrays.asList(new Source.RECORDSBean("海贼王", "u1"),
                new Source.RECORDSBean("海贼王剧场版", "u2"), new Source.RECORDSBean("火影忍者", "u3")), "history"));
        assertEquals(Arrays.asList("海贼王=u1", "海贼王=u1", "海贼王剧场版=u2", "火影忍者=u3"),
                titles(XMLUtil.getXMLContentList(context, "history")));
        // The query "海贼" matches both titles that contain it, keeps the duplicate, and leaves out
        // "火影忍者".
        assertEquals(Arrays.asList("海贼王=u1", "海贼王=u1", "海贼王剧场版=u2"),
                titles(XMLUtil.searchXMLContentList(context, "海贼", "history")));

        // Both copies go, side by side; a title match with another url stays.
        assertTrue(XMLUtil.deleteXMLElement(context, "海贼王", "u1", "history"));
        // A delete that matches nothing still returns true, so the result does not show whether an
        // entry was removed.
        assertTrue(XMLUtil.deleteXMLElement(context, "火影忍者", "other", "history"));
        assertEquals(Arrays.asList("海贼王剧场版=u2", "火影忍者=u3"), titles(XMLUtil.getXMLContentList(context, "history")));

        assertTrue(XMLUtil.deleteXML(context, "history"));
        assertFalse(XMLUtil.isXMLExist(context, "history"));
        // Once the file is gone, deleting it again returns false.
        assertFalse(XMLUtil.deleteXML(context, "history"));
    }
}
