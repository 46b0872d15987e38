/*
 * Pins KeyMapper.encodeKey with plain JUnit, without Robolectric.
 */
package com.caltetor.nosio_application.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyMapperTest {

    @Test
    public void encodeKeyGivesChannelAndSecondaryBit() {
        // Key 1 gives 0 and 6 gives 5, while keys 7 and 12 give those with 0x80 set; 13 and 15
        // give 6 and 8, 16 and 18 the same with 0x80, and 22 gives 9 while 23 gives 9 | 0x80 =
        // 137.
        assertEquals(0, KeyMapper.encodeKey(1));
        assertEquals(5, KeyMapper.encodeKey(6));
        assertEquals(0x80, KeyMapper.encodeKey(7));
        assertEquals(0x85, KeyMapper.encodeKey(12));
        assertEquals(6, KeyMapper.encodeKey(13));
        assertEquals(8, KeyMapper.encodeKey(15));
        assertEquals(6 | 0x80, KeyMapper.encodeKey(16));
        assertEquals(8 | 0x80, KeyMapper.encodeKey(18));
        assertEquals(9, KeyMapper.encodeKey(22));
        assertEquals(137, KeyMapper.encodeKey(23));
    }

    @Test
    public void encodeKeyGivesTenOutsideTheKeys() {
        // The fallback of 10 is checked below the range, at 19 and 21, and above 23.
        assertEquals(10, KeyMapper.encodeKey(0));
        assertEquals(10, KeyMapper.encodeKey(19));
        assertEquals(10, KeyMapper.encodeKey(21));
        assertEquals(10, KeyMapper.encodeKey(24));
    }
}
