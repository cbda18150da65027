/*
 * Checks the packed archive through MainMIDlet.loadResource and the table loaders. A member late
 * in the header is found, an unknown name gives length 0, and the text and frame tables hold at
 * least the asserted counts.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArchiveTest {

    @Test
    public void theReaderFindsAMemberAfterOthersAndAnswersZeroForAMissingName() {
        Phone.start("memory");
        int length = MainMIDlet.loadResource("/res1.bin", "continue.png");
        assertEquals(true, length > 8);
        // 0x89 and 'P' are the first two bytes of the PNG signature, and continue.png is the last
        // member packed.
        assertEquals((byte) 0x89, MainMIDlet.resourceBuffer[0]);
        assertEquals('P', MainMIDlet.resourceBuffer[1]);
        assertEquals(0, MainMIDlet.loadResource("/res1.bin", "missing.bin"));
    }

    @Test
    public void theTextTableAndTheFrameTablesHoldEveryRowTheCodeReads() {
        Phone.title();
        assertEquals(true, MainMIDlet.loadTextTable("text.bin") >= 46);
        assertEquals(true, GameScreen.backgroundTiles.length >= 72);
        assertEquals(true, GameScreen.spriteTiles.length >= 28);
        assertEquals(true, Actor.frameTable.length >= 10);
        assertEquals(true, Actor.tileFrames.length >= 27);
    }
}
