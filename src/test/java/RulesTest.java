/*
 * Checks smaller rules on their own, sharing the MIDlet that Phone starts. The rules are: the
 * record store, hex decoding of sound data, where a new high score ranks, how many shots each foe
 * type fires, the end of a movement pattern, shot explosions and pickups. Several tests set
 * game.map or a Sprite directly rather than playing up to that point.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.InvalidRecordIDException;

import org.junit.Test;

/** The rules the jobs rest on. */
public class RulesTest extends Phone {

    @Test
    public void recordStoreWritesReadsAndClears() throws Exception {
        // Two records are written: an int and a string, then one byte. A readByte past the first
        // record's data returns -1. nextRecord past the last record throws
        // InvalidRecordIDException.
        RecordStoreHelper store = new RecordStoreHelper();
        store.open("RulesTest");
        store.writeInt(7);
        store.writeUTF("seven");
        store.commitRecord();
        store.writeBytes(new byte[] {1});
        store.commitRecord();
        assertEquals(2, store.getRecordCount());
        store.nextRecord();
        assertEquals(7, store.readInt());
        assertEquals("seven", store.readUTF());
        assertEquals(-1, store.readByte());
        store.nextRecord();
        assertEquals(1, store.readByte());
        try {
            store.nextRecord();
            fail("read past the last record");
        } catch (InvalidRecordIDException expected) {
        }
        store.clearStore();
        assertEquals(0, store.getRecordCount());
        store.close();
    }

    @Test
    public void decodeHexRejectsOddLengthMinusAndNonHex() throws Exception {
        // An odd length, a minus sign and a non-hex digit must each throw. "FF" decodes as the
        // signed byte -1.
        for (String bad : new String[] {"abc", "-1", "0g"}) {
            try {
                SoundPlayer.decodeHex(bad);
                fail(bad);
            } catch (Exception expected) {
            }
        }
        assertArrayEquals(new byte[] {0x02, -1}, SoundPlayer.decodeHex("02FF"));
    }

    @Test
    public void recordScoreRanksTiesBelowAndShiftsLowerRanks() throws Exception {
        // A tie of 300 ranks below the existing 300, so it takes third place and the names stay as
        // they were. 600 takes first, shifting 500 and 300 down to give A, A, B. A further 300
        // beats no entry and is refused.
        setScores(500, 300, 100);
        game.score = 300;
        assertTrue(game.tryRecordScore());
        assertArrayEquals(new int[] {500, 300, 300}, SpaceHeroCanvas.highScore);
        assertArrayEquals(new String[] {"A", "B", "C"}, SpaceHeroCanvas.playerName);
        game.score = 600;
        assertTrue(game.tryRecordScore());
        assertArrayEquals(new int[] {600, 500, 300}, SpaceHeroCanvas.highScore);
        assertArrayEquals(new String[] {"A", "A", "B"}, SpaceHeroCanvas.playerName);
        game.score = 300;
        assertFalse(game.tryRecordScore());
    }

    /**
     * A fresh Sprite of the given type fires once. Every map slot that is no longer -1 (free) is
     * then counted.
     */
    private static int shotsFiredBy(int type) {
        Sprite foe = new Sprite();
        foe.type = type;
        foe.fire(game);
        int shots = 0;
        for (int i = 0; i < 35; i++)
            if (game.map[i].health != -1)
                shots++;
        return shots;
    }

    @Test
    public void fireShotCountByTypeStopsWhenSlotsRunOut() throws Exception {
        // With 33 free slots and 2 held, the count is each type's shots plus the 2 held ones. For
        // example, type 0 gives 7 + 2 = 9. With only 2 free slots, type 0 fills them, giving 35,
        // and the firing stops without error.
        int[][] typeShots = {{0, 7}, {2, 5}, {8, 5}, {1, 1}};
        for (int[] row : typeShots) {
            for (int i = 0; i < 35; i++)
                game.map[i].health = i < 33 ? -1 : 4;
            assertEquals(row[0] + " fires", row[1] + 2, shotsFiredBy(row[0]));
        }
        for (int i = 0; i < 35; i++)
            game.map[i].health = i < 2 ? -1 : 4;
        assertEquals(35, shotsFiredBy(0));
    }

    @Test
    public void patternEndRemovesTheSpriteAndPattern23Loops() throws Exception {
        // At the last step of pattern 3 the sprite is removed (type -1). Pattern 23 instead loops
        // back to step 9.
        Sprite foe = new Sprite();
        foe.type = 1;
        foe.state = 3;
        foe.state3 = GameCanvas.patternTable[3].length - 1;
        foe.update(game);
        assertEquals(-1, foe.type);

        foe.type = 1;
        foe.state = 23;
        foe.state3 = GameCanvas.patternTable[23].length - 1;
        foe.update(game);
        assertEquals(1, foe.type);
        assertEquals(9, foe.state3);
    }

    @Test
    public void shotExplosionFreesItsSlotAt106() throws Exception {
        // KEY_NUM5 stops player fire so that no new shot takes slot 0. A shot explosion at health
        // 100 counts up to 105 over 5 ticks, and the slot is freed on the sixth.
        newGame();
        press(Canvas.KEY_NUM5);
        game.map[0].health = 100;
        tick(5);
        assertEquals(105, game.map[0].health);
        tick(1);
        assertEquals(-1, game.map[0].health);
    }

    @Test
    public void pickupRaisesTheWeaponOrRefillsEnergy() throws Exception {
        newGame();
        // A type 9 pickup with frameIndex 0 disappears and raises weaponLevel to 1. With
        // frameIndex 1 it refills energy from 5 to 40 and leaves the weapon level unchanged.
        Sprite pickup = game.foe[0];
        pickup.timer = 10;
        pickup.frameIndex = 0;
        ram(9, 0);
        assertEquals(-1, pickup.type);
        assertEquals(1, SpaceHeroCanvas.weaponLevel);
        SpaceHeroCanvas.playerBlood = 5;
        pickup.frameIndex = 1;
        ram(9, 0);
        assertEquals(40, SpaceHeroCanvas.playerBlood);
        assertEquals(1, SpaceHeroCanvas.weaponLevel);
    }
}
