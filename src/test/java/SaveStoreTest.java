/*
 * Checks that a SaveStore reopened under the same name returns what was saved, with the second
 * save of LVL overwriting the first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SaveStoreTest {

    @Test
    public void savedPairsAreReadBackByTheNextOpen() {
        Phone.start("memory");
        SaveStore store = SaveStore.open("SaveStoreTest");
        // A fresh name starts empty, so LVL reads null.
        assertNull(store.get("LVL"));
        store.put("LVL", "3");
        store.put("SND", "true");
        store.save();
        store.put("LVL", "4");
        store.save();
        store.close();
        SaveStore again = SaveStore.open("SaveStoreTest");
        assertEquals("4", again.get("LVL"));
        assertEquals("true", again.get("SND"));
    }
}
